/*
 * Callback handed a RecyclerView so the implementer can configure it.
 */
package nl.alvinor.socie.fragment.base.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface RecycleViewInitializer {
    void initRecycleView(RecyclerView recyclerView);
}

/*
 * Generic fragment that shows a fixed layout with a toolbar and a SocieListView, and plugs in the
 * adapter given at construction. The adapter is held in a final field for the fragment's lifetime.
 * It is attached to the list view each time the view is created, and the list view reference is
 * replaced on every onViewCreated.
 */
package nl.alvinor.socie.fragment.base.list;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.widget.SocieListView;

public abstract class SocieListFragment<T extends SocieRecyclerViewAdapter> extends Fragment {
    private final T socieRecyclerViewAdapter;
    private SocieListView<T> socieListView;

    protected SocieListFragment(T socieRecyclerViewAdapter) {
        super(R.layout.list_socie_fragment);
        this.socieRecyclerViewAdapter = socieRecyclerViewAdapter;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);

        socieListView = view.findViewById(R.id.socie_list_view);
        socieListView.setRecyclerViewAdapter(socieRecyclerViewAdapter);
    }

    /**
     * Null until onViewCreated has run.
     */
    protected SocieListView<T> getListView() {
        return socieListView;
    }
}

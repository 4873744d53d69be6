/*
 * Base contract for list adapters that replace, read back and index their content and use
 * WidgetViewHolder for every row.
 */
package nl.alvinor.socie.adapter.base;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;

public abstract class SocieRecycleAdapter<E> extends RecyclerView.Adapter<WidgetViewHolder> {

    public abstract void setContent(List<E> content);

    public abstract ArrayList<E> getContent();

    public abstract E getContent(int position);

    public abstract int getItemCount();

}

/*
 * Callbacks that report a row moving between adapter positions and the start and end of a drag on
 * a row.
 */
package nl.alvinor.socie.util.drag_and_drop;

import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;

public interface DragAndDropListener {

    void onRowMoved(int from, int to);

    void onRowSelected(WidgetViewHolder viewHolder);

    void onRowClear(WidgetViewHolder viewHolder);

}

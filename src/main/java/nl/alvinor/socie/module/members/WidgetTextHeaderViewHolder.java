/*
 * Wraps a WidgetTextHeader as a RecyclerView holder and keeps a typed reference, so binders can
 * call setText without casting.
 */
package nl.alvinor.socie.module.members;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for a WidgetTextHeader row.
 */
public class WidgetTextHeaderViewHolder extends RecyclerView.ViewHolder {

    public final WidgetTextHeader widget;

    public WidgetTextHeaderViewHolder(WidgetTextHeader widget) {
        super(widget);
        this.widget = widget;
    }
}

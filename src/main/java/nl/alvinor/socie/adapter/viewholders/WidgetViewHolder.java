/*
 * Holds a row view under its own type so callers get it back without casting, optionally sizing it
 * and wiring clicks.
 */
package nl.alvinor.socie.adapter.viewholders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class WidgetViewHolder<E extends View> extends RecyclerView.ViewHolder {
    private E widget;

    public WidgetViewHolder(E v) {
        super(v);
        this.widget = v;
    }

    public WidgetViewHolder(E v, int width, int height) {
        super(v);
        this.widget = v;
        // Replaces any existing layout params with plain ones of the given width and height.
        v.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    public E getWidget() {
        return this.widget;
    }

    public void setClickListener(View.OnClickListener listener) {
        getWidget().setOnClickListener(listener);
    }
}

/*
 * Shows one caller-supplied FrameLayout as a single-row adapter that can be hidden. The same
 * widget instance backs every holder it creates, its size fixed at construction, and setVisible
 * switches the row count between one and zero.
 */
package nl.alvinor.socie.adapter.base;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;

public class HeaderAdapter extends RecyclerView.Adapter<WidgetViewHolder> {

    public final static int HEADER_WIDGET = 22;

    FrameLayout widget;

    private ViewGroup.LayoutParams layoutParams;
    private boolean isVisible;

    /**
     * Defaults to full width, content height and visible.
     */
    public HeaderAdapter(FrameLayout widget) {
        this(widget, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public HeaderAdapter(FrameLayout widget, int width, int height) {
        this(widget, width, height, true);
    }

    public HeaderAdapter(FrameLayout widget, int width, int height, boolean visible) {
        this.widget = widget;
        layoutParams = new ViewGroup.LayoutParams(width, height);
        this.isVisible = visible;
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The stored size is applied to the widget each time a holder is made, replacing any
        // params it had.
        widget.setLayoutParams(layoutParams);
        return new WidgetViewHolder<>(widget);
    }

    @Override
    public void onBindViewHolder(final WidgetViewHolder holder, final int position) { }

    @Override
    public int getItemCount() {
        return isVisible ? 1 : 0;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return HEADER_WIDGET;
    }
}

/*
 * Binds InvoiceResponse items to InvoiceWidget rows, each created full width and as tall as its
 * content. The click listener set through setOnWidgetClick is handed to each widget as it is
 * bound.
 */
package nl.alvinor.socie.module.allunited.financial.adapters;

import android.view.ViewGroup;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.partners.allunited.financial.InvoiceResponse;
import nl.alvinor.socie.module.allunited.financial.widgets.InvoiceWidget;
import nl.alvinor.socie.module.donations.interfaces.OnWidgetChangeListener;

public class InvoiceAdapter extends CustomRecycleAdapter<InvoiceResponse> {

    private OnWidgetChangeListener<InvoiceWidget> onWidgetClick;

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        InvoiceWidget widget = new InvoiceWidget(parent.getContext(), null);

        return new WidgetViewHolder<>(widget, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        InvoiceWidget widget = (InvoiceWidget) holder.getWidget();

        widget.updateContent(getContent().get(position));
        // The listener is read at bind time, so setOnWidgetClick must be called before rows bind;
        // rows already bound keep their old listener until they are bound again.
        widget.setOnWidgetClickListener(onWidgetClick);
    }

    public void setOnWidgetClick(OnWidgetChangeListener<InvoiceWidget> onWidgetClick) {
        this.onWidgetClick = onWidgetClick;
    }
}

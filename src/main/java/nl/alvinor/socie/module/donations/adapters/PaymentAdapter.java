/*
 * Renders payments grouped under text headers through the divided base adapter. Section keys bind
 * to WidgetTextHeader rows and each payment binds to a PaymentWidget.
 */
package nl.alvinor.socie.module.donations.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import nl.alvinor.socie.adapter.base.CustomRecycleDividedAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.modules.donation.Payment;
import nl.alvinor.socie.module.donations.models.HeaderItem;
import nl.alvinor.socie.module.donations.models.ListItem;
import nl.alvinor.socie.module.donations.widgets.PaymentWidget;
import nl.alvinor.socie.module.members.WidgetTextHeader;

public class PaymentAdapter extends CustomRecycleDividedAdapter<String, Payment> {

    @Override
    public WidgetViewHolder onCreateItem(@NonNull ViewGroup parent) {
        PaymentWidget paymentWidget = new PaymentWidget(parent.getContext());
        // The values -1 and -2 equal ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT.
        return new WidgetViewHolder(paymentWidget, -1, -2);
    }

    @Override
    public WidgetViewHolder onCreateHeader(@NonNull ViewGroup parent) {
        return new WidgetViewHolder(new WidgetTextHeader(parent.getContext()), -1, -2);
    }

    @Override
    public void onBindHeader(WidgetViewHolder widgetViewHolder, HeaderItem<String> item, int position) {
        ((WidgetTextHeader) widgetViewHolder.getWidget()).setText(item.getContent());
    }

    /**
     * The payment is read back through getContent(position) and cast, instead of being taken from
     * the item argument.
     */
    @Override
    public void onBindItem(WidgetViewHolder widgetViewHolder, ListItem<Payment> item, int position) {
        ((PaymentWidget) widgetViewHolder.getWidget()).updateContent((Payment) getContent(position).getContent());
    }
}

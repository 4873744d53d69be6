/*
 * Lists annual payment overviews with one section per year, each a text header over a single row
 * widget. setItems turns the flat list into an ordered map from year to a one-element list and
 * passes it to the divided base adapter. That adapter then calls the create and bind hooks below
 * for headers and rows.
 */
package nl.alvinor.socie.module.donations.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.List;

import nl.alvinor.socie.adapter.base.CustomRecycleDividedAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.modules.donation.PaymentAnnualOverview;
import nl.alvinor.socie.module.donations.models.HeaderItem;
import nl.alvinor.socie.module.donations.models.ListItem;
import nl.alvinor.socie.module.donations.widgets.AnnualPaymentRowWidget;
import nl.alvinor.socie.module.members.WidgetTextHeader;

public class AnnualPaymentAdapter extends CustomRecycleDividedAdapter<String, PaymentAnnualOverview> {

    @Override
    public WidgetViewHolder onCreateItem(@NonNull ViewGroup parent) {
        // The values -1 and -2 equal ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT.
        return new WidgetViewHolder(new AnnualPaymentRowWidget(parent.getContext()), -1, -2);
    }

    @Override
    public WidgetViewHolder onCreateHeader(@NonNull ViewGroup parent) {
        return new WidgetViewHolder(new WidgetTextHeader(parent.getContext()), -1, -2);
    }

    @Override
    public void onBindHeader(WidgetViewHolder widgetViewHolder, HeaderItem<String> item, int position) {
        ((WidgetTextHeader) widgetViewHolder.getWidget()).setText(item.getContent());
    }

    @Override
    public void onBindItem(WidgetViewHolder widgetViewHolder, ListItem<PaymentAnnualOverview> item, int position) {
        ((AnnualPaymentRowWidget) widgetViewHolder.getWidget()).updateContent(item.getContent());
    }

    /**
     * Keys keep the input order, and a repeated year replaces the earlier entry because put
     * overwrites it. A null list yields an empty map, which clears the adapter.
     */
    public void setItems(List<PaymentAnnualOverview> annualPayments) {
        LinkedHashMap<String, List<PaymentAnnualOverview>> items = new LinkedHashMap<>();

        if (annualPayments != null) {
            for (PaymentAnnualOverview paymentAnnualOverview : annualPayments) {
                items.put(paymentAnnualOverview.getYear(), List.of(paymentAnnualOverview));
            }
        }

        setItems(items);
    }
}

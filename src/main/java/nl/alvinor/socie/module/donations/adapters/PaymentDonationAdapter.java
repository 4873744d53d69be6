/*
 * Shows payment donations as full-width PaymentDonationWidget rows that share one click listener
 * given through setOnClickListener.
 */
package nl.alvinor.socie.module.donations.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.modules.donation.PaymentDonation;
import nl.alvinor.socie.module.donations.interfaces.OnPaymentDonationListener;
import nl.alvinor.socie.module.donations.widgets.PaymentDonationWidget;

public class PaymentDonationAdapter extends CustomRecycleAdapter<PaymentDonation> {

    /**
     * Has package visibility; it is handed to each row at bind time.
     */
    OnPaymentDonationListener onClickListener;

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PaymentDonationWidget widget = new PaymentDonationWidget(parent.getContext());
        widget.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new WidgetViewHolder(widget);
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {
        PaymentDonationWidget widget = (PaymentDonationWidget) holder.getWidget();
        widget.updateContent(getContent(position));

        // Set on every bind, so a listener given later reaches rows only as they are bound again.
        widget.setOnClickListener(onClickListener);
    }

    public void setOnClickListener(OnPaymentDonationListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}

/*
 * List row for one donation within a payment, built on AmountItemWidget: an image or a heart icon,
 * the name, and the amount shown negated. Clicks go to onWidgetClick, which passes the row's
 * latest PaymentDonation to the listener set through
 * setOnClickListener(OnPaymentDonationListener).
 */
package nl.alvinor.socie.module.donations.widgets;

import android.content.Context;
import android.view.View;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.donation.PaymentDonation;
import nl.alvinor.socie.module.donations.interfaces.OnPaymentDonationListener;
import nl.alvinor.socie.module.donations.widgets.util.AmountItemWidget;

public class PaymentDonationWidget extends AmountItemWidget {

    private PaymentDonation paymentDonation;
    private OnPaymentDonationListener onClick;

    public PaymentDonationWidget(Context context) {
        super(context);
        // The cast selects View's own overload rather than this class's typed one.
        setOnClickListener((View.OnClickListener) this::onWidgetClick);
    }

    private void setImage(PaymentDonation paymentDonation) {
        // The heart icon is used when the donation has no image.
        if (paymentDonation.getImage() != null) {
            setImage(paymentDonation.getImage());
        } else {
            setIcon(R.string.fa_heart);
        }
    }

    private void setTitle(PaymentDonation paymentDonation) {
        setTitle(paymentDonation.getName());
    }

    private void setAmountWidget(PaymentDonation paymentDonation) {
        // The amount is shown as an outgoing value: 500 is displayed as -500.
        setAmountWidget(paymentDonation.getAmount() * -1);
    }

    private void onWidgetClick(View v) {
        // A null listener is ignored. Before the first updateContent, the listener receives null.
        if (onClick != null) { onClick.onChange(paymentDonation); }
    }

    public void updateContent(PaymentDonation paymentDonation) {
        this.paymentDonation = paymentDonation;
        setImage(paymentDonation);
        setTitle(paymentDonation);
        setAmountWidget(paymentDonation);
    }

    public void setOnClickListener(OnPaymentDonationListener onClick) {
        this.onClick = onClick;
    }

}

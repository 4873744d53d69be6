/*
 * Fills a list row for a payment or a set of donations, building on the shared amount row that
 * owns the avatar, title, subtitle, amount and cost views. updateContent drives one payment
 * through image, title, subtitle, amount, transaction cost and click handling. A status equal to
 * "FAILED" adds a failed marker to the subtitle, strikes through the amount and leaves the row
 * without a click listener.
 */
package nl.alvinor.socie.module.donations.widgets;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.PaymentHelper;
import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.model.modules.donation.Payment;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.donations.widgets.util.AmountItemWidget;

import org.joda.time.DateTime;

public class PaymentWidget extends AmountItemWidget {

    public PaymentWidget(Context context) {
        super(context);
    }


    public PaymentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Joins donation names with ", " and no trailing separator. Donations A, B and C give "A, B,
     * C", and an empty list gives an empty title.
     */
    public void setDonationsTitle(List<Donation> donations) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < donations.size(); i++) {
            stringBuilder.append(donations.get(i).getName());
            if(i < donations.size() - 1) {
                stringBuilder.append(", ");
            }
        }
        setTitle(stringBuilder.toString());
    }

    public void setImage(Payment payment) {
        // Avatars are cleared first, so a row filled again for another payment does not mix
        // avatars.
        image.clearAvatars();

        if(payment.isDonation()) {
            // At most three avatars are added, but the amount label receives the full donation
            // count: five donations draw three avatars and pass 5.
            for (int i = 0; i < payment.getAppendedDonations().size() && i < 3; i++) {
                KeyId firstImage = payment.getAppendedDonations().get(i).getFirstImage();
                if (firstImage != null) {
                    image.addImage(firstImage);
                } else {
                    image.addIcon(R.string.fa_heart);
                }
            }
        } else {
            image.addWidgetAvatar(new ChargeAvatar(getContext()));
        }
        image.updateWidgetAvatars();
        image.setAmountLabel(payment.getDonationCount());
    }

    /**
     * Applies the same avatar rules to a list of donations. The amount label is set from
     * donations.size() in both branches, so the list must be non-null even for a charge.
     */
    public void setImage(boolean isCharge, List<Donation> donations) {
        image.clearAvatars();
        if(isCharge) {
            image.addWidgetAvatar(new ChargeAvatar(getContext()));
        } else {
            for (int i = 0; i < donations.size() && i < 3; i++) {
                KeyId firstImage = donations.get(i).getFirstImage();
                if (firstImage != null) {
                    image.addImage(firstImage);
                } else {
                    image.addIcon(R.string.fa_heart);
                }
            }
        }
        image.updateWidgetAvatars();
        image.setAmountLabel(donations.size());
    }

    public void setDate(Payment payment) {
        // Subtitle pieces are joined with " · ": the short creation date when present, a failed
        // marker for status "FAILED", then the payment method.
        StringBuilder stringBuilder = new StringBuilder();
        if(payment.getCreated() != null) {
            stringBuilder.append(DateHelper.shortFormatDate(getContext(), new DateTime(payment.getCreated())));
        }

        if(payment.getStatus() != null && payment.getStatus().equals("FAILED")) {
            stringBuilder.append(" · ");
            stringBuilder.append(getContext().getResources().getString(R.string.common_failed));
        }
        stringBuilder.append(" · ").append(PaymentHelper.getPaymentMethodString(getContext(), payment));
        setSubTitle(stringBuilder.toString());
    }

    public void setAmount(Payment payment) {
        // Donations show the donated amount in primary colour; other payments show the gross
        // amount in green.
        if(payment.isDonation()) {
            setAmountWidget(payment.getDonatedAmount());
            amountWidget.setColor(R.color.txtPrimary);
        } else {
            setAmountWidget(payment.getAmount());
            amountWidget.setColor(R.color.txtGreen);
        }

        // This check runs after the colour is chosen, so a failed payment always ends in secondary
        // colour with strike-through. Otherwise strike-through is cleared for reused rows.
        if(payment.getStatus() != null && payment.getStatus().equals("FAILED")) {
            amountWidget.setStrikeThrough(true);
            amountWidget.setColor(R.color.txtSecondary);
        } else {
            amountWidget.setStrikeThrough(false);
        }
    }

    /**
     * Green marks a confirmed amount and primary colour an unconfirmed one; the amount itself is
     * set the same way in both cases.
     */
    public void setConfirmAmount(int amount, boolean confirmed) {
        if(confirmed) {
            setAmountWidget(amount);
            amountWidget.setColor(R.color.txtGreen);
        } else {
            setAmountWidget(amount);
            amountWidget.setColor(R.color.txtPrimary);
        }
    }

    public void setClickListener(Payment payment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("payment", payment);

        // Failed payments get no click listener, so their rows do not navigate. A listener set
        // earlier on a reused row is removed.
        if(payment.getStatus() != null && payment.getStatus().equals("FAILED")) {
            setOnClickListener(null);
            return;
        }

        // The payment travels in the bundle under the key "payment". Donations open the donation
        // transaction screen, and other payments open the charge transaction screen.
        setOnClickListener(view -> {
            if(payment.isDonation()) {
                NavigationHelper.navigate(getContext(), R.id.donations_transactions_donation, bundle);
            } else {
                NavigationHelper.navigate(getContext(), R.id.donations_transactions_charge, bundle);
            }
        });
    }

    public void updateContent(Payment payment) {
        setImage(payment);
        setTitle(payment.getName(getContext()));
        setDate(payment);
        setAmount(payment);
        setTransactionCost(payment.getTransactionCosts());
        setClickListener(payment);
    }
}

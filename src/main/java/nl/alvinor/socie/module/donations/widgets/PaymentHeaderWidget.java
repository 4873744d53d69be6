/*
 * Shows the detail header for one payment: avatars, title, creation date, amount, payment method
 * and transaction costs. The constructor inflates the layout and sets styling once. updateContent
 * then passes a Payment through six private setters, and each one reads the payment and writes one
 * child view. Whether the payment is a donation decides both the avatars and the sign of the
 * amount shown.
 */
package nl.alvinor.socie.module.donations.widgets;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.PaymentHelper;
import nl.alvinor.socie.model.modules.donation.AppendedDonation;
import nl.alvinor.socie.model.modules.donation.Payment;
import nl.alvinor.socie.module.donations.widgets.util.CurrencyAmountWidget;
import nl.alvinor.socie.widget.avatar.HorizontalAvatarsWidgetReversed;
import nl.alvinor.socie.widget.text.AdminEditTextWidget;

public class PaymentHeaderWidget extends FrameLayout {

    private HorizontalAvatarsWidgetReversed horizontalAvatarsWidgetReversed;
    private TextView dateLabel;
    private TextView titleLabel;
    private AdminEditTextWidget transactionCost;
    private AdminEditTextWidget paymentMethodLabel;
    private CurrencyAmountWidget currencyAmountWidget;

    public PaymentHeaderWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.payment_header_widget, this);

        titleLabel = findViewById(R.id.title_text_label);
        dateLabel = findViewById(R.id.date_label);
        currencyAmountWidget = findViewById(R.id.currency_amount_label);
        paymentMethodLabel = findViewById(R.id.payment_method_label);
        transactionCost = findViewById(R.id.transactions_cost_label);
        horizontalAvatarsWidgetReversed = findViewById(R.id.horizontal_avatars);

        // The amount widget halves this size for its cents part, so the whole part renders at 38sp
        // and the cents at 19sp.
        currencyAmountWidget.setTextSize(38);
        // Payment method and transaction costs use the same admin text widget and get identical
        // setup: a title from resources, no icon, TYPE_NULL input type and the secondary text
        // colour.
        paymentMethodLabel.setTitle(R.string.donations_payment_method_title);
        paymentMethodLabel.hideIcon();
        paymentMethodLabel.setInputType(InputType.TYPE_NULL);
        paymentMethodLabel.setTextColor(R.color.txtSecondary);
        transactionCost.setTitle(R.string.common_transaction_costs);
        transactionCost.hideIcon();
        transactionCost.setInputType(InputType.TYPE_NULL);
        transactionCost.setTextColor(R.color.txtSecondary);
    }

    /**
     * Donations get one avatar per appended donation: its first image, or a heart icon when it has
     * none. Any other payment gets a single charge avatar. updateWidgets runs once, after all
     * additions.
     */
    private void setAvatars(Payment payment) {
        if(payment.isDonation()) {
            for (AppendedDonation ap: payment.getAppendedDonations()) {
                if(ap.getFirstImage() != null) {
                    horizontalAvatarsWidgetReversed.addImage(ap.getFirstImage());
                } else {
                    horizontalAvatarsWidgetReversed.addIcon(R.string.fa_heart);
                }
            }
        } else {
            horizontalAvatarsWidgetReversed.addWidgetAvatar(new ChargeAvatar(getContext()));
        }
        horizontalAvatarsWidgetReversed.updateWidgets();
    }

    private void setTitle(Payment payment) {
        titleLabel.setText(payment.getName(getContext()));
    }

    private void setDateLabel(Payment payment) {
        // The date is hidden first and shown again only when a creation date exists, so a payment
        // without one leaves no date text visible.
        dateLabel.setVisibility(View.GONE);
        if(payment.getCreated() != null) {
            dateLabel.setText(DateHelper.getSimpleDateWithTime(getContext(), payment.getCreated()));
            dateLabel.setVisibility(View.VISIBLE);
        }
    }

    private void setAmount(Payment payment) {
        // The gross amount is written first and, for donations, replaced by the donated amount
        // negated. A donation with donated amount 750 shows -750, whatever getAmount returns.
        currencyAmountWidget.setAmount(payment.getAmount());
        if(payment.isDonation()) {
            currencyAmountWidget.setAmount(payment.getDonatedAmount() * -1);
        }
    }

    private void setPaymentMethod(Payment payment) {
        paymentMethodLabel.setText(PaymentHelper.getPaymentMethodString(getContext(), payment));
    }

    private void setTransactionCost(Payment payment) {
        // This uses the same hide-then-show pattern as the date: costs appear only when
        // getTransactionCosts is non-null.
        transactionCost.setVisibility(GONE);
        if(payment.getTransactionCosts() != null) {
            transactionCost.setText(CurrencyHelper.getCurrency(payment.getTransactionCosts()));
            transactionCost.setVisibility(VISIBLE);
        }
    }

    public void updateContent(Payment payment) {
        setAvatars(payment);
        setTitle(payment);
        setDateLabel(payment);
        setAmount(payment);
        setPaymentMethod(payment);
        setTransactionCost(payment);
    }
}

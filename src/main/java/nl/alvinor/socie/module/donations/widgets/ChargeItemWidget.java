/*
 * Shows an amount row for the charge part of a payment, hidden unless the payment contains a
 * charge.
 */
package nl.alvinor.socie.module.donations.widgets;

import android.content.Context;
import android.util.AttributeSet;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.donation.Payment;
import nl.alvinor.socie.module.donations.widgets.util.AmountItemWidget;

public class ChargeItemWidget  extends AmountItemWidget {
    /**
     * This constructor sets no avatar, titles, colour or initial hidden state; only the
     * AttributeSet constructor does.
     */
    public ChargeItemWidget(Context context) {
        super(context);
    }

    public ChargeItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWidgetAvatar(new ChargeAvatar(context));
        setTitle(R.string.common_charged);
        setSubTitle(R.string.donations_completing_gift);
        setVisibility(GONE);

        amountWidget.setColor(R.color.txtGreen);
    }

    public void updateContent(Payment charge) {
        // Hiding first keeps a reused row with no charge from still showing a previous payment's
        // amount.
        setVisibility(GONE);
        if (charge.containsCharge()) {
            setVisibility(VISIBLE);
            setAmountWidget(charge.getChargeAmount());
            setTransactionCost(charge.getTransactionCosts());
        }
    }
}

/*
 * Inflates a warning line with a currency amount that starts hidden, and callers set the amount
 * and toggle visibility through the boolean overload.
 */
package nl.alvinor.socie.module.donations.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.donations.widgets.util.CurrencyAmountWidget;

public class DonationCreditWarningWidget extends FrameLayout {

    private CurrencyAmountWidget currencyAmountWidget;
    private TextView warningLabel;
    private TextView warningLabelIcon;

    public DonationCreditWarningWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.donation_credit_warning, this);
        warningLabel = findViewById(R.id.warning_label);
        warningLabelIcon = findViewById(R.id.warning_label_icon);
        currencyAmountWidget = findViewById(R.id.credit_warning_view);
        currencyAmountWidget.setTextSize(15);
        // This calls the boolean overload below, not View.setVisibility(int), so the widget starts
        // GONE and takes no layout space.
        setVisibility(false);
    }

    public void setAmount(Integer amount) {
        currencyAmountWidget.setAmount(amount);
    }

    /**
     * Maps true to VISIBLE and false to GONE, and never uses INVISIBLE.
     */
    public void setVisibility(boolean isVisible) {
        setVisibility(isVisible ? VISIBLE : GONE);
    }
}

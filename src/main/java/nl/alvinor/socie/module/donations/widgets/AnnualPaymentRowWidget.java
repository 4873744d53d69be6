/*
 * Inflates a row that shows a fixed total title beside a currency amount. updateContent writes the
 * annual overview's total into that amount widget.
 */
package nl.alvinor.socie.module.donations.widgets;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.donation.PaymentAnnualOverview;
import nl.alvinor.socie.module.donations.widgets.util.CurrencyAmountWidget;

public class AnnualPaymentRowWidget extends FrameLayout {

    private CurrencyAmountWidget amountWidget;
    private TextView label;

    public AnnualPaymentRowWidget(Context context) {
        super(context);

        inflate(context, R.layout.annual_payment_row_widget, this);
        label = findViewById(R.id.title_text_label);
        amountWidget = findViewById(R.id.currency_amount_label);
        // Text size and title are set once at construction, and only the amount changes
        // afterwards.
        amountWidget.setTextSize(18);
        label.setText(getResources().getString(R.string.donations_total_title));
    }

    public void updateContent(PaymentAnnualOverview annualPayment) {
        // annualPayment must not be null, since its total is read directly.
        amountWidget.setAmount(annualPayment.getTotal());
    }
}

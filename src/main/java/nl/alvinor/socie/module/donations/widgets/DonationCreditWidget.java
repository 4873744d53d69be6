/*
 * Shows a credit amount in a tappable container, a history row leading to the transactions screen,
 * and a charge button whose visibility and click handler the caller controls. The container and
 * the row both navigate to the same transactions destination.
 */
package nl.alvinor.socie.module.donations.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.module.donations.widgets.util.CurrencyAmountWidget;
import nl.alvinor.socie.widget.text.IconChevronTextView;

public class DonationCreditWidget extends FrameLayout {

    private CurrencyAmountWidget currencyAmountWidget;
    Button button;
    IconChevronTextView iconChevronTextView;
    ConstraintLayout creditContainer;

    public DonationCreditWidget(Context context) {
        this(context, null);
    }

    public DonationCreditWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.donation_credit_widget, this);
        creditContainer = findViewById(R.id.credit_container);
        // Tapping anywhere in the credit container opens the same destination as the transactions
        // row set up in initAllTransactionsBtn.
        creditContainer.setOnClickListener(v -> NavigationHelper.navigate(getContext(), R.id.donations_transactions));
        iconChevronTextView = findViewById(R.id.all_transactions_btn);
        button = findViewById(R.id.donation_credit_btn);
        currencyAmountWidget = findViewById(R.id.donation_credit_amount);
        currencyAmountWidget.setTextSize(28);
        currencyAmountWidget.setTextMedium(true);
        initAllTransactionsBtn();
        // Shows an amount of 0 until a caller supplies the real one.
        setAmount(0);
    }

    private void initAllTransactionsBtn() {
        iconChevronTextView.setIconRegular();
        iconChevronTextView.setIconText(R.string.fa_history);
        iconChevronTextView.setText(getContext().getResources().getString(R.string.donations_view_transactions));
        iconChevronTextView.setOnClickListener(v -> NavigationHelper.navigate(getContext(), R.id.donations_transactions));
    }

    /**
     * Takes a primitive int, unlike the warning widget's Integer setter, so callers must resolve a
     * null amount before calling.
     */
    public void setAmount(int amount) {
        currencyAmountWidget.setAmount(amount);
    }

    /**
     * Hiding uses GONE, so the button's space is released in the layout rather than left blank.
     */
    public void setChargeVisible(boolean isVisible) {
        button.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setChargeClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    /**
     * Toggles only the credit container's visibility and leaves the stored amount and listeners as
     * they are.
     */
    public void setCreditVisible(boolean isVisible) {
        creditContainer.setVisibility(isVisible ? VISIBLE : GONE);
    }
}

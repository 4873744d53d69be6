/*
 * Shows a balance amount above icon buttons for charging, the annual overview and authorization.
 * The constructor inflates the layout, styles the amount and gives each button an icon and label,
 * making it visible. Callers then attach click listeners and the amount through the public
 * setters.
 */
package nl.alvinor.socie.module.donations.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DonationsHelper;
import nl.alvinor.socie.module.donations.widgets.util.CurrencyAmountWidget;
import nl.alvinor.socie.widget.FaImageButton;

public class TransactionNavigationWidget extends FrameLayout {

    private CurrencyAmountWidget currencyAmountWidget;
    private FaImageButton chargeBtn;
    private FaImageButton yearOverViewBtn;
    private FaImageButton exportBtn;
    private FaImageButton authorizeBtn;

    public TransactionNavigationWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.transaction_navigation_widget, this);

        chargeBtn = findViewById(R.id.charge_btn);
        yearOverViewBtn = findViewById(R.id.year_overview_btn);
        exportBtn = findViewById(R.id.export_btn);
        authorizeBtn = findViewById(R.id.authorize_btn);
        currencyAmountWidget = findViewById(R.id.currency_amount_widget_label);

        // The whole part renders at 32sp in the medium typeface; the cents render at half size,
        // 16sp.
        currencyAmountWidget.setTextSize(32);
        currencyAmountWidget.setTextMedium(true);

        initButton(chargeBtn, context.getString(R.string.fa_plus), context.getString(R.string.common_charge));
        initButton(yearOverViewBtn, context.getString(R.string.fa_clock_rotate_left), context.getString(R.string.donations_annual_overview));

        // The authorization button is set up only when DonationsHelper.hasIban() is true;
        // otherwise it keeps the visibility and text given by the layout.
        if(DonationsHelper.hasIban()) {
            initButton(authorizeBtn, getContext().getString(R.string.fa_file_contract), getContext().getResources().getString(R.string.donations_authorization));
        }
    }

    /**
     * The icon string goes to setImageText and the label to setText, and the button is then forced
     * to VISIBLE.
     */
    private void initButton(FaImageButton btn, String icon, String text) {
        btn.setImageText(icon);
        btn.setText(text);
        btn.setVisibility(VISIBLE);
    }

    /**
     * Can hide the charge button after the constructor has made it visible.
     */
    public void setChargeVisible(boolean vis) {
        chargeBtn.setVisibility(vis ? VISIBLE: GONE);
    }

    public void setOnChargeClickListener(OnClickListener listener) {
        chargeBtn.setOnClickListener(listener);
    }

    public void setOnAuthorizeClickListener(OnClickListener listener) {
        authorizeBtn.setOnClickListener(listener);
    }

    public void setOnOverViewClickListener(OnClickListener listener) {
        yearOverViewBtn.setOnClickListener(listener);
    }

    public void setAmount(int amount) {
        currencyAmountWidget.setAmount(amount);
    }
}

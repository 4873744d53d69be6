/*
 * Renders a charge button whose label is the title, a space, then the transaction-cost text, with
 * the cost part drawn in a smaller size and different colour. Each setter stores its string and
 * rebuilds the whole label. Clicks on the widget are forwarded to the inner button.
 */
package nl.alvinor.socie.module.donations.widgets;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;

public class ChargeBtnWidget extends FrameLayout {

    private TextView btn;
    private String titleBtn;
    private String transactionCosts;

    public ChargeBtnWidget(Context context) {
        this(context, null);
    }

    public ChargeBtnWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.charge_btn_widget, this);

        btn = findViewById(R.id.charge_btn);
        // Empty defaults stop the label from containing the text "null" when only one of the two
        // setters has been called.
        titleBtn = "";
        transactionCosts = "";
    }

    public void setTitleBtn(int buttonTitleResId) {
        setTitleBtn(getResources().getString(buttonTitleResId));
    }

    public void setTitleBtn(String buttonTitle) {
        // A null title is ignored and the previous label stays in place.
        if (buttonTitle!=null) {
            titleBtn = buttonTitle;
            updateBtn();
        }
    }


    public void setTransactionCosts(String transactionCosts) {
        // A null cost string is likewise ignored.
        if (transactionCosts!=null) {
            this.transactionCosts = transactionCosts;
            updateBtn();
        }
    }

    /**
     * The spans run from the end of the title to the end of the label, so they also cover the
     * separating space. Example: the title "Charge" (6 characters) with costs "+0,35" gives a
     * label of length 12 and spans from 6 to 12.
     */
    private void updateBtn() {
        // set whole string
        SpannableString spannableString = new SpannableString(getPlainLabel());
        // make transaction costs smaller
        spannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.txt_sub)),
                getTitleLength(),
                getTotalLabelLength(),
                0);

        // make transaction costs lighter colour
        spannableString.setSpan(new ForegroundColorSpan(ColorHelper.parseColor("#CCFFFFFF")),
                getTitleLength(),
                getTotalLabelLength(),
                0);

        btn.setText(spannableString);
    }

    public int getTitleLength() {
            return titleBtn.length();
    }

    public int getTotalLabelLength () {
            return getPlainLabel().length();
    }

    public String getPlainLabel() {
            return titleBtn + " " + transactionCosts;
        }

    /**
     * Listeners go to the inner TextView rather than this frame, so taps register on the button
     * itself.
     */
    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        btn.setOnClickListener(listener);
    }
}

/*
 * Shows a currency amount split into a whole part and a smaller cents part. setAmount formats the
 * integer with CurrencyHelper and splits the text; the other setters style both text views or the
 * container.
 */
package nl.alvinor.socie.module.donations.widgets.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.CurrencyHelper;

public class CurrencyAmountWidget extends FrameLayout {

    private ConstraintLayout container;
    private TextView roundText;
    private TextView centsText;

    public CurrencyAmountWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.currency_amount_widget, this);

        container = findViewById(R.id.currency_amount_container);
        roundText = findViewById(R.id.payment_round);
        centsText = findViewById(R.id.payment_cents);
    }

    public void setAmount(Integer amount) {
        setAmountValue(CurrencyHelper.getCurrency(amount));
    }

    public void setColor(int color) {
        roundText.setTextColor(getResources().getColor(color));
        centsText.setTextColor(getResources().getColor(color));
    }

    public void setTextSize(float textSize) {
        roundText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // The cents text is always half the size of the whole part.
        centsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize / 2);
    }

    public void setTextMedium(boolean medium) {
        if(medium) {
            roundText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            roundText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        }
    }

    public void setStrikeThrough(boolean state) {
        // Strike-through is drawn as the container background, and passing false removes any
        // background.
        container.setBackground(state ? getResources().getDrawable(R.drawable.strike_through_grey) : null);
    }

    private void setAmountValue(String value) {
        // Splits at the first comma and keeps the comma with the whole part, so "12,50" becomes
        // "12," and "50". With no comma, indexOf returns -1, so the whole part is empty and the
        // cents view gets the full string.
        roundText.setText(value.substring(0, value.indexOf(',') + 1));
        centsText.setText(value.substring(value.indexOf(',') + 1));
    }
}

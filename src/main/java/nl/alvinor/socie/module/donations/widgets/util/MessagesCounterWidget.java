/*
 * Shows a message count badge; the background and visibility overrides apply to the inner label,
 * not the frame.
 */
package nl.alvinor.socie.module.donations.widgets.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;

public class MessagesCounterWidget extends FrameLayout {

    private TextView amountLabel;
    private Integer amount;

    public MessagesCounterWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.messages_counter_widget, this);

        amountLabel = findViewById(R.id.messages_count_text_view);
    }

    public void setCounter(Integer amount) {
        // Null and negative counts are ignored, leaving the previous text in place.
        if(amount == null || amount < 0) {
            return;
        }
        this.amount = amount;
        this.amountLabel.setText(String.format("%d", amount));

        // Counts above 9 show "9+" in 10sp text, so 12 displays as "9+" and 9 as "9".
        if(amount > 9) {
            amountLabel.setText("9+");
            amountLabel.setTextSize(10);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        amountLabel.setBackground(background);
    }

    @Override
    public void setVisibility(int visibility) {
        amountLabel.setVisibility(visibility);
    }
}

/*
 * Inflates a one-line row whose text reports how many more items there are.
 */
package nl.alvinor.socie.widget.row;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;

public class ShowMoreRowWidget extends FrameLayout {
    private final TextView textView;

    public ShowMoreRowWidget(Context context) {
        this(context, null);
    }

    public ShowMoreRowWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.show_more_widget, this);

        textView = findViewById(R.id.text_view);
    }

    public void setCount(int count) {
        String countString = String.valueOf(count);
        // The count becomes a string argument of common_count_more; for example 5 is passed as
        // "5", and zero or negative counts pass through unchanged.
        String textString = getContext().getString(R.string.common_count_more, countString);
        textView.setText(textString);
    }
}

/*
 * Shows a single text label on a selectable background and takes its text from the standard
 * android:text XML attribute or the default style.
 */
package nl.alvinor.socie.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;

public class ChevronTextView extends FrameLayout {

    public ChevronTextView(@NonNull Context context) {
        this(context, null);
    }

    public ChevronTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ChevronTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.chevron_text_view, this);

        setBackgroundResource(R.drawable.white_selector_background);

        try {
            // Reads only android:text from the attributes and the default style. Any exception
            // here is swallowed, which leaves the label with the text from its layout.
            TypedArray t = context.getTheme().obtainStyledAttributes(attrs, new int[]{android.R.attr.text}, defStyleAttr, 0);

            TextView textView = findViewById(R.id.text_view);
            textView.setText(t.getText(0));
        } catch (Exception e) {
        }
    }

}

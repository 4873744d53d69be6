package nl.alvinor.socie.module.members;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import nl.alvinor.socie.R;

/**
 * Section header row showing one line of text, used in lists and as a sticky list header.
 */
public class WidgetTextHeader extends FrameLayout {

    private final TextView textView;

    public WidgetTextHeader(Context context) {
        this(context, null);
    }

    public WidgetTextHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The layout is attached to this frame, so text_view is looked up among its own children.
        inflate(context, R.layout.widget_text_header, this);

        textView = findViewById(R.id.text_view);
    }

    /**
     * A null text shows an empty header.
     */
    public void setText(CharSequence text) {
        textView.setText(text);
    }
}

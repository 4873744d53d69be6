/*
 * Inflates a layout holding two text views into itself and exposes one setter for each, so callers
 * fill the count and the category name separately.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import nl.alvinor.socie.R;

/**
 * Presence count of one registration category: the count above the category name.
 */
public class WidgetEventCountButton extends FrameLayout {

    private final TextView countTextView;
    private final TextView categoryTextView;

    /**
     * Delegates with no attributes, for creating the view in code.
     */
    public WidgetEventCountButton(Context context) {
        this(context, null);
    }

    public WidgetEventCountButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_event_count_button, this);

        countTextView = findViewById(R.id.count_text_view);
        categoryTextView = findViewById(R.id.category_text_view);
    }

    /**
     * The count is taken as text, so any number formatting is up to the caller.
     */
    public void setCountText(String text) {
        countTextView.setText(text);
    }

    public void setCategoryText(String text) {
        categoryTextView.setText(text);
    }
}

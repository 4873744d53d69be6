/*
 * Inflates a layout with an icon text view and a label text view, sets each from a string
 * resource, and has a separate setter for the icon's colour.
 */
package nl.alvinor.socie.module.groups.group_timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;

/**
 * Suggestion row for finishing a new group's set-up: an icon and a text, tapped to act on it.
 */
public class GroupFurtherSetUpView extends FrameLayout {

    private final TextView iconTextView;
    private final TextView textView;

    public GroupFurtherSetUpView(Context context) {
        this(context, null);
    }

    public GroupFurtherSetUpView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.group_further_set_up_view, this);

        iconTextView = findViewById(R.id.icon_text_view);
        textView = findViewById(R.id.text_view);
    }

    /**
     * The icon is given as text, so its look depends on that string and the text view's font.
     */
    public void setIconText(@StringRes int resId) {
        iconTextView.setText(resId);
    }

    /**
     * Takes a resolved colour value, not a colour resource id.
     */
    public void setIconTextColor(@ColorInt int color) {
        iconTextView.setTextColor(color);
    }

    public void setText(@StringRes int resId) {
        textView.setText(resId);
    }
}

/*
 * Inflates a presence choice row into this FrameLayout and keeps its icon and label views for
 * three setters. The icon view's text holds the glyph, while its background carries the
 * chosen-state look that the caller sets.
 */
package nl.alvinor.socie.module.allunited.activities.playerreportpresence;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;

/**
 * Presence choice row: a round icon and a label. The owning sheet marks the chosen one by
 * changing the icon background.
 */
public class ReportPresenceButton extends FrameLayout {

    private final TextView iconTextView;
    private final TextView textView;

    public ReportPresenceButton(Context context) {
        this(context, null);
    }

    public ReportPresenceButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.report_presence_button, this);

        iconTextView = findViewById(R.id.icon_text_view);
        textView = findViewById(R.id.text_view);
    }

    /**
     * The icon is a string resource set as text on the icon view, not an image.
     */
    public void setIcon(@StringRes int resId) {
        iconTextView.setText(resId);
    }

    /**
     * Replaces the whole background of the icon; passing null removes it.
     */
    public void setIconBackground(Drawable drawable) {
        iconTextView.setBackground(drawable);
    }

    public void setText(@StringRes int resId) {
        textView.setText(resId);
    }
}

/*
 * Builds a bottom-sheet header from an inflated layout with a title, an optional subtitle and two
 * text buttons, one on each side. Its setters forward directly to those four child views. The
 * constructor looks up all four views once, so each setter can then act on them without another
 * lookup. Background calls go to the first child of the inflated layout rather than to this frame.
 * Enabling a button also sets a fixed alpha, so a disabled button is drawn dimmed as well as
 * ignoring taps.
 */
package nl.alvinor.socie.widget.sheet;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;

public class BottomSheetToolbar extends FrameLayout {
    /**
     * Alpha pair shared by both button-enabling setters: full opacity when enabled, half opacity
     * when disabled.
     */
    private static final float ENABLED_ALPHA = 1f;
    private static final float DISABLED_ALPHA = 0.5f;

    private final TextView titleTextView;
    private final TextView subtitleTextView;

    private final TextView leftButton;
    private final TextView rightButton;

    public BottomSheetToolbar(@NonNull Context context) {
        this(context, null);
    }

    public BottomSheetToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as root attaches the layout as child 0, which getBackground and
        // setBackgrounColor rely on.
        inflate(context, R.layout.bottom_sheet_toolbar, this);

        this.titleTextView = findViewById(R.id.title_text_view);
        this.subtitleTextView = findViewById(R.id.subtitle_text_view);

        this.leftButton = findViewById(R.id.left_button);
        this.rightButton = findViewById(R.id.right_button);
    }

    /**
     * Returns the background of the inflated root child, not of this frame, so callers get the
     * drawable actually drawn behind the toolbar.
     */
    @Override
    public Drawable getBackground() {
        return getChildAt(0).getBackground();
    }

    public void setBackgrounColor(@ColorInt int colorInt) {
        // mutate gives this toolbar its own drawable state, so recoloring does not spread to other
        // views that share the same resource drawable. Only a GradientDrawable is recolored; any
        // other background type is left unchanged.
        Drawable drawable = getBackground().mutate();
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(colorInt);
        }
    }

    public void setTitleText(@StringRes int resId) {
        this.titleTextView.setText(resId);
    }

    public void setTitleText(CharSequence title) {
        this.titleTextView.setText(title);
    }

    /**
     * Applies one color to the title, subtitle and both buttons; setRightTextColor can then
     * override the right button alone.
     */
    public void setTextColor(@ColorInt int color) {
        this.titleTextView.setTextColor(color);
        this.subtitleTextView.setTextColor(color);
        this.leftButton.setTextColor(color);
        this.rightButton.setTextColor(color);
    }

    /**
     * Null or empty text hides the subtitle with GONE so it takes no space and the title stands
     * alone; any other text shows it again.
     */
    public void setSubtitleText(CharSequence subtitle) {
        this.subtitleTextView.setText(subtitle);
        if (TextUtils.isEmpty(subtitle)) {
            this.subtitleTextView.setVisibility(GONE);
        } else {
            this.subtitleTextView.setVisibility(VISIBLE);
        }
    }

    public void setLeftOnClickListener(OnClickListener onClickListener) {
        this.leftButton.setOnClickListener(onClickListener);
    }

    public void setLeftText(@StringRes int resId) {
        this.leftButton.setText(resId);
    }

    public void setLeftText(CharSequence text) {
        this.leftButton.setText(text);
    }

    public void setLeftTypeface(Typeface typeface) {
        this.leftButton.setTypeface(typeface);
    }

    public void setLeftVisibility(boolean visible) {
        if (visible) {
            this.leftButton.setVisibility(View.VISIBLE);
        } else {
            this.leftButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets both the click state and the alpha, e.g. false gives a button that ignores taps and is
     * drawn at 0.5 opacity.
     */
    public void setLeftEnabled(boolean enabled) {
        this.leftButton.setEnabled(enabled);
        if (enabled) {
            this.leftButton.setAlpha(ENABLED_ALPHA);
        } else {
            this.leftButton.setAlpha(DISABLED_ALPHA);
        }
    }

    public void setRightOnClickListener(OnClickListener onClickListener) {
        this.rightButton.setOnClickListener(onClickListener);
    }

    public void setRightText(@StringRes int resId) {
        this.rightButton.setText(resId);
    }

    public void setRightTypeface(Typeface typeface) {
        this.rightButton.setTypeface(typeface);
    }

    public void setRightVisibility(boolean visible) {
        if (visible) {
            this.rightButton.setVisibility(View.VISIBLE);
        } else {
            this.rightButton.setVisibility(View.GONE);
        }
    }

    public void setRightEnabled(boolean enabled) {
        this.rightButton.setEnabled(enabled);
        if (enabled) {
            this.rightButton.setAlpha(ENABLED_ALPHA);
        } else {
            this.rightButton.setAlpha(DISABLED_ALPHA);
        }
    }

    /**
     * Changes only the right button, so it must come after setTextColor or setTextColor will
     * replace it.
     */
    public void setRightTextColor(@ColorInt int color) {
        this.rightButton.setTextColor(color);
    }

    /**
     * A ColorStateList lets the color follow view states such as pressed or enabled.
     */
    public void setRightTextColor(ColorStateList colorStateList) {
        this.rightButton.setTextColor(colorStateList);
    }
}

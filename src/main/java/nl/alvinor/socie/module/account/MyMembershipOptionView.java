/*
 * Builds a settings row from an inflated layout and offers setters that change the row's texts,
 * colors and which parts show. The constructor inflates the layout into this FrameLayout and looks
 * up the five child views once, so every setter works on those cached references. The icon starts
 * tinted with the primary icon color, which setIconTextColor can replace afterwards.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;

/**
 * Settings row with an icon glyph, a title, an optional secondary line, an optional badge and a
 * chevron.
 */
public class MyMembershipOptionView extends FrameLayout {

    private final TextView iconTextView;
    private final TextView titleTextView;
    private final TextView secondaryTextView;
    private final TextView chevronTextView;
    private final View badgeView;

    public MyMembershipOptionView(Context context) {
        this(context, null);
    }

    public MyMembershipOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The layout must contain all five ids looked up below; a missing one leaves its field
        // null and the matching setter fails.
        inflate(context, R.layout.my_membership_option_view, this);

        iconTextView = findViewById(R.id.icon_text_view);
        titleTextView = findViewById(R.id.title_text_view);
        secondaryTextView = findViewById(R.id.secondary_text_view);
        chevronTextView = findViewById(R.id.chevron_text_view);
        badgeView = findViewById(R.id.badge_view);

        iconTextView.setTextColor(ColorHelper.getPrimaryIconColor(context));
    }

    /**
     * Making the icon visible here means a set icon shows even if the icon view was hidden before.
     */
    public void setIconText(@StringRes int resId) {
        iconTextView.setText(resId);
        iconTextView.setVisibility(VISIBLE);
    }

    public void setIconTextColor(@ColorInt int color) {
        iconTextView.setTextColor(color);
    }

    public void setTitleText(@StringRes int resId) {
        titleTextView.setText(resId);
    }

    public void setTitleText(CharSequence title) {
        titleTextView.setText(title);
    }

    public void setTitleTextColor(@ColorInt int color) {
        titleTextView.setTextColor(color);
    }

    public void setSecondaryText(@StringRes int resId) {
        // Resolves the resource to a String and goes through the CharSequence overload, so the
        // same empty check decides whether the line shows.
        setSecondaryText(getResources().getString(resId));
    }

    /**
     * A null or empty text hides the secondary line.
     */
    public void setSecondaryText(CharSequence text) {
        secondaryTextView.setText(text);
        secondaryTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void hideChevron() {
        chevronTextView.setVisibility(GONE);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden badge takes no space in the row.
     */
    public void setBadgeVisible(boolean visible) {
        badgeView.setVisibility(visible ? VISIBLE : GONE);
    }
}

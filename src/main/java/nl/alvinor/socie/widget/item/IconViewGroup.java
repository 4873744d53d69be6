/*
 * Stacks an icon text view, a border view and an avatar widget from one inflated layout, and
 * offers setters that style each of them. Icon and avatar sizes are given as density-scaled
 * values, turned into pixels through ContextHelper, and applied as square layout params.
 * setMembershipAvatar fills the avatar from membership data through MembershipHelper.
 * setAvatarWidget swaps the avatar reference, so later avatar calls reach the given view instead
 * of the inflated one.
 */
package nl.alvinor.socie.widget.item;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class IconViewGroup extends FrameLayout {
    private final TextView iconTextView;
    private final View iconBorderView;
    private WidgetAvatar widgetAvatar;

    public IconViewGroup(Context context) {
        this(context, null);
    }

    public IconViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        // inflate
        inflate(context, R.layout.icon_view_group, this);

        // icon border
        iconBorderView = findViewById(R.id.icon_border);

        // icon text view
        iconTextView = findViewById(R.id.icon_text_view);

        // avatar widget
        widgetAvatar = findViewById(R.id.avatar_widget);
    }

    /**
     * Helper methods
     */

    /* setters */
    public void setIcon(CharSequence text) {
        iconTextView.setText(text);
    }

    public void setIconBackground(Drawable drawable) {
        iconTextView.setBackground(drawable);
    }

    public void setIconColor(int color) {
        iconTextView.setTextColor(color);
    }

    public void setIconSize(float rawDensityScale) {
        // The value goes through ContextHelper.getDimension and is rounded to whole pixels. The
        // same px is used for width and height, which keeps the icon square.
        int px = Math.round(ContextHelper.getDimension(getContext(), rawDensityScale));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(px, px);
        // Centers the square icon inside this frame whatever the frame's own size.
        params.gravity = Gravity.CENTER;

        iconTextView.setLayoutParams(params);
    }

    public void setMembershipAvatar(AppendedMembership appendedMembership, float avatarTextSize) {
        // show avatar widget
        widgetAvatar.setVisibility(View.VISIBLE);

        // round avatar
        widgetAvatar.setBorderRadiusRounded();

        // set avatar params
        String placeHolder = MembershipHelper.getAvatarLetters(appendedMembership);
        String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), appendedMembership, true);

        // Both the placeholder letters and the image URL are set, so the letters have something to
        // show if the image is not displayed.
        widgetAvatar.setPlaceholderText(placeHolder);
        widgetAvatar.setPlaceholderTextSize(avatarTextSize);
        widgetAvatar.setImageURI(avatarUrl);
    }

    public void setWidgetAvatarSize(float rawDensityScale) {
        int px = Math.round(ContextHelper.getDimension(getContext(), rawDensityScale));
        // No gravity is set, unlike in setIconSize, so the avatar keeps FrameLayout's default
        // top-start placement.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(px, px);

        widgetAvatar.setLayoutParams(params);
    }

    /**
     * set a different avatar view
     */
    public void setAvatarWidget(WidgetAvatar avatarWidget) {
        // Only the reference changes. The given view is not added to this layout, and the inflated
        // avatar stays where it is. After this call, setMembershipAvatar and setWidgetAvatarSize
        // act on the new view.
        this.widgetAvatar = avatarWidget;
        widgetAvatar.setVisibility(View.VISIBLE);
    }

    public void showIconBackground(boolean show) {
        // GONE takes the border out of layout completely rather than leaving blank space.
        iconBorderView.setVisibility(
            show ? View.VISIBLE : View.GONE
        );
    }

    public void setIconTypeface(Typeface typeface) {
        iconTextView.setTypeface(typeface);
    }
}

/*
 * Inflates a selectable row with an icon area (a text glyph, a border view and an avatar), a left
 * text with an optional bottom line, and an optional right text, and offers setters for each part.
 * CommentRowWidget builds its behavior on these setters and on getText. The optional texts hide
 * themselves when empty and show again when given text.
 */
package nl.alvinor.socie.widget.row;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class WidgetGenericRow extends FrameLayout {

    // dp
    private final static float LEFT_TEXT_VIEW_MAX_WIDTH_DP = 200f;

    private final WidgetAvatar widgetAvatar;
    private final TextView iconTextView;
    private final TextView leftTextView;
    private final TextView subTextView;
    private final TextView rightTextView;
    private final View iconBorderView;

    public WidgetGenericRow(Context context) {
        this(context, null);
    }

    public WidgetGenericRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_generic_row, this);
        // Set on the row itself, so the whole row uses the selector background.
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_selector_background));

        iconBorderView = findViewById(R.id.icon_border_view);
        iconTextView = findViewById(R.id.icon_text_view);
        widgetAvatar = findViewById(R.id.widget_avatar);
        leftTextView = findViewById(R.id.left_text_view);
        rightTextView = findViewById(R.id.right_text_view);
        subTextView = findViewById(R.id.sub_text_view);
    }

    public void setIcon(CharSequence text) {
        iconTextView.setText(text);
    }

    public void setIconBackground(Drawable drawable) {
        iconTextView.setBackground(drawable);
    }

    public void setIconColor(@ColorInt int color) {
        iconTextView.setTextColor(color);
    }

    public void setIconSize(float dimensionDp) {
        // The value from ContextHelper.getDimension is rounded and used for both width and height;
        // for example 40.4 becomes a square of 40 by 40. New centered params replace the params
        // the icon had from the layout.
        int iconSize = Math.round(ContextHelper.getDimension(getContext(), dimensionDp));
        LayoutParams params = new LayoutParams(iconSize, iconSize);
        params.gravity = Gravity.CENTER;
        iconTextView.setLayoutParams(params);
    }

    public void setWidgetAvatar(AppendedMembership appendedMembership, float placeholderTextSize) {
        // Makes the avatar visible and rounded on every call; nothing in this class hides it
        // again.
        widgetAvatar.setVisibility(VISIBLE);
        widgetAvatar.setBorderRadiusRounded();

        // Letters and URL both come from the same membership, and the letters are set as
        // placeholder text before the URL is applied.
        String avatarLetters = MembershipHelper.getAvatarLetters(appendedMembership);
        String url = MembershipHelper.getAvatarUrl(getContext(), appendedMembership, true);
        widgetAvatar.setPlaceholderText(avatarLetters);
        widgetAvatar.setPlaceholderTextSize(placeholderTextSize);
        widgetAvatar.setImageURI(url);
    }

    public CharSequence getText() {
        // Returns the left text as currently shown; CommentRowWidget compares it with the
        // add-remark string to detect its empty state.
        return leftTextView.getText();
    }

    public void setText(CharSequence text) {
        leftTextView.setText(text);
    }

    public void setText(int textId) {
        leftTextView.setText(textId);
    }

    public void setTextColor(@ColorInt int color) {
        leftTextView.setTextColor(color);
    }

    public void setTextMedium(boolean isMedium) {
        if (isMedium) {
            leftTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            leftTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        }
    }

    public void setTextBottom(CharSequence text) {
        // Null or empty hides the bottom line and leaves its old text in the view unseen; any
        // other text sets it and shows it.
        if (TextUtils.isEmpty(text)) {
            subTextView.setVisibility(GONE);
        } else {
            subTextView.setText(text);
            subTextView.setVisibility(VISIBLE);
        }
    }

    public void setTextBottom(int textId) {
        // The resource id is resolved to a string first, so it goes through the same empty check.
        setTextBottom(getResources().getString(textId));
    }

    public void setTextBottomPaintFlags(int paintFlags) {
        // Flags are OR-ed onto the current ones, so earlier flags stay set.
        subTextView.setPaintFlags(subTextView.getPaintFlags() | paintFlags);
    }

    public void setTextBottomColor(@ColorInt int color) {
        subTextView.setTextColor(color);
    }

    public void setTextRight(CharSequence text) {
        // Uses the same empty rule as the bottom text: null or empty hides the right text.
        if (TextUtils.isEmpty(text)) {
            rightTextView.setVisibility(GONE);
        } else {
            rightTextView.setText(text);
            rightTextView.setVisibility(VISIBLE);
        }
    }

    public void setTextRightColor(@ColorInt int color) {
        rightTextView.setTextColor(color);
    }

    public void setTextRightMaxLines(int maxLines) {
        rightTextView.setMaxLines(maxLines);
    }

    public void showIconBackground(boolean isVisible) {
        if (isVisible) {
            iconBorderView.setVisibility(VISIBLE);
        } else {
            iconBorderView.setVisibility(GONE);
        }
    }

    public void setIconTypeface(Typeface typeface) {
        iconTextView.setTypeface(typeface);
    }

    public void setIconVisible(boolean isVisible) {
        // The container is looked up by id on each call rather than kept in a field; it has to
        // exist in the inflated layout as a FrameLayout for this to work.
        FrameLayout frameLayout = findViewById(R.id.icon_view_group);
        frameLayout.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setRightTextClickListener(OnClickListener clickListener) {
        rightTextView.setOnClickListener(clickListener);
    }
}

/*
 * Inflates a row with an icon group, a left and a right text each with a sub text, and an avatar
 * strip, and offers setters for them. The right text and both sub texts hide themselves when given
 * blank text, while the left text is always shown. Each call to setHorizontalAvatarsWidget either
 * rebuilds the avatar strip from a list or hides it when the list is empty.
 */
package nl.alvinor.socie.widget.row;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.widget.avatar.HorizontalAvatarsWidget;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;
import nl.alvinor.socie.widget.item.IconViewGroup;

public class GenericRowWidget extends FrameLayout {

    public final IconViewGroup iconViewGroup;

    private final TextView leftTextView;
    private final TextView leftSubTextView;
    private final TextView rightTextView;
    private final TextView rightSubTextView;

    public final HorizontalAvatarsWidget horizontalAvatarsWidget;

    public GenericRowWidget(Context context) {
        this(context, null);
    }

    public GenericRowWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.generic_row_widget, this);

        iconViewGroup = findViewById(R.id.icon_view_group);
        leftTextView = findViewById(R.id.left_text_view);
        leftSubTextView = findViewById(R.id.left_sub_text_view);
        rightTextView = findViewById(R.id.right_text_view);
        rightSubTextView = findViewById(R.id.right_sub_text_view);
        horizontalAvatarsWidget = findViewById(R.id.horizontal_avatars_widget);
    }

    public void setLeftText(CharSequence text) {
        leftTextView.setText(text);
    }

    public void setRightText(CharSequence text) {
        // Text must be non-null because toString is called on it. Blank means empty or whitespace
        // only, so "  " hides the view; the text is stored either way. Both sub text setters
        // follow the same rule.
        rightTextView.setVisibility(text.toString().isBlank() ? GONE : VISIBLE);
        rightTextView.setText(text);
    }

    public void setLeftSubText(CharSequence text) {
        leftSubTextView.setVisibility(text.toString().isBlank() ? GONE : VISIBLE);
        leftSubTextView.setText(text);
    }

    public void setRightSubText(CharSequence text) {
        rightSubTextView.setVisibility(text.toString().isBlank() ? GONE : VISIBLE);
        rightSubTextView.setText(text);
    }

    public void setLeftTextColor(@ColorInt int color) {
        leftTextView.setTextColor(color);
    }

    public void isTextMediumFont(boolean isMedium) {
        // Only the family changes between medium and regular; the style stays NORMAL, and only the
        // left text is affected.
        Typeface typeface = Typeface.create(isMedium ? "sans-serif-medium" : "sans-serif", Typeface.NORMAL);
        leftTextView.setTypeface(typeface);
    }

    public void setLeftSubTextPaintFlags(int paintFlags) {
        // Flags accumulate: each call ORs onto the current ones, so a later call never removes an
        // earlier flag such as underline.
        leftSubTextView.setPaintFlags(leftSubTextView.getPaintFlags() | paintFlags);
    }

    public void setLeftSubTextColor(@ColorInt int color) {
        leftSubTextView.setTextColor(color);
    }

    public void setHorizontalAvatarsWidget(List<WidgetAvatar> widgetAvatars, @Nullable Double widgetMargin) {
        // A null or empty list hides the strip, and the margin argument is then ignored.
        if (widgetAvatars != null && !widgetAvatars.isEmpty()) {
            horizontalAvatarsWidget.setVisibility(VISIBLE);
            // Clearing first keeps avatars from an earlier call out of the rebuilt strip.
            horizontalAvatarsWidget.clear();
            for (WidgetAvatar widgetAvatar : widgetAvatars) {
                horizontalAvatarsWidget.addWidgetAvatar(widgetAvatar);
            }
            // A null margin falls back to 1.2; updateWidgets runs after the avatars and the margin
            // are set, so it sees both.
            horizontalAvatarsWidget.setMargin(widgetMargin != null ? widgetMargin : 1.2);
            horizontalAvatarsWidget.updateWidgets();
        } else {
            horizontalAvatarsWidget.setVisibility(GONE);
        }
    }

    public void setLeftTextClickListener(OnClickListener listener) {
        leftTextView.setOnClickListener(listener);
    }

    public void setRightTextClickListener(OnClickListener listener) {
        rightTextView.setOnClickListener(listener);
    }
}

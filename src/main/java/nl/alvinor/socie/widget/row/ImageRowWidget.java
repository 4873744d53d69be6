/*
 * Inflates a row with an image avatar, a title, an optional subtitle and right icon text.
 * updateContent sets all four in one call, and the avatar gets an image-glyph placeholder, border
 * radius, background and border before its URL is applied.
 */
package nl.alvinor.socie.widget.row;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class ImageRowWidget extends FrameLayout {
    private final WidgetAvatar widgetAvatar;
    private final TextView title;
    private final TextView subtitle;
    private final TextView rightIcon;

    public ImageRowWidget(Context context) {
        this(context, null);
    }

    public ImageRowWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.image_row_widget, this);

        widgetAvatar = findViewById(R.id.widget_avatar);
        title = findViewById(R.id.title_text_view);
        subtitle = findViewById(R.id.subtitle_text_view);
        rightIcon = findViewById(R.id.right_icon);
    }

    public void setWidgetAvatar(String imageUrl) {
        // Placeholder, radius, background and border are set again on every call, always before
        // setImageURI.
        widgetAvatar.setPlaceholderText(getContext().getString(R.string.fa_image), true);
        widgetAvatar.setPlaceholderTextColor(getResources().getColor(R.color.txtSecondary));
        widgetAvatar.setBorderRadiusPercentage(0.16666667f);
        widgetAvatar.setBackgroundColor(getResources().getColor(R.color.btnSecondaryGray));
        widgetAvatar.setBorderColor(getResources().getColor(R.color.tagBorderColor), 1);
        widgetAvatar.setImageURI(imageUrl);
    }

    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

    public void setSubtitle(CharSequence subtitleText) {
        // Null or empty hides the subtitle; its old text stays in the view but is not shown.
        if (!TextUtils.isEmpty(subtitleText)) {
            subtitle.setText(subtitleText);
            subtitle.setVisibility(VISIBLE);
        } else {
            subtitle.setVisibility(GONE);
        }
    }

    public void setRightIcon(CharSequence rightIcon) {
        // Null or empty leaves the icon's current text unchanged, and this method never changes
        // its visibility.
        if (!TextUtils.isEmpty(rightIcon)) {
            this.rightIcon.setText(rightIcon);
        }
    }

    public void updateContent(String title, String subtitle, String rightIcon, String imageUrl) {
        // A null subtitle hides that line, while a null icon keeps the icon text already shown.
        setWidgetAvatar(imageUrl);
        setTitle(title);
        setSubtitle(subtitle);
        setRightIcon(rightIcon);
    }
}

/*
 * Row of an icon glyph with a title and a description; the icon view's size, background and colors
 * can be restyled. The CharSequence setters for the title and description hide their view on empty
 * text so the row collapses. The resource-id overloads leave visibility unchanged. The linkified
 * description is set through TextViewHelper and follows the same hide-on-empty rule.
 */
package nl.alvinor.socie.widget.text;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.TextViewHelper;

public class IconTextView extends FrameLayout {

    private final TextView iconView;
    private final TextView titleTextView;
    private final TextView descriptionTextView;

    public IconTextView(@NonNull Context context) {
        this(context, null);
    }

    public IconTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.icon_text_view, this);

        this.iconView = findViewById(R.id.icon_view);
        this.titleTextView = findViewById(R.id.title_text_view);
        this.descriptionTextView = findViewById(R.id.description_text_view);
    }

    /**
     * Recolors only a GradientDrawable background and then turns the glyph white; mutate keeps the
     * new color off other views that share the drawable. With any other background type, neither
     * the background nor the glyph changes.
     */
    public void setIconBackgroundColor(int color) {
        if (iconView.getBackground() instanceof GradientDrawable) {
            Drawable drawable = iconView.getBackground();
            GradientDrawable gradientDrawable = (GradientDrawable) drawable.mutate();
            gradientDrawable.setColor(color);
            iconView.setBackground(gradientDrawable);
            iconView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
    }

    public void setIconText(@StringRes int iconText) {
        this.iconView.setText(iconText);
    }

    /**
     * Size is in pixels: the view becomes a square of the rounded size and the glyph is half of
     * it, e.g. 48.4 gives a 48 px box with 24.2 px text.
     */
    public void setIconSize(float size) {
        int iconPixelSize = Math.round(size);
        iconView.setWidth(iconPixelSize);
        iconView.setHeight(iconPixelSize);
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 2f);
    }

    /**
     * Expects a resolved color int, as the ColorInt annotation marks, passed straight to
     * setTextColor.
     */
    public void setIconTextColor(@ColorInt int textColorResId) {
        this.iconView.setTextColor(textColorResId);
    }

    public void setIconBackgroundResource(@DrawableRes int backgroundResId) {
        this.iconView.setBackgroundResource(backgroundResId);
    }

    public void setIconBackground(Drawable drawable) {
        this.iconView.setBackground(drawable);
    }

    public void setIconVisibility(int visibility){
        this.iconView.setVisibility(visibility);
    }

    public Drawable getIconBackground(){
        return this.iconView.getBackground();
    }

    public void setTitleText(@StringRes int titleTextRes) {
        this.titleTextView.setText(titleTextRes);
    }

    public void setTitleTypeface(Typeface typeface) {
        this.titleTextView.setTypeface(typeface);
    }

    public void setTitleText(CharSequence titleText) {
        this.titleTextView.setText(titleText);
        if (TextUtils.isEmpty(titleText)) {
            titleTextView.setVisibility(GONE);
        } else {
            titleTextView.setVisibility(VISIBLE);
        }
    }

    public void setDescriptionText(@StringRes int descriptionTextRes) {
        this.descriptionTextView.setText(descriptionTextRes);
    }

    public void setDescriptionText(CharSequence descriptionText) {
        this.descriptionTextView.setText(descriptionText);

        if (TextUtils.isEmpty(descriptionText)) {
            descriptionTextView.setVisibility(GONE);
        } else {
            descriptionTextView.setVisibility(VISIBLE);
        }
    }

    public void setLinkifiedDescriptionText(CharSequence descriptionText) {
        setLinkifiedDescriptionText(descriptionText, false);
    }

    public void setLinkifiedDescriptionText(CharSequence descriptionText, boolean skipDialog) {
        // Sets the text through TextViewHelper and forwards skipDialog. Visibility is then decided
        // from the input passed in, e.g. empty text hides the description.
        TextViewHelper.setLinkifiedText(descriptionTextView, descriptionText, false, skipDialog);

        if (TextUtils.isEmpty(descriptionText)) {
            descriptionTextView.setVisibility(GONE);
        } else {
            descriptionTextView.setVisibility(VISIBLE);
        }
    }

    public void setDescriptionTextIsSelectable(boolean selectable) {
        this.descriptionTextView.setTextIsSelectable(selectable);
    }

    public void setTitleMaxLines(int maxLines) {
        this.titleTextView.setMaxLines(maxLines);
    }

    public void setDescriptionMaxLines(int maxLines) {
        this.descriptionTextView.setMaxLines(maxLines);
    }

    /**
     * Exposes the description view so callers can apply settings this class does not wrap.
     */
    public TextView getDescriptionTextView(){
        return descriptionTextView;
    }
}

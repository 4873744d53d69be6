/*
 * Row with an icon glyph and a text label. Because the icon is drawn as text, its regular or solid
 * look is chosen by swapping between two icon font faces.
 */
package nl.alvinor.socie.widget.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.FontHelper;

public class IconChevronTextView extends FrameLayout {

    private final TextView iconTextView;
    private final TextView textView;

    public IconChevronTextView(Context context) {
        this(context, null);
    }

    public IconChevronTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.icon_chevron_text_view, this);

        iconTextView = findViewById(R.id.icon_text_view);
        textView = findViewById(R.id.text_view);
    }

    public void setIconText(@StringRes int textRes) {
        iconTextView.setText(textRes);
    }

    public void setIconRegular() {
        iconTextView.setTypeface(FontHelper.getFont(getContext(), R.font.fontawesome_regular));
    }

    public void setIconSolid() {
        iconTextView.setTypeface(FontHelper.getFont(getContext(), R.font.fontawesome_solid));
    }

    public void setText(@StringRes int textRes) {
        textView.setText(textRes);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setIconTextColor(@ColorInt int color) {
        iconTextView.setTextColor(color);
    }

    public void setTextColor(@ColorInt int color) {
        textView.setTextColor(color);
    }

    /**
     * Sets the label's left padding to the spacing dimension whatever visibility is passed,
     * keeping the other three paddings. The dimension is truncated to whole pixels by the int
     * cast.
     */
    public void setIconTextViewVisibility(int visibility) {
        int leftPixelPadding = (int) getResources().getDimension(R.dimen.spacing);
        textView.setPadding(leftPixelPadding, textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
        iconTextView.setVisibility(visibility);
    }

    public void setTextTypeFace(Typeface typeface) {
        textView.setTypeface(typeface);
    }
}

/*
 * Builds a styled text for a TextView by appending icon glyphs and plain text to one
 * SpannableStringBuilder. Icon glyphs are looked up as string resources and drawn in one of three
 * icon fonts; text is drawn in the default typeface given to the constructor. Each add call
 * records the current end of the builder, appends, then spans exactly the appended range, so calls
 * must be chained in display order before build.
 */
package nl.alvinor.socie.module.events.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.annotation.FontRes;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import nl.alvinor.socie.R;

@SuppressWarnings({"WeakerAccess", "unused"})
public class TextViewSpanBuilder {

    private final Context context;
    private final Typeface defaultTypeFace;
    private final SpannableStringBuilder spannableStringBuilder;

    public TextViewSpanBuilder(Context context, Typeface defaultTypeFace) {
        this(context, defaultTypeFace, "");
    }

    public TextViewSpanBuilder(Context context, Typeface defaultTypeFace, String startText) {
        this.context = context;
        this.defaultTypeFace = defaultTypeFace;

        // Any start text is kept but gets no span, so it renders in the TextView's own typeface.
        spannableStringBuilder = new SpannableStringBuilder(startText);
    }

    public TextViewSpanBuilder addSolidIcon(@StringRes int stringResId) {
        return addIcon(R.font.fontawesome_solid, stringResId);
    }

    public TextViewSpanBuilder addBrandIcon(@StringRes int stringResId) {
        return addIcon(R.font.fontawesome_brands, stringResId);
    }

    public TextViewSpanBuilder addIcon(@StringRes int stringResId) {
        return addIcon(R.font.fontawesome_regular, stringResId);
    }

    // No separator is added before an icon, unlike addText, so an icon placed after text is only
    // spaced by the space that text itself carries.
    public TextViewSpanBuilder addIcon(@FontRes int fontId, @StringRes int stringResId) {
        String text = getText(stringResId);
        int startSpanIndex = spannableStringBuilder.length();
        spannableStringBuilder.append(text);
        // Exclusive-exclusive bounds mean characters appended later at the span's end do not take
        // on this font; each later append gets its own span instead.
        spannableStringBuilder.setSpan(new CustomTypeFaceSpan("", getFont(fontId)), startSpanIndex, startSpanIndex + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public TextViewSpanBuilder addText(@StringRes int stringResId) {
        return addText(getText(stringResId));
    }

    public TextViewSpanBuilder addText(String text) {
        // A leading space is added, and it falls inside the span. For example, after a
        // one-character icon at index 0, addText("Hi") appends " Hi" and spans indices 1 to 4.
        text = " " + text;
        int startSpanIndex = spannableStringBuilder.length();
        spannableStringBuilder.append(text);
        spannableStringBuilder.setSpan(new CustomTypeFaceSpan("", defaultTypeFace), startSpanIndex, startSpanIndex + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    // Returns the live builder itself, so further add calls after build also change the object
    // already handed out.
    public SpannableStringBuilder build() {
        return spannableStringBuilder;
    }

    private Typeface getFont(@FontRes int fontId) {
        return ResourcesCompat.getFont(context, fontId);
    }

    private String getText(@StringRes int stringResId) {
        return context.getResources().getString(stringResId);
    }
}

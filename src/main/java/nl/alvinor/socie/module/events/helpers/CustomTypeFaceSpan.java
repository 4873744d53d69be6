package nl.alvinor.socie.module.events.helpers;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;

/**
 * Typeface span for a Typeface object, such as a font loaded from resources, rather than a font
 * family name.
 */
public class CustomTypeFaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    /**
     * The family goes to the parent only. Both overrides replace the parent's handling, so the
     * Typeface given here is what is measured and drawn.
     */
    public CustomTypeFaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint textPaint) {
        applyTypeface(textPaint);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint textPaint) {
        // Measuring uses the same typeface as drawing, so the width laid out matches the text
        // drawn.
        applyTypeface(textPaint);
    }

    private void applyTypeface(Paint paint) {
        paint.setTypeface(typeface);
    }
}

package nl.alvinor.socie;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Draws a short text, usually one icon glyph of an icon font, centred in its bounds. Its intrinsic
 * size is the size of the text, so it fits toolbars, menu items and image views like an icon.
 */
public class TextDrawable extends Drawable {

    private final String text;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(String text) {
        // A null text is kept as an empty one, so it draws nothing and measures 0 wide.
        this.text = text != null ? text : "";
        // Centre alignment makes the x given to drawText the middle of the text, which draw relies
        // on.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
    }

    public void setColor(@ColorInt int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /**
     * The size in pixels.
     */
    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
        invalidateSelf();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The baseline is placed so the text's ascent-to-descent box is centred vertically.
        float y = bounds.exactCenterY() - (fontMetrics.ascent + fontMetrics.descent) / 2;
        // Example: centre y 50, ascent -30, descent 10 give a baseline at 60, so the text runs
        // from 30 to 70.
        canvas.drawText(text, bounds.exactCenterX(), y, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounded up so the last pixel column is not clipped: 23.2 px gives 24.
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Ascent is negative, so this is the full line height: ascent -30 and descent 10 give 40.
        return fontMetrics.descent - fontMetrics.ascent;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    /**
     * A tint (also through DrawableCompat.setTint) replaces the text colour.
     */
    @Override
    public void setTintList(@Nullable ColorStateList tint) {
        if (tint != null) {
            // Only the colour for the current state is taken. A later state change does not pick
            // it again, and a null tint keeps the colour as it is.
            setColor(tint.getColorForState(getState(), tint.getDefaultColor()));
        }
    }

    @Override
    public int getOpacity() {
        // Always translucent, because the text covers only part of its bounds.
        return PixelFormat.TRANSLUCENT;
    }
}

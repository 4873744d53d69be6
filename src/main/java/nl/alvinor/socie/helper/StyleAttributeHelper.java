package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.StyleableRes;

/**
 * Reads a custom view's XML attributes of one styleable; call close() when done.
 */
public class StyleAttributeHelper {

    private final TypedArray typedArray;

    public StyleAttributeHelper(Context context, AttributeSet attrs, @StyleableRes int[] styleable) {
        // The typed array has to be recycled, so close() must follow the last read and no read may
        // follow close().
        this.typedArray = context.obtainStyledAttributes(attrs, styleable);
    }

    public boolean getBoolean(@StyleableRes int index, boolean defaultValue) {
        return typedArray.getBoolean(index, defaultValue);
    }

    /**
     * The dimension in whole pixels.
     */
    public int getDimension(@StyleableRes int index, float defaultValue) {
        // The default is in pixels too. Example: 10.6 pixels is returned as 11.
        return Math.round(typedArray.getDimension(index, defaultValue));
    }

    public void close() {
        typedArray.recycle();
    }
}

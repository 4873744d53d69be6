package nl.alvinor.socie.helper;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.FontRes;
import androidx.core.content.res.ResourcesCompat;

public final class FontHelper {

    private FontHelper() {
        // not initializable
    }

    /**
     * Loads a font resource; fonts are cached after the first load.
     */
    public static Typeface getFont(Context context, @FontRes int fontRes) {
        // Throws Resources.NotFoundException when the id does not name a font resource.
        return ResourcesCompat.getFont(context, fontRes);
    }
}

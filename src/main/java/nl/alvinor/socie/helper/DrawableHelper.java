package nl.alvinor.socie.helper;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class DrawableHelper {

    private DrawableHelper() {
        // not initializable
    }

    /**
     * Rounds the corners of a shape background; the drawable is mutated first, so other views
     * sharing it keep their corners. Other kinds of drawables are returned unchanged.
     */
    public static Drawable setCornerRadius(Drawable drawable, float radius) {
        if (drawable instanceof GradientDrawable) {
            // mutate() gives this drawable its own state. Without it, setCornerRadius would also
            // change every view whose background comes from the same resource.
            GradientDrawable gradientDrawable = (GradientDrawable) drawable.mutate();
            gradientDrawable.setCornerRadius(radius);
            return gradientDrawable;
        }
        return drawable;
    }
}

package nl.alvinor.socie.helper;

import android.content.Context;
import android.util.TypedValue;

public final class DimensionHelper {

    private DimensionHelper() {
        // not initializable
    }

    /**
     * Density-independent pixels to whole screen pixels, rounded.
     */
    public static int dpToPixel(float dp, Context context) {
        // Math.round rounds half up, so 1.5 dp at density 1.0 gives 2 px rather than 1.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}

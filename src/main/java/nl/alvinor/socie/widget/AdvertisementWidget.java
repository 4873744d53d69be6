/*
 * A frame that only inflates the advertisement layout into itself; both constructors end in the
 * two-argument one, so rows built in code and rows inflated from XML get the same children.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;

/**
 * List row holding the advertisement layout; AdvertisementHelper.initAdvertisement fills it.
 */
public class AdvertisementWidget extends FrameLayout {

    public AdvertisementWidget(@NonNull Context context) {
        this(context, null);
    }

    public AdvertisementWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_advertisement, this);
    }
}

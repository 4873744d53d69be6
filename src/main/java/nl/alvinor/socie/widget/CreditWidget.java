/*
 * Custom frame that, when built from XML attributes, inflates its layout and starts the Lottie
 * animation right away; playAnimation lets callers replay it later.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;

import nl.alvinor.socie.R;

public class CreditWidget extends FrameLayout {

    LottieAnimationView vehicle;

    public CreditWidget(Context context) {
        super(context);
    }

    public CreditWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.credit_widget, this);

        // This lookup must come after inflate, because the view exists only once the layout is
        // attached to this frame.
        vehicle = findViewById(R.id.gemar_easter_egg);
        playAnimation();
    }

    public void playAnimation() {
        vehicle.playAnimation();
    }
}

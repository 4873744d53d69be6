package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import nl.alvinor.socie.R;

/**
 * The app's loading animation, playing in a loop from the moment it is created.
 */
public class LoadingAnimationView extends LottieAnimationView {

    public LoadingAnimationView(Context context) {
        this(context, null);
    }

    public LoadingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setAnimation(R.raw.loading_animation);
        setRepeatCount(LottieDrawable.INFINITE);
        // Playback starts in the constructor, so callers only show or hide the view; INFINITE
        // repeats it without end.
        playAnimation();
    }
}

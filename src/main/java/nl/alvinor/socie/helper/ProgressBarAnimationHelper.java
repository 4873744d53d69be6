/*
 * Animates a ProgressBar's progress over one second on a decelerating curve. It sets an
 * interpolated value on every animation frame.
 */
package nl.alvinor.socie.helper;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Moves a progress bar from its current progress to a new one; start it with
 * progressBar.startAnimation(...).
 */
public class ProgressBarAnimationHelper extends Animation {

    private static final long DURATION = 1000;

    private final ProgressBar progressBar;
    private final int from;
    private final int to;

    public ProgressBarAnimationHelper(ProgressBar progressBar, int to) {
        this.progressBar = progressBar;
        // The start value is read once, here. Any progress change made between construction and
        // startAnimation is overwritten by the first frame, which sets it back to this value.
        this.from = progressBar.getProgress();
        this.to = to;
        setDuration(DURATION);
        setInterpolator(new DecelerateInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        // interpolatedTime runs from 0 to 1 after the decelerate curve is applied. For example,
        // from 20 to 80 at 0.5 gives round(20 + 60 * 0.5) = 50, and the last frame lands exactly
        // on to.
        progressBar.setProgress(Math.round(from + (to - from) * interpolatedTime));
    }
}

/*
 * Animates zoom changes with one reused ValueAnimator that runs from 0 to 1 on a decelerating
 * curve. Each frame blends the nine values of the start and target matrices and hands the result
 * to setTransform, which updates the base controller's transform and notifies its listener.
 * stopAnimation clears all listeners, so listeners added by one call are not stacked on top of the
 * next.
 */
package nl.alvinor.socie.module.media.zoomable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.view.animation.DecelerateInterpolator;

/**
 * Zoomable controller that animates zoomToPoint with a ValueAnimator.
 */
public class AnimatedZoomableController extends AbstractAnimatedZoomableController {

    private final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);

    public AnimatedZoomableController(Context context) {
        super(context);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
    }

    @Override
    protected void setTransformAnimated(Matrix target, long durationMs, Runnable onAnimationComplete) {
        // The same animator is reused, so it is cancelled and its old listeners are removed first;
        // otherwise earlier update listeners would keep writing their own blends on the next run.
        stopAnimation();

        float[] startValues = new float[9];
        float[] targetValues = new float[9];
        // The start is taken when the call is made, so an animation begins from wherever the
        // transform is at that moment.
        getTransform().getValues(startValues);
        target.getValues(targetValues);

        float[] currentValues = new float[9];
        Matrix current = new Matrix();

        valueAnimator.setDuration(durationMs);
        valueAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            for (int i = 0; i < 9; i++) {
                // Each entry is blended on its own. For example, a start scale of 1, a target of 3
                // and a fraction of 0.5 give 1 + (3 - 1) * 0.5 = 2. The fraction already carries
                // the decelerate curve.
                currentValues[i] = startValues[i] + (targetValues[i] - startValues[i]) * fraction;
            }
            current.setValues(currentValues);
            // One Matrix is reused for every frame; setTransform copies its values into the base
            // transform with Matrix.set.
            setTransform(current);
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onAnimationComplete != null) {
                    onAnimationComplete.run();
                }
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void stopAnimation() {
        valueAnimator.cancel();
        valueAnimator.removeAllUpdateListeners();
        valueAnimator.removeAllListeners();
    }

    @Override
    protected boolean isAnimating() {
        // While this is true, the base controller's onTouchEvent returns false, so touches are
        // ignored until the animation ends.
        return valueAnimator.isRunning();
    }
}

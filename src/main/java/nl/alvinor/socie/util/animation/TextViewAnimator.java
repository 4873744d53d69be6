/*
 * Animates a TextView in two ways: a scale pulse that grows the text and then eases it back, and a
 * count that steps a shown currency amount from an old value to a new one over one second.
 */
package nl.alvinor.socie.util.animation;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import nl.alvinor.socie.helper.CurrencyHelper;

public class TextViewAnimator {

    private final static int ANIMATION_DURATION_STEP = 50;
    private final static int ANIMATION_DURATION_TOTAL = 1000;
    private TextView textView;
    private Context context;

    public TextViewAnimator(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    public TextViewAnimator zoomInOut() {
        return zoomInOut(1.3f);
    }

    public TextViewAnimator zoomInOut(float scale) {
        // Grows over 500 ms, then the end action animates back to scale 1 at the default duration.
        textView.animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(500)
                .withEndAction(() -> textView.animate()
                        .scaleX(1)
                        .scaleY(1)
                );
        return this;
    }

    public void animateAmount(final int previousAmount, final int newAmount) {
        final int difference = newAmount - previousAmount;
        new CountDownTimer(ANIMATION_DURATION_TOTAL, ANIMATION_DURATION_STEP) {

            public void onTick(long millisUntilFinished) {
                if (context != null) {
                    // The fraction done is elapsed time over 1000 ms; for example, from 100 to 300
                    // with 750 ms left gives 100 + round(200 × 0.25) = 150.
                    double animatedValue = previousAmount + Math.round(difference * ((ANIMATION_DURATION_TOTAL - millisUntilFinished) / 1000.0));
                    textView.setText(CurrencyHelper.getCurrency((int) animatedValue));
                }
            }

            public void onFinish() {
                if (context != null) {
                    // Ends on the exact target, since the last tick may fall short of it.
                    textView.setText(CurrencyHelper.getCurrency(newAmount));
                }
            }
        }.start();
    }
}

/*
 * Banner that drops in from the top, stays up for a while, then slides away and detaches itself.
 * Callers set the colors and text, add the view to a parent, then call startShowAnimation. The end
 * of the show animation schedules the hide, and the end of the hide removes the view. The
 * right-hand action and its divider stay hidden unless setTextRight is called.
 */
package nl.alvinor.socie.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.animation.AnimationUtils;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;

public class TopSnackbarView extends FrameLayout {

    /**
     * Time the banner rests fully shown, counted from the end of the slide-in; total time on
     * screen is 250 + 2750 + 250 = 3250 ms.
     */
    private static final int SHOW_DURATION_MS = 2750;
    private static final int ANIMATION_DURATION_MS = 250;

    private final CardView cardView;
    private final TextView iconTextView;
    private final TextView textView;
    private final View dividerView;
    private final TextView textViewRight;

    public TopSnackbarView(Context context) {
        this(context, null);
    }

    public TopSnackbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.top_snackbar_view, this);

        cardView = findViewById(R.id.card_view);
        iconTextView = findViewById(R.id.icon_text_view);
        textView = findViewById(R.id.text_view);
        dividerView = findViewById(R.id.divider_view);
        textViewRight = findViewById(R.id.text_view_right);

        dividerView.setVisibility(GONE);
        textViewRight.setVisibility(GONE);
    }

    @Override
    public void setBackgroundColor(int color) {
        cardView.setCardBackgroundColor(color);

        // Uses white text on dark backgrounds and the primary text color otherwise, and applies it
        // to every text element and to the divider so they stay readable against the card.
        int textColor = getResources().getColor(ColorHelper.isDarkColor(color) ? R.color.white : R.color.txtPrimary);
        iconTextView.setTextColor(textColor);
        textView.setTextColor(textColor);
        dividerView.setBackgroundColor(textColor);
        textViewRight.setTextColor(textColor);
    }

    public void setText(CharSequence message, CharSequence icon) {
        // A null or empty icon hides the icon view instead of leaving a blank gap.
        if (TextUtils.isEmpty(icon)) {
            iconTextView.setVisibility(GONE);
        } else {
            iconTextView.setText(icon);
            iconTextView.setVisibility(VISIBLE);
        }

        textView.setText(message);
    }

    public void setTextRight(String message, OnClickListener clickListener) {
        dividerView.setVisibility(VISIBLE);
        textViewRight.setVisibility(VISIBLE);

        textViewRight.setText(message);
        textViewRight.setOnClickListener(clickListener);
    }

    public void startShowAnimation() {
        // Kept hidden until the card has been moved above the top, so it does not first appear at
        // its resting position.
        cardView.setVisibility(INVISIBLE);

        // Posted so that getHeight returns the measured height; before layout it would be 0 and
        // the card would start with no offset.
        post(() -> {
            cardView.setTranslationY(-getHeight());
            cardView.setVisibility(VISIBLE);
            cardView
                .animate()
                .translationY(0)
                .setDuration(ANIMATION_DURATION_MS)
                .setInterpolator(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        postDelayed(() -> startHideAnimation(), SHOW_DURATION_MS);
                    }
                })
                .start();
        });
    }

    /**
     * Slides the card up by the view's own height, which reverses the show motion.
     */
    private void startHideAnimation() {
        cardView
            .animate()
            .translationY(-getHeight())
            .setDuration(ANIMATION_DURATION_MS)
            .setInterpolator(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    removeFromParent();
                }
            })
            .start();
    }

    public void removeFromParent() {
        if (getParent() instanceof ViewGroup)
            ((ViewManager) getParent()).removeView(this);
    }
}

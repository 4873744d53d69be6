/*
 * Shows a donation's total raised, cash plus digital, against its target as an animated counter, a
 * "percentage of target" label and a tinted progress bar. setAmount updates all three and then
 * records the total in previousCollected. The next call uses that value as the counter's start and
 * skips both animations when the total is unchanged. The widget starts fully hidden, and
 * updateContent then sets label visibility and whole-widget visibility from the donation's display
 * flags.
 */
package nl.alvinor.socie.module.donations.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.ProgressBarAnimationHelper;
import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.util.animation.TextViewAnimator;

public class DonationProgressBar extends FrameLayout {

    private ProgressBar progressBar;
    private TextView amountValue;
    private TextView amountLabel;
    private TextView amountPercentage;
    /**
     * Starts at 0, so the first non-zero total counts up from 0.
     */
    private Integer previousCollected;

    public DonationProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.donation_progress_bar, this);

        this.amountValue = findViewById(R.id.amount_text);
        this.amountLabel = findViewById(R.id.amount_label_text);
        this.amountPercentage = findViewById(R.id.amount_percentage_text);
        this.progressBar = findViewById(R.id.progressBar);
        this.previousCollected = 0;

        // mutate() gives this bar its own drawable state, so the green tint does not spread to
        // other views that use the same drawable.
        Drawable color = this.progressBar.getProgressDrawable().mutate();
        color.setColorFilter(getResources().getColor(R.color.btnPrimaryGreen), PorterDuff.Mode.SRC_IN);
        this.progressBar.setProgressDrawable(color);

        hide(true);
    }

    public void setAmount(Integer collected, Integer target) {
        setAmountValue(collected);
        setAmountPercentage(collected, target);
        setProgressBar(collected, target);
        // Stored after the three setters, because they compare the new total against the previous
        // one.
        previousCollected = new Integer(collected);
    }

    public void hide(boolean state) {
        hideLabels(state);
        progressBar.setVisibility(state ? GONE : VISIBLE);
    }

    public void hideLabels(boolean state) {
        amountValue.setVisibility(state ? GONE : VISIBLE);
        amountLabel.setVisibility(state ? GONE : VISIBLE);
        amountPercentage.setVisibility(!state ? VISIBLE : GONE);
    }

    private void setAmountValue(Integer collected) {
        if (collected != null) {
            amountValue.setVisibility(View.VISIBLE);
            amountLabel.setVisibility(View.VISIBLE);
            // The counter animates from the previous total to the new one only when the total has
            // changed.
            if (!collected.equals(previousCollected)) {
                new TextViewAnimator(this.getContext(), amountValue).zoomInOut().animateAmount(previousCollected, collected);
            }
        }
    }

    private void setAmountPercentage(Integer collected, Integer target) {
        amountPercentage.setVisibility(View.GONE);
        // Example: collected 2500 and target 10000 give "25%", which is formatted together with
        // the target currency into R.string.media_index_of.
        if (collected != null && target != null && target > 0) {
            amountPercentage.setVisibility(View.VISIBLE);
            String percentageString = getPercentageString(collected, target);
            amountPercentage.setText(getResources().getString(R.string.media_index_of, percentageString, CurrencyHelper.getCurrency(target)));
        }
    }

    private void setProgressBar(Integer collected, Integer target) {
        // A null or zero target leaves the bar untouched. The percentage is not capped, so
        // collecting more than the target gives a value above 100.
        if (target != null && target > 0) {
            int percentage = calculatePercentage(collected, target);
            progressBar.setVisibility(View.VISIBLE);
            if (!collected.equals(previousCollected)) {
                Animation progressAnimation = new ProgressBarAnimationHelper(progressBar, percentage);
                progressBar.startAnimation(progressAnimation);
            }
        }
    }

    private Integer calculatePercentage(Integer collected, Integer target) {
        if (collected != null && target != null && target > 0) {
            // The double math avoids int overflow of collected * 100, and floor rounds down.
            // Example: 3333 * 100 / 10000 = 33.33, which becomes 33.
            return (int) Math.floor(collected * 100d / target);
        }
        return 0;
    }

    private String getPercentageString(Integer collected, Integer target) {
        return calculatePercentage(collected, target).toString() + "%";
    }

    public void updateContent(Donation donation) {
        updateContent(donation, true);
    }
    /**
     * The one-argument overload passes true, which hides the labels.
     */
    public void updateContent(Donation donation, boolean hideLabels) {
        if (donation == null) { return; }
        // Both amounts are unboxed for the sum, so neither may be null.
        setAmount(donation.getCashAmount() + donation.getCollectedAmount(), donation.getTargetAmount());
        hideLabels(hideLabels);

        // The whole widget is VISIBLE only when both the collected flag and the target flag are
        // set; otherwise it is GONE.
        int hideTargetAmount = donation.shouldShowCollected() && donation.shouldShowTargetAmount() ? View.VISIBLE : View.GONE;
        setVisibility(hideTargetAmount);
    }
}

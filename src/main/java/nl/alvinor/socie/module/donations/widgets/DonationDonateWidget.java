/*
 * Bottom bar that slides in when a payment input holds a positive donated amount and slides out
 * otherwise. It chooses between donating straight from membership credit and paying through a
 * payment method. updateContent drives it in a fixed order: first visibility, then the charge
 * button and credit warning, then the donate label, the transaction-cost badge and the click
 * target. The payment method, transaction costs, flags and listeners must be set before
 * updateContent, because setBtnDonate reads those fields and assigns whichever listener is stored
 * at that moment.
 */
package nl.alvinor.socie.module.donations.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DonationsHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.donation.PaymentInput;
import nl.alvinor.socie.model.modules.donation.PaymentMethod;
import nl.alvinor.socie.model.modules.memberships.MembershipBalance;

public class DonationDonateWidget extends FrameLayout {

    private ConstraintLayout constraintLayout;
    private LinearLayout btnDonateContainer;

    private TextView btnCharge;
    private TextView btnDonate;
    private TextView btnDonateTransactionCosts;

    /**
     * Nullable; null leaves the transaction-cost badge hidden, just as zero does.
     */
    private Integer transactionCosts;
    private PaymentMethod paymentMethod;
    private boolean willBearTransactionCosts = true;
    private boolean canCharge = true;
    private boolean showCreditDeficit = true;
    /**
     * True while a hide animation runs; a show request clears it so that the end callback of the
     * hide does not set the view GONE afterwards.
     */
    private boolean hiding;

    private DonationCreditWarningWidget donationCreditWarningWidget;

    private View.OnClickListener onDonateWithPayment;
    private View.OnClickListener onDirectDonate;

    public DonationDonateWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.donation_donate_widget, this);

        constraintLayout = findViewById(R.id.linearLayout);
        btnDonateContainer = findViewById(R.id.btnDonateContainer);

        btnCharge = findViewById(R.id.btnCharge);
        btnDonate = findViewById(R.id.btnDonate);
        btnDonateTransactionCosts = findViewById(R.id.btnDonateTransactionCosts);

        donationCreditWarningWidget = findViewById(R.id.donation_credit_widget);

        // The view is still VISIBLE here, so this runs the hide branch, and the animation leaves
        // the bar GONE.
        setVisibility(false);
        setChargeVisibility(false);
    }

    /**
     * Hides the charge button first, so a null balance or input returns with it hidden. Example:
     * balance 500 and donated 800 make negativeCredit true, so the charge button shows if
     * canCharge is set, and the warning shows a deficit of 300 if showCreditDeficit is set.
     */
    public void setCharge(MembershipBalance balance, PaymentInput paymentInput) {
        setChargeVisibility(false);
        if (balance == null || paymentInput == null) { return; }
        // A balance equal to the donated amount counts as enough credit.
        boolean negativeCredit = balance.getBalance() < paymentInput.getDonatedAmount();

        setChargeVisibility(negativeCredit && canCharge);
        setWarningVisibility(negativeCredit && showCreditDeficit);
        setChargeAmount(balance, paymentInput);
    }

    public void setChargeVisibility(boolean state) {
        btnCharge.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    public void setWarningVisibility(boolean state) {
        donationCreditWarningWidget.setVisibility(state);
        // The top padding is removed while the warning is shown and restored to R.dimen.spacing
        // when it is hidden.
        constraintLayout.setPadding(
                constraintLayout.getPaddingLeft(),
                state ? 0 : (int) getContext().getResources().getDimension(R.dimen.spacing),
                constraintLayout.getPaddingRight(),
                constraintLayout.getPaddingBottom()
        );
    }

    public void setChargeAmount(MembershipBalance balance, PaymentInput paymentInput) {
        // Example: donated 800 minus balance 500 gives 300. setCharge calls this even when credit
        // suffices, and then the delta is zero or negative.
        int delta = paymentInput.getDonatedAmount() - balance.getBalance();
        donationCreditWarningWidget.setAmount(delta);
    }

    public void setPaymentMethod(Module donationModule) {
        // Must run before setTransactionCosts(Module), which reads this field.
        this.paymentMethod = DonationsHelper.getSinglePaymentMethod(donationModule);
    }

    public void setTransactionCosts(Module donationModule) {
        this.transactionCosts = DonationsHelper.getTransactionCosts(this.paymentMethod, donationModule);
    }

    public void setTransactionCosts(int transactionCosts) {
        this.transactionCosts = transactionCosts;
    }

    public void setWillBearTransactionCosts(boolean willBearTransactionCosts) {
        this.willBearTransactionCosts = willBearTransactionCosts;
    }

    public void setBtnDonate(MembershipBalance balance, PaymentInput paymentInput) {
        // The method-specific label and the cost badge apply only when a method exists and credit
        // falls short. Otherwise the plain donate label shows and the badge is hidden. Enum values
        // other than the two cases keep the previous label text.
        if (paymentMethod != null && !DonationsHelper.hasEnoughCredit(balance, paymentInput)) {
            switch (paymentMethod) {
                case MOLLIE: {
                    btnDonate.setText(getResources().getString(R.string.donations_donate_ideal));
                    break;
                }
                case SCIPIO: {
                    btnDonate.setText(getResources().getString(R.string.donations_donate_automatic));
                    break;
                }
            }
            // The badge needs positive costs and willBearTransactionCosts; when either is missing
            // it is hidden.
            if (transactionCosts != null && transactionCosts > 0 && willBearTransactionCosts) {
                btnDonateTransactionCosts.setVisibility(View.VISIBLE);
                btnDonateTransactionCosts.setText(getTransactionsCostLabel());
            } else {
                btnDonateTransactionCosts.setVisibility(View.GONE);
            }
        } else {
            btnDonate.setText(getResources().getString(R.string.donations_donate));
            btnDonateTransactionCosts.setVisibility(View.GONE);
        }

        // The listener stored at this moment is attached. A null paymentInput always gets the
        // payment listener.
        if (paymentInput != null && DonationsHelper.hasEnoughCredit(balance, paymentInput)) {
            btnDonateContainer.setOnClickListener(onDirectDonate);
        } else {
            btnDonateContainer.setOnClickListener(onDonateWithPayment);
        }
    }

    private String getTransactionsCostLabel() {
        // Produces "+ " followed by the formatted costs, or only "+ " when the costs are null.
        StringBuilder label = new StringBuilder("+ ");
        if (transactionCosts != null) {
            label.append(CurrencyHelper.getCurrency(transactionCosts));
        }
        return label.toString();
    }

    /**
     * A null input, or a donated amount of zero or less, hides the bar.
     */
    private void setVisibility(PaymentInput paymentInput) {
        if (paymentInput != null && paymentInput.getDonatedAmount() > 0) {
            setVisibility(true);
        }
        else {
            setVisibility(false);
        }
    }

    private void setVisibility(boolean shouldShow) {
        DonationDonateWidget view = this;
        // Showing also covers a bar that is still hiding, which reverses the slide.
        // onAnimationStart makes the view VISIBLE at alpha 0 so that the fade starts from
        // transparent.
        if (shouldShow && (getVisibility() == GONE|| getVisibility() == INVISIBLE || hiding)) {
            hiding = false;
            animate()
                .translationY(0)
                .alpha(1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        view.setVisibility(View.VISIBLE);
                        view.setAlpha(0.0f);
                    }
                });
        }
        else if (getVisibility() == VISIBLE && !shouldShow) {
            hiding = true;
            animate()
                .translationY(getHeight())
                .alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Skips setting GONE when a show request cleared the flag before this hide
                        // finished.
                        if (hiding) {
                            hiding = false;
                            view.setVisibility(GONE);
                        }
                    }
                });
        }
    }

    public void setCanCharge(boolean canCharge) {
        this.canCharge = canCharge;
    }

    public void setShowCreditDeficit(boolean showCreditDeficit) {
        this.showCreditDeficit = showCreditDeficit;
    }

    /**
     * The order matters: setCharge resets the charge button before setBtnDonate picks the label
     * and the click target.
     */
    public void updateContent(MembershipBalance balance, PaymentInput paymentInput) {
        setVisibility(paymentInput);
        setCharge(balance, paymentInput);
        setBtnDonate(balance, paymentInput);
    }

    /**
     * Unlike the donate listeners, this one is attached immediately.
     */
    public void addOnChargeListener(View.OnClickListener onCharge) {
        btnCharge.setOnClickListener(onCharge);
    }

    /**
     * Only stored here; it takes effect on the next setBtnDonate call.
     */
    public void addOnDonationListener(View.OnClickListener onDonate) {
        this.onDonateWithPayment = onDonate;
    }

    public void addOnDirectDonateListener(View.OnClickListener onDirectDonate) {
        this.onDirectDonate = onDirectDonate;
    }

}

/*
 * Card for one donation target: avatar, title, the closing date or closed text, a progress bar and
 * an amount setter. updateContent(Donation) must come first, because it stores the donation that
 * updateContent(PaymentInput) and the amount callbacks pass on. It also seeds the setter's default
 * from the amount that SharedDonationHelper keeps per donation id. Setter presses go to the
 * OnDonationAmountListener with the donation and the setter's current amount, and a card click
 * goes to an OnWidgetChangeListener with this widget.
 */
package nl.alvinor.socie.module.donations.widgets;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.model.modules.donation.PaymentInput;
import nl.alvinor.socie.model.modules.donation.PendingDonation;
import nl.alvinor.socie.module.donations.helpers.SharedDonationHelper;
import nl.alvinor.socie.module.donations.interfaces.OnDonationAmountListener;
import nl.alvinor.socie.module.donations.interfaces.OnWidgetChangeListener;
import nl.alvinor.socie.module.donations.widgets.util.AmountSetterWidget;

public class DonationTargetWidget extends FrameLayout {

    private DonationAvatarWidget donationAvatarWidget;
    private TextView title;
    private TextView description;
    private DonationProgressBar progressBar;
    private AmountSetterWidget amountSetterWidget;

    private Donation donation;

    private SharedDonationHelper sharedDonationHelper;

    private OnDonationAmountListener onAmountListener;

    public DonationTargetWidget(Context context) {
        super(context);
        inflate(context, R.layout.donation_target_widget, this);

        this.donationAvatarWidget = findViewById(R.id.avatar_view);
        this.title = findViewById(R.id.donation_target_title);
        this.description = findViewById(R.id.donation_target_description);
        this.progressBar = findViewById(R.id.progressBarDonation);
        this.amountSetterWidget = findViewById(R.id.amount_setter);
        this.amountSetterWidget.setOnIncrease(this::amountIncrease);
        this.amountSetterWidget.setOnDecrease(this::amountDecrease);
        this.amountSetterWidget.setOnAmount(this::onAmount);
        // An empty listener makes the setter clickable, so taps inside it are consumed there
        // instead of firing the card's click listener.
        this.amountSetterWidget.setOnClickListener(v -> {});

        this.sharedDonationHelper = new SharedDonationHelper(context);
    }

    public void setWidgetAvatar(Donation donation) {
        this.donationAvatarWidget.setWidgetAvatar(donation);
    }

    public void setTitle(String donationTitle) {
        title.setVisibility(View.GONE);
        // A null or empty title leaves the title hidden.
        if (donationTitle == null || donationTitle.isEmpty()) { return; }

        this.title.setText(donationTitle);
        this.title.setTextColor(this.getResources().getColor(R.color.txtPrimary));
        this.title.setVisibility(View.VISIBLE);
    }

    public void setDescription(Donation donation) {
        description.setVisibility(View.GONE);
        // The check is on the view field, not on the donation, so the donation must be non-null.
        if (description == null) { return; }

        // An open donation shows its closing date without the time.
        if (!donation.isClosed()) {
            this.description.setText(
                    getContext().getString(
                            R.string.donations_closes,
                            DateHelper.getDateNoTime(getContext(), donation.getEndDate())
                    )
            );
        } else {
            this.description.setText(getContext().getString(R.string.common_closed));
        }

        this.description.setVisibility(View.VISIBLE);
    }

    public void setAmount(Integer amount){
        // Only positive amounts are applied; null or zero keeps the current setter amount.
        if (amount != null && amount > 0) {
            this.amountSetterWidget.setAmount(amount);
        }
    }
    public void setAmount(PendingDonation pendingDonation){
        // Unlike setAmount(Integer), a null pending donation resets the setter to 0.
        amountSetterWidget.setAmount(pendingDonation != null ? pendingDonation.getAmount() : 0, false);
    }

    private void setProgressBar(Donation donation){
        progressBar.updateContent(donation);
    }

    public void updateContent(Donation donation){
        this.donation = donation;
        setWidgetAvatar(donation);
        setTitle(donation.getName());
        setDescription(donation);
        setProgressBar(donation);
        // Restores the amount saved for this donation id as the setter's default.
        amountSetterWidget.setDefaultAmount(sharedDonationHelper.getDonationAmount(donation.get_id()));

        // Once closed the setter is hidden; it is shown again for an open donation.
        if (this.donation.isClosed()) {
            amountSetterWidget.setVisibility(GONE);
        } else {
            amountSetterWidget.setVisibility(VISIBLE);
        }
    }

    public void updateContent(PaymentInput paymentInput) {
        // Ignored until a donation with an id has been set through updateContent(Donation).
        if (paymentInput != null && donation != null && donation.get_id() != null) {
            setAmount(paymentInput.getDonation(donation.get_id()));
        }
    }

    /**
     * The increase is applied first, so the listener receives the new amount.
     */
    public void amountIncrease(View v) {
        amountSetterWidget.increase();
        if (onAmountListener != null) {
            onAmountListener.onIncrease(donation, amountSetterWidget.getAmount());
        }
    }

    /**
     * The decrease is applied first, so the listener receives the new amount.
     */
    public void amountDecrease(View v) {
        amountSetterWidget.decrease();
        if (onAmountListener != null) {
            onAmountListener.onDecrease(donation, amountSetterWidget.getAmount());
        }
    }

    public void onAmount(View v) {
        if (onAmountListener != null) {
            onAmountListener.onChange(donation, amountSetterWidget.getAmount());
        }
    }

    public void setOnAmountListener(OnDonationAmountListener onAmountListener) {
        this.onAmountListener = onAmountListener;
    }

    public void setOnClickListener(OnWidgetChangeListener<DonationTargetWidget> onChange) {
        // The cast selects the framework View.OnClickListener overload instead of calling this
        // method again.
        setOnClickListener((View.OnClickListener) (view) -> { if (onChange != null) { onChange.onChange(this); } });
    }

    public Donation getDonation() {
        return donation;
    }
}

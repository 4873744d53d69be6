/*
 * Row of up to three tiles for one donation: the digital amount collected, the cash amount
 * collected and the time remaining. Each setter hides its own tile and shows it again, together
 * with the whole widget, only if its data qualifies. The widget starts GONE and nothing here hides
 * it again, so once any tile has appeared it stays visible even if a later update qualifies none.
 */
package nl.alvinor.socie.module.donations.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Date;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.module.donations.widgets.util.SimpleTextWidget;

public class DonationOverviewWidget extends FrameLayout {

    SimpleTextWidget amountDigital, amountCash, duration;

    public DonationOverviewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.donation_overview_widget, this);

        amountDigital = findViewById(R.id.target_app);
        amountCash = findViewById(R.id.target_cash);
        duration = findViewById(R.id.target_time_left);

        setVisibility(GONE);
    }

    private void setAmountDigital(Donation donation) {
        amountDigital.setVisibility(GONE);
        // Needs a non-null collected amount and the donation's show-collected flag.
        if (donation.getCollectedAmount() != null && donation.shouldShowCollected()) {
            amountDigital.setTitle(CurrencyHelper.getCurrency(donation.getCollectedAmount()));
            amountDigital.setSubTitle(getResources().getString(R.string.donations_collected_all_time));
            amountDigital.setVisibility(VISIBLE);
            this.setVisibility(VISIBLE);
        }
    }

    private void setAmountCash(Integer cashAmount) {
        amountCash.setVisibility(GONE);
        // A null, zero or negative cash amount keeps the tile hidden.
        if (cashAmount != null && cashAmount > 0) {
            amountCash.setTitle(CurrencyHelper.getCurrency(cashAmount));
            amountCash.setSubTitle(getResources().getString(R.string.donations_collected_cash));
            amountCash.setVisibility(VISIBLE);
            this.setVisibility(VISIBLE);
        }
    }

    private void setDuration(Date endDate) {
        duration.setVisibility(GONE);
        // The tile shows only when the end date is later than the device clock at the time of the
        // call.
        if (endDate != null && endDate.after(new Date())) {
            duration.setTitle(DateHelper.getTimeRemaining(getContext(), endDate));
            duration.setSubTitle(getResources().getString(R.string.common_remaining));
            duration.setVisibility(VISIBLE);
            this.setVisibility(VISIBLE);
        }
    }


    /**
     * The donation must be non-null, because it is dereferenced directly.
     */
    public void updateContent(Donation donation) {
        setAmountDigital(donation);
        setAmountCash(donation.getCashAmount());
        setDuration(donation.getEndDate());
    }

}

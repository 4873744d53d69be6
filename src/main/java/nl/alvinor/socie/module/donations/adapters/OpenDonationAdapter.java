/*
 * Extends the donation list with a text header row at position 0 and a closed-donations footer row
 * after the last target, giving the base count plus two rows. Positions are shifted down by one
 * before reaching the base bind. The footer can be shown or hidden through showAllTargetsButton
 * once it exists.
 */
package nl.alvinor.socie.module.donations.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.modules.donation.PaymentInput;
import nl.alvinor.socie.module.donations.DonationsListFragment;
import nl.alvinor.socie.module.donations.models.PropertyAwareMutableLiveData;
import nl.alvinor.socie.module.donations.widgets.ClosedDonationsRowWidget;
import nl.alvinor.socie.widget.text.TextViewRowWidget;

public class OpenDonationAdapter extends DonationAdapter {

    public static final int TEXT_HEADER = 2;
    public static final int FOOTER_BUTTON = 3;

    private TextViewRowWidget textViewRowWidget;
    private ClosedDonationsRowWidget closedDonationsRowWidget;

    public OpenDonationAdapter(PropertyAwareMutableLiveData<PaymentInput> paymentInput, DonationsListFragment donationsListFragment) {
        super(paymentInput, donationsListFragment);
    }

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both the header and footer widgets are kept in fields when created, so
        // showAllTargetsButton can reach the footer later.
        if (viewType == TEXT_HEADER) return createTextHeader(parent);
        if (viewType == FOOTER_BUTTON) return createFooterButton(parent);

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {
        // Donation rows bind at position - 1 because row 0 is the header; for example, position 1
        // shows content item 0.
        if (getItemViewType(position) != TEXT_HEADER && getItemViewType(position) != FOOTER_BUTTON)
            super.onBindViewHolder(holder, position - 1);
    }

    public WidgetViewHolder createTextHeader(@NonNull ViewGroup parent) {
        textViewRowWidget = new TextViewRowWidget(parent.getContext());
        textViewRowWidget.setText(R.string.donations_goals);
        textViewRowWidget.setTextColor(parent.getContext().getResources().getColor(R.color.black));

        return new WidgetViewHolder(textViewRowWidget);
    }

    public WidgetViewHolder createFooterButton(@NonNull ViewGroup parent) {
        closedDonationsRowWidget = new ClosedDonationsRowWidget(parent.getContext());

        return new WidgetViewHolder(closedDonationsRowWidget, -1, -2);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TEXT_HEADER;
        // With n donations, position n + 1 asks for content index n; when getContent returns null
        // there, that row becomes the footer.
        if (getContent(position - 1) == null) return FOOTER_BUTTON;

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null or empty list shows nothing, not even the header or footer; otherwise a base
        // count of 3 gives 5 rows.
        if (getContent() != null && !getContent().isEmpty()) {
            return super.getItemCount() + 2;
        }

        return 0;
    }

    public void showAllTargetsButton(boolean show) {
        // Does nothing until the footer view holder has been created.
        if (closedDonationsRowWidget != null) {
            closedDonationsRowWidget.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}

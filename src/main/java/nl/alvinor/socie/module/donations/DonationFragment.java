/*
 * Shows a donation payment, the Payment passed under "payment", as three parts: a header, a list
 * of its per-target donations, and a charge line. It inflates the same layout as the charge
 * screen, so that layout must hold the donation list and the charge item views. Tapping a listed
 * donation opens a target bottom sheet for the donation that row points to.
 */
package nl.alvinor.socie.module.donations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.donation.Payment;
import nl.alvinor.socie.model.modules.donation.PaymentDonation;
import nl.alvinor.socie.module.donations.adapters.PaymentDonationAdapter;
import nl.alvinor.socie.module.donations.bottomsheet.BottomSheetTarget;
import nl.alvinor.socie.module.donations.widgets.ChargeItemWidget;
import nl.alvinor.socie.module.donations.widgets.PaymentHeaderWidget;
import nl.alvinor.socie.widget.list.GenericListWidget;

public class DonationFragment extends Fragment {

    private Toolbar toolbar;
    private PaymentHeaderWidget paymentHeaderWidget;
    private GenericListWidget<PaymentDonation> paymentDonationList;
    private ChargeItemWidget chargeItemWidget;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.charge_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        paymentHeaderWidget = view.findViewById(R.id.payment_header_widget);
        paymentDonationList = view.findViewById(R.id.payment_donation_list);
        chargeItemWidget = view.findViewById(R.id.charge_item);
        // The adapter has to be on the list before updateContent runs at the end of this method,
        // because the list is filled through it.
        PaymentDonationAdapter adapter = new PaymentDonationAdapter();
        paymentDonationList.setAdapter(adapter);
        paymentDonationList.setVisibility(View.VISIBLE);
        adapter.setOnClickListener(this::onPaymentClick);
        initToolbar();

        // As with the charge screen, this throws if there are no arguments, and one Payment feeds
        // all three views.
        updateContent((Payment) requireArguments().getSerializable("payment"));
    }

    private void initToolbar() {
        toolbar.setTitle(getString(R.string.donations_gift));
        ToolbarHelper.init(toolbar);
    }

    public void updateContent(Payment payment) {
        paymentHeaderWidget.updateContent(payment);
        // Each row of the list is a PaymentDonation taken from the payment.
        paymentDonationList.updateContent(payment.getDonations());
        chargeItemWidget.updateContent(payment);
    }

    private void onPaymentClick(PaymentDonation paymentDonation) {
        // The sheet is built from the id of the donation appended to the row, not from the row
        // itself. The tag is the same one the goal lists use for their target sheets.
        BottomSheetTarget target = new BottomSheetTarget(paymentDonation.getAppendedDonation().get_id());
        target.show(getParentFragmentManager(), "BOTTOMSHEET_DONATION");
    }
}

/*
 * Shows one charge, the Payment passed in the arguments under "payment", on a screen with a
 * toolbar and a payment header. The layout is inflated and the two views are looked up. The
 * toolbar is then titled, and the header is filled from that argument.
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
import nl.alvinor.socie.module.donations.widgets.PaymentHeaderWidget;

public class ChargeFragment extends Fragment {

    private Toolbar toolbar;
    private PaymentHeaderWidget paymentHeaderWidget;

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
        initToolbar();

        // requireArguments throws if the fragment was created without arguments, and the cast
        // expects the "payment" entry to hold a Payment.
        updateContent((Payment) requireArguments().getSerializable("payment"));
    }

    private void initToolbar() {
        toolbar.setTitle(R.string.common_charged);
        ToolbarHelper.init(toolbar);
    }

    public void updateContent(Payment payment) {
        // A payment marked as a donation leaves the header as the layout inflated it.
        if (!payment.isDonation()) {
            paymentHeaderWidget.updateContent(payment);
        }
    }
}

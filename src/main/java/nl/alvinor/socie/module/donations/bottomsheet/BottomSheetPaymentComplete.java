/*
 * Shows the donations of a finished payment in a bottom sheet. newInstance stores the
 * PaymentResponse under the payment_response argument, and onCreateView reads it back.
 * onViewCreated creates a PaymentViewModel and observes the payment with that id, filling the list
 * each time a non-null payment arrives.
 */
package nl.alvinor.socie.module.donations.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.donation.Payment;
import nl.alvinor.socie.model.modules.donation.PaymentDonation;
import nl.alvinor.socie.model.modules.donation.PaymentResponse;
import nl.alvinor.socie.module.donations.adapters.PaymentDonationAdapter;
import nl.alvinor.socie.module.donations.repositories.PaymentRepository;
import nl.alvinor.socie.module.donations.viewmodels.PaymentViewModel;
import nl.alvinor.socie.widget.list.GenericListWidget;

public class BottomSheetPaymentComplete extends BottomSheetDialogFragment {

    private GenericListWidget<PaymentDonation> paymentsDonationsList;
    private TextView closeBtn;
    private PaymentResponse paymentResponse;
    private PaymentViewModel paymentViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Arguments are read here, before onViewCreated, because onViewCreated needs
        // paymentResponse to start loading. With no arguments or no response, nothing is loaded
        // and the list stays empty.
        readBundle(getArguments());

        return inflater.inflate(R.layout.bottom_sheet_payment_complete, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        paymentsDonationsList = view.findViewById(R.id.options_recycler_view);
        closeBtn = view.findViewById(R.id.close_button);

        closeBtn.setOnClickListener(this::onClose);

        paymentsDonationsList.setAdapter(new PaymentDonationAdapter());

        // The view model and its repository are built directly here, not obtained through
        // ViewModelProvider as the confirm sheet does.
        paymentViewModel = new PaymentViewModel(new PaymentRepository(getContext()));

        if (paymentResponse != null) {
            getDonations(paymentResponse.getPayment_id());
        }
    }

    public void readBundle(Bundle bundle) {
        if (bundle != null) {
            paymentResponse = (PaymentResponse) bundle.getSerializable("payment_response");
        }
    }

    private void onClose(View view) {
        dismiss();
    }

    private void getDonations(String paymentId) {
        LiveData<Payment> data = paymentViewModel.getPayment(paymentId);
        // The fragment is the lifecycle owner, so LiveData stops delivering when the fragment's
        // lifecycle ends. Each emitted payment is passed to updateContent, which ignores null.
        data.observe(this, this::updateContent);
    }

    public void updateContent(Payment payment) {
        if (payment != null) {
            paymentsDonationsList.updateContent(payment.getDonations());
        }
    }

    /**
     * Use this factory instead of the constructor so the response travels in the fragment
     * arguments, which the framework keeps when it recreates the fragment. The key must match the
     * one read in readBundle.
     */
    public static BottomSheetPaymentComplete newInstance(PaymentResponse paymentResponse) {
        Bundle args = new Bundle();
        args.putSerializable("payment_response", paymentResponse);

        BottomSheetPaymentComplete fragment = new BottomSheetPaymentComplete();

        fragment.setArguments(args);
        return fragment;
    }

}

/*
 * Turns amount events from donation widgets into updates of the shared payment input view model.
 * Increase and decrease pass the amount straight to addOrReplaceDonation. onChange instead opens a
 * charge-amount bottom sheet and writes only the amount the user saves there, and it registers
 * that sheet with the method looper.
 */
package nl.alvinor.socie.module.donations.listeners;

import androidx.fragment.app.Fragment;

import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.module.donations.bottomsheet.BottomSheetChargeAmount;
import nl.alvinor.socie.module.donations.helpers.SharedDonationHelper;
import nl.alvinor.socie.module.donations.interfaces.OnDonationAmountListener;
import nl.alvinor.socie.module.donations.viewmodels.PaymentInputViewModel;
import nl.alvinor.socie.util.scheduling.MethodLooper;

public class DonationTargetWidgetListener implements OnDonationAmountListener {

    Fragment fragment;
    PaymentInputViewModel paymentInputViewModel;
    MethodLooper methodLooper;

    public DonationTargetWidgetListener(Fragment fragment, PaymentInputViewModel paymentInputViewModel, MethodLooper methodLooper) {

        this.fragment = fragment;
        this.paymentInputViewModel = paymentInputViewModel;
        this.methodLooper = methodLooper;
    }

    @Override
    public void onIncrease(Donation donation, Integer amount) {
        onAmountChange(donation, amount);
    }

    @Override
    public void onDecrease(Donation donation, Integer amount) {
        onAmountChange(donation, amount);
    }

    @Override
    public void onChange(Donation donation, Integer preAmount) {

        SharedDonationHelper sharedDonationHelper = new SharedDonationHelper(fragment.getContext());

        // When the given amount is 0, the sheet is prefilled with the amount stored for this
        // donation and the current member, which is itself 0 if none was saved. For example, 0
        // with 15 stored opens the sheet at 15.
        Integer amount = preAmount == 0 ? sharedDonationHelper.getDonationAmount(donation.get_id()) : preAmount;

        BottomSheetChargeAmount bottomSheetChargeAmount = new BottomSheetChargeAmount(donation, amount, true);
        bottomSheetChargeAmount.show(fragment.getParentFragmentManager(), "");
        // The amount reaches the view model only when the user saves in the sheet; closing it
        // without saving changes nothing.
        bottomSheetChargeAmount.setOnSaveAmountListener(amount1 -> {
            onAmountChange(donation, amount1);
        });

        methodLooper.addReverseLifeCycleOwnerObservable(bottomSheetChargeAmount);
    }

    private void onAmountChange(Donation donation, Integer amount) {

        paymentInputViewModel.addOrReplaceDonation(donation, amount);
    }

}

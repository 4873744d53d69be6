/*
 * Collects the user's payment choices in a PaymentInput held by a PropertyAwareMutableLiveData,
 * then builds a separate outgoing PaymentInput for the PaymentRepository. The setters edit the
 * held object in place, so they rely on the constructor's reset having stored one. reset swaps in
 * a fresh empty input. When saving, a positive top-level amount takes precedence over the donation
 * list.
 */
package nl.alvinor.socie.module.donations.viewmodels;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.model.modules.donation.PaymentInput;
import nl.alvinor.socie.model.modules.donation.PaymentResponse;
import nl.alvinor.socie.model.modules.donation.PendingDonation;
import nl.alvinor.socie.module.donations.models.PropertyAwareMutableLiveData;
import nl.alvinor.socie.module.donations.repositories.PaymentRepository;
import nl.alvinor.socie.viewmodel.AbstractBaseViewModel;

public class PaymentInputViewModel extends AbstractBaseViewModel<PaymentRepository> {

    PropertyAwareMutableLiveData<PaymentInput> paymentInput;

    public PaymentInputViewModel(PaymentRepository repo) {
        super(repo);
        paymentInput = new PropertyAwareMutableLiveData<>();
        reset();
    }

    public LiveData<PaymentInput> getPaymentInput() {
        return paymentInput;
    }

    public void setType(String type) {
        // This setter, like the others, changes the held input in place rather than setting a new
        // LiveData value.
        paymentInput.getValue().setType(type);
    }


    public void setChargeAmount(Integer amount) {
        paymentInput.getValue().setAmount(amount);
    }

    public void addDonation(Donation donation, Integer amount) {
        // Null, zero and negative amounts are dropped here, whereas addOrReplaceDonation passes
        // any amount through.
        if (amount != null && amount > 0) {
            paymentInput.getValue().addDonation(donation, amount);
        }
    }
    public void addOrReplaceDonation(Donation donation, Integer amount) {
        paymentInput.getValue().addOrReplaceDonation(donation, amount);
    }
    public void removeDeletedDonation(ArrayList<String> ids) {
        if (paymentInput.getValue() != null) {
            paymentInput.getValue().removeDonation(ids);
        }
    }

    public MutableLiveData<PaymentResponse> savePaymentInput(Context context) {
        PaymentInput tmpInput = paymentInput.getValue();
        if (tmpInput == null) {
            return new MutableLiveData<>(null);
        }
        PaymentInput outGoingInput = new PaymentInput();
        // Example: an amount of 1000 with three donations sends only the 1000 charge and no
        // donations. An amount that is null or 0 falls back to the donations.
        if (tmpInput.getAmount() != null && tmpInput.getAmount() > 0) {
            outGoingInput.setAmount(tmpInput.getAmount());
        } else if (tmpInput.getDonations() != null && !tmpInput.getDonations().isEmpty()) {
            List<PendingDonation> newList = new ArrayList<>();
            for (PendingDonation pendingDonation : tmpInput.getDonations()) {
                // Only donations with a positive amount are copied into the outgoing list.
                if (pendingDonation.getAmount() != null && pendingDonation.getAmount() > 0) {
                    newList.add(pendingDonation);
                }
            }
            outGoingInput.setDonations(newList);
        } else {
            return new MutableLiveData<>(null);
        }
        outGoingInput.setWillBearTransactionCosts(tmpInput.isWillBearTransactionCosts());
        outGoingInput.setIban(tmpInput.getIban());
        // The outgoing type is fixed to CHARGE whatever setType stored. The transaction-cost flag,
        // IBAN and provider are copied from the held input.
        outGoingInput.setType("CHARGE");
        outGoingInput.addPaymentProvider(tmpInput.getPaymentProvider());
        return getRepository().savePayment(context, outGoingInput);
    }

    public void clearAmount() {
        PaymentInput tmpInput = paymentInput.getValue();
        if (tmpInput != null) {
            tmpInput.setAmount(null);
        }
    }

    public void reset() {
        paymentInput.setValue(new PaymentInput());
    }

}

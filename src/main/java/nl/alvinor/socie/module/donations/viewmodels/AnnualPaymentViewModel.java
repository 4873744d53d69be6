/*
 * Holds one LiveData list of annual payment overviews that the PaymentRepository fills. Every call
 * returns the same LiveData object, and the no-argument getter always starts a fresh repository
 * load into it.
 */
package nl.alvinor.socie.module.donations.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import nl.alvinor.socie.model.modules.donation.PaymentAnnualOverview;
import nl.alvinor.socie.module.donations.repositories.PaymentRepository;
import nl.alvinor.socie.viewmodel.AbstractBaseViewModel;

public class AnnualPaymentViewModel extends AbstractBaseViewModel<PaymentRepository> {

    private MutableLiveData<List<PaymentAnnualOverview>> payments;

    public AnnualPaymentViewModel(PaymentRepository repo) {
        super(repo);
        payments = new MutableLiveData<>();
    }

    private void loadAnnualPayments() {
        getRepository().getAnnualPayments(payments);
    }

    public LiveData<List<PaymentAnnualOverview>> getAnnualPayments() {
        return getAnnualPayments(true);
    }

    /**
     * With refresh false, the existing holder is returned untouched, so it may still hold no value
     * if no load has run yet.
     */
    public LiveData<List<PaymentAnnualOverview>> getAnnualPayments(boolean refresh) {
        if (refresh) {
            loadAnnualPayments();
        }

        return payments;
    }
}

/*
 * Keeps one LiveData list of payments filled by the PaymentRepository. A paged variant either
 * starts over or asks for the next page, using the current list size as the skip count.
 */
package nl.alvinor.socie.module.donations.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import nl.alvinor.socie.model.modules.donation.Payment;
import nl.alvinor.socie.module.donations.repositories.PaymentRepository;
import nl.alvinor.socie.viewmodel.AbstractBaseViewModel;

public class PaymentViewModel extends AbstractBaseViewModel<PaymentRepository> {

    private MutableLiveData<List<Payment>> paymentsLiveData;

    public PaymentViewModel(PaymentRepository repo) {
        super(repo);
        paymentsLiveData = new MutableLiveData<>();

    }

    private void loadPayments() {
        getRepository().getPayments(paymentsLiveData);
    }

    private void loadPayments(int limit) {
        getRepository().getPayments(paymentsLiveData, limit);
    }

    private void loadPayments(int skip, int limit) {
        getRepository().getPayments(paymentsLiveData, skip, limit);
    }

    /**
     * When forced or empty, this loads the first limit payments, and otherwise it requests the
     * next page. Example: with 20 payments held and a limit of 20, the repository is asked for
     * skip 20, limit 20.
     */
    public LiveData<List<Payment>> getPayments(boolean forceUpdate, int limit) {

        if (forceUpdate || paymentsLiveData.getValue() == null) {
            loadPayments(limit);
        }
        else {
            loadPayments(getCurrentPaymentsSize(), limit);
        }
        return paymentsLiveData;
    }

    public LiveData<List<Payment>> getPayments(boolean forceUpdate) {
        if (forceUpdate || paymentsLiveData.getValue() == null) {
            loadPayments();
        }
        return paymentsLiveData;
    }

    /**
     * Unlike the list getters, this returns the repository's LiveData directly instead of a holder
     * kept in this view model.
     */
    public LiveData<Payment> getPayment(String paymentId) {
        return getRepository().getPayment(paymentId);
    }

    public Integer getCurrentPaymentsSize() {
        return paymentsLiveData.getValue() != null ? paymentsLiveData.getValue().size() : 0;
    }
}

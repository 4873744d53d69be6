/*
 * Reads the current user's payments from the API, either whole, limited or paged, along with
 * single payments and annual overviews, and posts new payments. Each method enqueues a request and
 * returns live data at once, which the matching callback fills later. Paged loads use a skip-limit
 * callback, while the rest use list or single-value callbacks.
 */
package nl.alvinor.socie.module.donations.repositories;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import nl.alvinor.socie.data.ApiClient;
import nl.alvinor.socie.data.MeApiService;
import nl.alvinor.socie.model.modules.donation.Payment;
import nl.alvinor.socie.model.modules.donation.PaymentAnnualOverview;
import nl.alvinor.socie.model.modules.donation.PaymentInput;
import nl.alvinor.socie.model.modules.donation.PaymentResponse;
import nl.alvinor.socie.repo.AbstractRetrofitRepository;
import nl.alvinor.socie.repo.callbacks.SocieListCallBack;
import nl.alvinor.socie.repo.callbacks.SocieListSkipLimitCallback;
import nl.alvinor.socie.repo.callbacks.SocieLiveCallback;

public class PaymentRepository extends AbstractRetrofitRepository {

    public PaymentRepository(Context context) {
        super(context);
    }

    public MutableLiveData<List<Payment>> getPayments(MutableLiveData<List<Payment>> paymentData,
                                                      Integer skip, Integer limit) {

        // Paged variant: the response goes through the skip-limit callback instead of the plain
        // list callback used by the other list overloads.
        getApiService(MeApiService.class).getPayments(skip, limit)
                .enqueue(new SocieListSkipLimitCallback<>(getContext(), paymentData));
        return paymentData;
    }

    public MutableLiveData<List<Payment>> getPayments(MutableLiveData<List<Payment>> paymentData, Integer limit){

        getApiService(MeApiService.class).getPayments(limit)
                .enqueue(new SocieListCallBack<>(getContext(), paymentData));

        return paymentData;
    }

    public MutableLiveData<List<Payment>> getPayments(MutableLiveData<List<Payment>> paymentData){

        getApiService(MeApiService.class).getPayments()
                .enqueue(new SocieListCallBack<>(getContext(), paymentData));

        return paymentData;
    }

    public MutableLiveData<List<Payment>> getPayments(){

        // A new holder per call, filled by the unlimited list request.
        MutableLiveData<List<Payment>> paymentData = new MutableLiveData<>();

        return getPayments(paymentData);
    }

    public MutableLiveData<Payment> getPayment(String payment_id){

        // A new holder per call, so two loads of the same payment do not share live data.
        MutableLiveData<Payment> paymentData = new MutableLiveData<>();

        getApiService(MeApiService.class).getPayment(payment_id)
                .enqueue(new SocieLiveCallback<>(getContext(), paymentData));

        return paymentData;
    }

    public MutableLiveData<PaymentResponse> savePayment(Context context, PaymentInput paymentInput) {

        MutableLiveData<PaymentResponse> paymentResponse = new MutableLiveData<>();

        // Uses the context passed in for the callback, not the repository's own context as the
        // other methods do.
        getApiService(MeApiService.class).addPayment(paymentInput)
                .enqueue(new SocieLiveCallback<>(context, paymentResponse));

        return paymentResponse;
    }

    public MutableLiveData<List<PaymentAnnualOverview>> getAnnualPayments(MutableLiveData<List<PaymentAnnualOverview>> payments) {

        // Builds the service from the ApiClient singleton rather than through getApiService.
        ApiClient.getInstance().create(MeApiService.class)
                .getAnnualPayments()
                .enqueue(new SocieListCallBack<>(getContext(), payments));

        return payments;
    }

}

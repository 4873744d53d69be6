package nl.alvinor.socie.data;

import nl.alvinor.socie.model.modules.donation.Payment;
import nl.alvinor.socie.model.modules.donation.PaymentAnnualOverview;
import nl.alvinor.socie.model.modules.donation.PaymentInput;
import nl.alvinor.socie.model.modules.donation.PaymentResponse;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.partners.allunited.financial.InvoiceResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The current user's own data in the current community ("communities/current", see ApiClient).
 * Lists page with limit and skip, as the Volley requests do.
 */
public interface MeApiService {

    /**
     * The overloads differ only in the query parameters they send; Retrofit leaves out a null
     * Integer, so passing null equals the shorter overload.
     */
    @GET("v2/me/communities/current/payments")
    Call<Payment[]> getPayments();

    @GET("v2/me/communities/current/payments")
    Call<Payment[]> getPayments(@Query("limit") Integer limit);

    /**
     * Paging: skip is how many items to pass over, limit how many to return.
     */
    @GET("v2/me/communities/current/payments")
    Call<Payment[]> getPayments(@Query("skip") Integer skip, @Query("limit") Integer limit);

    @GET("v2/me/communities/current/payments/{paymentId}")
    Call<Payment> getPayment(@Path("paymentId") String paymentId);

    /**
     * Answers with a PaymentResponse, not the created Payment.
     */
    @POST("v2/me/communities/current/payments")
    Call<PaymentResponse> addPayment(@Body PaymentInput paymentInput);

    @GET("v2/me/communities/current/annual_payments")
    Call<PaymentAnnualOverview[]> getAnnualPayments();

    /**
     * Pages with limit and skip, like the payments.
     */
    @GET("v2/me/communities/current/allunited_invoices")
    Call<InvoiceResponse[]> getInvoices(@Query("limit") Integer limit);

    @GET("v2/me/communities/current/allunited_invoices")
    Call<InvoiceResponse[]> getInvoices(@Query("skip") Integer skip, @Query("limit") Integer limit);

    /**
     * The events whose registration is open to the user, answered (Event.didRespond) or not.
     */
    @GET("v2/me/communities/current/registration_events")
    Call<Event[]> getRegistrationEvents();
}

package nl.alvinor.socie.data;

import nl.alvinor.socie.model.modules.donation.Donation;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Donations of a donations module. "communities/current" is the current community (see
 * ApiClient).
 */
public interface DonationsApiService {

    /**
     * @param status OPEN or CLOSED
     */
    @GET("v2/app/communities/current/modules/{moduleId}/donations")
    Call<Donation[]> getDonations(@Path("moduleId") String moduleId, @Query("status") String status);

    /**
     * Both ids go into the path, so the donation is looked up under that module; Retrofit rejects
     * a null for either.
     */
    @GET("v2/app/communities/current/modules/{moduleId}/donations/{donationId}")
    Call<Donation> getDonation(@Path("moduleId") String moduleId, @Path("donationId") String donationId);
}

package nl.alvinor.socie.data;

import nl.alvinor.socie.model.partners.allunited.pwa.PwaResponse;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The web app a PWA module opens. "communities/current" is the current community (see
 * ApiClient).
 */
public interface PwaApiService {

    /**
     * A null moduleId makes Retrofit throw before any request is sent.
     */
    @GET("v2/app/communities/current/modules/{moduleId}/pwa_url")
    Call<PwaResponse> getUrl(@Path("moduleId") String moduleId);
}

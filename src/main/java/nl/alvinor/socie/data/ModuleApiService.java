package nl.alvinor.socie.data;

import nl.alvinor.socie.model.modules.Website;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Content of a module page. "communities/current" is the current community (see ApiClient).
 */
public interface ModuleApiService {

    /**
     * Both ids go into the path; Retrofit rejects a null for either.
     */
    @GET("v2/app/communities/current/modules/{moduleId}/pages/{pageId}/websites")
    Call<Website[]> getWebsites(@Path("moduleId") String moduleId, @Path("pageId") String pageId);
}

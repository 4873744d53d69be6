package nl.alvinor.socie.data;

import nl.alvinor.socie.model.modules.events.Event;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The other dates of a repeated event. "communities/current" is the current community (see
 * ApiClient).
 */
public interface EventApiService {

    /**
     * Returns all other dates of the repeated event, unlike the preview below; Retrofit rejects a
     * null for any of the three path ids.
     */
    @GET("v2/app/communities/current/modules/{moduleId}/pages/{pageId}/events/{eventId}/repeated")
    Call<Event[]> getRepeatedEvents(@Path("moduleId") String moduleId, @Path("pageId") String pageId, @Path("eventId") String eventId);

    /**
     * The few dates around the event, for its detail screen.
     */
    @GET("v2/app/communities/current/modules/{moduleId}/pages/{pageId}/events/{eventId}/repeated_preview")
    Call<Event[]> getRepeatedEventsPreview(@Path("moduleId") String moduleId, @Path("pageId") String pageId, @Path("eventId") String eventId);
}

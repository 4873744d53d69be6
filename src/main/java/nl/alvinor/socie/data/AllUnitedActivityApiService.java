/*
 * Declares the Retrofit calls for AllUnited activities: fetching one activity, saving a remark,
 * and registering for one or for many activities, each a POST with a JSON body. Only getActivity
 * returns a body; the others give Void, so success shows only in the response status.
 */
package nl.alvinor.socie.data;

import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityGetInput;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityRegisterInput;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityRegisterManyInput;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityRemarkInput;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * AllUnited activities of a module; paths as in VolleyFeedLoader. "communities/current" is the
 * current community (see ApiClient).
 */
public interface AllUnitedActivityApiService {

    /**
     * The activity to fetch is described by the input body, not the path; only the module is in
     * the URL.
     */
    @POST("v2/app/communities/current/modules/{moduleId}/allunited_activity")
    Call<AllUnitedActivity> getActivity(@Path("moduleId") String moduleId, @Body AllUnitedActivityGetInput input);

    /**
     * Addressed by the activity, which its callers pass, not by the module.
     */
    @POST("v2/app/communities/current/allunited_activities/{activityId}/remark")
    Call<Void> setReoccurringRemark(@Path("activityId") String activityId, @Body AllUnitedActivityRemarkInput input);

    @POST("v2/app/communities/current/modules/{moduleId}/allunited_activities/register")
    Call<Void> registerActivity(@Path("moduleId") String moduleId, @Body AllUnitedActivityRegisterInput input);

    /**
     * Same module path as registerActivity with "/many" appended, taking the many-registration
     * input instead.
     */
    @POST("v2/app/communities/current/modules/{moduleId}/allunited_activities/register/many")
    Call<Void> registerAllUnitedActivityMany(@Path("moduleId") String moduleId, @Body AllUnitedActivityRegisterManyInput input);
}

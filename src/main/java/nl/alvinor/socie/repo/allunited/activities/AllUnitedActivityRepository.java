/*
 * Sends activity requests to the AllUnitedActivityApiService: fetching one activity by id, setting
 * a remark, and registering for one or many activities. Each method queues its call with the
 * caller's token and returns the caller's LiveData right away. The matching callback fills that
 * LiveData later. The fetch gives the activity, or null on failure. The three write calls give a
 * NoContentResponse on success, or null on failure.
 */
package nl.alvinor.socie.repo.allunited.activities;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import nl.alvinor.socie.data.AllUnitedActivityApiService;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityGetInput;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityRegisterInput;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityRegisterManyInput;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityRemarkInput;
import nl.alvinor.socie.model.reponse.NoContentResponse;
import nl.alvinor.socie.repo.AbstractRetrofitRepository;
import nl.alvinor.socie.repo.callbacks.SocieLiveCallback;
import nl.alvinor.socie.repo.callbacks.SocieNoContentCallback;

public class AllUnitedActivityRepository extends AbstractRetrofitRepository {

    public AllUnitedActivityRepository(Context context) {
        super(context);
    }

    public MutableLiveData<AllUnitedActivity> getActivity(MutableLiveData<AllUnitedActivity> result, String token, String activityId) {
        // The id is sent inside a new input object together with the token.
        AllUnitedActivityGetInput allUnitedActivityGetInput = new AllUnitedActivityGetInput();
        allUnitedActivityGetInput.activityId = activityId;

        getApiService(AllUnitedActivityApiService.class).getActivity(token, allUnitedActivityGetInput)
                .enqueue(new SocieLiveCallback<>(getContext(), result));
        return result;
    }

    /**
     * Uses the service's setReoccurringRemark call. On success the LiveData gets a
     * NoContentResponse carrying "Success", which is the default text of the two-argument callback
     * constructor.
     */
    public MutableLiveData<NoContentResponse> setRemark(MutableLiveData<NoContentResponse> result, String token, AllUnitedActivityRemarkInput inputData) {
        getApiService(AllUnitedActivityApiService.class).setReoccurringRemark(token, inputData)
                .enqueue(new SocieNoContentCallback<>(getContext(), result));
        return result;
    }

    /**
     * Same flow as setRemark: the body is ignored and only success or failure reaches the
     * LiveData.
     */
    public MutableLiveData<NoContentResponse> activityRegister(MutableLiveData<NoContentResponse> result, String token, AllUnitedActivityRegisterInput inputData) {
        getApiService(AllUnitedActivityApiService.class).registerActivity(token, inputData)
                .enqueue(new SocieNoContentCallback<>(getContext(), result));
        return result;
    }

    /**
     * Same no-content flow, with the many-registration input passed whole to the service.
     */
    public MutableLiveData<NoContentResponse> registerAllUnitedActivityMany(MutableLiveData<NoContentResponse> result, String token, AllUnitedActivityRegisterManyInput inputData) {
        getApiService(AllUnitedActivityApiService.class).registerAllUnitedActivityMany(token, inputData)
                .enqueue(new SocieNoContentCallback<>(getContext(), result));
        return result;
    }

}

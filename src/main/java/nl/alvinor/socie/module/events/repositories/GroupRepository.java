/*
 * Loads one group by id through a Retrofit service obtained from the base repository, and puts the
 * group into the LiveData supplied by the caller. The holder is returned immediately, and its
 * value is set when the enqueued callback runs.
 */
package nl.alvinor.socie.module.events.repositories;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import nl.alvinor.socie.data.GroupApiService;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.repo.AbstractRetrofitRepository;
import nl.alvinor.socie.repo.callbacks.SocieLiveCallback;
import retrofit2.Call;

public class GroupRepository extends AbstractRetrofitRepository {

	public GroupRepository(Context context) {
		super (context);
	}

	public MutableLiveData<Group> getGroup(MutableLiveData<Group> result, String group_id)
	{
		GroupApiService apiService = getApiService (GroupApiService.class);
		Call<Group> call = apiService.getGroup (group_id);

		call.enqueue (new SocieLiveCallback<> (getContext(), result));

		return result;
	}

}

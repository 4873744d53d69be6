/*
 * Fetches the PWA response for a module through the Retrofit API service and delivers it
 * asynchronously into a LiveData that the caller supplies.
 */
package nl.alvinor.socie.module.pwa.repositories;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import nl.alvinor.socie.data.PwaApiService;
import nl.alvinor.socie.model.partners.allunited.pwa.PwaResponse;
import nl.alvinor.socie.repo.AbstractRetrofitRepository;
import nl.alvinor.socie.repo.callbacks.SocieLiveCallback;
import retrofit2.Call;

public class PwaRepository extends AbstractRetrofitRepository {
    public PwaRepository(Context context) {
        super(context);
    }

    public MutableLiveData<PwaResponse> getUrl(MutableLiveData<PwaResponse> liveData, String moduleId) {
        Call<PwaResponse> call = getApiService(PwaApiService.class).getUrl(moduleId);
        SocieLiveCallback<PwaResponse> callback = new SocieLiveCallback<>(getContext(), liveData);
        // enqueue returns at once and SocieLiveCallback fills liveData later, so the returned
        // object is the caller's own instance and is still unchanged here.
        call.enqueue(callback);
        return liveData;
    }
}

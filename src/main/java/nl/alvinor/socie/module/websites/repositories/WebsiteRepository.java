/*
 * Requests a slug's website list from the module API using the caller's token. The call is queued
 * asynchronously, and a list callback later fills the LiveData the caller passed in.
 */
package nl.alvinor.socie.module.websites.repositories;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import nl.alvinor.socie.data.ModuleApiService;
import nl.alvinor.socie.model.modules.Website;
import nl.alvinor.socie.repo.AbstractRetrofitRepository;
import nl.alvinor.socie.repo.callbacks.SocieListCallBack;

public class WebsiteRepository extends AbstractRetrofitRepository {
    public WebsiteRepository(Context context) {
        super(context);
    }

    public MutableLiveData<List<Website>> getWebsites(MutableLiveData<List<Website>> result, String token, String slug) {
        getApiService(ModuleApiService.class).getWebsites(token, slug)
                .enqueue(new SocieListCallBack<>(getContext(), result));
        // Returns the same LiveData at once; it keeps its old value until the callback sets the
        // list, or null on failure.
        return result;
    }
}

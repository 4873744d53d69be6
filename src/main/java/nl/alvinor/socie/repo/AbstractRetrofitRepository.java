/*
 * Extends the base repository with a helper that turns an API service interface into a callable
 * service through the shared ApiClient instance.
 */
package nl.alvinor.socie.repo;

import android.content.Context;

import nl.alvinor.socie.data.ApiClient;

public abstract class AbstractRetrofitRepository extends AbstractBaseRepository {

    public AbstractRetrofitRepository(Context context) {
        super(context);
    }

    protected <T> T getApiService(Class<T> clazz) {
        return ApiClient.getInstance().create(clazz);
    }
}

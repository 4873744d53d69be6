/*
 * Puts a single response object straight into the given LiveData on success. On failure it runs
 * the base failure handling and then sets the LiveData to null.
 */
package nl.alvinor.socie.repo.callbacks;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import nl.alvinor.socie.data.SocieCallback;

public class SocieLiveCallback<E> extends SocieCallback<E> {

    private MutableLiveData<E> result;

    public SocieLiveCallback(Context context, MutableLiveData<E> result) {
        super(context);
        this.result = result;
    }

    @Override
    public void onSuccess(E response) {
        result.setValue(response);
    }

    @Override
    public void onFailure() {
        super.onFailure();
        result.setValue(null);
    }
}

/*
 * Turns an array response into a List for a LiveData. On success the array is wrapped with
 * List.of; on failure the base handling runs first and the LiveData is then set to null.
 */
package nl.alvinor.socie.repo.callbacks;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import nl.alvinor.socie.data.SocieCallback;

public class SocieListCallBack<E> extends SocieCallback<E[]> {

    private MutableLiveData<List<E>> result;

    public SocieListCallBack(Context context, MutableLiveData<List<E>> result) {
        super(context);
        this.result = result;
    }

    @Override
    public void onSuccess(E[] response) {
        // List.of gives an immutable list and throws NullPointerException if the array or any
        // element is null.
        result.setValue(List.of(response));
    }

    @Override
    public void onFailure() {
        super.onFailure();
        result.setValue(null);
    }
}

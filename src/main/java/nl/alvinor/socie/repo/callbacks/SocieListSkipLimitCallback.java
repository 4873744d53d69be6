/*
 * Builds up paged list responses in one LiveData. Each successful page is appended to the list it
 * already holds, so repeated requests on the same LiveData grow a single list.
 */
package nl.alvinor.socie.repo.callbacks;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class SocieListSkipLimitCallback<E> extends SocieListCallBack<E> {

    /**
     * Keeps its own reference to the same LiveData because the parent's field is private.
     */
    private MutableLiveData<List<E>> result;

    public SocieListSkipLimitCallback(Context context, MutableLiveData<List<E>> result) {
        super(context, result);
        this.result = result;
    }

    @Override
    public void onSuccess(E[] response) {
        List<E> mergedList;

        // Copies into a new list rather than changing the held one; for example, 10 held items
        // plus a 5-item page posts a 15-item list.
        if (result.getValue() != null) {
            mergedList = new ArrayList<>(result.getValue());
        } else {
            mergedList = new ArrayList<>();
        }

        // A null page adds nothing instead of reaching List.of, which would throw.
        mergedList.addAll(response != null ? new ArrayList<>(List.of(response)) : new ArrayList<>());

        result.setValue(mergedList);
    }

    @Override
    public void onFailure() {
        // Saved before the parent's failure path sets the value to null.
        List<E> previous = result.getValue();
        super.onFailure();
        // Re-posts the pages loaded so far, so only the failed page is missing.
        result.setValue(previous);
    }
}

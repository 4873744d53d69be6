/*
 * Reports the outcome of calls whose response body is ignored. On success the LiveData receives a
 * new NoContentResponse carrying a text, "Success" by default. On failure it receives null after
 * the base failure handling.
 */
package nl.alvinor.socie.repo.callbacks;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import nl.alvinor.socie.data.SocieCallback;
import nl.alvinor.socie.model.reponse.NoContentResponse;

public class SocieNoContentCallback<E> extends SocieCallback<E> {

    private MutableLiveData<NoContentResponse> result;
    private String resultString;

    public SocieNoContentCallback(Context context, MutableLiveData<NoContentResponse> result) {
        // Supplies the default text, so callers pass one only when they want different wording.
        this(context, result, "Success");
    }

    public SocieNoContentCallback(Context context, MutableLiveData<NoContentResponse> result, String resultString) {
        super(context);
        this.result = result;
        this.resultString = resultString;
    }

    @Override
    public void onSuccess(E response) {
        // The response object is discarded; only the configured text reaches observers.
        result.setValue(new NoContentResponse(resultString));
    }

    @Override
    public void onFailure() {
        super.onFailure();
        result.setValue(null);
    }
}

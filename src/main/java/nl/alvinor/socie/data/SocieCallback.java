package nl.alvinor.socie.data;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that splits the outcome into onSuccess with the parsed body, or onFailure.
 * A failed request shows the server's error message in a snackbar, like
 * VolleyFeedLoader.SocieVolleyFeedListener; subclasses that override onFailure call super to
 * keep that.
 */
public abstract class SocieCallback<T> implements Callback<T> {

    private static final String TAG = "SocieCallback";

    private final Context context;
    /**
     * 0 means no HTTP response was received at all.
     */
    private int statusCode;
    private ErrorMessage errorMessage;

    public SocieCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T response);

    /**
     * A 401 without an error message shows nothing, as in the Volley path.
     */
    public void onFailure() {
        // Reads the fields set just before by onResponse or onFailure(Call, Throwable); other
        // codes show the snackbar even when errorMessage is null.
        if (context != null && (statusCode != 401 || errorMessage != null)) {
            SnackbarHelper.showSocieErrorSnackbar(context, errorMessage);
        }
    }

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
        if (response.isSuccessful()) {
            // The body may be null, for example on a 204.
            onSuccess(response.body());
        } else {
            // Stored before onFailure() so overrides can read the status and the message.
            statusCode = response.code();
            errorMessage = parseErrorMessage(response.errorBody());
            Log.e(TAG, "ERROR on URL: " + call.request().url() + ", statusCode: " + statusCode);
            onFailure();
        }
    }

    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        // Reset so a reused callback does not show an earlier response's message.
        statusCode = 0;
        errorMessage = null;
        Log.e(TAG, "ERROR on URL: " + call.request().url() + ", " + t.getMessage());
        onFailure();
    }

    /**
     * Null when there is no body or it is not an error message.
     */
    private static ErrorMessage parseErrorMessage(ResponseBody errorBody) {
        if (errorBody == null) {
            return null;
        }
        try {
            // string() reads the whole body and closes it, so it can be read only once.
            String json = errorBody.string();
            return json.trim().isEmpty() ? null : ApiClient.OBJECT_MAPPER.readValue(json, ErrorMessage.class);
        } catch (Exception e) {
            Log.e(TAG, "Failed to read errorMessage: " + e.getMessage());
            return null;
        }
    }
}

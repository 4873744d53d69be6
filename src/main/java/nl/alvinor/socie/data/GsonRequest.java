package nl.alvinor.socie.data;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.util.Map;

import nl.alvinor.socie.util.UtilServer;

/**
 * A Volley request that sends its body as JSON and turns the JSON response into the given class.
 *
 * Despite the name, (de)serialisation is done by Jackson, with the mapper the Retrofit client
 * uses (see ApiClient.OBJECT_MAPPER): the models carry only Jackson annotations, some bodies are
 * anonymous objects and JSON keys are the models' field names, none of which Gson handles.
 */
public class GsonRequest<T> extends Request<T> {

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
    /**
     * The JSON body, or null for requests without a body.
     */
    private final byte[] body;
    private Context context;

    /**
     * A GET request.
     */
    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // A GET always has a null body.
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.body = null;
    }

    /**
     * A request with the given method; a null body sends no body at all.
     *
     * @throws IOException when the body cannot be written as JSON
     */
    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Object body,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) throws IOException {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        // Serialised once here, so a failure reaches the caller before the request is queued, and
        // later changes to the body object are not sent.
        this.body = body != null ? ApiClient.OBJECT_MAPPER.writeValueAsBytes(body) : null;
    }

    /**
     * The context is used to report, in debug builds, a response that could not be read.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to Volley's default headers.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE_JSON;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null body makes Volley send none.
        return body;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset from the Content-Type header, or UTF-8 when there is none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // An empty body (e.g. 204 No Content) gives null, as it does for Void responses.
            if (clazz == Void.class || json.trim().isEmpty()) {
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }
            // A JSON mismatch throws a Jackson exception, which is an IOException, so it ends up
            // as a ParseError.
            return Response.success(ApiClient.OBJECT_MAPPER.readValue(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            // This ParseError is what deliverError recognises for the debug toast.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With no listener a successful response is dropped silently.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // The toast is extra and debug-only; the error listener is called either way.
        if (error instanceof ParseError && context != null && UtilServer.inDebugMode()) {
            Toast.makeText(context, "DEBUG, PARSE ERROR " + clazz.getSimpleName() + ": " + error.getMessage(), Toast.LENGTH_LONG).show();
        }
        super.deliverError(error);
    }
}

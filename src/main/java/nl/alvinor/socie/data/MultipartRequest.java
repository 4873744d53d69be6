/*
 * Builds the whole multipart body once in the constructor, so getBody returns the same bytes each
 * time Volley asks for them. The constructor normalises the file name and content type, buildBody
 * frames the data between a part header and a closing boundary, and getBodyContentType advertises
 * the same boundary so the server can split the parts. The response is decoded as text with the
 * charset from its headers, or UTF-8 by default.
 */
package nl.alvinor.socie.data;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * A Volley request that uploads one file as multipart/form-data (form field "file") and hands
 * the raw response text to the listener.
 */
public class MultipartRequest extends Request<String> {

    private static final String FORM_FIELD = "file";

    private final Map<String, String> headers;
    private final Response.Listener<String> listener;
    /**
     * Random for each request, so it is unlikely to occur inside the uploaded bytes. The same
     * value is used in both the body and the Content-Type header.
     */
    private final String boundary = "socie-" + UUID.randomUUID();
    private final byte[] body;

    /**
     * @param fileName    the file name sent with the part; callers may pass only an extension
     *                    ("jpg"), which becomes "file.jpg"
     * @param mimeType    the content type of the part, e.g. "image/jpeg"
     * @param shouldCache whether Volley may cache the response
     */
    public MultipartRequest(int method, String url, Map<String, String> headers, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, byte[] data, String fileName, String mimeType,
                            boolean shouldCache) {
        super(method, url, errorListener);
        this.headers = headers;
        this.listener = listener;
        setShouldCache(shouldCache);

        // An empty or null name becomes "file". A name without a dot is treated as an extension,
        // so "png" gives "file.png", while "photo.png" is kept as it is.
        if (fileName == null || fileName.isEmpty()) {
            fileName = FORM_FIELD;
        } else if (!fileName.contains(".")) {
            fileName = FORM_FIELD + "." + fileName;
        }
        if (mimeType == null || mimeType.isEmpty()) {
            mimeType = "application/octet-stream";
        }
        // A double quote would end the quoted filename in the Content-Disposition line, so each
        // one becomes a single quote. Null data sends an empty part.
        this.body = buildBody(data != null ? data : new byte[0], fileName.replace("\"", "'"), mimeType);
    }

    private byte[] buildBody(byte[] data, String fileName, String mimeType) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + FORM_FIELD + "\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: " + mimeType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            stream.write(data);
            // The closing delimiter ends with two extra dashes to mark the last part.
            stream.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // ByteArrayOutputStream does not throw
        }
        return stream.toByteArray();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return body;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}

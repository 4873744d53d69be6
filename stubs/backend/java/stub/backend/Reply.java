/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * An answer other than plain 200 JSON: another status, raw bytes (files), or extra headers.
 * A handler returning null answers 204 without a body; any other object is sent as 200 JSON.
 */
package stub.backend;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {

    public final int status;
    public final Object json;
    public final byte[] bytes;
    public final String contentType;
    public final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, Object json, byte[] bytes, String contentType) {
        this.status = status;
        this.json = json;
        this.bytes = bytes;
        this.contentType = contentType;
    }

    public static Reply json(int status, Object body) {
        return new Reply(status, body, null, "application/json; charset=utf-8");
    }

    public static Reply bytes(String contentType, byte[] data) {
        return new Reply(200, null, data, contentType);
    }

    /** Raw bytes with another status, such as 206 for part of a file. */
    public static Reply bytes(int status, String contentType, byte[] data) {
        return new Reply(status, null, data, contentType);
    }

    public static Reply empty(int status) {
        return new Reply(status, null, null, null);
    }

    /** The same answer with another JSON body. */
    public Reply withJson(Object body) {
        Reply copy = new Reply(status, body, bytes, contentType);
        copy.headers.putAll(headers);
        return copy;
    }

    /** The same answer with its JSON body written out as bytes. */
    Reply encoded(byte[] data) {
        Reply copy = new Reply(status, json, data, contentType);
        copy.headers.putAll(headers);
        return copy;
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}

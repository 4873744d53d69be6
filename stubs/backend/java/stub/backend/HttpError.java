/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * An error answer: the status and, when there is a message, the body {"errorMessage": ...} the app
 * reads into its ErrorMessage.
 */
package stub.backend;

public class HttpError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public final int status;

    public HttpError(int status, String message) {
        super(message);
        this.status = status;
    }

    public static HttpError notFound() {
        return new HttpError(404, "Not found.");
    }

    public static HttpError badRequest(String message) {
        return new HttpError(400, message);
    }

    public static HttpError forbidden() {
        return new HttpError(403, "You are not allowed to do this.");
    }
}

// Part of the stand-in for the app's HTTP API server, which cannot be had here.
package standin.server;

/** An API refusal: the reply carries status 0 with this code and message. */
public class ApiError extends RuntimeException {
    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}

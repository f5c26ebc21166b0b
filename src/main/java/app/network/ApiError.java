package app.network;

/** A failed ApiClient call: the message to show (the callers also hand it a code, which nothing reads). */
public class ApiError {
    private final String message;

    public ApiError(String message, int code) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

package app.network;

/** A failed ApiClient call: the message to show and its code. */
public class ApiError {
    private final String message;
    private final int code;

    public ApiError(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}

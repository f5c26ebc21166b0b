package app.network;

import model.ApiResponse;

/** The answer to an ApiClient call, delivered on the main thread. */
public interface ApiCallback {
    void onSuccess(ApiResponse response);

    void onError(ApiError error);
}

/*
 * Creates a new ApiClient for the given context on each call.
 */
package network;

import android.content.Context;

import app.network.ApiClient;

public class ApiClientFactory {
    public ApiClient create(Context context) {
        return new ApiClient(context);
    }
}

/* Plain stand-in for SafeDK's runtime (the ad vendor's instrumentation, injected by its build plugin). */
package com.safedk.android.internal.partials;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class FirebaseCloudMessagingNetworkBridge {
    public static InputStream urlConnectionGetInputStream(URLConnection connection) throws IOException {
        return connection.getInputStream();
    }
}

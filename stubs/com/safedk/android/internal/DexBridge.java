/* Plain stand-in for SafeDK's runtime (the ad vendor's instrumentation, injected by its build plugin). */
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}

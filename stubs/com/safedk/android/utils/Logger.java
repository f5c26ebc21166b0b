/* Plain stand-in for SafeDK's runtime (the ad vendor's instrumentation, injected by its build plugin). */
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
    }
}

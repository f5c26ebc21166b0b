/* Plain stand-in for the AppLovin MAX SDK (ads are not rebuilt: no ad is shown, initialisation never completes). */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk();
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
    }

    public void setMediationProvider(String provider) {
    }
}

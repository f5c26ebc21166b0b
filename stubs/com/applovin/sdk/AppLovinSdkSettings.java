/* Plain stand-in for the AppLovin MAX SDK (ads are not rebuilt: no ad is shown). */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {
    public AppLovinSdkSettings(Context context) {
    }

    public void setExtraParameter(String key, String value) {
    }
}

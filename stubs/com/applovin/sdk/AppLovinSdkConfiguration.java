/* Plain stand-in for the AppLovin MAX SDK (ads are not rebuilt: no ad is shown). */
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}

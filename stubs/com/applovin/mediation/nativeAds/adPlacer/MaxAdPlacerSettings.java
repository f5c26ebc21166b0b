/* Plain stand-in for the AppLovin MAX SDK (ads are not rebuilt: no ad is ever loaded or shown). */
package com.applovin.mediation.nativeAds.adPlacer;

public class MaxAdPlacerSettings {
    public MaxAdPlacerSettings(String adUnitId) {
    }

    public void setRepeatingInterval(int interval) {
    }

    public void setMaxAdCount(int count) {
    }
}

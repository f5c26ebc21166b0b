/* Plain stand-in for the AppLovin MAX SDK (ads are not rebuilt: no ad is ever loaded or shown). */
package com.applovin.mediation.nativeAds.adPlacer;

import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

/** Places no ads. */
public class MaxAdPlacer {
    public void setNativeAdViewBinder(MaxNativeAdViewBinder binder) {
    }

    public void setAdSize(int width, int height) {
    }

    public void removeItem(int position) {
    }
}

/* Plain stand-in for the AppLovin MAX SDK (ads are not rebuilt: no ad is ever loaded or shown). */
package com.applovin.mediation.ads;

public class MaxInterstitialAd {
    /** Never loaded, so never ready. */
    public boolean isReady() {
        return false;
    }

    public void showAd() {
    }

    public void destroy() {
    }
}

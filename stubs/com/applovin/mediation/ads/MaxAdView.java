/* Plain stand-in for the AppLovin MAX SDK (ads are not rebuilt: no ad is ever loaded or shown). */
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/** An empty banner view: nothing is loaded, so it shows nothing. */
public class MaxAdView extends RelativeLayout {
    public MaxAdView(String adUnitId, Context context) {
        super(context);
    }

    public void setExtraParameter(String key, String value) {
    }

    public void loadAd() {
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
    }
}

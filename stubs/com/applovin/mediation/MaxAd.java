/* Plain stand-in for the AppLovin MAX SDK (ads are not rebuilt: no ad is ever loaded or shown). */
package com.applovin.mediation;

public interface MaxAd {
}

/* Plain stand-in for the AppLovin MAX SDK (ads are not rebuilt: no ad is ever loaded or shown). */
package com.applovin.mediation.nativeAds;

/**
 * The setters ignore their ids, unlike AppLovin's builder, which records the views a native ad is
 * bound into.
 */
public class MaxNativeAdViewBinder {
    public static class Builder {
        public Builder(int layoutResId) {
        }

        public Builder setTitleTextViewId(int id) {
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            return this;
        }

        public Builder setAdvertiserTextViewId(int id) {
            return this;
        }

        public Builder setIconImageViewId(int id) {
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            return this;
        }

        public Builder setOptionsContentViewGroupId(int id) {
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder();
        }
    }
}

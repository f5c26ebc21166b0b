/*
 * Holds two values, a flag for ignoring the last known location and a wait period in milliseconds.
 * The Builder collects them and build() copies them into an immutable instance.
 */
package locationconfig;

/**
 * Play-services settings. Play services are not used: the tracker reads Android's own providers.
 * ignoreLastKnownLocation and the wait period still apply.
 */
public class PlayServicesConfig {
    /**
     * False unless ignoreLastKnownLocation(true) was called on the Builder.
     */
    public final boolean ignoreLastKnownLocation;
    public final long waitPeriod;

    /**
     * Reads the Builder's fields at build() time, so later changes to the Builder do not affect
     * this instance.
     */
    private PlayServicesConfig(Builder b) {
        ignoreLastKnownLocation = b.ignoreLastKnownLocation;
        waitPeriod = b.waitPeriod;
    }

    public static class Builder {
        private boolean ignoreLastKnownLocation;
        /**
         * Milliseconds; 0 when setWaitPeriod is never called.
         */
        private long waitPeriod;

        public Builder fallbackToDefault(boolean fallback) {
            return this;
        }

        public Builder askForGooglePlayServices(boolean ask) {
            return this;
        }

        public Builder askForSettingsApi(boolean ask) {
            return this;
        }

        public Builder failOnSettingsApiSuspended(boolean fail) {
            return this;
        }

        public Builder ignoreLastKnownLocation(boolean ignore) {
            ignoreLastKnownLocation = ignore;
            return this;
        }

        public Builder setWaitPeriod(long millis) {
            waitPeriod = millis;
            return this;
        }

        public PlayServicesConfig build() {
            return new PlayServicesConfig(this);
        }
    }
}

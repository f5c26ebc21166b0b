/*
 * Immutable request settings: five flags and a timeout. The Builder sets them one by one, and
 * build() copies them through the private constructor.
 */
package locationconfig;

/**
 * Which providers to ask and how: GPS for high accuracy, else the network provider, passive as a
 * fallback; one update or many; only the cached location; a time limit.
 */
public class RequestConfig {
    /**
     * All five flags are false and the timeout is 0 unless set. LocationOptions reads them
     * directly to pick providers and fill its LocationConfig.
     */
    public final boolean highAccuracy, requireNetwork, requirePassive, singleUpdate, cacheOnly;
    public final long timeout;

    /**
     * Copies from the Builder at build() time, so the built object does not change if the Builder
     * is changed later.
     */
    private RequestConfig(Builder b) {
        highAccuracy = b.highAccuracy;
        requireNetwork = b.requireNetwork;
        requirePassive = b.requirePassive;
        singleUpdate = b.singleUpdate;
        cacheOnly = b.cacheOnly;
        timeout = b.timeout;
    }

    public static class Builder {
        private boolean highAccuracy, requireNetwork, requirePassive, singleUpdate, cacheOnly;
        private long timeout;

        public Builder setHighAccuracy(boolean value) {
            highAccuracy = value;
            return this;
        }

        public Builder setRequireNetwork(boolean value) {
            requireNetwork = value;
            return this;
        }

        public Builder setRequirePassive(boolean value) {
            requirePassive = value;
            return this;
        }

        public Builder setSingleUpdate(boolean value) {
            singleUpdate = value;
            return this;
        }

        public Builder setCacheOnly(boolean value) {
            cacheOnly = value;
            return this;
        }

        /**
         * Stored unchanged in milliseconds; no range check is made.
         */
        public Builder setTimeout(long millis) {
            timeout = millis;
            return this;
        }

        public RequestConfig build() {
            return new RequestConfig(this);
        }
    }
}

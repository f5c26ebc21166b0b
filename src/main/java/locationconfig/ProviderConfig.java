/*
 * Holds a minimum distance and a minimum time between updates. Both are set through the Builder
 * and fixed once build() runs.
 */
package locationconfig;

/**
 * How far apart (metres) and how often (ms) updates from the providers may come.
 */
public class ProviderConfig {
    public final float minDistance;
    public final long minTime;

    private ProviderConfig(float minDistance, long minTime) {
        this.minDistance = minDistance;
        this.minTime = minTime;
    }

    public static class Builder {
        private float minDistance;
        private long minTime;

        /**
         * The int metres are widened to float. Both values default to 0 when their setters are not
         * called.
         */
        public Builder requiredDistanceInterval(int metres) {
            minDistance = metres;
            return this;
        }

        public Builder requiredTimeInterval(long millis) {
            minTime = millis;
            return this;
        }

        /**
         * Snapshots the current values; the Builder can be reused afterwards.
         */
        public ProviderConfig build() {
            return new ProviderConfig(minDistance, minTime);
        }
    }
}

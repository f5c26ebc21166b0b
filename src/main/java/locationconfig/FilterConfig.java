/*
 * Immutable pair of update thresholds, a distance in metres and an interval in milliseconds, made
 * only through its Builder.
 */
package locationconfig;

/**
 * Updates closer than minDistance metres or sooner than minInterval ms are not reported.
 */
public class FilterConfig {
    public final float minDistance;
    public final long minInterval;

    /**
     * Private, so the Builder is the only way to create one.
     */
    private FilterConfig(float minDistance, long minInterval) {
        this.minDistance = minDistance;
        this.minInterval = minInterval;
    }

    public static class Builder {
        /**
         * Values that are never set stay 0.
         */
        private float minDistance;
        private long minInterval;

        public Builder setMinDistance(float metres) {
            minDistance = metres;
            return this;
        }

        public Builder setMinInterval(long millis) {
            minInterval = millis;
            return this;
        }

        /**
         * Each call returns a new, independent snapshot of the current values.
         */
        public FilterConfig build() {
            return new FilterConfig(minDistance, minInterval);
        }
    }
}

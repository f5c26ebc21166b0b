/*
 * Immutable settings for location requests, assembled by a Builder from optional permission, Play
 * Services and provider configs. build() flattens those configs into plain fields. It uses 0,
 * false or an empty permission list where a config was not given.
 */
package locationconfig;

import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * What the location tracker does: which permissions it needs, which providers it asks (first
 * enabled one wins), one fix or continuous tracking, whether the last known fix counts, how long
 * to wait for a fix and how far apart updates must be.
 */
public class LocationConfig {
    public final String[] permissions;
    /**
     * Always GPS then network when made by the Builder.
     */
    public final List<String> providers;
    /**
     * The Builder always passes false for cacheOnly.
     */
    public final boolean keepTracking, ignoreLastKnownLocation, cacheOnly;
    public final long timeout, minTime;
    public final float minDistance;

    /**
     * Package-private, so code outside locationconfig creates instances through the Builder.
     */
    LocationConfig(PermissionConfig permission, List<String> providers, boolean keepTracking,
                   boolean ignoreLastKnownLocation, boolean cacheOnly, long timeout, long minTime, float minDistance) {
        // With no PermissionConfig the array is empty rather than null.
        this.permissions = permission == null ? new String[0] : permission.permissions;
        this.providers = providers;
        this.keepTracking = keepTracking;
        this.ignoreLastKnownLocation = ignoreLastKnownLocation;
        this.cacheOnly = cacheOnly;
        this.timeout = timeout;
        this.minTime = minTime;
        this.minDistance = minDistance;
    }

    public static class Builder {
        private boolean keepTracking;
        private PermissionConfig permission;
        private PlayServicesConfig playServices;
        private ProviderConfig provider;

        public Builder keepTracking(boolean keepTracking) {
            this.keepTracking = keepTracking;
            return this;
        }

        public Builder askForPermission(PermissionConfig permission) {
            this.permission = permission;
            return this;
        }

        public Builder useGooglePlayServices(PlayServicesConfig playServices) {
            this.playServices = playServices;
            return this;
        }

        public Builder useDefaultProviders(ProviderConfig provider) {
            this.provider = provider;
            return this;
        }

        /**
         * Example with only a ProviderConfig of minTime 5000 and minDistance 10:
         * ignoreLastKnownLocation is false, timeout is 0, minTime is 5000 and minDistance is 10.
         */
        public LocationConfig build() {
            // A new list on each build, so built configs never share the list.
            List<String> providers = new ArrayList<>();
            providers.add(LocationManager.GPS_PROVIDER);
            providers.add(LocationManager.NETWORK_PROVIDER);
            // ignoreLastKnownLocation is true only when Play Services settings were given and ask
            // for it, and the timeout is their waitPeriod.
            return new LocationConfig(permission, providers, keepTracking,
                    playServices != null && playServices.ignoreLastKnownLocation, false,
                    playServices == null ? 0 : playServices.waitPeriod,
                    provider == null ? 0 : provider.minTime, provider == null ? 0 : provider.minDistance);
        }
    }
}

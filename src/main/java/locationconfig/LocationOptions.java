/*
 * Turns a RequestConfig, an optional FilterConfig and a PermissionConfig into a LocationConfig.
 * The Builder holds the three parts. build() derives the provider list from the request flags and
 * hands it, with the other values, to the private constructor.
 */
package locationconfig;

import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The LocationConfig made from a request and a filter.
 */
public class LocationOptions extends LocationConfig {

    private LocationOptions(PermissionConfig permission, List<String> providers, RequestConfig request, FilterConfig filter) {
        // The third argument is the inverse of singleUpdate. When no filter is set, both the
        // interval and the distance passed on are 0.
        super(permission, providers, !request.singleUpdate, false, request.cacheOnly, request.timeout,
                filter == null ? 0 : filter.minInterval, filter == null ? 0 : filter.minDistance);
    }

    public static class Builder {
        private PermissionConfig permission;
        /**
         * A default RequestConfig with every flag false, so build() works without setRequest. With
         * that default, build() yields only the network provider.
         */
        private RequestConfig request = new RequestConfig.Builder().build();
        /**
         * Stays null unless setFilter is called; the constructor treats null as zero interval and
         * distance.
         */
        private FilterConfig filter;

        public Builder setLogging(boolean logging) {
            return this;
        }

        public Builder setPermissions(PermissionConfig permission) {
            this.permission = permission;
            return this;
        }

        public Builder setRequest(RequestConfig request) {
            this.request = request;
            return this;
        }

        public Builder setFilter(FilterConfig filter) {
            this.filter = filter;
            return this;
        }

        public LocationOptions build() {
            // Order is GPS, then network, then passive, and each is added at most once. For
            // example, highAccuracy=true, requireNetwork=false, requirePassive=true gives [gps,
            // passive].
            List<String> providers = new ArrayList<>();
            if (request.highAccuracy) providers.add(LocationManager.GPS_PROVIDER);
            // Network is added whenever GPS is not requested, so the list is never empty.
            if (request.requireNetwork || !request.highAccuracy) providers.add(LocationManager.NETWORK_PROVIDER);
            if (request.requirePassive) providers.add(LocationManager.PASSIVE_PROVIDER);
            return new LocationOptions(permission, providers, request, filter);
        }
    }
}

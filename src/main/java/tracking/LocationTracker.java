/*
 * Reports device locations from Android's LocationManager to one LocationUpdateListener, with the
 * providers, permissions, timing and caching taken from a LocationConfig. A start (onStart,
 * reached through requestLocation or a lifecycle ON_RESUME) first undoes any earlier start, picks
 * the first enabled configured provider, may report its last known fix, then registers for one
 * update or for continuous updates and arms an optional timeout. onStop, reached from stop,
 * ON_PAUSE, onDone or a restart, cancels both. The listening flag and the main-thread handler are
 * the state that start and stop share, so a stop only unregisters what a start registered.
 */
package tracking;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import location.LocationUpdateListener;
import location.ProviderCallback;
import location.RefreshCallback;
import location.TaskCallback;
import locationconfig.LocationConfig;

/**
 * Reports the device location from Android's LocationManager to a LocationUpdateListener, as the
 * LocationConfig says. With a lifecycle owner it listens while the owner is resumed.
 */
public class LocationTracker implements LocationListener, ProviderCallback, RefreshCallback, TaskCallback {
    /**
     * Request code handed to requestPermissions; nothing in this class reads the answer, so
     * listening begins only on a later requestLocation or ON_RESUME once the permissions are
     * granted.
     */
    private static final int PERMISSION_REQUEST = 1001;

    private final Context context;
    private final Activity activity;
    private final LocationConfig config;
    private final LocationUpdateListener listener;
    private final LocationManager manager;
    /**
     * Main-looper handler that carries only the timeout; every removal clears all of its callbacks
     * at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The provider chosen by the last onStart; null when none of the configured providers was
     * enabled.
     */
    private String provider;
    /**
     * True only while updates are registered with the manager, so onStop calls removeUpdates once
     * per registration.
     */
    private boolean listening;

    private LocationTracker(Builder builder) {
        context = builder.context;
        activity = builder.activity;
        // With no config given, a default-built LocationConfig is used.
        config = builder.config != null ? builder.config : new LocationConfig.Builder().build();
        listener = builder.listener;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (builder.owner != null) {
            builder.owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                // A resume starts listening only when every configured permission is already
                // granted; it never asks for them.
                if (event == Lifecycle.Event.ON_RESUME && missingPermissions().isEmpty()) {
                    onStart();
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    onStop();
                }
            });
        }
    }

    /** Asks for missing permissions (when an activity is set), else starts listening. */
    public void requestLocation() {
        List<String> missing = missingPermissions();
        if (missing.isEmpty()) {
            onStart();
        } else if (activity != null) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST);
        }
    }

    public void stop() {
        onStop();
    }

    private List<String> missingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : config.permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** Picks the first enabled provider, reports the last known fix and listens for new ones. */
    @Override
    public void onStart() {
        // Stopping first clears an earlier timeout and registration, so a resume after
        // requestLocation does not register twice.
        onStop();
        // Reported on every start, whatever providers the config lists.
        listener.onGpsEnabled(manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        provider = null;
        // Config order is priority: providers [gps, network] with GPS off and network on picks
        // network.
        for (String name : config.providers) {
            if (manager.isProviderEnabled(name)) {
                provider = name;
                break;
            }
        }
        if (provider == null) {
            // With nothing enabled, the first configured provider is named as disabled, or GPS
            // when the list is empty, and no listening starts.
            listener.onProviderDisabled(config.providers.isEmpty() ? LocationManager.GPS_PROVIDER : config.providers.get(0));
            return;
        }
        if (!config.ignoreLastKnownLocation) {
            onRefresh();
        }
        // Cache-only reports at most the last known fix and leaves listening false.
        if (config.cacheOnly) {
            return;
        }
        listening = true;
        if (config.keepTracking) {
            manager.requestLocationUpdates(provider, config.minTime, config.minDistance, this, Looper.getMainLooper());
        } else {
            manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
        }
        // A timeout of 0 or less means no time limit.
        if (config.timeout > 0) {
            handler.postDelayed(this::onDone, config.timeout);
        }
    }

    @Override
    public void onStop() {
        handler.removeCallbacksAndMessages(null);
        if (listening) {
            listening = false;
            // Only unregisters when a start registered; a single update that already delivered its
            // fix has cleared the flag.
            manager.removeUpdates(this);
        }
    }

    /** Reports the provider's last known fix, if it has one. */
    @Override
    public void onRefresh() {
        // Relies on provider having been set by onStart.
        Location last = manager.getLastKnownLocation(provider);
        if (last != null) {
            listener.onLocationChanged(last);
        }
    }

    /** The wait for a first fix is over without one: stop listening. */
    @Override
    public void onDone() {
        onStop();
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix arrived, so the pending timeout is dropped.
        handler.removeCallbacksAndMessages(null);
        if (!config.keepTracking) {
            // A single update is spent after one fix, so a later stop has nothing to unregister.
            listening = false;
        }
        listener.onLocationChanged(location);
    }

    @Override
    public void onProviderEnabled(String provider) {
        listener.onProviderEnabled(provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        listener.onProviderDisabled(provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Each status change reaches the listener through both of its status callbacks.
        listener.onProviderStatus(status);
        listener.onStatusChanged(provider, status, extras);
    }

    public static class Builder {
        private final Context context;
        private Activity activity;
        private LifecycleOwner owner;
        private LocationConfig config;
        private LocationUpdateListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setLifecycleOwner(LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        public Builder setConfiguration(LocationConfig config) {
            this.config = config;
            return this;
        }

        /**
         * Same as setConfiguration.
         */
        public Builder setOptions(LocationConfig options) {
            return setConfiguration(options);
        }

        public Builder setListener(LocationUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A listener must be set before building: every start calls it.
         */
        public LocationTracker build() {
            return new LocationTracker(this);
        }
    }
}

package location;

import android.location.Location;
import android.os.Bundle;

/**
 * Receives GPS state, provider state and location updates.
 */
public interface LocationUpdateListener {
    /**
     * The status is passed as a plain int, with no constants defined here.
     */
    void onGpsStatus(int status);

    void onProviderStatus(int status);

    /**
     * Reports whether GPS is on (true) or off (false).
     */
    void onGpsEnabled(boolean isEnabled);

    void onLocationChanged(Location location);

    // Callback Method untuk menginformasikan bahwa Provider dimatikan
    void onProviderDisabled(String provider);

    // Callback Method untuk menginformasikan bahwa Provider diaktifkan
    void onProviderEnabled(String provider);

    // @description Callback Method untuk menginformasikan bahwa Provider telah berubah status
    // @param provider Provider Name
    // @param status Integer yang menunjukkan provider status
    // @param extras Sebuah objek Bundle yang berisi informasi tambahan
    void onStatusChanged(String provider, int status, Bundle extras);
}

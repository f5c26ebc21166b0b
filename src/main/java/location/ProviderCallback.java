/*
 * Listener contract of two no-argument void hooks, for start and stop.
 */
package location;

public interface ProviderCallback {
    void onStart();
    void onStop();
}

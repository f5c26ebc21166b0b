/*
 * Single-method listener contract; its no-argument void hook is named for refreshing.
 */
package location;

public interface RefreshCallback {
    void onRefresh();
}

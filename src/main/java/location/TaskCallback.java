/*
 * Single-method listener contract; its no-argument void hook is named for completion.
 */
package location;

public interface TaskCallback {
    void onDone();
}

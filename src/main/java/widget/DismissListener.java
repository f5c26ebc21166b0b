/*
 * Callback with a single no-argument method, onDismiss.
 */
package widget;

public interface DismissListener {
    void onDismiss();
}

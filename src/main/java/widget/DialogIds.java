/*
 * Holds fixed integer ids named for a dialog's two buttons and its title text.
 */
package widget;

public final class DialogIds {
    public static final int negativeButton = 2131558567;
    public static final int positiveButton = 2131558565;
    public static final int titleText = 2131558571;
}

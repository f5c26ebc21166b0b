/*
 * Holds one fixed integer id named itemLayout.
 */
package widget;

public final class ItemLayoutIds {
    public static final int itemLayout = 2131230967;
}

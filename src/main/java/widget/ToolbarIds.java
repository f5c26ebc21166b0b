/*
 * Holds fixed integer ids named for three toolbar items.
 */
package widget;

public final class ToolbarIds {
    public static final int menuItem = 2131362699;
    public static final int searchItem = 2131362701;
    public static final int sortItem = 2131362738;
}

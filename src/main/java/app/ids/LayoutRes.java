/*
 * Holds three named public static final int constants, one for each layout name.
 */
package app.ids;

public final class LayoutRes {

    public static final int layoutItem = 2131427332;

    public static final int layoutHeader = 2131427389;

    public static final int layoutFooter = 2131427401;
}

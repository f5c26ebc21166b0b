/*
 * Holds four named public static final int constants, one for each drawable name.
 */
package app.ids;

public final class DrawableRes {

    public static final int dotActiveDrawable = 2130837535;

    public static final int dotInactiveDrawable = 2130837536;

    public static final int wormDrawable = 2130837537;

    public static final int dotCapDrawable = 2130837538;
}

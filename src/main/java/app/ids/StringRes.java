/*
 * Holds a single named public static final int constant for a string.
 */
package app.ids;

public final class StringRes {

    public static final int textAppTitle = 2131820548;
}

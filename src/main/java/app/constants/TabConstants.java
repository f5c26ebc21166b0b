/*
 * Names four tab positions, zero through three, and an array holding one integer id per position.
 */
package app.constants;

public final class TabConstants {

    public static final int FIRST_INDEX = 0;
    public static final int SECOND_INDEX = 1;
    public static final int THIRD_INDEX = 2;
    public static final int FOURTH_INDEX = 3;

    public static final int[] ids = { 2130968928, 2130968929, 2130968930, 2130968931 };
}

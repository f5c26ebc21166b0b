// Stand-in for Auto Image Slider's indicator CoordinatesUtils (xc.a_2; not served): dot centres and hit test.
package xc;

public final class a_2 {
    private static int along(uc.a_2 in, int position) {
        return in.radius + in.stroke / 2 + position * (2 * in.radius + in.stroke + in.padding);
    }

    private static int across(uc.a_2 in) {
        return in.radius + in.stroke / 2;
    }

    /** X of the dot's centre. */
    public static int g(uc.a_2 in, int position) {
        return in.paddingLeft + (in.orientation == uc.b_2.HORIZONTAL ? along(in, position) : across(in));
    }

    /** Y of the dot's centre. */
    public static int h(uc.a_2 in, int position) {
        return in.paddingTop + (in.orientation == uc.b_2.HORIZONTAL ? across(in) : along(in, position));
    }

    /** The dot at (x, y), or -1. */
    public static int d(uc.a_2 in, float x, float y) {
        int reach = in.radius + in.stroke + in.padding / 2;
        for (int i = 0; i < in.count; i++) {
            if (Math.abs(x - g(in, i)) <= reach && Math.abs(y - h(in, i)) <= reach) return i;
        }
        return -1;
    }
}

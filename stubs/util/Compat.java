// Stand-in for arthurivanets BottomSheets' Preconditions (not served).
package util;

public final class Compat {
    public static <T> T checkNotNull(T value) {
        if (value == null) throw new NullPointerException();
        return value;
    }
}

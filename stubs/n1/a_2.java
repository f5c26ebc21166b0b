// Stand-in for Adapster's Preconditions (n1.a_2; not served).
package n1;

public final class a_2 {
    public static <T> T a(T value) {
        if (value == null) throw new NullPointerException();
        return value;
    }

    public static void b(Object value) {
        a(value);
    }
}

// Stands in for Adapster's precondition helper (Preconditions.nonNull): throws NullPointerException on null.
package checks;

import java.util.Objects;

public final class Ensure {
    public static void notNull(Object value) {
        Objects.requireNonNull(value);
    }
}

/*
 * A yes-or-no check on a RowStrategy, which rule sets combine by wrapping one rule in another.
 */
package app.preload;

import app.chips.RowStrategy;

public interface Rule {
    boolean matches(RowStrategy value);
}

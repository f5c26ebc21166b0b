/*
 * Rejects every index, so index rules built on it add nothing to their wrapped rule.
 */
package app.preload;

import androidx.annotation.IntRange;

public class NoIndexMatch implements IndexPredicate {

    @Override
    public boolean matchesIndex(@IntRange(from = 0) int index) {
        return false;
    }
}

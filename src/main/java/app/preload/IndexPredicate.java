/*
 * A yes-or-no test on a non-negative position, which the index rules ask about current or previous
 * positions.
 */
package app.preload;

import androidx.annotation.IntRange;

public interface IndexPredicate {

    boolean matchesIndex(@IntRange(from = 0) int index);

}

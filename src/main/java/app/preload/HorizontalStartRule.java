/*
 * Matches when one X step back from start X falls below the minimum while start X is still below
 * the maximum.
 */
package app.preload;

import app.chips.RowStrategy;

public class HorizontalStartRule implements Rule {

    @Override
    public boolean matches(RowStrategy value) {
        return value.getStartX() - value.getStepX() < value.getMinX()
                && value.getStartX() < value.getMaxX();
    }
}

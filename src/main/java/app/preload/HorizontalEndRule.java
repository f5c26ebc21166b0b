/*
 * Matches when end X lies past the minimum and one more X step would pass the maximum.
 */
package app.preload;

import app.chips.RowStrategy;

public class HorizontalEndRule implements Rule {

    @Override
    public boolean matches(RowStrategy value) {
        return value.getEndX() > value.getMinX()
                && value.getEndX() + value.getStepX() > value.getMaxX();
    }
}

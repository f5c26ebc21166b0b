/*
 * Matches when end Y lies past the minimum and one more Y step would pass the maximum.
 */
package app.preload;

import app.chips.RowStrategy;

class VerticalEndRule implements Rule {

    @Override
    public boolean matches(RowStrategy value) {
        return value.getEndY() > value.getMinY()
                && value.getEndY() + value.getStepY() > value.getMaxY();
    }
}

/*
 * Tests only Y values: start Y is below the maximum and one Y step back falls under the minimum.
 */
package app.preload;

import app.chips.RowStrategy;

class HorizontalSpanRule implements Rule {

    @Override
    public boolean matches(RowStrategy value) {
        return value.getStartY() < value.getMaxY()
                && value.getStartY() - value.getStepY() < value.getMinY();
    }
}

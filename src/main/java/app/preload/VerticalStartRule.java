/*
 * Matches when one Y step back from start Y falls below the minimum while start Y stays under the
 * maximum.
 */
package app.preload;

import app.chips.RowStrategy;

class VerticalStartRule implements Rule {

    @Override
    public boolean matches(RowStrategy value) {
        return value.getStartY() - value.getStepY() < value.getMinY()
                && value.getStartY() < value.getMaxY();
    }
}

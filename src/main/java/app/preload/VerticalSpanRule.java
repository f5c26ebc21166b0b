/*
 * Checks that one more Y step past the end would exceed the maximum and that end Y lies past the
 * minimum.
 */
package app.preload;

import app.chips.RowStrategy;

class VerticalSpanRule implements Rule {

    @Override
    public boolean matches(RowStrategy value) {
        return value.getEndY() + value.getStepY() > value.getMaxY()
                && value.getEndY() > value.getMinY();
    }
}

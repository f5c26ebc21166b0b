/*
 * Passes when the wrapped rule passes or the row holds at least minCount items; with minCount 3, a
 * row of 3 passes and a row of 2 depends on the wrapped rule.
 */
package app.preload;

import app.chips.RowStrategy;

public class MinCountRule extends DelegatingRule {

    private int minCount;

    MinCountRule(int minCount, Rule rule) {
        super(rule);
        this.minCount = minCount;
    }

    @Override
    public boolean matches(RowStrategy value) {
        return super.matches(value) || value.getRowItemCount() >= minCount;
    }
}

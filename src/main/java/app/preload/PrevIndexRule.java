/*
 * Passes when the wrapped rule passes or the predicate accepts the position just before the
 * current one; at position 0 there is no previous position, so only the wrapped rule counts there.
 */
package app.preload;

import app.chips.RowStrategy;

class PrevIndexRule extends DelegatingRule {

    private IndexPredicate index;

    PrevIndexRule(IndexPredicate index, Rule rule) {
        super(rule);
        this.index = index;
    }

    @Override
    public boolean matches(RowStrategy value) {
        return super.matches(value) || (value.getCurrentPosition() != 0 && index.matchesIndex(value.getCurrentPosition() - 1));
    }
}

/*
 * Passes when the wrapped rule passes or, failing that, when the predicate accepts the current
 * position; the wrapped rule is always asked first.
 */
package app.preload;

import app.chips.RowStrategy;

class ItemIndexRule extends DelegatingRule {

    private IndexPredicate index;

    ItemIndexRule(IndexPredicate index, Rule rule) {
        super(rule);
        this.index = index;
    }

    @Override
    public boolean matches(RowStrategy value) {
        return super.matches(value) || index.matchesIndex(value.getCurrentPosition());
    }

}

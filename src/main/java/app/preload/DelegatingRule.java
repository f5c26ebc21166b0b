/*
 * Base for rules that extend another rule; on its own it returns whatever the wrapped rule
 * returns.
 */
package app.preload;

import app.chips.RowStrategy;

class DelegatingRule implements Rule {

    private Rule delegate;

    DelegatingRule(Rule rule) {
        delegate = rule;
    }

    @Override
    public boolean matches(RowStrategy value) {
        return delegate.matches(value);
    }
}

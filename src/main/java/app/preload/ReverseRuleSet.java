/*
 * Supplies Y-based rules: the start-and-step test for leading checks and the end-and-step test for
 * trailing ones.
 */
package app.preload;

public class ReverseRuleSet implements RuleSetFactory {

    @Override
    public Rule leadingRules() {
        return new HorizontalSpanRule();
    }

    @Override
    public Rule trailingRules() {
        return new VerticalSpanRule();
    }
}

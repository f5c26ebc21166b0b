/*
 * Supplies the Y-based edge rules: the end test for leading checks and the start test for trailing
 * ones.
 */
package app.preload;

public class TrailingEdgeRuleSet implements RuleSetFactory {

    @Override
    public Rule leadingRules() {
        return new VerticalEndRule();
    }

    @Override
    public Rule trailingRules() {
        return new VerticalStartRule();
    }
}

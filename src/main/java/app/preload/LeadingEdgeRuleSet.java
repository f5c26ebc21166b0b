/*
 * Supplies the X-based rules: the end test for leading checks and the start test for trailing
 * ones.
 */
package app.preload;

public class LeadingEdgeRuleSet implements RuleSetFactory {

    @Override
    public Rule leadingRules() {
        return new HorizontalEndRule();
    }

    @Override
    public Rule trailingRules() {
        return new HorizontalStartRule();
    }
}

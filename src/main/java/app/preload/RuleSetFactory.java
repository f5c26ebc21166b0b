/*
 * Builds a pair of rules, one used for leading checks and one for trailing checks.
 */
package app.preload;

public interface RuleSetFactory {

    Rule leadingRules();
    Rule trailingRules();

}

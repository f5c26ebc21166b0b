/*
 * Wraps another rule set's leading and trailing rules in extra rules, each joined by OR. Leading
 * rules also pass when the index predicate accepts the previous position. Trailing rules also pass
 * when the current position is in the slot index or accepted by the predicate. Both pass once a
 * non-null count is reached.
 */
package app.preload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import slots.AdSlotIndex;

public class CompositeRuleSet implements RuleSetFactory {

    private AdSlotIndex cacheRule;
    private IndexPredicate index;
    @Nullable
    private Integer count;
    private RuleSetFactory factory;

    public CompositeRuleSet(@NonNull AdSlotIndex slotRule,
                            @NonNull IndexPredicate indexPredicate,
                            @Nullable Integer numItemsCount,
                            @NonNull RuleSetFactory ruleSetFactory) {
        cacheRule = slotRule;
        index = indexPredicate;
        count = numItemsCount;
        factory = ruleSetFactory;
    }

    @Override
    public Rule leadingRules() {
        Rule rule = factory.leadingRules();
        rule = new PrevIndexRule(index, rule);
        // A null count adds no MinCountRule, so item count alone never makes a leading match.
        if (count != null) {
            rule = new MinCountRule(count, rule);
        }
        return rule;
    }

    @Override
    public Rule trailingRules() {
        Rule rule = factory.trailingRules();
        // ItemRule sits inside ItemIndexRule, so its slot lookup runs on every trailing check,
        // even when an outer rule would pass.
        rule = new ItemRule(cacheRule, rule);
        rule = new ItemIndexRule(index, rule);
        if (count != null) {
            rule = new MinCountRule(count, rule);
        }
        return rule;
    }
}

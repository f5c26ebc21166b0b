package app.preload;

import app.chips.RowStrategy;

import slots.AdSlotIndex;

/**
 * Matches when the delegate matches or the current position is in the slot index.
 */
class ItemRule extends DelegatingRule {

    private AdSlotIndex rule;

    ItemRule(AdSlotIndex ruleDelegate, Rule delegate) {
        super(delegate);
        this.rule = ruleDelegate;
    }

    @Override
    public boolean matches(RowStrategy value) {
        // The slot lookup always runs, before the delegate is asked.
        boolean inSlot = rule.contains(value.getCurrentPosition());
        return super.matches(value) || inSlot;
    }
}

/*
 * Pairs a right-to-left FlowRow builder with the horizontal start and end rules, and keeps the
 * default gravity modifier.
 */
package app.chips;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;

import app.preload.HorizontalEndRule;
import app.preload.HorizontalStartRule;
import app.preload.Rule;
import app.preload.RuleSetFactory;

/**
 * Rows fill from the right; a row breaks when the next view passes the left edge.
 */
class RtlDirection implements DirectionStrategy {

    @Override
    public RowStrategy.RowBuilder createBreaker(ChipsLayoutManager layoutManager) {
        return FlowRow.builder(true).layoutManager(layoutManager);
    }

    @Override
    public RuleSetFactory createRule() {
        // Layouter hands only leadingRules to the row, so HorizontalStartRule is the rule that
        // breaks rtl rows there.
        return new RuleSetFactory() {
            @Override
            public Rule leadingRules() {
                return new HorizontalStartRule();
            }

            @Override
            public Rule trailingRules() {
                return new HorizontalEndRule();
            }
        };
    }
}

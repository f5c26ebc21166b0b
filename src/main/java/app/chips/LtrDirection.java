package app.chips;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;

import app.preload.LeadingEdgeRuleSet;
import app.preload.RuleSetFactory;

/**
 * Rows fill from the left; a row breaks when the next view passes the right edge.
 */
class LtrDirection implements DirectionStrategy {

    @Override
    public RowStrategy.RowBuilder createBreaker(ChipsLayoutManager layoutManager) {
        return FlowRow.builder(false).layoutManager(layoutManager);
    }

    @Override
    public RuleSetFactory createRule() {
        return new LeadingEdgeRuleSet();
    }
}

/*
 * Builds one RowStrategy from the given builder, rule set, placer and modifier. fill then walks
 * adapter positions from 0, taking views from the recycler into rows. Whenever a view breaks the
 * row, the row is placed and the factory's finder decides whether to stop. The last position added
 * is stored as the range.
 */
package app.chips;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;

import app.preload.RuleSetFactory;
import p1.RowsFactory;
import r1.Placer;
import u1.Finder;
import u1.RangesCore;
import v1.LayoutState;

/**
 * One layout pass: takes the adapter's views in order from the anchor and lays them out row by
 * row until the finder says the area is filled.
 */
public class Layouter {

    private final ChipsLayoutManager layoutManager;
    private final RowStrategy row;
    private final RangesCore rangesState;
    private final LayoutState layoutState;

    public Layouter(ChipsLayoutManager layoutManager, RowStrategy.RowBuilder builder, RuleSetFactory ruleSet,
                    RangesCore rangesState, LayoutState layoutState, Placer placer, DirectionStrategy.RowModifier modifier) {
        this.layoutManager = layoutManager;
        // Only the rule set's leading rule reaches the row, and the bounds and cache storage come
        // from the layout manager.
        this.row = builder.bounds(layoutManager.F()).rule(ruleSet.leadingRules()).cacheStorage(layoutManager.L())
                .placer(placer).modifier(modifier).build();
        this.rangesState = rangesState;
        this.layoutState = layoutState;
    }

    public void fill(RecyclerView.Recycler recycler, LayouterFactory factory) {
        RowsFactory rows = factory.createRowsFactory();
        Finder finder = factory.createFinder();
        row.begin(factory.getAnchorFinder().findStart(factory, layoutState));
        int last = -1;
        for (int position = 0; position < layoutManager.getItemCount(); position++) {
            View view = recycler.getViewForPosition(position);
            // Through short-circuiting, the row is placed and the finder is asked only when the
            // view breaks the row. If the area is not yet full, the view goes on to start the next
            // row.
            if (row.breaksRow(view) && finder.isFinished(factory, row.layoutRow(rows))) {
                recycler.recycleView(view);
                break;
            }
            row.addView(view);
            last = position;
        }
        // Places the last, partial row, which returns null and does nothing when the row is empty.
        row.layoutRow(rows);
        // last stays -1 when no view was added, so an empty adapter gives a range of 0 to -1.
        rangesState.setRange(0, last);
    }
}

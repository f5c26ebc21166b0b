/*
 * Builds the parts a Layouter needs and answers its measurement queries along the vertical axis: a
 * view's start and end are its decorated top and bottom, the end is the height, and padding means
 * top and bottom padding. createLayouter picks RTL or LTR from the layout manager and takes the
 * breaker, one rule of the CompositeRuleSet and the modifier from that single direction strategy,
 * together with the given ranges and layout state and a new Placer. Bounds come from
 * HorizontalBounds, which spans the full height and insets only left and right.
 */
package app.chips;

import android.view.View;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;

import o1.AnchorFinder;
import p1.Row;
import p1.RowsFactory;
import p1.RowsFactoryImpl;
import r1.Placer;
import app.preload.CompositeRuleSet;
import u1.Finder;
import u1.PrimaryFinder;
import u1.RangesCore;
import u1.SecondaryFinder;
import v1.LayoutState;
import w1.LayoutUtils;

public class ChipsLayouterFactory implements LayouterFactory {

    private ChipsLayoutManager layoutManager;

    public ChipsLayouterFactory(ChipsLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public RowsFactory createRowsFactory() {
        return new RowsFactoryImpl(layoutManager, layoutManager.F());

    }

    @Override
    public Layouter createLayouter(RangesCore rangesState, LayoutState layoutState) {
        // A new strategy is made on each call, so a change in layout direction takes effect the
        // next time a layouter is created.
        DirectionStrategy directionStrategy = createDirectionStrategy();
        return new Layouter(layoutManager,
                directionStrategy.createBreaker(layoutManager),
                new CompositeRuleSet(layoutManager.L(), layoutManager.J(), layoutManager.I(), directionStrategy.createRule()),
                rangesState, layoutState, new Placer(), directionStrategy.createModifierFactory().create(layoutManager.K()));
    }

    @Override
    public AnchorFinder getAnchorFinder() {
        return layoutManager.U();
    }

    @Override
    public int getSizeMode() {
        return layoutManager.getHeightMode();
    }

    @Override
    public int getViewEnd(View view) {
        return layoutManager.getDecoratedBottom(view);
    }

    @Override
    public int getFirstViewStart() {
        return getViewStart(layoutManager.F().getTopView());
    }

    @Override
    public int getEnd() {
        return layoutManager.getHeight();
    }

    @Override
    public int getStartAfterPadding() {
        return layoutManager.getPaddingTop();
    }

    @Override
    public int getRowStart(Row lastRow) {
        return lastRow.getBounds().top;
    }

    @Override
    public Bounds createBounds() {
        return new HorizontalBounds(layoutManager);
    }

    @Override
    public Finder createFinder() {
        // PrimaryFinder is used when LayoutUtils reports a forward layout for this factory;
        // otherwise SecondaryFinder is used.
        return LayoutUtils.isForwardLayout(this) ? new PrimaryFinder() : new SecondaryFinder();
    }

    @Override
    public int getViewStart(View view) {
        return layoutManager.getDecoratedTop(view);
    }

    @Override
    public int getEndAfterPadding() {
        // Example: height 800 with bottom padding 16 gives 784.
        return layoutManager.getHeight() - layoutManager.getPaddingBottom();
    }

    @Override
    public int getLastViewEnd() {
        return getViewEnd(layoutManager.F().getBottomView());
    }

    private DirectionStrategy createDirectionStrategy() {
        return layoutManager.isLayoutRTL() ? new RtlDirection() : new LtrDirection();

    }

    @Override
    public int getTotalSpace() {
        // Example: height 800, top padding 24 and bottom padding 16 give 760, which equals
        // getEndAfterPadding minus getStartAfterPadding.
        return layoutManager.getHeight() - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
    }
}

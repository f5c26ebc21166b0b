/*
 * Supplies Layouter.fill with its rows factory, anchor finder and finder, and also builds
 * layouters and bounds; the other methods report view and layout positions and sizes.
 */
package app.chips;

import android.view.View;

import o1.AnchorFinder;
import p1.Row;
import p1.RowsFactory;
import u1.Finder;
import u1.RangesCore;
import v1.LayoutState;

/**
 * Makes the pieces of a layout pass and measures along the scrolling axis.
 */
public interface LayouterFactory {
    RowsFactory createRowsFactory();

    Layouter createLayouter(RangesCore rangesState, LayoutState layoutState);

    AnchorFinder getAnchorFinder();

    Bounds createBounds();

    Finder createFinder();

    int getSizeMode();

    int getViewStart(View view);

    int getViewEnd(View view);

    int getFirstViewStart();

    int getLastViewEnd();

    int getRowStart(Row lastRow);

    int getStartAfterPadding();

    int getEndAfterPadding();

    int getEnd();

    int getTotalSpace();
}

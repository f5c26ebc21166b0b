// Stand-in for ChipsLayoutManager's anchor factory (o1.AnchorFinder; not served): where a layout pass starts.
package o1;

import app.chips.LayouterFactory;
import v1.LayoutState;

public class AnchorFinder {
    /** The top of the first row: the start after padding, moved up by the scroll offset. */
    public int findStart(LayouterFactory factory, LayoutState state) {
        return factory.getStartAfterPadding() - state.getOffset();
    }
}

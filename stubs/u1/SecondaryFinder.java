// Stand-in for ChipsLayoutManager's infinite finishing criteria (not served): lay out every item.
package u1;

import app.chips.LayouterFactory;
import p1.Row;

public class SecondaryFinder implements Finder {
    @Override
    public boolean isFinished(LayouterFactory factory, Row lastRow) {
        return false;
    }
}

// Stand-in for ChipsLayoutManager's finishing criteria (u1.Finder; not served): when a layout pass stops.
package u1;

import app.chips.LayouterFactory;
import p1.Row;

public interface Finder {
    boolean isFinished(LayouterFactory factory, Row lastRow);
}

// Stand-in for ChipsLayoutManager's default finishing criteria (not served): stop once a row starts past the end.
package u1;

import app.chips.LayouterFactory;
import p1.Row;

public class PrimaryFinder implements Finder {
    @Override
    public boolean isFinished(LayouterFactory factory, Row lastRow) {
        return factory.getRowStart(lastRow) >= factory.getEndAfterPadding();
    }
}

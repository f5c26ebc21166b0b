// Stand-in for ChipsLayoutManager's row (p1.Row; not served): the bounds of a laid-out row.
package p1;

import android.graphics.Rect;

public class Row {
    private final Rect bounds;

    public Row(Rect bounds) {
        this.bounds = bounds;
    }

    public Rect getBounds() {
        return bounds;
    }
}

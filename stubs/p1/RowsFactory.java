// Stand-in for ChipsLayoutManager's rows factory (p1.RowsFactory; not served).
package p1;

import android.graphics.Rect;
import android.util.Pair;
import android.view.View;

import java.util.List;

public interface RowsFactory {
    Row create(List<Pair<Rect, View>> rowViews);
}

// Stand-in for ChipsLayoutManager's placer (r1.Placer; not served): attaches a view and lays it out in its rect.
package r1;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class Placer {
    public void place(RecyclerView.LayoutManager layoutManager, View view, Rect rect) {
        layoutManager.addView(view);
        layoutManager.layoutDecoratedWithMargins(view, rect.left, rect.top, rect.right, rect.bottom);
    }
}

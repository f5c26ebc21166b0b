// Stand-in for ChipsLayoutManager's rows factory (p1.RowsFactoryImpl; not served): a row spans the canvas
// across and its laid-out views down.
package p1;

import android.graphics.Rect;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.chips.Bounds;

public class RowsFactoryImpl implements RowsFactory {
    private final RecyclerView.LayoutManager layoutManager;
    private final Bounds canvas;

    public RowsFactoryImpl(RecyclerView.LayoutManager layoutManager, Bounds canvas) {
        this.layoutManager = layoutManager;
        this.canvas = canvas;
    }

    @Override
    public Row create(List<Pair<Rect, View>> rowViews) {
        int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
        for (Pair<Rect, View> pair : rowViews) {
            top = Math.min(top, layoutManager.getDecoratedTop(pair.second));
            bottom = Math.max(bottom, layoutManager.getDecoratedBottom(pair.second));
        }
        return new Row(new Rect(canvas.getCanvasLeft(), top, canvas.getCanvasRight(), bottom));
    }
}

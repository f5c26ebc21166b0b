// Stand-in for ChipsLayoutManager's view cache storage (slots.AdSlotIndex; not served): the positions that end a row.
package slots;

import android.graphics.Rect;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.TreeSet;

public class AdSlotIndex {
    private final TreeSet<Integer> rowEnds = new TreeSet<>();

    /** Layout restarts at this position: drops the row ends from it on. */
    public void storeStartPosition(int position) {
        rowEnds.tailSet(position).clear();
    }

    /** Records the row's last position as a row end. */
    public void storeRow(List<Pair<Rect, View>> row) {
        if (!row.isEmpty()) {
            View last = row.get(row.size() - 1).second;
            rowEnds.add(((RecyclerView.LayoutParams) last.getLayoutParams()).getViewLayoutPosition());
        }
    }

    /** Whether the position ends a row. */
    public boolean contains(int position) {
        return rowEnds.contains(position);
    }
}

// Stand-in for ChipsLayoutManager's laid-out range state (u1.RangesCore; not served).
package u1;

public class RangesCore {
    private int first = -1, last = -1;

    public void setRange(int first, int last) {
        this.first = first;
        this.last = last;
    }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        return last;
    }
}

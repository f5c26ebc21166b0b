// Stand-in for ChipsLayoutManager's layout state (v1.LayoutState; not served): the scroll offset.
package v1;

public class LayoutState {
    private int offset;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}

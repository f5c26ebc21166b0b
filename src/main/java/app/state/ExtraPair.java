/*
 * Extends PairBase's two ints with a third mutable int, extra.
 */
package app.state;

public class ExtraPair extends PairBase {
    private int extra;

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }
}

/*
 * A BaseState subtype carrying two mutable ints, first and second, each 0 until set.
 */
package app.state;

public class PairState extends BaseState {
    private int first;
    private int second;

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}

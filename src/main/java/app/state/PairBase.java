/*
 * Holds two mutable ints, first and second, both 0 until set, as a ValueSource; ExtraPair extends
 * it.
 */
package app.state;

import values.ValueSource;

public class PairBase implements ValueSource {
    private int first;
    private int second;

    public int getSecond() {
        return second;
    }

    public int getFirst() {
        return first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setFirst(int first) {
        this.first = first;
    }
}

/*
 * Holds three mutable ints, first, second and third, each 0 until set, exposed as a ValueSource
 * through plain getters and setters.
 */
package app.state;

import values.ValueSource;

public class IntTriple implements ValueSource {
    private int first;
    private int second;
    private int third;

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }

    public int getFirst() {
        return first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setThird(int third) {
        this.third = third;
    }

    public void setFirst(int first) {
        this.first = first;
    }
}

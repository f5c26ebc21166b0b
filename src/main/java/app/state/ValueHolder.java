/*
 * Wraps one mutable int as a ValueSource; value starts at 0.
 */
package app.state;

import values.ValueSource;

public class ValueHolder implements ValueSource {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}

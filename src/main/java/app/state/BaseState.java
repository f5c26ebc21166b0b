package app.state;

import values.ValueSource;

/**
 * Base of the state values (PairState, QuadState): a ValueSource like the other holders here.
 */
public class BaseState implements ValueSource {
}

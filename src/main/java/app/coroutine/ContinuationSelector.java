/*
 * Abstract hooks that test whether an item matches and pick the continuations for a node.
 */
package app.coroutine;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract class ContinuationSelector<F> {
    public abstract boolean matches(F item);
    public abstract Continuation<Unit>[] selectContinuations(F node);
}

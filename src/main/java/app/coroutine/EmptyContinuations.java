/*
 * Shared zero-length continuation array, so callers need not allocate their own.
 */
package app.coroutine;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class EmptyContinuations {
    public static final Continuation<Unit>[] EMPTY = new Continuation[0];
}

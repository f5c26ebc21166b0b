package app.coroutine;

import kotlinx.coroutines.internal.Symbol;

/** Marker symbols used in place of real values. */
public final class CoroutineSymbols {

    /**
     * Compared by reference; a new Symbol with the same name is a different marker.
     */
    public static final Symbol NULL_TOKEN = new Symbol("NULL");

    public static final Symbol UNINITIALIZED_TOKEN = new Symbol("UNINITIALIZED");

    public static final Symbol DONE_TOKEN = new Symbol("DONE");
}

package sequence;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.SequencesKt;

/**
 * Sequence sources (Kotlin's own behind them): an iterator seen once, and seed-plus-next generation.
 */
class RangesCore {
    public static <T> Sequence<T> asSequence(Iterator<? extends T> iterator) {
        return SequencesKt.<T>asSequence(iterator)::iterator;
    }

    public static <T> Sequence<T> generateSequence(T seed, Function1<? super T, ? extends T> nextFunction) {
        return SequencesKt.<T>generateSequence(seed, nextFunction)::iterator;
    }
}

/*
 * Public static entry points for sequences, each forwarding its arguments unchanged to a static
 * method of SequenceOperations, RangesCore or SequenceBuilderFunctions and returning that result.
 * The class itself extends SequenceOperations. Together they cover creating sequences from an
 * iterator, a seed with a step function or a builder function, converting them to iterables and
 * lists, filtering, mapping, dropping, taking while a predicate holds, and reading the first or
 * last element or joining them to a string.
 */
package sequence;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SequencesKt extends SequenceOperations {
    public static <T> Sequence<T> asSequence(Iterator<? extends T> iterator) {
        return RangesCore.asSequence(iterator);
    }

    /**
     * The step function is a raw Function2, so its element type is not checked against T at
     * compile time.
     */
    public static <T> Sequence<T> buildSequence(final Function2 nextFunction) {
        return SequenceBuilderFunctions.buildSequence(nextFunction);
    }

    public static <T> Sequence<T> generateSequence(final T seed, final Function1 nextFunction) {
        return RangesCore.generateSequence(seed, nextFunction);
    }

    public static <T> Iterable<T> asIterable(Sequence<? extends T> sequence) {
        return SequenceOperations.asIterable(sequence);
    }

    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        return SequenceOperations.toList(sequence);
    }

    public static <T> List<T> toMutableList(Sequence<? extends T> sequence) {
        return SequenceOperations.toMutableList(sequence);
    }

    public static <T> Sequence<T> filterNotNull(Sequence<? extends T> sequence) {
        return SequenceOperations.filterNotNull(sequence);
    }

    public static <T> T firstOrNull(Sequence<? extends T> sequence) {
        // The cast is unchecked, so a wrong element type only fails where the caller uses the
        // result.
        return (T) SequenceOperations.firstOrNull(sequence);
    }

    public static <T> String joinToString(Sequence<? extends T> sequence, CharSequence separator,
                                          CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated,
                                          Function1<? super T, ? extends CharSequence> transform,
                                          int defaultMask, Object marker) {
        // defaultMask and marker are forwarded unchanged along with the formatting arguments.
        return SequenceOperations.joinToString(sequence, separator, prefix, postfix, limit, truncated, transform,
                defaultMask, marker);
    }

    public static <T> Sequence<T> drop(Sequence<? extends T> sequence, int n) {
        return SequenceOperations.drop(sequence, n);
    }

    public static <T> T last(Sequence<? extends T> sequence) {
        // Unchecked cast, as in firstOrNull.
        return (T) SequenceOperations.last(sequence);
    }

    public static <T> Sequence<T> filter(Sequence<? extends T> sequence,
                                         Function1<? super T, Boolean> predicate) {
        return SequenceOperations.filter(sequence, predicate);
    }

    public static <T, R> Sequence<R> map(Sequence<? extends T> sequence,
                                         Function1<? super T, ? extends R> transform) {
        return SequenceOperations.map(sequence, transform);
    }

    public static <T> Sequence<T> takeWhile(Sequence<? extends T> sequence,
                                            Function1<? super T, Boolean> predicate) {
        return SequenceOperations.takeWhile(sequence, predicate);
    }
}

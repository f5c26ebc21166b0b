/*
 * Each method wraps the project's Sequence in a Kotlin sequence through kt, then runs the
 * SequencesKt function of the same name. Lazy results are turned back into a project Sequence
 * through ::iterator. toList, toMutableList, firstOrNull, last and joinToString walk the sequence
 * when called, while the other methods stay lazy until iterated.
 */
package sequence;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.SequencesKt;

/**
 * The sequence operations SequencesKt hands on to: each runs Kotlin's own over a view of the sequence.
 */
class SequenceOperations {
    /**
     * The cast is unchecked but only widens the element type, since elements are only read. Each
     * iterator() call on the result asks the source for a new iterator.
     */
    @SuppressWarnings("unchecked")
    static <T> kotlin.sequences.Sequence<T> kt(Sequence<? extends T> sequence) {
        return () -> (Iterator<T>) sequence.iterator();
    }

    public static <T> Iterable<T> asIterable(Sequence<? extends T> sequence) {
        return SequencesKt.asIterable(kt(sequence));
    }

    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        return SequencesKt.toList(kt(sequence));
    }

    public static <T> List<T> toMutableList(Sequence<? extends T> sequence) {
        return SequencesKt.toMutableList(kt(sequence));
    }

    public static <T> Sequence<T> filterNotNull(Sequence<? extends T> sequence) {
        return SequencesKt.<T>filterNotNull(kt(sequence))::iterator;
    }

    /**
     * Returns null for an empty sequence.
     */
    public static <T> T firstOrNull(Sequence<? extends T> sequence) {
        return SequencesKt.firstOrNull(kt(sequence));
    }

    /** mask bits 1..32 stand for separator, prefix, postfix, limit, truncated, transform left at their defaults. */
    public static <T> String joinToString(Sequence<? extends T> sequence, CharSequence separator,
                                          CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated,
                                          Function1<? super T, ? extends CharSequence> transform,
                                          int mask, Object marker) {
        // For example, mask 9 (bits 1 and 8) uses ", " as the separator and -1 as the limit, and
        // passes the other arguments as given.
        return SequencesKt.joinToString(kt(sequence), (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix, (mask & 8) != 0 ? -1 : limit,
                (mask & 16) != 0 ? "..." : truncated, (mask & 32) != 0 ? null : transform);
    }

    public static <T> Sequence<T> drop(Sequence<? extends T> sequence, int n) {
        return SequencesKt.<T>drop(kt(sequence), n)::iterator;
    }

    /**
     * Kotlin's last throws NoSuchElementException on an empty sequence.
     */
    public static <T> T last(Sequence<? extends T> sequence) {
        return SequencesKt.last(kt(sequence));
    }

    public static <T> Sequence<T> filter(Sequence<? extends T> sequence, Function1<? super T, Boolean> predicate) {
        return SequencesKt.<T>filter(kt(sequence), predicate)::iterator;
    }

    public static <T, R> Sequence<R> map(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transform) {
        return SequencesKt.<T, R>map(kt(sequence), transform)::iterator;
    }

    /**
     * Stops at the first element the predicate rejects, even if later elements would pass.
     */
    public static <T> Sequence<T> takeWhile(Sequence<? extends T> sequence, Function1<? super T, Boolean> predicate) {
        return SequencesKt.<T>takeWhile(kt(sequence), predicate)::iterator;
    }
}

package app.predicates;

import com.google.common.base.Predicate;

/**
 * Helper for applying Guava predicates without generic type checks.
 */

public final class PredicateUtil<T> {

    /**
     * Applies the given predicate to the given input, and with all
     * generic type-checking disabled.
     *
     * @return result of the applied predicate
     */
    public static boolean applyPredicate(Predicate<?> predicate,
                                         Object input) {
        // Assume that the input and data types are correctly matched at
        // runtime.  Given arbitrary generics, that is the best we can do here.
        @SuppressWarnings("unchecked")
        Predicate<Object> predicateInternal = (Predicate<Object>) predicate;
        // The cast above is erased and checks nothing, so a mismatched input can only fail inside
        // apply itself.
        return predicateInternal.apply(input);
    }

}

package sequence;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.SequencesKt;

/**
 * Builds a lazy sequence from a suspending block that gets a SequenceBuilder (Kotlin's sequence builder does the
 * suspending).
 */
class SequenceBuilderFunctions {
    public static <T> Sequence<T> buildSequence(final Function2 block) {
        return SequencesKt.<T>sequence((scope, continuation) -> block.invoke(new SequenceBuilder<T>() {
            @Override
            public Object yieldValue(T value, Continuation<? super Unit> c) {
                return scope.yield(value, c);
            }

            @Override
            public Object yieldAll(Iterator<? extends T> iterator, Continuation<? super Unit> c) {
                return scope.yieldAll(iterator, c);
            }
        }, continuation))::iterator;
    }
}

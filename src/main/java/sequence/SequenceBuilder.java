/*
 * Base for a coroutine-driven builder: subclasses implement yieldValue and yieldAll, whose result
 * is the coroutine suspended marker when they suspend. yieldAllFrom passes a sequence's iterator
 * to yieldAll, returns the marker unchanged if the call suspended, and otherwise returns Unit.
 */
package sequence;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class SequenceBuilder<T> {
    public abstract Object yieldValue(T value, Continuation<? super Unit> continuation);

    public abstract Object yieldAll(Iterator<? extends T> iterator,
                                    Continuation<? super Unit> continuation);

    public final Object yieldAllFrom(Sequence<? extends T> elements,
                                     Continuation<? super Unit> continuation) {
        Object result = this.yieldAll(elements.iterator(), continuation);
        // a suspended call hands its marker back to the caller
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    public SequenceBuilder() {
    }
}

/*
 * Singleton empty sequence: iterator always returns the shared empty iterator, and drop returns
 * the same instance for any count. The private constructor leaves EMPTY as the only instance.
 */
package sequence;

import java.util.Iterator;

import kotlin.collections.EmptyIterator;

final class EmptySequence implements Sequence, DroppableSequence {
    public static final EmptySequence EMPTY = new EmptySequence();

    private EmptySequence() {
    }

    @Override
    public EmptySequence drop(int n) {
        return EMPTY;
    }

    @Override
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}

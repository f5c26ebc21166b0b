/*
 * A Sequence that can also give back a sequence without its first count elements.
 */
package sequence;

public interface DroppableSequence<T> extends Sequence<T> {
    Sequence<T> drop(int count);
}

/*
 * A source of elements that is read by asking for an iterator.
 */
package sequence;

import java.util.Iterator;

public interface Sequence<T> {
    Iterator<T> iterator();
}

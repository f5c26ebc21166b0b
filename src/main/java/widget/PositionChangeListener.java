/*
 * Callback receiving an item's old and new positions along with the item at each.
 */
package widget;

public interface PositionChangeListener<T> {
    void onPositionChanged(int oldPosition, T oldItem, int newPosition, T newItem);
}

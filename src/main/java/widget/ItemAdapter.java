/*
 * Contract for an indexed item list: replace all items, insert or remove at an index, count items,
 * and hold a position change listener.
 */
package widget;

import java.util.List;

public interface ItemAdapter<T> {
    void setChangeListener(PositionChangeListener<T> listener);

    void replaceAll(List<? extends T> newItems);

    PositionChangeListener<T> getChangeListener();

    void removeAt(int index);

    int getItemCount();

    void insertAt(int index);
}

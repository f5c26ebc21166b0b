// Stands in for Adapster's dataset change listener (OnDatasetChangeListener): told of a replaced list and of a size change.
package binding;

public interface ListChangeListener<L, IT> {
    void onListChanged(L items);

    void onCountChanged(int oldCount, int newCount);
}

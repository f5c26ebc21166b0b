// Stands in for Adapster's cell item trait: an item bound as a list cell with the adapter's cell binders.
package traits;

import binding.BinderSet;

public interface CellItem<VH> {
    void bind(VH holder, BinderSet<CellItem<VH>> binders);
}

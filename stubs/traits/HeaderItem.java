// Stands in for Adapster's header item trait: an item bound as a header with the adapter's header binders.
package traits;

import binding.BinderSet;

public interface HeaderItem<VH> {
    void bind(VH holder, BinderSet<HeaderItem<VH>> binders);
}

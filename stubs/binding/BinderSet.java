// Stands in for Adapster's set of view-holder binders handed to an item's bind; no members are called on it.
package binding;

public class BinderSet<T> {
}

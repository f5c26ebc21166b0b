// Stands in for Adapster's keyed item trait: an item with a key of its own.
package traits;

public interface KeyedItem<KT> {
    KT getKey();
}

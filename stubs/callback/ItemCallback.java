// Stands in for Adapster's item resources marker (ItemResources) that an adapter hands to its items; it has no members.
package callback;

public interface ItemCallback {
}

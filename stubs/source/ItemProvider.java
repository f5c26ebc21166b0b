// Stands in for Adapster's item provider marker that its adapters implement; no members are called on it.
package source;

public interface ItemProvider<IT> {
}

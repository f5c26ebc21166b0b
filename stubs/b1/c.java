// Stand-in for Adapster's Trackable (b1.c; not served): an item with a stable key.
package b1;

public interface c<K> {
    /** The track key. */
    K a();
}

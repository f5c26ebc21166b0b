// Stand-in for Adapster's Adapter interface (x0.a_2; not served).
package x0;

public interface a_2<IT> {
}

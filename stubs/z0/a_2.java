// Stand-in for Adapster's ItemResources marker (z0.a_2; not served).
package z0;

public interface a_2 {
}

// Stand-in for Adapster's Item marker (a1.b_2; not served).
package a1;

public interface b_2 {
}

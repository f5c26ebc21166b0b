/* Plain stand-in for Google Sign-In's ApiException (obfuscated name as the app calls it). */
package s7;

/** ApiException: the sign-in task fails with it when nobody signed in. */
public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}

/* Plain stand-in for the Facebook Login SDK (obfuscated names as the app calls them; c3 = com.facebook): nobody is signed in unless a test hands c4.d0_2.setAccount an account. */
package c4;

/** LoginResult. */
public class f0_2 {
}

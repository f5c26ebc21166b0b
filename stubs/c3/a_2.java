/* Plain stand-in for the Facebook Login SDK (obfuscated names as the app calls them; c3 = com.facebook): nobody is signed in unless a test hands c4.d0_2.setAccount an account. */
package c3;

/** AccessToken. */
public class a_2 {
    static a_2 current;
    final String token;
    final String userId;

    public a_2(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /** getCurrentAccessToken: null until a login succeeded. */
    public static a_2 e() {
        return current;
    }

    public static void setCurrent(a_2 token) {
        current = token;
    }

    /** getToken. */
    public String u() {
        return token;
    }
}

/* Plain stand-in for the Facebook Login SDK (obfuscated names as the app calls them; c3 = com.facebook): nobody is signed in unless a test hands c4.d0_2.setAccount an account. */
package c3;

import android.content.Intent;

/** CallbackManager: results are answered at once by c4.d0_2, so none arrives here. */
public class n_2 {
    /** onActivityResult. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** CallbackManager.Factory. */
    public static class a_2 {
        /** create. */
        public static n_2 a() {
            return new n_2();
        }
    }
}

/* Plain stand-in for the Facebook Login SDK (obfuscated names as the app calls them; c3 = com.facebook): nobody is signed in unless a test hands c4.d0_2.setAccount an account. */
package c4;

import android.app.Activity;

import java.util.Collection;

import c3.a_2;
import c3.n_2;
import c3.p_2;

/** LoginManager: a login answers at once, onCancel unless a test handed an account. */
public class d0_2 {
    private static final d0_2 INSTANCE = new d0_2();
    /** email, id, name, token of the account a test handed, or null. */
    public static String[] account;
    private p_2<f0_2> callback;

    /** For a test: the account the next login signs in with (null: nobody). */
    public static void setAccount(String email, String id, String name, String token) {
        account = email == null ? null : new String[]{email, id, name, token};
    }

    /** getInstance. */
    public static d0_2 i() {
        return INSTANCE;
    }

    /** registerCallback. */
    public void p(n_2 callbackManager, p_2<f0_2> callback) {
        this.callback = callback;
    }

    /** logInWithReadPermissions. */
    public void l(Activity activity, Collection<String> permissions) {
        if (callback == null) {
            return;
        }
        if (account == null) {
            callback.onCancel();
            return;
        }
        a_2.setCurrent(new a_2(account[3], account[1]));
        callback.onSuccess(new f0_2());
    }
}

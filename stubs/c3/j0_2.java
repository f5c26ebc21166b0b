/* Plain stand-in for the Facebook Login SDK (obfuscated names as the app calls them; c3 = com.facebook): nobody is signed in unless a test hands c4.d0_2.setAccount an account. */
package c3;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/** GraphRequest: the "me" request answers with the account handed to c4.d0_2.setAccount. */
public class j0_2 {
    public interface Callback {
        void onCompleted(JSONObject object, o0_2 response);
    }

    private final a_2 token;
    private final Callback callback;

    private j0_2(a_2 token, Callback callback) {
        this.token = token;
        this.callback = callback;
    }

    /** newMeRequest. */
    public static j0_2 B(a_2 token, Callback callback) {
        return new j0_2(token, callback);
    }

    /** setParameters. */
    public void H(Bundle parameters) {
    }

    /** executeAsync. */
    public void l() {
        String[] account = c4.d0_2.account;
        JSONObject me = null;
        if (token != null && account != null) {
            String name = account[2];
            int space = name.indexOf(' ');
            try {
                me = new JSONObject().put("email", account[0]).put("id", account[1]).put("name", name)
                        .put("first_name", space < 0 ? name : name.substring(0, space))
                        .put("last_name", space < 0 ? "" : name.substring(space + 1));
            } catch (JSONException ignored) {
            }
        }
        callback.onCompleted(me, new o0_2());
    }
}

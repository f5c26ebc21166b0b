package startup;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.tencent.mmkv.MMKV;

/** Start-up work that comes before anything reads the key-value store or asks Firebase for a push token. */
public class AppInitializer {
    public static void init(Application application) {
        MMKV.initialize(application);
        FirebaseApp.initializeApp(application);
    }
}

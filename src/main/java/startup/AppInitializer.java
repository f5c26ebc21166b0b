package startup;

import android.app.Application;

import com.tencent.mmkv.MMKV;

/** Start-up work that comes before anything reads the key-value store. */
public class AppInitializer {
    public static void init(Application application) {
        MMKV.initialize(application);
    }
}

package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import app.config.AppConfig;

import com.apps.tetanggamu.MyApplication;

import java.util.Locale;

/** The app's language: chosen by the user and kept, else the device's; applied to every screen's context. */
public class LanguageHelper {

    public static String getLanguage() {
        MyApplication app = MyApplication.getInstance();
        if (app != null && !TextUtils.isEmpty(app.language)) {
            return app.language;
        }
        return Locale.getDefault().getLanguage();
    }

    public static String getLanguageCode() {
        return getLanguage();
    }

    public static void setLanguage(String language) {
        MyApplication.getInstance().language = language;
        AppUtils.putStoredValue(AppConfig.languageSettingKey, language);
    }

    public static void applyLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static Context wrapContext(Context base) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(new Locale(getLanguage()));
        return base.createConfigurationContext(config);
    }
}

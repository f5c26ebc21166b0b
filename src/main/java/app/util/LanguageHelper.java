package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import app.config.AppConfig;

import com.apps.tetanggamu.MyApplication;

import java.util.Locale;

/**
 * The app's language: chosen by the user and kept, else the device's; applied to every screen's
 * context and made the default locale. Indonesian is kept as the resource qualifier "in" and read
 * back as the ISO code "id".
 */
public class LanguageHelper {

    public static String getLanguage() {
        String language = storedLanguage();
        return language.equals("in") ? "id" : language;
    }

    public static String getLanguageCode() {
        return getLanguage();
    }

    public static void setLanguage(String language) {
        MyApplication.getInstance().language = language;
        AppUtils.putStoredValue(AppConfig.languageSettingKey, language);
    }

    /** Sets the default locale; the screen's recreation applies the language to its resources (wrapContext). */
    public static void applyLanguage(Context context, String language) {
        Locale.setDefault(new Locale(language));
    }

    public static Context wrapContext(Context base) {
        Locale locale = new Locale(storedLanguage());
        if (!locale.getLanguage().equals(Locale.getDefault().getLanguage())) Locale.setDefault(locale);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }

    private static String storedLanguage() {
        MyApplication app = MyApplication.getInstance();
        if (app != null && !TextUtils.isEmpty(app.language)) {
            return app.language;
        }
        return Locale.getDefault().getLanguage();
    }
}

/*
 * Shows the first screen before login: a language picker built on a country picker, the app
 * version and a start button that opens the login screen. Choosing a country stores and applies a
 * language, then recreates the activity so the screen reloads in that language. Drawing is held
 * back by a pre-draw listener until a flag set one second after creation allows it.
 */
package com.apps.tetanggamu.ui.login;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import app.base.BaseActivity;
import com.apps.tetanggamu.R;
import com.hbb20.CountryCodePicker;
import app.util.AppUtils;
import app.util.LanguageHelper;

public class PreLoginActivity extends BaseActivity {
    /**
     * Read by the pre-draw listener; set only by markReady, which runs one second after onCreate.
     */
    public boolean ready = false;

    private void onLanguageChanged(CountryCodePicker ccp) {
        String languageCode = "en";
        // Only Indonesia maps to "in"; every other country falls back to "en".
        if (ccp.getSelectedCountryNameCode().equals("ID"))
            languageCode = "in";
        LanguageHelper.setLanguage(languageCode);
        LanguageHelper.applyLanguage(context, languageCode);
        // Recreating reloads the layout and strings in the newly applied language.
        recreate();
    }

    private void onStartClick(View v) {
        AppUtils.disableTemporarily(v);
        navigateTo(".ui.login.LoginActivity", false , false,
                null, "left2right");
    }

    @Override
    public void onBackPressed() {
        // Only on API 29 exactly, the activity finishes after its transition with no exit
        // animation before the default back handling runs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            finishAfterTransition();
            overridePendingTransition(0, 0);
        }
        super.onBackPressed();
    }

    private void markReady() {
        ready = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_login);

        // Hold back drawing until the delayed ready flag is set
        final View rootView = findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Returning false cancels each frame until ready is true; then the
                        // listener removes itself so later frames are not checked.
                        if (ready) {
                            rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                        return false;
                    }
                }
        );

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::markReady, 1000);

        String languageCode = LanguageHelper.getLanguage();
        TextView versionText = findViewById(R.id.tv_version);
        versionText.setText(getString(R.string.version, AppUtils.getAppVersionName(context)));

        Button button = findViewById(R.id.start);
        CountryCodePicker ccp = findViewById(R.id.ccp);

        // A stored language of "id" starts the picker on Indonesia in Indonesian; any other value
        // starts it on US in English.
        if (languageCode.equals("id")) {
            ccp.setDefaultCountryUsingNameCode("ID");
            ccp.changeDefaultLanguage(CountryCodePicker.Language.INDONESIA);
        } else {
            ccp.setDefaultCountryUsingNameCode("US");
            ccp.changeDefaultLanguage(CountryCodePicker.Language.ENGLISH);
        }

        // Applies the default just chosen as the current selection.
        ccp.resetToDefaultCountry();
        ccp.setCustomDialogTextProvider(new CountryCodePicker.CustomDialogTextProvider() {
            @Override
            public String getCCPDialogTitle(CountryCodePicker.Language countryCodeCountry, String defaultHintText) {
                // The dialog title and the no-result text both use the language string; the search
                // hint is left at its default.
                return getString(R.string.language);
            }

            @Override
            public String getCCPDialogSearchHintText(CountryCodePicker.Language countryCodeCountry, String defaultResult) {
                return defaultResult;
            }

            @Override
            public String getCCPDialogNoResultACK(CountryCodePicker.Language countryCodeCountry, String defaultQuickCCPText) {
                return getString(R.string.language);
            }
        });

        ccp.setOnCountryChangeListener(() -> onLanguageChanged(ccp));
        button.setOnClickListener(this::onStartClick);
    }
}

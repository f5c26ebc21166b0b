/*
 * Hub screen for app settings: it links to the account, 2FA, home address, newsfeed, privacy and
 * help pages, asks for confirmation before logout, and changes dark mode, colour theme and
 * language in place. onCreate reads the current dark-mode flag, theme name and language from
 * MyApplication and preselects the matching spinner entries. It attaches the listeners only after
 * that. Each change handler stores the new value, mirrors it into MyApplication and ends with the
 * same navigateTo call with an empty target.
 */
package com.apps.tetanggamu.ui.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.skydoves.powerspinner.PowerSpinnerView;

import app.base.BaseActivity;
import app.config.AppConfig;
import app.util.AppUtils;
import app.util.LanguageHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import dialog.AlertDialogHelper;

/** Activity for managing settings and preferences */
public class SettingsActivity extends BaseActivity {

    /**
     * Fallback theme name, used when MyApplication.themeName is empty and when a selected index
     * matches no theme entry.
     */
    private final String theme = "Light";
    /**
     * Prepared once with Yes and No buttons and shown by showLogoutDialog; only its message is set
     * when it opens.
     */
    private AlertDialogHelper.AlertDialogBuilder dialogBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Init Alert Dialog
        dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this)
                .setDialogStyle(AlertDialogHelper.DialogStyle.ALERT)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, context))
                .addButton(getString(R.string.yes),
                        -1,
                        -1,
                        AlertDialogHelper.ButtonType.POSITIVE,
                        AlertDialogHelper.DialogAlignment.JUSTIFIED,
                        (d, w) -> onLogoutConfirmed(d, w))
                .addButton(getString(R.string.no),
                        -1,
                        -1,
                        AlertDialogHelper.ButtonType.NEGATIVE,
                        AlertDialogHelper.DialogAlignment.JUSTIFIED,
                        (d, w) -> onLogoutCancelled(d, w));

        // Get the dark mode setting
        boolean dark_mode = MyApplication.getInstance().darkModeEnabled;
        // The current theme name is kept in MyApplication.themeName, and onThemeSelected writes it
        // back there.
        String current_theme = MyApplication.getInstance().themeName;
        // TextUtils.isEmpty treats null like an empty string, so both fall back to "Light".
        if (TextUtils.isEmpty(current_theme)) current_theme = theme;
        String current_locale = MyApplication.getInstance().language;
        // An empty language falls back to LanguageHelper.getLanguage(). "id" is then rewritten to "in",
        // the legacy Java code for Indonesian, before it is matched against the language keys.
        if (TextUtils.isEmpty(current_locale)) current_locale = LanguageHelper.getLanguage();
        if (current_locale.equals("id")) current_locale = "in";

        // Get Components
        TextView tv_account = findViewById(R.id.tv_account);
        TextView tv_twofa = findViewById(R.id.tv_twofa);
        TextView tv_home_address = findViewById(R.id.tv_home_address);
        TextView tv_newsfeed_preferences = findViewById(R.id.tv_newsfeed_preferences);
        TextView tv_privacy = findViewById(R.id.tv_privacy);
        TextView tv_help = findViewById(R.id.tv_help);
        TextView tv_logout = findViewById(R.id.tv_logout);
        TextView tv_version = findViewById(R.id.tv_version);
        LinearLayout ll_themes = findViewById(R.id.ll_themes);
        SwitchCompat sw_dark_mode = findViewById(R.id.sw_dark_mode);

        // Set Notifications Status
        sw_dark_mode.setChecked(dark_mode);
        // The theme row is hidden while dark mode is on and shown otherwise.
        ll_themes.setVisibility(dark_mode ? View.GONE : View.VISIBLE);

        // Set Selected Theme
        PowerSpinnerView sv_themes = findViewById(R.id.sv_themes);
        // Both key and value come from R.array.color_theme, so theme entries are matched on their
        // display string.
        LinkedHashMap<String, String> themeItems = AppUtils.buildStringArrayMap(
            context, R.array.color_theme, R.array.color_theme);
        // Finds the index of the current theme: with entries A, B, Light and current_theme Light,
        // the loop stops at counter 2. With no match, counter ends equal to the entry count, and
        // the guard below then skips the selection when the adapter holds no more items than that.
        int counter = 0;
        for (Map.Entry<String, String> entry : themeItems.entrySet()) {
            if (entry.getValue().equals(current_theme)) break;
            counter++;
        } if (sv_themes.getSpinnerAdapter().getItemCount() > counter) {
            sv_themes.selectItemByIndex(counter);
        }

        // Set Selected Language
        PowerSpinnerView sv_language = findViewById(R.id.sv_language);
        LinkedHashMap<String, String> languageItems = AppUtils.buildStringArrayMap(
            context, R.array.language_keys, R.array.language_values);
        // Same search for the language, but matched on the keys of R.array.language_keys, which is
        // why "id" was rewritten to "in" above.
        counter = 0;
        for (Map.Entry<String, String> entry : languageItems.entrySet()) {
            if (entry.getKey().equals(current_locale)) break;
            counter++;
        } if (sv_language.getSpinnerAdapter().getItemCount() > counter) {
            sv_language.selectItemByIndex(counter);
        }

        // Set Version Number
        tv_version.setText(getString(R.string.version, AppUtils.getAppVersionName(context)));

        // Set Button Functions
        tv_account.setOnClickListener(this::openAccount);
        tv_twofa.setOnClickListener(this::openTwoFA);
        tv_home_address.setOnClickListener(this::openHomeAddress);
        tv_newsfeed_preferences.setOnClickListener(this::openNewsfeedPreferences);
        tv_privacy.setOnClickListener(this::openPrivacy);
        tv_help.setOnClickListener(this::openHelp);
        tv_logout.setOnClickListener(this::showLogoutDialog);
        // The switch was set before this listener and the spinners before theirs, so those initial
        // selections do not run the handlers that store values and call navigateTo.
        sw_dark_mode.setOnCheckedChangeListener((b, c) -> onDarkModeChanged(b, c));

        // Set Theme Selector Functions
        sv_themes.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) ->
                onThemeSelected(oldIndex, oldItem, newIndex, newItem));

        // Set Language Selector Functions
        sv_language.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) ->
                onLanguageSelected(oldIndex, oldItem, newIndex, newItem));

        // Set Theme Dismiss Function
        sv_themes.setSpinnerOutsideTouchListener((v, e) ->
                dismissThemeSpinner(sv_themes, v, e));

        // Set Language  Dismiss Function
        sv_language.setSpinnerOutsideTouchListener((v, e) ->
                dismissLanguageSpinner(sv_language, v, e));

        // Attach Lifecycle Owner
        sv_themes.setLifecycleOwner(this);
        sv_language.setLifecycleOwner(this);
    }

    /* -------------------- Action Handlers -------------------- */

    /** Open Account Page */
    private void openAccount(View v) {
        AppUtils.disableTemporarily(v);
        // Targets are package-relative names: .ui.settings.AccountActivity prefixed with
        // com.apps.tetanggamu gives the full class name, as with NewsfeedPreferencesActivity and
        // PrivacyActivity in this package.
        navigateTo(".ui.settings.AccountActivity", false, false,
                null, "left2right");
    }

    /** Open 2FA Page */
    private void openTwoFA(View v) {
        AppUtils.disableTemporarily(v);
        navigateTo(".ui.settings.TwoFAActivity", false, false,
                null, "left2right");
    }

    /** Open Home Address Page */
    private void openHomeAddress(View v) {
        AppUtils.disableTemporarily(v);
        navigateTo(".ui.settings.HomeAddressActivity", false, false,
                null, "left2right");
    }

    /** Open Newsfeed Preferences Page */
    private void openNewsfeedPreferences(View v) {
        AppUtils.disableTemporarily(v);
        navigateTo(".ui.settings.NewsfeedPreferencesActivity", false, false,
                null, "left2right");
    }

    /** Open Privacy Page */
    private void openPrivacy(View v) {
        AppUtils.disableTemporarily(v);
        navigateTo(".ui.settings.PrivacyActivity", false, false,
                null, "left2right");
    }

    /** Open Help Page */
    private void openHelp(View v) {
        AppUtils.disableTemporarily(v);
        navigateTo(".ui.settings.HelpActivity", false, false,
                null, "left2right");
    }

    /** Show Logout Confirmation Dialog */
    private void showLogoutDialog(View v) {
        // Only the message is set here; the Yes and No buttons were attached when the builder was
        // created in onCreate.
        AppUtils.disableTemporarily(v);
        dialogBuilder
                .setMessage(getString(R.string.confirm_logout))
                .show();
    }

    /** Handle Logout Confirmed */
    private void onLogoutConfirmed(DialogInterface d, int w) {
        // The dialog is closed first, then logout(true) is called with the confirmation already
        // given.
        if (d != null) d.dismiss();
        logout(true);
    }

    /** Handle Logout Cancelled */
    private static void onLogoutCancelled(DialogInterface d, int w) {
        // Closing the dialog is all No does; the user stays on this screen.
        d.dismiss();
    }

    /** Handle Dark Mode Toggle */
    private void onDarkModeChanged(CompoundButton b, boolean c) {
        AppUtils.disableTemporarily(b);
        // Stored as "1" for on and "0" for off, then copied into MyApplication.darkModeEnabled,
        // which onCreate reads to set the switch.
        AppUtils.putStoredValue(AppConfig.darkModeSettingKey, c ? "1" : "0");
        MyApplication.getInstance().darkModeEnabled = c;
        // Same navigateTo call as the theme and language handlers: empty target, third flag true,
        // transition "no".
        navigateTo("", false, true, null, "no");
    }

    /** Handle Theme Selection Change */
    private void onThemeSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
        // Starts at "Light" so an index past the last entry still stores a known theme name.
        String theme_key = theme;
        int counter = 0;
        LinkedHashMap<String, String> items =
            AppUtils.buildStringArrayMap(context, R.array.color_theme, R.array.color_theme);
        // Walks the entries to the one at newIndex: newIndex 1 with entries A, B, Light picks B.
        // oldIndex and the item objects are not read.
        for (Map.Entry<String, String> entry : items.entrySet()) {
            if (counter == newIndex) {
                theme_key = entry.getValue();
                break;
            } counter++;
        } AppUtils.putStoredValue(AppConfig.themeSettingKey, theme_key);
        // Written both to storage and to MyApplication.themeName, the value onCreate reads to
        // preselect the spinner.
        MyApplication.getInstance().themeName = theme_key;
        navigateTo("", false, true, null, "no");
    }

    /** Handle Language Selection Change */
    private void onLanguageSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
        // If newIndex matches no entry, LanguageHelper.getLanguage() is passed on. The chosen key goes to
        // LanguageHelper.setLanguage, and the cache is then cleared.
        String language_key = LanguageHelper.getLanguage();
        int counter = 0;
        LinkedHashMap<String, String> items =
            AppUtils.buildStringArrayMap(context, R.array.language_keys, R.array.language_values);
        // Takes the key, not the display value, at newIndex, the same kind of key onCreate matches
        // current_locale against.
        for (Map.Entry<String, String> entry : items.entrySet()) {
            if (counter == newIndex) {
                language_key = entry.getKey();
                break;
            } counter++;
        } LanguageHelper.setLanguage(language_key);
        MyApplication.getInstance().clearCache();
        navigateTo("", false, true, null, "no");
    }

    /** Handle Theme Dismiss Function */
    private static void dismissThemeSpinner(PowerSpinnerView sv_themes, View v, MotionEvent e) {
        // Registered as the outside-touch listener in onCreate, so a touch outside the open theme
        // list closes it; the view and event are not used.
        sv_themes.dismiss();
    }

    /** Handle Language Dismiss Function */
    private static void dismissLanguageSpinner(PowerSpinnerView sv_language, View v, MotionEvent e) {
        sv_language.dismiss();
    }

}

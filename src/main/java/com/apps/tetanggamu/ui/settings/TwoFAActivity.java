/*
 * Switches two-factor authentication on or off for the signed-in user. onCreate reads the cached
 * twofa flag to choose between the enable and disable texts, then asks the server through getTwofa
 * for the key and barcode. If the server's flag disagrees with the cache, the cache is updated and
 * the activity is recreated so it redraws in the other mode. The form button, or Done on the code
 * field, sends the typed code with the opposite flag through saveTwofa.
 */
package com.apps.tetanggamu.ui.settings;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.mukesh.OtpView;

import app.base.BaseActivity;
import app.network.ApiCallback;
import app.network.ApiError;
import app.util.AppUtils;

import com.bumptech.glide.Glide;

import java.util.Objects;

import model.ApiResponse;
import model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import dialog.AlertDialogHelper;

/** Activity for managing two-factor authentication (2FA) settings */
public class TwoFAActivity extends BaseActivity {

    /**
     * Created in onCreate and shared by showSuccess and showError, which set message and colours
     * before showing it.
     */
    private AlertDialogHelper.AlertDialogBuilder dialogBuilder;

    @SuppressLint("UseCompatTextViewDrawableApis")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twofa);
        AppUtils.applyWindowInsets(this);

        // Init Alert Dialog only
        dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this)
                .setDialogStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);

        // Access the current user in MyApplication
        UserInfo userInfo = MyApplication.getInstance().userSettings;

        // Get Components
        TextView tv_info = findViewById(R.id.tv_info);
        HtmlTextView tv_subinfo = findViewById(R.id.tv_subinfo);
        ImageView barcode = findViewById(R.id.barcode);
        LinearLayout ll_key = findViewById(R.id.ll_key);
        TextView tv_key = findViewById(R.id.tv_key);
        Button btnCopyKey = findViewById(R.id.btnCopyKey);
        Button btnForm = findViewById(R.id.btnForm);
        OtpView code = findViewById(R.id.code);
        // Done on the keyboard clicks btnForm, so a code entered that way goes through verifyCode
        // just like a tap.
        code.setOnEditorActionListener((v,actionId,event) ->
        isDoneAction(btnForm, v, actionId, event));

        // Only an exact "Y" selects the disable mode; in it the barcode and key row are hidden,
        // though getTwofa below still runs and fills them.
        if (userInfo.getTwofaEnabled().equals("Y")) {
            // Hide Certain Elements
            barcode.setVisibility(View.GONE);
            ll_key.setVisibility(View.GONE);
            // Modify Text to Disable
            tv_info.setText(getString(R.string.how_disable_twofa_info));
            tv_subinfo.setHtml(getString(R.string.step_disable_twofa_info));
            btnForm.setText(getString(R.string.action_disabletwofa));
            btnForm.setCompoundDrawableTintList(ColorStateList.valueOf(
                AppUtils.resolveThemeColor(R.attr.button_text_dark_color, context)));
            btnForm.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(context, R.drawable.ic_glyph_solid_times),
                null,null,null);
        } else {
            // Modify Text to Enable
            tv_info.setText(getString(R.string.how_enable_twofa_info));
            tv_subinfo.setHtml(getString(R.string.step_enable_twofa_info));
            // Only the enable texts get this listener; it returns false for every link.
            tv_subinfo.setOnClickATagListener((v,link,text) -> onLinkClick(v,link,text));
            btnForm.setText(getString(R.string.action_enabletwofa));
            btnForm.setCompoundDrawableTintList(ColorStateList.valueOf(
                AppUtils.resolveThemeColor(R.attr.button_text_dark_color, context)));
            btnForm.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(context, R.drawable.ic_glyph_solid_check),
                null,null,null);
        }

        // Get Key
        MyApplication.getInstance().apiClient.getTwofa(new ApiCallback() {

            private void populateKey(ApiResponse apiResponse, UserInfo userInfo, TextView tv_key, ImageView barcode) {
                // A missing twofa_key or barcode_url throws JSONException, which is caught and
                // dropped, leaving the key text and image as they were.
                try {
                    JSONObject json = (JSONObject) apiResponse.getParsedData();
                    // A missing twofa_enabled counts as agreement and goes to the else branch. If
                    // the flag differs, for example cache "N" and server "Y", the cache is updated
                    // and recreate() reruns onCreate in disable mode instead of filling the key.
                    if (json.has("twofa_enabled") && !userInfo.getTwofaEnabled().equals(json.getString("twofa_enabled"))) {
                        // Update UserInfo
                        userInfo.setTwofaEnabled(json.getString("twofa_enabled"));
                        MyApplication.getInstance().apiClient.cacheUser(userInfo);
                        // Recreate activity
                        recreate();
                    } else {
                        // Populate elements
                        tv_key.setText(json.getString("twofa_key"));
                        // Glide gives the barcode download 30_000 milliseconds, thirty seconds,
                        // before it times out.
                        Glide.with(context)
                            .load(json.getString("barcode_url"))
                            .timeout(30_000).into(barcode);
                    }
                } catch (JSONException ignored) {}
            }

            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // populateKey changes views and may recreate the activity, so it is run on the
                // main thread.
                runOnUiThread(() -> {
                    populateKey(apiResponse, userInfo, tv_key, barcode);
                });
            }

            @Override
            public void onError(final ApiError error) {
                final String resultMessage = error.getMessage();
                showError(resultMessage);
            }

        });

        // Set Button Functions
        btnCopyKey.setOnClickListener(view -> copyKey(tv_key, view));
        btnForm.setOnClickListener(view -> verifyCode(code, userInfo, view));
    }

    /** Leave link clicks to the default handling */
    private static boolean onLinkClick(View v, String link, String text) {
        return false;
    }

    /* -------------------- Action Handlers -------------------- */

    private static boolean isDoneAction(Button btnForm, TextView textView, int actionId, KeyEvent event) {
        // Any other action returns false so the field handles it itself.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            btnForm.performClick();
            return true;
        } return false;
    }

    /** Copy Key */
    private void copyKey(TextView tv_key, View v) {
        AppUtils.disableTemporarily(v);
        // Copy To Clipboard
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies whatever tv_key shows, which stays empty until getTwofa has filled it.
        ClipData clip = ClipData.newPlainText("two fa key",tv_key.getText().toString());
        clipboard.setPrimaryClip(clip);
        // Show Message
        Toast.makeText(this, getString(R.string.the_key_copied),
            Toast.LENGTH_SHORT).show();
    }

    private void verifyCode(OtpView code, UserInfo userInfo, View v) {
        // Disable button so that the HTTP Requests will be sent once
        AppUtils.disableTemporarily(v);

        // Show loading dialog
        showLoading(false, "");

        // Call API
        String secureCode = Objects.requireNonNull(code.getText()).toString();
        // The request asks for the opposite of the cached state: cached "Y" sends "N", and any
        // other value sends "Y".
        String twoFAEnabled = userInfo.getTwofaEnabled().equals("Y") ? "N" : "Y";
        MyApplication.getInstance().apiClient.saveTwofa(secureCode, twoFAEnabled, new ApiCallback() {

            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // The cache has not changed since the request was made, so "Y" here means a
                // disable just succeeded.
                if (userInfo.getTwofaEnabled().equals("Y")) {
                    // This branch calls hideLoading itself, because showSuccess, which would
                    // otherwise hide it, is not called here.
                    hideLoading();
                    // Update UserInfo
                    userInfo.setTwofaEnabled("N");
                    // After the flag is set to "N" and cached, recreate reruns onCreate, which
                    // then shows the enable texts.
                    MyApplication.getInstance().apiClient.cacheUser(userInfo);
                    // Recreate activity
                    runOnUiThread(this::recreateScreen);
                } else {
                    // In enable mode the code is cleared and only the server message is shown; the
                    // cached flag stays as it was until a later getTwofa reply finds it different.
                    code.setText("");
                    // Show success notification
                    final String resultMessage = apiResponse.getMessage();
                    showSuccess(resultMessage);
                }
            }

            @Override
            public void onError(final ApiError error) {
                // The code is cleared on failure too, so each new attempt starts from an empty
                // field.
                code.setText("");
                final String resultMessage = error.getMessage();
                showError(resultMessage);
            }

            private void recreateScreen() {
                // Recreate Activity
                recreate();
            }

        });
    }

    /* -------------------- Common Methods -------------------- */

    /** Show success message (for API call success) */
    private void showSuccess(String message) {
        hideLoading();
        if (TextUtils.isEmpty(message)) return;
        // Each <br> in the server message becomes a newline before it is set; showError does not
        // do this.
        dialogBuilder.setMessage(message.replace("<br>", "\n"))
            .setTextColor(AppUtils.resolveThemeColor(R.attr.success_color, context))
            .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.success_bg_color, context))
            .show();
    }

    /** Show error message (for API call error) */
    private void showError(String message) {
        hideLoading();
        if (TextUtils.isEmpty(message)) return;
        dialogBuilder.setMessage(message)
            .setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, context))
            .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, context))
            .show();
    }

}

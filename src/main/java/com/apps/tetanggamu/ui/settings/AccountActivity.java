/*
 * Account settings screen that shows the cached user's name, email and phone, validates edits and
 * sends them to the API client. It also starts email verification from a link in an HTML notice
 * and deletes the account after a Yes/No confirmation. onCreate builds the two dialog builders and
 * wires every listener, so it must run before any handler. The verify and save paths show a
 * loading indicator and then finish through showSuccess or showError, which hide it. The shared
 * emailInfoView is taken out of the layout once the email counts as verified.
 */
package com.apps.tetanggamu.ui.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.hbb20.CountryCodePicker;

import app.util.AppUtils;
import app.util.LanguageHelper;

import app.network.ApiCallback;
import app.network.ApiError;

import model.ApiResponse;
import model.UserInfo;

import app.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import dialog.AlertDialogHelper;

public class AccountActivity extends BaseActivity {
    /**
     * HTML notice telling the user the email is unverified; it is detached from its parent once
     * the address is verified, and its visibility is also set by updateEmailInfoVisibility.
     */
    private HtmlTextView emailInfoView;
    /**
     * One notification-style builder reused for every success and error message; colors and text
     * are set again on each use, so no earlier message's style carries over.
     */
    private AlertDialogHelper.AlertDialogBuilder snackbar;
    /**
     * Confirmation dialog whose Yes button runs deleteAccount and whose No button only dismisses
     * it.
     */
    private AlertDialogHelper.AlertDialogBuilder confirmDialog;

    private boolean onVerifyEmailClick(final UserInfo userInfo, View view, String spannedText, String href) {
        if ("internal://verify-email".equals(href)) {
            showLoading(false, "");

            MyApplication.getInstance().apiClient.verifyEmail(new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    String message = response.getMessage();
                    showSuccess(message);

                    try {
                        // The parsed data is cast to JSONObject, and the email_verified value "Y"
                        // is the only one that marks the user verified; a JSONException keeps the
                        // notice, but the success message has already been shown.
                        final JSONObject resp = (JSONObject) response.getParsedData();
                        if (resp.has("email_verified") && resp.getString("email_verified").equals("Y")) {
                            userInfo.setEmailVerified("Y");
                            MyApplication.getInstance().apiClient.cacheUser(userInfo);
                            // View changes are posted to the UI thread because Android only allows
                            // the view hierarchy to be changed there.
                            runOnUiThread(this::removeEmailInfoView);
                        }
                    } catch (JSONException e) {
                        // do nothing
                    }
                }

                @Override
                public void onError(ApiError error) {
                    String message = error.getMessage();
                    showError(message);
                }

                private void removeEmailInfoView() {
                    ((ViewGroup) emailInfoView.getParent()).removeView(emailInfoView);
                }
            });
        }
        return false;
    }

    /**
     * Runs from the Yes button; the dialog is closed first, and a null dialog is tolerated so the
     * method can also be called directly. On success the user is logged out.
     */
    private void deleteAccount(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }

        MyApplication.getInstance().apiClient.deleteAccount(new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                logout(true);
            }

            @Override
            public void onError(ApiError error) {
                String message = error.getMessage();
                showError(message);
            }
        });
    }

    /**
     * The loading indicator is hidden even when the message is empty, so a failure without a
     * message ends with nothing shown.
     */
    private void showError(String message) {
        hideLoading();
        if (TextUtils.isEmpty(message)) {
            return;
        }
        snackbar.setMessage(message).setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, context)).setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, context)).show();
    }

    private void showSuccess(String message) {
        hideLoading();
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Each literal "<br>" in a success message becomes a newline; error messages are shown
        // unchanged.
        snackbar.setMessage(message.replace("<br>", "\n")).setTextColor(AppUtils.resolveThemeColor(R.attr.success_color, context)).setBackgroundColor(AppUtils.resolveThemeColor(R.attr.success_bg_color, context)).show();
    }

    private void confirmDeleteAccount(final View view) {
        // The Delete button is briefly disabled before the confirmation opens.
        AppUtils.disableTemporarily(view);
        confirmDialog.setMessage(getString(R.string.confirm_delete_account)).show();
    }

    /**
     * If validation fails the method returns before the loading indicator appears. Example: picker
     * code "+62" and typed "0812 345-678" give "+62-0812345678". Only the email is trimmed, the
     * password is sent as typed, and the display name is not sent.
     */
    private void saveProfile(final AwesomeValidation validation, final CountryCodePicker ccp, final EditText phoneView, final EditText emailView, final EditText passwordView, final View view) {
        AppUtils.disableTemporarily(view);
        if (!validation.validate()) {
            return;
        }

        showLoading(false, "");

        String userPhone = ccp.getSelectedCountryCodeWithPlus() + "-" + phoneView.getText().toString().replaceAll("[^\\d]", "");
        final String userEmail = emailView.getText().toString().trim();
        final String userPwd = passwordView.getText().toString();

        MyApplication.getInstance().apiClient.saveAccount(userPwd, userEmail, userPhone, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                String message = response.getMessage();
                showSuccess(message);
            }

            @Override
            public void onError(ApiError error) {
                String message = error.getMessage();
                showError(message);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        AppUtils.applyWindowInsets(this);

        // Created here because showError and showSuccess rely on this builder.
        snackbar = new AlertDialogHelper.AlertDialogBuilder(this).setDialogStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);
        confirmDialog = new AlertDialogHelper.AlertDialogBuilder(this).setDialogStyle(AlertDialogHelper.DialogStyle.ALERT)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, this))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, this))
                .addButton(getString(R.string.yes), -1, -1, AlertDialogHelper.ButtonType.POSITIVE, AlertDialogHelper.ButtonAlignment.JUSTIFIED, this::deleteAccount)
                .addButton(getString(R.string.no), -1, -1, AlertDialogHelper.ButtonType.NEGATIVE, AlertDialogHelper.ButtonAlignment.JUSTIFIED, AccountActivity::dismissDialog);

        // The same object is updated by the verify callback, so the cached copy and this screen
        // stay in step.
        final UserInfo userInfo = MyApplication.getInstance().userSettings;

        emailInfoView = findViewById(R.id.tv_email_info);
        emailInfoView.setHtml(getString(R.string.email_not_verified_info));
        emailInfoView.setOnClickATagListener((view, spannedText, href) -> onVerifyEmailClick(userInfo, view, spannedText, href));

        // An already verified user never sees the notice.
        if ("Y".equals(MyApplication.getInstance().userSettings.getEmailVerified())) {
            ((ViewGroup) emailInfoView.getParent()).removeView(emailInfoView);
        }

        final EditText emailView = findViewById(R.id.email);
        final EditText phoneView = findViewById(R.id.phone);
        final EditText displayName = findViewById(R.id.username);
        final CountryCodePicker ccp = findViewById(R.id.ccp);
        final CountryCodePicker.Language defaultLanguage = CountryCodePicker.Language.ENGLISH;
        final String lang = LanguageHelper.getLanguageCode();
        // Only the app language code "id" gives the picker Indonesian; any other code gives
        // English.
        final CountryCodePicker.Language selectedLang = lang.equals("id") ? CountryCodePicker.Language.INDONESIA : defaultLanguage;
        ccp.changeDefaultLanguage(selectedLang);
        // Registering the field lets the picker read the typed number for isValidFullNumber.
        ccp.registerCarrierNumberEditText(phoneView);

        String userPhone = userInfo.getUserPhone();
        if (!TextUtils.isEmpty(userPhone)) {
            // Restores the stored phone, which saveProfile writes in the "+code-digits" form.
            ccp.setFullNumber(userPhone);
        }

        final EditText passwordView = findViewById(R.id.password);
        passwordView.setTransformationMethod(new PasswordTransformationMethod());

        final Button saveButton = findViewById(R.id.btnForm);
        final Button deleteButton = findViewById(R.id.btnDelete);
        displayName.setText(userInfo.getUserNicename());
        emailView.setText(userInfo.getUserEmail());

        final AwesomeValidation validation = new AwesomeValidation(ValidationStyle.BASIC);
        // The email check is attached to the input layout and uses the platform email pattern.
        validation.addValidation(this, R.id.emailLayout, Patterns.EMAIL_ADDRESS, R.string.validator_email);

        // Validity comes from the picker's own check of the registered number, not from a pattern
        // on the text.
        validation.addValidation(phoneView,
                phone -> isValidPhone(ccp, phone),
                getString(R.string.validator_phone)
        );

        saveButton.setOnClickListener(view -> saveProfile(validation, ccp, phoneView, emailView, passwordView, view));
        deleteButton.setOnClickListener(view -> confirmDeleteAccount(view));

        // The verified argument is not used; visibility is re-read from the user settings.
        checkAppVersion(verified -> updateEmailInfoVisibility(verified));
    }

    /**
     * The setting "Y" hides the notice; any other value, including null, shows it.
     */
    private void updateEmailInfoVisibility(Boolean verified) {
        if ("Y".equals(MyApplication.getInstance().userSettings.getEmailVerified())) {
            emailInfoView.setVisibility(View.GONE);
        } else {
            emailInfoView.setVisibility(View.VISIBLE);
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Asks the picker whether the number registered in onCreate is a valid full number for the
     * selected country.
     */
    private static boolean isValidPhone(final CountryCodePicker ccp, String phone) {
        return ccp.isValidFullNumber();
    }

}

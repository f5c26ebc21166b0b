/*
 * Lets the user ask for a password reset by email. The submit button validates the address, shows
 * loading and sends the trimmed address to the API client. The server's message then appears in a
 * notification-style dialog, coloured as success or error. Two links switch to the register or
 * login screen.
 */
package com.apps.tetanggamu.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import app.base.BaseActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.material.textfield.TextInputEditText;
import model.ApiResponse;
import app.network.ApiCallback;
import app.network.ApiError;
import app.util.AppUtils;
import dialog.AlertDialogHelper;

public class ForgotPasswordActivity extends BaseActivity {
    private AlertDialogHelper.AlertDialogBuilder messageBar;
    private TextInputEditText emailInput;

    /**
     * Validation runs after the button is briefly disabled; an invalid address stops here without
     * showing loading.
     */
    private void onSubmit(AwesomeValidation mAwesomeValidation, View v) {
        AppUtils.disableTemporarily(v);
        if (!mAwesomeValidation.validate())
            return;

        showLoading(false, "");
        String email = "";
        if (emailInput.getText() != null)
            email = emailInput.getText().toString().trim();

        MyApplication.getInstance().apiClient.forgotPassword(email, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                String phrase = response.getMessage();
                // Success and error handlers both hide loading, so the spinner shown above is
                // always cleared.
                showSuccess(phrase);
            }

            @Override
            public void onError(ApiError error) {
                String phrase = error.getMessage();
                showError(phrase);
            }
        });
    }

    private void onRegisterClick(View v) {
        AppUtils.disableTemporarily(v);
        navigateTo(".ui.login.RegisterActivity", true,
                false, null, "left2right");
    }

    private void onLoginClick(View v) {
        AppUtils.disableTemporarily(v);
        navigateTo(".ui.login.LoginActivity", true,
                false, null, "right2left");
    }

    private void showError(String phrase) {
        hideLoading();
        // An empty or null message only hides loading and shows no dialog.
        if (TextUtils.isEmpty(phrase))
            return;

        messageBar
                .setMessage(phrase)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, context))
                .show();
    }

    private void showSuccess(String phrase) {
        // The field is cleared on success, so a second submit must re-enter and re-validate an
        // address.
        emailInput.setText("");
        hideLoading();

        if (TextUtils.isEmpty(phrase))
            return;

        messageBar
                .setMessage(phrase)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.success_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.success_bg_color, context))
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        AppUtils.applyWindowInsets(this);

        messageBar = new AlertDialogHelper
                .AlertDialogBuilder(this)
                .setStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);

        emailInput = findViewById(R.id.et_email);
        Button button = findViewById(R.id.btnForm);
        TextView register = findViewById(R.id.btnRegister);
        TextView login = findViewById(R.id.btnLogin);

        AwesomeValidation validation = new AwesomeValidation(ValidationStyle.BASIC);
        // Only the email layout is validated, against the platform's email address pattern.
        validation.addValidation(this, R.id.emailLayout,
                Patterns.EMAIL_ADDRESS, R.string.validator_email);
        emailInput.setOnEditorActionListener(((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_DONE)
                return false;
            // The keyboard Done action goes through the same click handler, so it is validated and
            // disabled the same way.
            button.performClick();
            return true;
        }));

        button.setOnClickListener(v -> onSubmit(validation, v));
        register.setOnClickListener(this::onRegisterClick);
        login.setOnClickListener(this::onLoginClick);
    }
}

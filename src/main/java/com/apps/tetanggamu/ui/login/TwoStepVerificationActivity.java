/*
 * Collects a one-time code and verifies it. onCreate opens the soft keyboard on the code field
 * shortly after layout, and the field submits as soon as it reports completion. submitCode shows
 * the loading state and calls apiClient.loginWithTwofa. On success the loading state is hidden and
 * the screen moves to the default destination; on failure it is hidden and the server message, if
 * there is one, appears in the notification dialog.
 */
package com.apps.tetanggamu.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import app.base.BaseActivity;
import app.network.ApiCallback;
import app.network.ApiError;
import app.util.AppUtils;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.mukesh.OtpView;

import model.ApiResponse;

import dialog.AlertDialogHelper;

public class TwoStepVerificationActivity extends BaseActivity {

    private AlertDialogHelper.AlertDialogBuilder feedbackBuilder;

    /**
     * Loading is hidden even for an empty message, so a failure without text simply returns the
     * user to the code field.
     */
    private void showError(String msg) {
        hideLoading();

        if(TextUtils.isEmpty(msg)) {
            return;
        }

        feedbackBuilder
        .setMessage(msg)
        .setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, context))
        .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, context))
        .show();
    }

    private void showKeyboard(OtpView otp) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(otp, 0);
    }

    /**
     * Receives the complete code from the OtpView completion listener set in onCreate.
     */
    private void submitCode(String code) {
        showLoading(false, "");

        MyApplication.getInstance().apiClient.loginWithTwofa(code, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onVerificationSuccess();
            }

            @Override
            public void onError(ApiError apiError) {
                String msg = (apiError.getMessage()!=null ? apiError.getMessage(): "");
                showError(msg);
            }
        });
    }

    private void onVerificationSuccess() {
        hideLoading();
        navigateTo("", Boolean.FALSE, Boolean.TRUE, null, "split");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_step_verification);
        AppUtils.applyWindowInsets(this);

        feedbackBuilder = new AlertDialogHelper.AlertDialogBuilder(this).setStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);

        OtpView otp = findViewById(R.id.code);

        // Posted with a 200 ms delay instead of being called directly, so it runs after the view
        // has been laid out.
        otp.postDelayed(() -> showKeyboard(otp), 200);
        otp.setOtpCompletionListener(this::submitCode);
    }
}

/*
 * Edits three privacy choices of the signed-in user and sends them to the server. onCreate copies
 * the current values from the shared UserInfo into three fields and checks one button of each
 * radio pair to match them. onRadioButtonClicked rewrites a field to "Y" or "N" as buttons are
 * picked, and the form button sends all three fields through apiClient.savePrivacy. Either
 * callback hides the loading dialog and shows the server's message, if there is one, in a coloured
 * notification.
 */
package com.apps.tetanggamu.ui.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;

import app.base.BaseActivity;
import app.network.ApiCallback;
import app.network.ApiError;
import app.util.AppUtils;

import model.ApiResponse;
import model.UserInfo;

import dialog.AlertDialogHelper;

/** Activity for managing privacy settings */
public class PrivacyActivity extends BaseActivity {

    /**
     * Built once in onCreate and reused by showSuccess and showError, which only change its
     * message and colours before each show.
     */
    private AlertDialogHelper.AlertDialogBuilder dialogBuilder;
    /**
     * Each visibility value is "Y" or "N". showFullAddress starts from getFullAddress,
     * anyoneSeeProfile from getAnyoneSeeProfile, and anyoneSeeRecommendations from
     * getAnyoneSeeRecommendations.
     */
    String showFullAddress = "";
    String anyoneSeeProfile = "";
    String anyoneSeeRecommendations = "";

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        // Init Alert Dialog only
        dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this)
                .setDialogStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);

        // Access the current user in MyApplication
        UserInfo userInfo = MyApplication.getInstance().userSettings;
        // Seeding the fields from the user means a save with no radio touched sends the stored
        // values back unchanged rather than empty strings.
        showFullAddress = userInfo.getFullAddress();
        anyoneSeeProfile = userInfo.getAnyoneSeeProfile();
        anyoneSeeRecommendations = userInfo.getAnyoneSeeRecommendations();

        // Set Selected Options to Radio Group
        RadioButton radio1_negative = findViewById(R.id.radio1_negative);
        RadioButton radio1_positive = findViewById(R.id.radio1_positive);
        RadioButton radio2_negative = findViewById(R.id.radio2_negative);
        RadioButton radio2_positive = findViewById(R.id.radio2_positive);
        RadioButton radio3_negative = findViewById(R.id.radio3_negative);
        RadioButton radio3_positive = findViewById(R.id.radio3_positive);

        // Put Address and Complex ID
        radio1_negative.setText(userInfo.getUserAddress());
        // The positive option shows the address followed by its second line. The negative option
        // shows the address alone.
        radio1_positive.setText(userInfo.getUserAddress() + " " + userInfo.getUserAddress2());
        // Only an exact "Y" checks the positive button; any other value checks the negative one,
        // so each pair starts with one button checked.
        if (userInfo.getFullAddress().equals("Y")) radio1_positive.setChecked(true);
        else radio1_negative.setChecked(true);

        // Put Village
        radio2_negative.setText(getString(R.string.neighbors_only, userInfo.getVillage()));
        // Pairs 2 and 3 carry the same labels; they differ only in which field
        // onRadioButtonClicked writes.
        radio2_positive.setText(getString(R.string.anyone_on_tetanggamu));
        if (userInfo.getAnyoneSeeProfile().equals("Y")) radio2_positive.setChecked(true);
        else radio2_negative.setChecked(true);

        // Put Village
        radio3_negative.setText(getString(R.string.neighbors_only, userInfo.getVillage()));
        radio3_positive.setText(getString(R.string.anyone_on_tetanggamu));
        if (userInfo.getAnyoneSeeRecommendations().equals("Y")) radio3_positive.setChecked(true);
        else radio3_negative.setChecked(true);

        // Set Button Functions
        Button btnForm = findViewById(R.id.btnForm);
        btnForm.setOnClickListener(this::savePrivacy);
    }

    /* -------------------- Action Handlers -------------------- */

    /** Update the selected privacy option */
    @SuppressLint("NonConstantResourceId") public void onRadioButtonClicked(View view) {
        // Public with a single View argument, the shape an android:onClick handler in a layout
        // needs; the cast assumes the view is a RadioButton.
        boolean checked = ((RadioButton)view).isChecked();
        // Each positive id sets its field to "Y" and each negative id sets it to "N"; ids outside
        // the six radios fall through and change nothing.
        switch(view.getId()) {
            case R.id.radio1_positive:
                // Only a checked event writes, so an event from a button that ends unchecked
                // leaves the field as it was.
                if (checked) {
                    showFullAddress = "Y";
                }
                break;
            case R.id.radio1_negative:
                if (checked) {
                    showFullAddress = "N";
                }
                break;
            case R.id.radio2_positive:
                if (checked) {
                    anyoneSeeProfile = "Y";
                }
                break;
            case R.id.radio2_negative:
                if (checked) {
                    anyoneSeeProfile = "N";
                }
                break;
            case R.id.radio3_positive:
                if (checked) {
                    anyoneSeeRecommendations = "Y";
                }
                break;
            case R.id.radio3_negative:
                if (checked) {
                    anyoneSeeRecommendations = "N";
                }
                break;
        }
    }

    /**
     * Sends the fields as they stand at tap time, in the order showFullAddress, anyoneSeeProfile,
     * anyoneSeeRecommendations.
     */
    private void savePrivacy(View v) {
        // Disable button so that the HTTP Requests will be sent once
        AppUtils.disableTemporarily(v);

        // Show loading dialog
        showLoading(false, "");

        // Call API
        MyApplication.getInstance().apiClient.savePrivacy(showFullAddress,anyoneSeeProfile,
            anyoneSeeRecommendations,new ApiCallback() {

            // Success leaves the fields and the shared UserInfo as they are, and the screen stays
            // open with the user's choices still selected.
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // show success notification
                final String resultMessage = apiResponse.getMessage();
                showSuccess(resultMessage);
            }

            @Override
            public void onError(final ApiError error) {
                final String resultMessage = error.getMessage();
                showError(resultMessage);
            }

        });
    }

    /* -------------------- Common Methods -------------------- */

    /** Show success message (for API call success) */
    private void showSuccess(String message) {
        hideLoading();
        // hideLoading runs before this check, so an empty or null message still removes the
        // loading dialog, just without a notification.
        if (TextUtils.isEmpty(message)) return;
        dialogBuilder.setMessage(message)
            .setTextColor(AppUtils.resolveThemeColor(R.attr.success_color, context))
            .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.success_bg_color, context))
            .show();
    }

    /** Show error message (for API call error) */
    private void showError(String message) {
        hideLoading();
        // Same order as showSuccess; only the danger colours differ.
        if (TextUtils.isEmpty(message)) return;
        dialogBuilder.setMessage(message)
            .setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, context))
            .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, context))
            .show();
    }

}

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
import app.config.AppConfig;
import app.network.ApiCallback;
import app.network.ApiError;
import app.util.AppUtils;

import model.ApiResponse;
import model.UserInfo;

import java.util.LinkedHashMap;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import dialog.AlertDialogHelper;

/** Activity for managing newsfeed preferences (sort order) */
public class NewsfeedPreferencesActivity extends BaseActivity {

    private AlertDialogHelper.AlertDialogBuilder dialogBuilder;
    /**
     * Key of the chosen sort option. It starts as the stored value, is replaced by
     * onRadioButtonClicked, and is what saveNewsfeedSort sends.
     */
    String sortOrder = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsfeed_preferences);

        // Init Alert Dialog only
        dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this)
                .setDialogStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);

        // Access the current user in MyApplication
        UserInfo userInfo = MyApplication.getInstance().userSettings;
        sortOrder = userInfo.getSortNewsfeed();

        // Set Selected Options to Radio Group
        for (String item: getResources().getStringArray(R.array.sort_newsfeed_keys)) {
            // Each key in sort_newsfeed_keys needs a radio button with id "radio_" + key, for
            // example "priority" and radio_priority. If the stored value matches no key, no button
            // is checked.
            if (sortOrder.equals(item)) {
                RadioButton radioButton = findViewById(
                    AppUtils.getResourceId(context, "radio_" + item, "id"));
                radioButton.setChecked(true); break;
            }
        }

        // Set Button Functions
        Button btnForm = findViewById(R.id.btnForm);
        HtmlTextView tv_sort_newsfeed_info = findViewById(R.id.tv_sort_newsfeed_info);
        tv_sort_newsfeed_info.setHtml(getString(R.string.sort_newsfeed_info));
        btnForm.setOnClickListener(view -> saveNewsfeedSort(userInfo, view));
    }

    /* -------------------- Action Handlers -------------------- */

    /** Update the selected sort order */
    @SuppressLint("NonConstantResourceId") public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton)view).isChecked();
        // Only these three ids are handled. The key is the id's entry name without "radio_", so
        // radio_last_activity gives "last_activity". Ids must stay in step with
        // sort_newsfeed_keys.
        if (view.getId() == R.id.radio_date_created || view.getId() == R.id.radio_last_activity || view.getId() == R.id.radio_priority) {
            if (checked) {
                String key = getResources().getResourceEntryName(view.getId());
                sortOrder = key.replace("radio_", "");
            }
        }
    }

    private void saveNewsfeedSort(final UserInfo userInfo, View v) {
        // Disable button so that the HTTP Requests will be sent once
        AppUtils.disableTemporarily(v);

        // Show loading dialog
        showLoading(false, "");

        // Call API
        final String oldSort = userInfo.getSortNewsfeed();
        MyApplication.getInstance().apiClient.saveNewsfeedPreferences(sortOrder,new ApiCallback() {

            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // ApiClient has already put the new order into userInfo, so the order from before
                // the call tells a real change. The refresh flag, the cache drop and the save only
                // happen when the order differs.
                if (!oldSort.equals(sortOrder)) {
                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                    // The flag is stored as the string "true".
                    map.put("refresh_post", Boolean.toString(true));
                    AppUtils.storeAll(map);

                    MyApplication.getInstance().removeCachedValue(AppConfig.userPostsCacheKey, "");

                    // Update UserInfo
                    userInfo.setSortNewsfeed(sortOrder);
                    MyApplication.getInstance().apiClient.cacheUser(userInfo);
                }

                // Show success notification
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
        // With an empty message the loading dialog is still hidden, but no dialog is shown.
        if (TextUtils.isEmpty(message)) return;
        dialogBuilder.setMessage(message)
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

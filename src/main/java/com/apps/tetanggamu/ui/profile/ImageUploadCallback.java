/*
 * Handles the server reply to an image upload started by MyProfileActivity. A reply with status 1
 * passes the photo details in its "data" object to saveUserPhoto, with an
 * ImageUploadResultCallback that finishes the flow. Any other reply only hides the loading
 * indicator. The request code picks "avatar" or "profile-bg" in both steps.
 */
package com.apps.tetanggamu.ui.profile;

import androidx.annotation.NonNull;

import com.apps.tetanggamu.MyApplication;

import app.network.ApiCallback;
import app.network.ApiError;

import model.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

class ImageUploadCallback implements ApiCallback {
    /**
     * Activity whose loading indicator and messages this callback drives;
     * ImageUploadResultCallback reaches it through this field.
     */
    final MyProfileActivity profileActivity;
    /**
     * Code of the pick that started the upload; anything other than AVATAR_REQUEST_CODE is treated
     * as a background photo.
     */
    final int requestCode;

    @Override public void onSuccess (@NonNull ApiResponse response) {
        JSONObject data;
        String jsonStr;
        try {
            // The parsed payload is turned back into text and read again as a JSONObject; empty
            // text ends the flow with loading hidden and no message.
            jsonStr = response.getParsedData().toString();
            if (jsonStr.length() == 0) {
                this.profileActivity.hideLoading();
                return;
            }
            data = new JSONObject(jsonStr);
            // Only status 1 continues; a missing status or any other number hides loading and
            // stops silently.
            if (data.has("status") && data.getInt("status") == 1) {
                JSONObject photo = data.getJSONObject("data");
                // Each missing photo field is sent as an empty string. Loading stays visible until
                // the result callback shows its success or error message.
                MyApplication.getInstance().apiClient.saveUserPhoto(
                        this.requestCode == MyProfileActivity.AVATAR_REQUEST_CODE ? "avatar" : "profile-bg",
                        photo.has("imagehash") ? photo.getString("imagehash") : "",
                        photo.has("file_permalink") ? photo.getString("file_permalink") : "",
                        photo.has("permalink_md5") ? photo.getString("permalink_md5") : "",
                        photo.has("pixel") ? photo.getString("pixel") : "",
                        photo.has("filesize") ? photo.getString("filesize") : "",
                        photo.has("exif") ? photo.getString("exif") : "",
                        "",
                        new ImageUploadResultCallback(this)
                );
            } else {
                this.profileActivity.hideLoading();
            }
        } catch (JSONException ignored) {
            // A malformed reply, or a "data" that is not an object, only hides loading; no error
            // is shown.
            this.profileActivity.hideLoading();
        }
    }

    @Override public void onError (@NonNull ApiError error) {
        String errorMessage = error.getMessage();
        this.profileActivity.showErrorMessage(errorMessage);
    }

    ImageUploadCallback (MyProfileActivity activity, int requestCode) {
        this.profileActivity = activity;
        this.requestCode     = requestCode;
    }
}

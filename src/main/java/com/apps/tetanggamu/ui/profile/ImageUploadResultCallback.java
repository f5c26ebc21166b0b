package com.apps.tetanggamu.ui.profile;

import androidx.annotation.NonNull;

import com.apps.tetanggamu.MyApplication;

import app.network.ApiCallback;
import app.network.ApiError;

import model.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of an image upload, after the photo record is saved. It stores the returned photo on
 * currentUser (avatar for the avatar request code, background otherwise) and persists the user. The reply
 * message is shown even when no photo field came back.
 */
class ImageUploadResultCallback implements ApiCallback {
    final ImageUploadCallback uploadCallback;

    @Override public void onSuccess (@NonNull ApiResponse response) {
        JSONObject result = (JSONObject) response.getParsedData();
        try {
            if (result.has("photo")) {
                if (this.uploadCallback.requestCode == MyProfileActivity.AVATAR_REQUEST_CODE) {
                    this.uploadCallback.profileActivity.currentUser.setAvatar(result.getString("photo"));
                } else {
                    this.uploadCallback.profileActivity.currentUser.setBgPhoto(result.getString("photo"));
                }
                MyApplication.getInstance().apiClient.cacheUser(this.uploadCallback.profileActivity.currentUser);
            }
        } catch (JSONException ignored) {}
        String message = response.getMessage();
        this.uploadCallback.profileActivity.showSuccessMessage(message);
        this.uploadCallback.profileActivity.hasPrevious = true;
    }

    @Override public void onError (@NonNull ApiError error) {
        String errorMessage = error.getMessage();
        this.uploadCallback.profileActivity.showErrorMessage(errorMessage);
    }

    ImageUploadResultCallback (ImageUploadCallback callback) {
        this.uploadCallback = callback;
    }
}

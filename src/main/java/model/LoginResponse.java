/*
 * Login reply read by Gson: the shared status, msg and data envelope plus an android_version
 * string, an is_valid_user flag and a nested user decoded as UserInfo.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends ApiResponse {
    @SerializedName("android_version")
    private String androidVersion;
    @SerializedName("is_valid_user")
    private Boolean validUser;
    @SerializedName("user")
    private UserInfo user;

    public String getAndroidVersion() {
        return androidVersion;
    }

    public Boolean getValidUser() {
        return validUser;
    }

    public UserInfo getUser() {
        return user;
    }
}

/*
 * Runs the sign-up screen, which offers an email form, Google Sign-In and the login started by
 * onFacebookLoginClick. onCreate builds the validators, the Google client and the callbackManager
 * registration, then wires each button. Each path shows the loading state and calls one method of
 * the shared apiClient: submitRegistration uses register, handleGoogleSignInResult uses
 * loginWithGoogle and handleFacebookProfile uses loginWithFacebook. Each call then ends in
 * openNextScreen on success or in showError on failure, and both hide the loading state.
 * onActivityResult forwards every result to callbackManager, the same object the success callback
 * was registered with in onCreate.
 */
package com.apps.tetanggamu.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;

import app.base.BaseActivity;
import app.network.ApiCallback;
import app.network.ApiError;
import app.util.AppUtils;

import c3.a_2;
import c3.j0_2;
import c3.n_2;
import c3.o0_2;
import c3.p_2;
import c3.s_2;

import c4.d0_2;
import c4.f0_2;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

import model.ApiResponse;

import org.buffer.android.counterview.CounterView;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.AlertDialogHelper;

public class RegisterActivity extends BaseActivity {

    /**
     * Built once in onCreate and reused by showError for every failure message, so it must exist
     * before any API callback can return.
     */
    private AlertDialogHelper.AlertDialogBuilder feedbackBuilder;
    private n_2 callbackManager;
    /**
     * Created in onCreate from options that request the email and an ID token; onGoogleLoginClick
     * takes its sign-in intent from it.
     */
    private GoogleSignInClient googleSignInClient;

    /**
     * Reads the fields only after every validator passes. Username and email are trimmed, but the
     * password is sent exactly as typed, and a null Editable becomes an empty string. The loading
     * state started here is closed by openNextScreen(true) or by showError.
     */
    private void submitRegistration(AwesomeValidation v, TextInputEditText et_username, TextInputEditText et_email, TextInputEditText et_password, View btn) {
        // Runs before validation, so it applies even when the form is rejected.
        AppUtils.disableTemporarily(btn);

        // Returning before showLoading means a rejected form needs no hideLoading.
        if(!v.validate()) { return; }

        showLoading(false, "");

        String username = (et_username.getText() != null ? et_username.getText().toString().trim() : "");
        String email = (et_email.getText() != null ? et_email.getText().toString().trim() : "");
        String password = (et_password.getText() != null ? et_password.getText().toString() : "");

        MyApplication.getInstance().apiClient.register(username, email, password, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                openNextScreen(true);
            }

            @Override
            public void onError(ApiError apiError) {
                // A null or empty message still hides the loading state but shows no dialog (see
                // showError).
                String msg = apiError.getMessage();
                showError(msg);
            }
        });
    }

    /**
     * Only RESULT_OK is handled, so a cancelled picker leaves the screen as it was, with no
     * loading shown.
     */
    private void onGoogleSignInResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
            handleGoogleSignInResult(task);
        }
    }

    /**
     * Sends the account's ID token, email, names, id and photo URL to apiClient.loginWithGoogle; a
     * missing photo is sent as an empty string.
     */
    private void handleGoogleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
        try {
            // If the task failed with ApiException, it is thrown here, before showLoading, and the catch
            // below leaves the screen unchanged.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            showLoading(false, "");

            String idToken = account.getIdToken();
            String email = account.getEmail();
            String displayName = account.getDisplayName();
            String firstName = account.getGivenName();
            String lastName = account.getFamilyName();
            String googleId = account.getId();
            Uri photo = account.getPhotoUrl();
            String photo_url = (photo != null ? photo.toString() : "");

            MyApplication.getInstance().apiClient.loginWithGoogle(idToken, email, displayName, firstName, lastName, googleId, photo_url, new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    openNextScreen(false);
                }

                @Override
                public void onError(ApiError apiError) {
                    String msg = (apiError.getMessage()!=null ? apiError.getMessage(): "");
                    showError(msg);
                }
            });

        }
        catch (ApiException e) {
        }
    }

    /**
     * The chosen account comes back through onGoogleSignInResult, which is passed to the base
     * class's resultLauncher together with the intent.
     */
    private void onGoogleLoginClick(View btn) {
        AppUtils.disableTemporarily(btn);

        Intent signInIntent = googleSignInClient.getSignInIntent();
        resultLauncher.launch(signInIntent, this::onGoogleSignInResult);
    }

    /**
     * Returns a fixed list of two permission names, handed to the call in onFacebookLoginClick.
     */
    private ArrayList<String> facebookPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        permissions.add("email");

        return permissions;
    }

    private void onFacebookLoginClick(View btn) {
        AppUtils.disableTemporarily(btn);
        d0_2.i().l(this, facebookPermissions());
    }

    /**
     * Runs from the success callback registered in onCreate. The request is built from the current
     * a_2.e() value, with handleFacebookProfile as its completion, and the fields string names
     * exactly the five keys that handleFacebookProfile later reads.
     */
    private void loadFacebookProfile() {
        j0_2 request = j0_2.B(
            a_2.e(),
            (object, response) -> handleFacebookProfile(object, response)
        );

        Bundle p = new Bundle();
        p.putString("fields", "id,email,name,first_name,last_name");
        request.H(p);
        request.l();
    }

    /**
     * Ends with no change to the UI when the object or the a_2.e() value is null. Otherwise, each
     * of the five keys falls back to an empty string when it is absent, so a profile without email
     * still reaches loginWithFacebook with an empty email.
     */
    private void handleFacebookProfile(JSONObject object, o0_2 response) {
        if (object == null) { return; }

        a_2 token = a_2.e();
        if (token == null) { return; }

        // Shown only after both null checks, so the early returns never leave the loading state
        // up.
        showLoading(false, "");

        String accessToken = token.u();
        String email = "";
        String name = "";
        String first_name = "";
        String last_name = "";
        String id = "";

        try {
            if (object.has("email")) {
                email = object.getString("email");
            }

            if (object.has("name")) {
                name = object.getString("name");
            }

            if (object.has("first_name")) {
                first_name = object.getString("first_name");
            }

            if (object.has("last_name")) {
                last_name = object.getString("last_name");
            }

            if (object.has("id")) {
                id = object.getString("id");
            }

            MyApplication.getInstance().apiClient.loginWithFacebook(accessToken, email, name, first_name, last_name, id, new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    openNextScreen(false);
                }

                @Override
                public void onError(ApiError apiError) {
                    String msg = (apiError.getMessage()!=null ? apiError.getMessage(): "");
                    showError(msg);
                }
            });

        }
        catch (JSONException e) {
        }
    }

    /**
     * verifying is true only from submitRegistration; the Google and Facebook paths pass false.
     * The empty target with the "split" transition is the same call that
     * TwoStepVerificationActivity makes after a verified code.
     */
    private void openNextScreen(boolean verifying) {
        hideLoading();

        // Email sign-up continues to the home address screen
        if(verifying) {
            navigateTo(".ui.settings.HomeAddressActivity", Boolean.FALSE, Boolean.TRUE, null, "left2right");
        }
        else {
            navigateTo("", Boolean.FALSE, Boolean.TRUE, null, "split");
        }
    }

    /**
     * Always hides the loading state first, so every error path clears it even when no message is
     * shown. The danger colours are resolved from the current theme on each call.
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

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        AppUtils.applyWindowInsets(this);

        feedbackBuilder = new AlertDialogHelper.AlertDialogBuilder(this).setStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);
        // Must be created before it is passed to d0_2.i().p below and before onActivityResult can
        // forward to it.
        callbackManager = n_2.a_2.a();

        // Only onSuccess does anything here: it starts loadFacebookProfile. The other two
        // callbacks are empty, so the screen stays as it was.
        d0_2.i().p(callbackManager, new p_2<f0_2>() {
            @Override
            public void onSuccess(f0_2 loginResult) {
                loadFacebookProfile();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void a(@NonNull s_2 exception) {
            }
        });

        // requestIdToken makes account.getIdToken available in handleGoogleSignInResult, and
        // requestEmail does the same for getEmail.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .requestIdToken(getString(R.string.google_client_id))
        .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // Disk reads on the main thread are permitted only around silentSignIn. The finally block
        // restores the previous policy even if the call throws, and the task it returns is not
        // used here.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskReads();
        try {
            googleSignInClient.silentSignIn();
        }
        finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }

        TextInputEditText et_username = findViewById(R.id.et_username);
        CounterView counter_username = findViewById(R.id.view_counter_username);
        counter_username.setCharactersRemainingUntilCounterDisplay(0);
        // The minimum of 5 matches the length validators added below.
        counter_username.setCounterMinLength(5);
        counter_username.a(et_username);

        TextInputEditText et_email = findViewById(R.id.et_email);
        TextInputEditText et_password = findViewById(R.id.et_password);
        et_password.setTransformationMethod(new PasswordTransformationMethod());

        CounterView counter_password = findViewById(R.id.view_counter_password);
        counter_password.setCharactersRemainingUntilCounterDisplay(0);
        counter_password.setCounterMinLength(5);
        counter_password.a(et_password);

        Button btnForm = findViewById(R.id.btnForm);
        Button btnLoginGoogle = findViewById(R.id.btnLoginGoogle);
        Button btnLoginFacebook = findViewById(R.id.btnLoginFacebook);

        TextView tvAgree = findViewById(R.id.tvAgree);
        // Needed so that links inside the agreement text respond to taps.
        tvAgree.setMovementMethod(LinkMovementMethod.getInstance());

        // The rules are: the username must be alphanumeric and at least 5 characters after
        // trimming, the email must match Patterns.EMAIL_ADDRESS, and the password must be at least
        // 5 characters after trimming. For example, a password of "  abcd  " fails, because it
        // trims to 4 characters even though 8 were typed.
        AwesomeValidation v = new AwesomeValidation(ValidationStyle.BASIC);
        v.addValidation(this, R.id.usernameLayout, "[a-zA-Z0-9]+", R.string.validator_alnum);
        v.addValidation(et_username, (string) -> isUsernameMinLength(5, string), getString(R.string.validator_min, 5));
        v.addValidation(this, R.id.emailLayout, Patterns.EMAIL_ADDRESS, R.string.validator_email);
        v.addValidation(et_password, (string) -> isPasswordMinLength(5, string), getString(R.string.validator_min, 5));

        // The validator is captured here, so each tap revalidates the current field contents.
        btnForm.setOnClickListener(v1 -> submitRegistration(v, et_username, et_email, et_password, v1));
        btnLoginGoogle.setOnClickListener(this::onGoogleLoginClick);
        btnLoginFacebook.setOnClickListener(this::onFacebookLoginClick);
    }

    /**
     * Counts length after trimming, so leading and trailing spaces never count toward min, while
     * inner spaces do: "ab cd" has length 5 and passes.
     */
    private static boolean isUsernameMinLength(int min,String text) {
        return text.trim().length() >= min;
    }

    /**
     * Uses the same trimmed rule as the username check, although submitRegistration sends the
     * untrimmed password.
     */
    private static boolean isPasswordMinLength(int min,String text) {
        return text.trim().length() >= min;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to callbackManager before the base class, whatever the request code.
        callbackManager.a(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Signs the user in by one of three routes: email and password through the API client, Google
 * Sign-In, or a Facebook flow. Every route ends in onLoginSuccess or showError. For Google, the
 * sign-in intent's result is handed to handleGoogleResult, which sends the account's token and
 * profile to loginWithGoogle. For Facebook, results arrive through onActivityResult into
 * callbackManager. The success callback registered in onCreate then calls loginWithFacebook, and
 * its profile callback handleFacebookProfile posts to loginWithFacebook on the API client. After
 * login, a "Y" two-factor flag sends the user to the verification screen.
 */
package com.apps.tetanggamu.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;

import c3.a_2;
import c3.j0_2;
import c3.n_2;
import c3.o0_2;
import c3.p_2;
import c3.s_2;

import c4.d0_2;
import c4.f0_2;

import app.base.BaseActivity;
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
import model.UserInfo;
import app.network.ApiCallback;
import app.network.ApiError;
import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import dialog.AlertDialogHelper;

public class LoginActivity extends BaseActivity {
    private AlertDialogHelper.AlertDialogBuilder messageBar;
    private n_2 callbackManager;
    private GoogleSignInClient googleClient;

    private void showError(String phrase) {
        hideLoading();
        // An empty or null message only hides loading, so error handlers that get no text just
        // clear the spinner.
        if (TextUtils.isEmpty(phrase))
            return;

        messageBar
                .setMessage(phrase)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, context))
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to callbackManager first, which is what feeds the Facebook
        // callbacks registered in onCreate.
        callbackManager.a(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loginWithFacebook() {

        j0_2 request = j0_2.B(a_2.e(),
                this::handleFacebookProfile);

        Bundle parameters = new Bundle();
        // Limits the profile fields requested to those read by handleFacebookProfile.
        parameters.putString("fields",
                "id,email,name,first_name,last_name");
        request.H(parameters);
        request.l();
    }

    private ArrayList<String> facebookPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        permissions.add("email");
        return permissions;
    }

    private void handleGoogleResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Throws ApiException when sign-in failed; the catch below ignores it, so no loading
            // or message is shown.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account == null) {
                showError(getString(R.string.connection_error));
                return;
            }

            showLoading(false, "");
            String idToken = account.getIdToken();
            String email = account.getEmail();
            String displayName = account.getDisplayName();
            String firstName = account.getGivenName();
            String lastName = account.getFamilyName();
            String googleId = account.getId();
            Uri photoUri = account.getPhotoUrl();
            // A missing photo is sent as an empty string.
            String picture = (photoUri != null ? photoUri.toString() : "");

            MyApplication.getInstance().apiClient.loginWithGoogle(idToken, email,
                    displayName, firstName, lastName, googleId, picture, new ApiCallback() {
                @Override
                public void onError(ApiError error) {
                    String phrase = error.getMessage();
                    // A null message becomes "", which showError treats as "hide loading only".
                    if (phrase == null) phrase = "";
                    showError(phrase);
                }

                @Override
                public void onSuccess(ApiResponse response) {
                    onLoginSuccess(response);
                }
            });

        } catch (ApiException ignored) {
        }
    }

    private void handleFacebookProfile(JSONObject object, o0_2 response) {
        // Returns before showLoading when the profile or a_2.e() is null, so no spinner is left
        // showing.
        if (object == null) return;

        if (a_2.e() == null)
            return;

        showLoading(false, "");
        String accessToken = a_2.e().u();

        try {
            // Each missing field becomes an empty string rather than throwing.
            String email = object.has("email") ? object.getString("email") : "";
            String displayName = object.has("name") ? object.getString("name") : "";
            String firstName = object.has("first_name") ? object.getString("first_name") : "";
            String lastName = object.has("last_name") ? object.getString("last_name") : "";
            String id = object.has("id") ? object.getString("id") : "";
            MyApplication.getInstance().apiClient.loginWithFacebook(accessToken, email,
                    displayName, firstName, lastName, id, new ApiCallback() {
                @Override
                public void onError(ApiError error) {
                    String phrase = error.getMessage();
                    if (phrase == null) phrase = "";
                    showError(phrase);
                }

                @Override
                public void onSuccess(ApiResponse response) {
                    onLoginSuccess(response);
                }
            });
        } catch (JSONException ignored) {
        }
    }

    private void onFormLogin(AwesomeValidation mAwesomeValidation,
                             TextInputEditText emailInput,
                             TextInputEditText passwordInput,
                             View v) {
        AppUtils.disableTemporarily(v);
        // An invalid email stops here before loading is shown; the password has no validation
        // rule.
        if (!mAwesomeValidation.validate())
            return;

        showLoading(false, "");

        String email = "";
        String password = "";
        if (emailInput.getText() != null)
            email = emailInput.getText().toString().trim();

        if (passwordInput.getText() != null)
            password = passwordInput.getText().toString();

        MyApplication.getInstance().apiClient.login(email, password, new ApiCallback() {
            @Override
            public void onError(ApiError error) {
                String phrase = error.getMessage();
                showError(phrase);
            }

            @Override
            public void onSuccess(ApiResponse response) {
                onLoginSuccess(response);
            }
        });
    }

    private void onRegisterClick(View v) {
        AppUtils.disableTemporarily(v);
        navigateTo(".ui.login.RegisterActivity", false, false,
                null, "left2right");
    }

    private void onForgotClick(View v) {
        AppUtils.disableTemporarily(v);
        navigateTo(".ui.login.ForgotPasswordActivity", false, false,
                null, "left2right");
    }

    private void onGoogleResult(ActivityResult result) {
        // Cancelled or failed sign-in screens are ignored with no message.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
            handleGoogleResult(task);
        }
    }

    private void onGoogleClick(View v) {
        AppUtils.disableTemporarily(v);

        Intent signInIntent = googleClient.getSignInIntent();
        resultLauncher.launch(signInIntent, this::onGoogleResult);
    }

    private void onFacebookClick(View v) {
        AppUtils.disableTemporarily(v);

        d0_2 loginManager = d0_2.i();
        loginManager.l(this, facebookPermissions());
    }

    private void onLoginSuccess(ApiResponse response) {
        hideLoading();
        // Casts the response to UserInfo, so each login endpoint's success response must be a
        // UserInfo.
        if (((UserInfo) response).getTwofaEnabled().equals("Y")) {
            navigateTo(".ui.login.TwoStepVerificationActivity", true, false,
                    null, "left2right");
        } else {
            // Without two-factor, navigates with an empty target and the "split" transition,
            // unlike the named screens used elsewhere.
            navigateTo("", false, true,
                    null, "split");
        }
    }

    /**
     * Only the Done action is consumed and turned into a submit click; any other action returns
     * false and is left to the system.
     */
    private static boolean handleImeAction(Button button, TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE)
            return false;
        button.performClick();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AppUtils.applyWindowInsets(this);

        messageBar = new AlertDialogHelper
                .AlertDialogBuilder(this)
                .setStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);

        callbackManager = n_2.a_2.a();

        // Registered in onCreate, before any Facebook button click, so the result can find a
        // listener; only onSuccess does anything, by starting the profile request.
        d0_2.i().p(callbackManager, new p_2<f0_2>() {
            @Override
            public void a(@NonNull s_2 error) {
            }

            @Override
            public void onSuccess(f0_2 loginResult) {
                loginWithFacebook();
            }

            @Override
            public void onCancel() {
            }
        });

        // Requests the email and an ID token for the app's Google client id; handleGoogleResult
        // sends both to the server.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.google_client_id))
                .build();

        googleClient = GoogleSignIn.getClient(this, gso);

        // The client call below reads from disk, so disk reads are allowed on this thread for it
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            googleClient.silentSignIn();
        } finally {
            // Restored in finally, so disk reads stay allowed only for this call, even if it
            // throws.
            StrictMode.setThreadPolicy(policy);
        }

        TextInputEditText emailInput = findViewById(R.id.et_email);
        TextInputEditText passwordInput = findViewById(R.id.et_password);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());

        Button button = findViewById(R.id.btnForm);
        TextView register = findViewById(R.id.btnRegister);
        TextView forgot = findViewById(R.id.btnForgot);
        Button googleLogin = findViewById(R.id.btnLoginGoogle);
        Button fbLogin = findViewById(R.id.btnLoginFacebook);


        AwesomeValidation validation = new AwesomeValidation(ValidationStyle.BASIC);
        validation.addValidation(this, R.id.emailLayout,
                Patterns.EMAIL_ADDRESS, R.string.validator_email);
        // The Done key on the password field submits the form, so the email is validated there
        // too.
        passwordInput.setOnEditorActionListener(((v, actionId, event) -> handleImeAction(button, v, actionId, event)));

        button.setOnClickListener(v -> onFormLogin(validation, emailInput, passwordInput, v));
        register.setOnClickListener(this::onRegisterClick);
        forgot.setOnClickListener(this::onForgotClick);
        googleLogin.setOnClickListener(this::onGoogleClick);
        fbLogin.setOnClickListener(this::onFacebookClick);
    }
}

/*
 * Shows the help pages in a WebView, passing dark mode and language both as cookies on the app
 * domain and as query parameters. Links are kept to that domain, and the back key walks the
 * WebView history before leaving the screen.
 */
package com.apps.tetanggamu.ui.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;

import app.config.AppConfig;

import app.base.BaseActivity;

public class HelpActivity extends BaseActivity {
    private WebView helpView;

    @Override
    public void onBackPressed() {
        // Back steps through visited help pages first and closes the screen only when there is no
        // history.
        if (helpView.canGoBack()) {
            helpView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // The app language "in" is sent as "id"; every other language is sent as "en".
        String lang = MyApplication.getInstance().language.equals("in") ?  "id" : "en";

        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        helpView = findViewById(R.id.wv_help);
        helpView.setBackgroundColor(Color.TRANSPARENT);

        // The nightMode cookie and the dark query flag both follow darkModeEnabled.
        if (MyApplication.getInstance().darkModeEnabled) {
            cookieManager.setCookie(AppConfig.domain, "nightMode=true");
        } else {
            cookieManager.setCookie(AppConfig.domain, "nightMode=false");
        }
        cookieManager.setCookie(AppConfig.domain, "lang=" + lang);
        // Example: dark mode on with language "in" gives AppConfig.domain +
        // "help-content/?dark=1&lang=id".
        String url = AppConfig.domain + "help-content/?dark=" + (MyApplication.getInstance().darkModeEnabled ? "1" : "0") + "&lang=" + lang;
        helpView.loadUrl(url);
        helpView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only links to the help site may load; all others are blocked
                if (request.getUrl().toString().startsWith(AppConfig.domain)) {
                    return super.shouldOverrideUrlLoading(view, request);
                }
                // Returning true cancels the load, so links outside AppConfig.domain do nothing.
                return true;
            }
        });
    }
}

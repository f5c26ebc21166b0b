/*
 * Shows a web page in an in-app WebView, taking its URL and toolbar title from intent extras and
 * passing the app's dark mode and language both as cookies on the configured base URL and as query
 * parameters. onCreate reads the extras, configures the view and cookies, then loads the page.
 * onStart puts the title on the toolbar, and back presses step through the WebView history before
 * leaving.
 */
package com.apps.tetanggamu.ui.page;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;

import app.base.BaseActivity;

import app.config.AppConfig;

public class PageActivity extends BaseActivity {

    /**
     * Kept as a field because the title is applied in onStart, after onCreate has read it; it
     * stays empty when the extra is missing.
     */
    private String pageTitle = "";
    private WebView webView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);

        String url = "";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url", "");
            pageTitle = extras.getString("title", "");
        }

        // With no URL there is nothing to show, so the activity closes and the return skips all
        // WebView setup.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // Only the app language "in" maps to "id"; any other value, such as "fr", sends "en".
        String langCode = MyApplication.getInstance().language.equals("in") ? "id" : "en";

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        webView = findViewById(R.id.wv_content);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setBackgroundColor(Color.TRANSPARENT);

        if (MyApplication.getInstance().darkModeEnabled) {
            cookieManager.setCookie(AppConfig.baseUrl, "nightMode=true");
        } else {
            cookieManager.setCookie(AppConfig.baseUrl, "nightMode=false");
        }

        // Cookies are stored before loadUrl so that the first request carries them when the page
        // lives under the base URL.
        cookieManager.setCookie(AppConfig.baseUrl, "lang=" + langCode);

        webView.loadUrl(url + "?dark=" + (MyApplication.getInstance().darkModeEnabled ? "1" : "0") + "&lang=" + langCode);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only URLs containing this string get default handling and load in the view;
                // returning true for any other URL cancels that navigation.
                if (request.getUrl().toString().contains("pricecompare.example")) {
                    return super.shouldOverrideUrlLoading(view, request);
                } else {
                    return true;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setToolbarTitle(pageTitle);
    }


    @Override
    public void onBackPressed() {
        // Check if the WebView can navigate back in its navigation history
        if (webView.canGoBack()) {
            webView.goBack(); // Go back to the previous page in the WebView
        } else {
            super.onBackPressed(); // Default behavior if the WebView cannot go back
        }
    }
}

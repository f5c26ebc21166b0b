/*
 * Sets up process-wide state when the app starts and hands it to other classes through the static
 * getInstance(): analytics, optional ad SDK startup, user preferences read from storage, an OkHttp
 * client, an API client and an in-memory response cache. onCreate stores the instance first, so
 * code it calls later, such as the API client factory, can reach it. Fields like language,
 * themeName and pushToken are public and mutable, and other classes such as the messaging service
 * write to them directly. The cache is two-level: each key maps to an insertion-ordered map of
 * sub-keys, and that whole group expires together.
 */
package com.apps.tetanggamu;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import app.network.ApiClient;
import network.ApiClientFactory;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.dropbox.android.external.cache3.Cache;
import com.dropbox.android.external.cache3.CacheBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.tencent.mmkv.MMKV;

import dmax.dialog.SpotsDialog;

import app.config.AppConfig;

import app.util.AppUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import model.UserInfo;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import startup.AppInitializer;

public class MyApplication extends Application {

    private static MyApplication instance;

    public ApiClient apiClient;

    public SpotsDialog loadingDialog;

    public String language = "";
    public String themeName = "";
    public boolean darkModeEnabled = false;
    public String pushToken = "";
    public String currentScreen = null;

    /**
     * Outer key maps to an insertion-ordered map of sub-key to value; the size limit and expiry
     * apply per outer key, so all sub-entries of one key leave the cache together.
     */
    private Cache<String, LinkedHashMap<String, Object>> cache;

    public FirebaseAnalytics analytics;

    public UserInfo userSettings = null;

    public OkHttpClient httpClient;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so that classes in secondary dex files can be loaded by anything
        // that starts afterwards.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/apps/tetanggamu/MyApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        // Assigned before any other setup so the ApiClientFactory call below, which passes
        // getInstance(), receives this object instead of null.
        instance = this;

        AppInitializer.init(this);

        analytics = FirebaseAnalytics.getInstance(this);

        // The ad SDK starts only when ads are enabled in config; its completion callback arrives
        // asynchronously and onCreate does not wait for it.
        if (AppConfig.adsEnabled) {
            AppLovinSdkSettings settings = new AppLovinSdkSettings(this);
            settings.setExtraParameter("run_in_release_mode", "true");
            AppLovinSdk sdk = AppLovinSdk.getInstance(settings, this);
            sdk.setMediationProvider("max");
            AppLovinSdk.initializeSdk(this, configuration -> onAppLovinInitialized(configuration));
        }

        MMKV.initialize(this);

        language = AppUtils.getStoredValue(AppConfig.languageSettingKey);
        themeName = AppUtils.getStoredValue(AppConfig.themeSettingKey);
        // Dark mode is on only when the stored value is exactly "1"; any other value, such as
        // "true", leaves it off.
        darkModeEnabled = AppUtils.getStoredValue(AppConfig.darkModeSettingKey).equals("1");
        pushToken = AppUtils.getStoredValue(AppConfig.registrationIdKey);

        // HTTPS connections are limited to TLS 1.2 and the ten cipher suites listed; a server that
        // offers only other versions or suites fails the handshake.
        ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
            .tlsVersions(TlsVersion.TLS_1_2)
            .cipherSuites(
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA
            )
                .build();

        // The plain HTTP spec is listed alongside the TLS one so the client can reach both http
        // and https URLs. With retryOnConnectionFailure(false), a failed connection reaches the
        // caller as an error instead of being retried silently, and callTimeout caps each whole
        // call at 20 seconds.
        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT)
                .build();

        // Create an HTTP client.
        httpClient = new OkHttpClient
            .Builder()
            .connectionSpecs(Arrays.asList(spec, cs))
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .callTimeout(20, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .build();

        // Create an API client.
        apiClient = new ApiClientFactory().create(MyApplication.getInstance());

        // Built last, so until onCreate reaches this point the cache methods below find null and
        // do nothing or return null. Entries expire a fixed time after their last put, no matter
        // how often they are read.
        cache = CacheBuilder
            .newBuilder()
            .maximumSize(AppConfig.responseCacheMaxEntries)
            .expireAfterWrite(AppConfig.responseCacheSeconds, TimeUnit.SECONDS)
            .build();
    }

    /**
     * Returns null until the Application's onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Empties every group at once; cleanUp runs pending eviction work now instead of on a later
     * access.
     */
    public void clearCache() {
        if (cache == null) {
            return;
        }

        cache.invalidateAll();
        cache.cleanUp();
    }

    /**
     * A null or empty subKey drops the whole group under key; otherwise only that sub-entry is
     * removed and the group is put back, which also restarts its expiry.
     */
    public void removeCachedValue(String key, String subKey) {
        if (cache == null) {
            return;
        }

        if (TextUtils.isEmpty(subKey)) {
            cache.invalidate(key);
            return;
        }

        LinkedHashMap<String, Object> innerCache = cache.getIfPresent(key);
        if (innerCache == null) {
            return;
        }

        innerCache.remove(subKey);

        cache.put(key, innerCache);
    }

    /**
     * Returns null both when the key or sub-key is absent and when the stored value itself is
     * null.
     */
    public Object getCachedValue(String key, String subKey) {
        if (cache == null) {
            return null;
        }

        LinkedHashMap<String, Object> innerCache = cache.getIfPresent(key);
        if (innerCache == null) {
            return null;
        }

        return innerCache.get(subKey);
    }

    /**
     * Adds to the existing group or starts a new one, then puts the group back. Example:
     * put("feed","p1",a) then put("feed","p2",b) leaves one outer entry {p1=a, p2=b}, and its
     * expiry clock restarts at the second put.
     */
    public void putCachedValue(String key, String subKey, Object value) {
        if (cache == null) {
            return;
        }

        LinkedHashMap<String, Object> innerCache = cache.getIfPresent(key);
        if (innerCache == null) {
            innerCache = new LinkedHashMap<>();
        }

        innerCache.put(subKey, value);

        cache.put(key, innerCache);
    }

    private static void onAppLovinInitialized(AppLovinSdkConfiguration configuration) {
    }
}

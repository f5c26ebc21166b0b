/*
 * Wraps the server API for the Android client. Public methods build a parameter map, and
 * postRequest adds device fields, encrypts the map and queues an OkHttp POST; handleResponse then
 * decrypts the reply, parses it with Gson into the requested ApiResponse subtype and routes it to
 * the caller's ApiCallback. Results reach callers through postSuccess and postError, which hop
 * onto the main looper. Many read methods check an application-level cache, keyed by a namespace
 * and a derived string, before going to the network, and store successful replies back; write
 * methods pass the related namespaces to removeCachedValue. The signed-in user lives in
 * MyApplication.userSettings and in MMKV, kept in step by cacheUser and restoreSession; a
 * two-factor login parks the user encrypted under a temporary key until loginWithTwofa completes
 * it.
 */
package app.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.config.AppConfig;
import app.util.AppUtils;
import app.util.AssetPathResolver;
import app.util.LanguageHelper;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.tencent.mmkv.MMKV;

import model.ApiResponse;
import model.ContactInfo;
import model.LoginResponse;
import model.MenuItem2;
import model.ProductFilter;
import model.UserInfo;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only a Context for resources and a main-thread Handler. The HTTP client, user settings and
 * response cache are all reached through MyApplication.getInstance(), so every request depends on
 * that singleton's fields being set up.
 */
public class ApiClient {

    /**
     * Content type attached to every encrypted postRequest body, so the JSON envelope is sent
     * labelled as UTF-8 plain text rather than application/json.
     */
    private static final MediaType mediaType = MediaType.get("text/plain; charset=utf-8");
    /**
     * Used only to look up string, integer and string-array resources for error messages.
     */
    private final Context context;
    /**
     * Bound to the main looper in the constructor, so postSuccess and postError deliver callbacks
     * on the UI thread even though OkHttp invokes its own callbacks on a background thread.
     */
    private final Handler mainHandler;

    public ApiClient(Context context) {
        this.context = context;
        // Looper.getMainLooper() is used instead of the current thread's looper, so the client can
        // be constructed from any thread and still deliver on the UI thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Stores the raw login JSON under the temporary settings key, encrypted with the alternate AES
     * helper; getStoredLogin reverses it with decryptAesAlt, so the two helpers must stay paired.
     * It runs only on the two-factor branch of the login methods, which keeps the user out of the
     * main settings slot until the code is confirmed.
     */
    private void cacheSession(String json) {
        String cipher = AppUtils.encryptAesAlt(json);
        MMKV.defaultMMKV().encode(AppConfig.tempUserSettingsKey, cipher);
    }

    /**
     * Turns an HTTP reply from postRequest into at most one callback. An empty body or an
     * unparsable result gives the generic error; a result whose isSuccess is false gives either
     * the server's message or the generic error; anything else is delivered as success.
     * responseType decides which ApiResponse subclass Gson builds, for example UserInfo.class for
     * the login calls.
     */
    private void handleResponse(Response resp, Class<? extends ApiResponse> responseType, ApiCallback cb) {
        // With no callback there is nobody to notify, but the response is still closed so the
        // connection is released.
        if (cb == null) {
            resp.close();
            return;
        }
        ApiResponse apiResponse = null;
        try {
            // requireNonNull turns a missing body into a NullPointerException, which the
            // IOException handler below does not catch.
            ResponseBody body = Objects.requireNonNull(resp.body());
            // body.string() reads the whole reply into memory and can be consumed only once per
            // response.
            String rawBody = body.string();
            // An empty reply is reported as the generic error without any attempt to decrypt it.
            if (rawBody.length() == 0) {
                notifyErrorCode(cb, R.integer.generic_error);
                return;
            }
            // Replies use the same AES helper family as requests; decryptAes yields the JSON text
            // that Gson parses below.
            String json = AppUtils.decryptAes(rawBody);
            // Decrypted replies can include whole user records from the login calls, so they are
            // logged only when AppConfig's debug flag is on.
            if (AppConfig.debugFlag) {
                Log.i("result", json);
            }
            // A zero-length decrypted result skips parsing, which leaves apiResponse null so the
            // generic-error branch below handles it.
            if (json.length() > 0) {
                apiResponse = new Gson().fromJson(json, responseType);
            }
            if (apiResponse == null) {
                notifyErrorCode(cb, R.integer.generic_error);
            } else if (!apiResponse.isSuccess()) {
                if (apiResponse.getParsedData() != null) {
                    postError(cb, new ApiError(apiResponse.getMessage(), 3));
                } else {
                    notifyErrorCode(cb, R.integer.generic_error);
                }
            } else {
                // Only parsed, successful results reach this point; the wrapper callbacks in the
                // public methods then decide, from getParsedData(), whether to cache and deliver.
                postSuccess(cb, apiResponse);
            }
        } catch (IOException ex) {
            postError(cb, new ApiError(ex.getMessage(), R.integer.connection_error));
        }
        // Reached after both the normal path and the IOException path, so the OkHttp response is
        // released once the callback has been queued.
        resp.close();
    }

    // The parameters are sent encrypted, wrapped together with the UI language
    private void postRequest(String endpoint, Map<String, Object> params, final Class<? extends ApiResponse> responseType, final ApiCallback cb) {
        // Mutates the caller's map: os, ip and device_id are added to every postRequest call,
        // overwriting any caller value under those keys. The ip comes from MMKV and defaults to
        // empty text when none has been stored.
        params.put("os", "android");
        params.put("ip", MMKV.defaultMMKV().decodeString("ip", ""));
        params.put("device_id", AppUtils.getAndroidId());
        // The whole map is serialised with org.json and encrypted as one string. Integer page
        // values and Boolean flags therefore become JSON numbers and booleans inside the encrypted
        // text, not strings.
        String payload = AppUtils.encryptAes(new JSONObject(params).toString());
        // The outer envelope has exactly two keys, lang and data, and is serialised a second time
        // with org.json to form the body.
        Map<String, String> req = new HashMap<>();
        req.put("lang", LanguageHelper.getLanguage());
        req.put("data", payload);
        RequestBody body = RequestBody.create(new JSONObject(req).toString(), mediaType);
        // Every postRequest call carries the API key header from AppConfig and targets
        // buildUrl(endpoint); for example, endpoint get_groups becomes base URL plus API path plus
        // get_groups/.
        Request request = new Request.Builder()
                .addHeader("mypass", AppConfig.apiKey)
                .url(buildUrl(endpoint))
                .post(body)
                .build();
        // Queued asynchronously on the shared OkHttp client from MyApplication, so this method
        // returns at once and the result arrives later through cb.
        MyApplication.getInstance().httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response resp) {
                // Every HTTP status, including error statuses, goes to handleResponse; only
                // transport failures reach onFailure.
                handleResponse(resp, responseType, cb);
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                call.cancel();
                String msg = ex.getMessage();
                // Only an exception message exactly equal to timeout is replaced by the localized
                // connection_timeout string; other messages, including null, pass through
                // unchanged.
                if (msg != null && msg.equals("timeout")) {
                    msg = context.getString(R.string.connection_timeout);
                }
                ApiError err = new ApiError(msg, R.integer.connection_error);
                postError(cb, err);
            }
        });
    }

    /**
     * Builds an ApiError from an integer resource. The resolved integer is both the error code and
     * the index into the error_messages string array, so every code used here must be a valid
     * index in that array.
     */
    private void notifyErrorCode(ApiCallback cb, int resId) {
        int code = context.getResources().getInteger(resId);
        String msg = context.getResources().getStringArray(R.array.error_messages)[code];
        postError(cb, new ApiError(msg, code));
    }

    /**
     * Plain GET used for third-party JSON such as geocoding. No encryption, headers or device
     * fields are added, and the body text is handed to the caller through ApiResponse.setData for
     * it to parse.
     */
    private void fetchJson(String url, final ApiCallback cb) {
        Request request = new Request.Builder().url(url).get().build();
        MyApplication.getInstance().httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                call.cancel();
                String msg = ex.getMessage();
                if (msg != null && msg.equals("timeout")) {
                    msg = context.getString(R.string.connection_timeout);
                }
                ApiError err = new ApiError(msg, R.integer.connection_error);
                postError(cb, err);
            }

            @Override
            public void onResponse(Call call, Response resp) {
                // Same no-callback shortcut as handleResponse: the response is closed before
                // returning.
                if (cb == null) {
                    resp.close();
                    return;
                }
                try {
                    ResponseBody body = Objects.requireNonNull(resp.body());
                    String raw = body.string();
                    // A fresh ApiResponse wraps the raw text with nothing decrypted or checked, so
                    // an HTTP error page is also delivered as success.
                    ApiResponse apiResponse = new ApiResponse();
                    apiResponse.setData(raw);
                    postSuccess(cb, apiResponse);
                } catch (IOException ex) {
                    postError(cb, new ApiError(ex.getMessage(), R.integer.connection_error));
                }
                resp.close();
            }
        });
    }

    /**
     * Fetches one business by user and business id, without a sign-in check or cache. Success
     * reaches cb only when getParsedData() is non-null; a successful status with no payload
     * produces no callback at all, a pattern shared by most wrappers below.
     */
    public void getBusiness(String userId, String businessId, final ApiCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("business_id", businessId);
        params.put("uid", userId);
        postRequest("get_business", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Updates the password and contact details of the signed-in user; with userSettings null it
     * returns without sending anything or calling cb. Account fields that the server echoes back
     * are copied into the in-memory user and persisted with cacheUser.
     */
    public void saveAccount(String password, String email, String phone, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("password", password);
        params.put("email", email);
        params.put("phone", phone);
        postRequest("save_account", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    JSONObject obj = (JSONObject) resp.getParsedData();
                    try {
                        // Each field is copied only if present, so a partial reply leaves the
                        // other user fields as they were.
                        if (obj.has("user_pass")) u.setUserPass(obj.getString("user_pass"));
                        if (obj.has("user_nicename")) u.setUserNicename(obj.getString("user_nicename"));
                        if (obj.has("user_email")) u.setUserEmail(obj.getString("user_email"));
                        if (obj.has("email_verified")) u.setEmailVerified(obj.getString("email_verified"));
                        if (obj.has("user_phone")) u.setUserPhone(obj.getString("user_phone"));
                        if (obj.has("phone_verified")) u.setPhoneVerified(obj.getString("phone_verified"));
                        cacheUser(u);
                    } catch (JSONException ignored) {}
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Asks about the signed-in user's bookmark on a business; with no user nothing is sent and cb
     * is never called.
     */
    public void getBusinessBookmark(String bizId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("business_id", bizId);
        params.put("uid", u.getId());
        postRequest("get_business_bookmark", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Unlike most writers, this one runs without a signed-in user and then sends an empty uid; the
     * returned address fields are merged into the user only when one exists.
     */
    public void saveAddress(String village, String villageId, String addr1, String addr2, String lat, String lng, String zip, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        String uid = (u != null) ? u.getId() : "";
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("village", village);
        params.put("village_id", villageId);
        params.put("user_address", addr1);
        params.put("user_address2", addr2);
        params.put("lat", lat);
        params.put("lon", lng);
        params.put("zipcode", zip);
        postRequest("save_address", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    // u was captured before the request, so the merge writes into that object even
                    // if userSettings changed in the meantime; cacheUser then makes it the current
                    // user again.
                    if (u != null) {
                        JSONObject obj = (JSONObject) resp.getParsedData();
                        try {
                            if (obj.has("province")) u.setProvince(obj.getString("province"));
                            if (obj.has("district")) u.setDistrict(obj.getString("district"));
                            if (obj.has("subdistrict")) u.setSubdistrict(obj.getString("subdistrict"));
                            if (obj.has("user_zipcode")) u.setUserZipcode(obj.getString("user_zipcode"));
                            if (obj.has("user_address")) u.setUserAddress(obj.getString("user_address"));
                            if (obj.has("user_address2")) u.setUserAddress2(obj.getString("user_address2"));
                            if (obj.has("village")) u.setVillage(obj.getString("village"));
                            if (obj.has("village_id")) u.setVillageId(obj.getString("village_id"));
                            if (obj.has("lat")) u.setLat(obj.getString("lat"));
                            if (obj.has("lon")) u.setLon(obj.getString("lon"));
                            cacheUser(u);
                        } catch (JSONException ignored) {}
                    }
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Reads the business-list filter that saveBusinessFilter stored as Gson JSON in MMKV; null
     * means none has been saved. The filter reuses ContactInfo fields, which getBusinesses maps to
     * query parameters.
     */
    public ContactInfo getSavedBusinessFilter() {
        String s = MMKV.defaultMMKV().decodeString(AppConfig.businessFilterSettingKey, null);
        if (s != null) {
            return new Gson().fromJson(s, ContactInfo.class);
        }
        return null;
    }

    /**
     * Blocks another user. After success the posts cache namespace is passed to removeCachedValue;
     * that is the namespace getUserPosts reads, and its queries include the blocked-user list.
     */
    public void saveBlockedUser(String userId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("block_user_id", userId);
        postRequest("save_blocked_user", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().removeCachedValue(AppConfig.userPostsCacheKey, "");
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Lists businesses near lat/lng, optionally only saved ones, applying the stored business
     * filter. Plain browsing pages are read from and written to the business cache namespace;
     * saved lists and text searches go to the network each time.
     */
    public void getBusinesses(int page, final String query, String lat, String lng, final boolean saved, final ApiCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("query", query);
        // uid is added only for saved lists, and reading it then requires a non-null userSettings.
        if (saved) {
            params.put("uid", MyApplication.getInstance().userSettings.getId());
        }
        params.put("user_lat", lat);
        params.put("user_lon", lng);
        params.put("is_saved_business", saved);
        // The location and tag parts of the cache key pass through this resolver with lowercasing
        // on, so the key holds the resolver's output rather than the raw filter text.
        final AssetPathResolver gen = new AssetPathResolver().withLowerCase(true);
        String key = "";
        // Goes through the application's shared ApiClient instead of this instance; both read the
        // same MMKV key, so the filter is the same.
        final ContactInfo filter = MyApplication.getInstance().apiClient.getSavedBusinessFilter();
        if (filter != null) {
            params.put("main_category_id", filter.getAvatar());
            params.put("category_id", filter.getNickname());
            params.put("tag", filter.getAddress());
            // A numeric email field marks a scoped location choice: it is sent as both scope and
            // location and keyed as it is; otherwise the three region names are sent and keyed.
            // Example: email 5, empty tag, avatar 3, nickname 9 and page 1 give the key
            // 5-cat3-sub9-page-1.
            if (AppUtils.isNumeric(filter.getEmail())) {
                params.put("scope", filter.getEmail());
                params.put("location", filter.getEmail());
                key = key + filter.getEmail() + "-";
            } else {
                params.put("province", filter.getFirstName());
                params.put("district", filter.getLastName());
                params.put("subdistrict", filter.getPhone());
                key = key + gen.resolve(filter.getFirstName()) + "-";
                key = key + gen.resolve(filter.getLastName()) + "-";
                key = key + gen.resolve(filter.getPhone()) + "-";
            }
            // A non-empty tag replaces the category pair in the key, so filters that differ only
            // in categories share a cache entry whenever a tag is set.
            String tag = filter.getAddress();
            if (!TextUtils.isEmpty(tag)) {
                key = key + "tag-" + gen.resolve(tag) + "-";
            } else {
                key = key + "cat" + filter.getAvatar() + "-";
                key = key + "sub" + filter.getNickname() + "-";
            }
        }
        // Without a filter the key is just page-N, for example page-2.
        final String cacheKey = key + "page-" + page;
        // If saved or there's a search query, skip cache
        if (!saved && TextUtils.isEmpty(query)) {
            // A hit goes through postSuccess without any request, so cached and fresh results both
            // arrive asynchronously on the main thread.
            Object cached = MyApplication.getInstance().getCachedValue(AppConfig.businessCacheKey, cacheKey);
            if (cached != null) {
                postSuccess(cb, (ApiResponse) cached);
                return;
            }
        }
        ApiCallback wrapper = new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    // Repeats the lookup condition so that only pages that could have been served
                    // from the cache are stored in it.
                    if (!saved && TextUtils.isEmpty(query)) {
                        MyApplication.getInstance().putCachedValue(AppConfig.businessCacheKey, cacheKey, resp);
                    }
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        };
        postRequest("get_businesses", params, ApiResponse.class, wrapper);
    }

    /**
     * Creates or edits a business. The arguments pass through as text, with the owner's uid and
     * nicename added from the signed-in user. On success the business cache namespace, the one
     * getBusinesses reads, is passed to removeCachedValue.
     */
    public void saveBusiness(String bizId, String bizName, String addr1, String addr2, String province, String district, String subdistrict, String villageId, String zip, String village, String country, String phone, String contacts, String photos, String mainCatId, String catId, String lat, String lng, String desc, String addInfo, String status, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("user_nicename", u.getUserNicename());
        params.put("business_id", bizId);
        params.put("business_name", bizName);
        params.put("address_line1", addr1);
        params.put("address_line2", addr2);
        params.put("province", province);
        params.put("district", district);
        params.put("subdistrict", subdistrict);
        params.put("village_id", villageId);
        params.put("zipcode", zip);
        params.put("village", village);
        params.put("country", country);
        params.put("main_phone", phone);
        params.put("contacts", contacts);
        params.put("photos", photos);
        params.put("main_category_id", mainCatId);
        params.put("category_id", catId);
        params.put("lon", lng);
        params.put("lat", lat);
        params.put("description", desc);
        params.put("additional_info", addInfo);
        params.put("business_status", status);
        postRequest("save_business", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().removeCachedValue(AppConfig.businessCacheKey, "");
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Loads one group. The cache namespace is per group (groupCachePrefix plus id) with the fixed
     * key get, so saveGroup, approveGroup and deleteGroup address exactly this group's namespace
     * when they clear it.
     */
    public void getGroup(String groupId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("id", groupId);
        params.put("uid", u.getId());
        // The cache is checked after the map is built but before any request; on a hit the map is
        // simply discarded.
        Object cached = MyApplication.getInstance().getCachedValue(AppConfig.groupCachePrefix + groupId, "get");
        if (cached != null) {
            postSuccess(cb, (ApiResponse) cached);
            return;
        }
        postRequest("get_group", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().putCachedValue(AppConfig.groupCachePrefix + groupId, "get", resp);
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Bookmarks a business for the signed-in user; no cache namespace is touched.
     */
    public void saveBusinessBookmark(String bizId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("business_id", bizId);
        params.put("uid", u.getId());
        postRequest("save_business_bookmark", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Pages through group members without requiring a signed-in user. Entries live in the group's
     * own namespace under members-page-N, for example members-page-3 for page 3, beside that
     * group's get entry.
     */
    public void getGroupMembers(int page, String groupId, final ApiCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", groupId);
        params.put("page", page);
        final String cacheKey = "members-page-" + page;
        Object cached = MyApplication.getInstance().getCachedValue(AppConfig.groupCachePrefix + groupId, cacheKey);
        if (cached != null) {
            postSuccess(cb, (ApiResponse) cached);
            return;
        }
        postRequest("get_group_members", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().putCachedValue(AppConfig.groupCachePrefix + groupId, cacheKey, resp);
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Creates or edits a group in the creator's village. After success the group-list namespace is
     * cleared, and for an existing group id that group's own namespace too; a new group with an
     * empty id has no per-group namespace to clear.
     */
    public void saveGroup(String groupId, String groupName, String description, String photo, String privacy, String visibleVillageId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("group_id", groupId);
        params.put("group_name", groupName);
        params.put("group_description", description);
        params.put("photo", photo);
        params.put("privacy", privacy);
        params.put("village_id", u.getVillageId());
        // The village label joins village and district when a district is known, for example North
        // and East give North, East; with an empty district only the village is sent.
        params.put("village", u.getVillage() + (!TextUtils.isEmpty(u.getDistrict()) ? ", " + u.getDistrict() : ""));
        params.put("visible_village_id", visibleVillageId);
        params.put("uid", u.getId());
        postRequest("save_group", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().removeCachedValue(AppConfig.groupsCacheKey, "");
                    if (!TextUtils.isEmpty(groupId)) {
                        MyApplication.getInstance().removeCachedValue(AppConfig.groupCachePrefix + groupId, "");
                    }
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Pending join requests for a group, cached in the group's own namespace under
     * requests-page-N, next to the member pages.
     */
    public void getGroupRequests(int page, String groupId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("id", groupId);
        params.put("uid", u.getId());
        params.put("page", page);
        final String cacheKey = "requests-page-" + page;
        Object cached = MyApplication.getInstance().getCachedValue(AppConfig.groupCachePrefix + groupId, cacheKey);
        if (cached != null) {
            postSuccess(cb, (ApiResponse) cached);
            return;
        }
        postRequest("get_group_requests", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().putCachedValue(AppConfig.groupCachePrefix + groupId, cacheKey, resp);
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Hides a post for the signed-in user, then clears the posts namespace that getUserPosts
     * reads.
     */
    public void saveHiddenPost(String postId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("post_id", postId);
        postRequest("save_hidden_post", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().removeCachedValue(AppConfig.userPostsCacheKey, "");
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Lists groups in the user's village, optionally only joined groups or only groups the user
     * created.
     */
    public void getGroups(int page, boolean my, boolean createdByMe, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("village_id", u.getVillageId());
        params.put("page", page);
        params.put("uid", u.getId());
        params.put("is_my_groups", my);
        params.put("is_my_created_groups", createdByMe);
        // Both flags are folded into the key so each combination is cached separately: village 12,
        // my true, createdByMe false and page 2 give 12-my-page-2; with both flags true the key is
        // 12-my-created-page-2.
        final String cacheKey = u.getVillageId() + (my ? "-my" : "") + (createdByMe ? "-created" : "") + "-page-" + page;
        Object cached = MyApplication.getInstance().getCachedValue(AppConfig.groupsCacheKey, cacheKey);
        if (cached != null) {
            postSuccess(cb, (ApiResponse) cached);
            return;
        }
        postRequest("get_groups", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().putCachedValue(AppConfig.groupsCacheKey, cacheKey, resp);
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Sends or updates a message. from_name comes from the signed-in user's display name, while
     * from_user_id comes from the caller.
     */
    public void saveMessage(String toStatus, String messageId, String fromId, String subject, String body, String toId, String type, String parentId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("to_status", toStatus);
        params.put("message_id", messageId);
        params.put("from_user_id", fromId);
        // Display name is read at request time, so a later rename does not change messages already
        // sent.
        params.put("from_name", u.getDisplayName());
        params.put("subject", subject);
        params.put("message", body);
        params.put("to_user_id", toId);
        params.put("message_type", type);
        params.put("parent_id", parentId);
        postRequest("save_message", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Mutes another user; unlike saveBlockedUser, no cache namespace is cleared.
     */
    public void saveMutedUser(String userId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("mute_user_id", userId);
        postRequest("save_muted_user", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Fetches a page of messages of one type for the signed-in user. It is not cached, so every
     * call reaches the server.
     */
    public void getMessages(int page, String type, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("page", page);
        params.put("message_type", type);
        postRequest("get_messages", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Changes the feed sort order and copies the echoed sort_newsfeed into the stored user. This
     * matters because getUserPosts both sends that value and builds its cache key from it.
     */
    public void saveNewsfeedPreferences(String sort, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("sort_newsfeed", sort);
        postRequest("save_newsfeed_preferences", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    JSONObject obj = (JSONObject) resp.getParsedData();
                    try {
                        if (obj.has("sort_newsfeed")) u.setSortNewsfeed(obj.getString("sort_newsfeed"));
                        cacheUser(u);
                    } catch (JSONException ignored) {}
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Loads the signed-in user's profile by uid; the reply is delivered but not merged into
     * userSettings.
     */
    public void getProfile(final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        postRequest("get_profile", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Creates or edits an obituary record. On success the obituary-list namespace is cleared, plus
     * the per-record namespace for this id when editing; obituaryCachePrefix plus id is used the
     * same way groups use groupCachePrefix.
     */
    public void saveObituary(String id, String fullname, String nickname, String birthdate, String deathDate, String deathTime, String deathTz, String restingPlace, String address, String city, String familyMembers, String events, String photo, String status, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("fullname", fullname);
        params.put("nickname", nickname);
        params.put("birthdate", birthdate);
        params.put("death_date", deathDate);
        params.put("death_time", deathTime);
        params.put("death_tz", deathTz);
        params.put("resting_place", restingPlace);
        params.put("address", address);
        params.put("city", city);
        params.put("family_members", familyMembers);
        params.put("events", events);
        params.put("photo", photo);
        params.put("status", status);
        params.put("uid", u.getId());
        postRequest("save_obituary", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().removeCachedValue(AppConfig.obituariesCacheKey, "");
                    if (!TextUtils.isEmpty(id)) {
                        MyApplication.getInstance().removeCachedValue(AppConfig.obituaryCachePrefix + id, "");
                    }
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Lists neighbours in the user's village, optionally filtered by an initial letter, with
     * results cached per village, letter and page.
     */
    public void getNeighbors(int page, String letter, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        // ALL means no letter filter and is sent as an empty alpha value. The rewritten letter
        // also feeds the cache key, so village 7, page 1 and ALL give 7--page-1.
        if (letter.equals("ALL")) {
            letter = "";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("village_id", u.getVillageId());
        params.put("page", page);
        params.put("alpha", letter);
        final String cacheKey = u.getVillageId() + "-" + letter + "-page-" + page;
        Object cached = MyApplication.getInstance().getCachedValue(AppConfig.neighborsCacheKey, cacheKey);
        if (cached != null) {
            postSuccess(cb, (ApiResponse) cached);
            return;
        }
        postRequest("get_neighbors", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().putCachedValue(AppConfig.neighborsCacheKey, cacheKey, resp);
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Updates privacy options; the echoed settings are copied into the user and persisted, the
     * same way saveAccount does.
     */
    public void savePrivacy(String fullAddress, String anyoneSeeProfile, String anyoneSeeRecommendations, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("user_nicename", u.getUserNicename());
        params.put("village_id", u.getVillageId());
        params.put("full_address", fullAddress);
        params.put("anyone_see_profile", anyoneSeeProfile);
        params.put("anyone_see_recommendations", anyoneSeeRecommendations);
        postRequest("save_privacy", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    JSONObject obj = (JSONObject) resp.getParsedData();
                    try {
                        if (obj.has("full_address")) u.setFullAddress(obj.getString("full_address"));
                        if (obj.has("anyone_see_profile")) u.setAnyoneSeeProfile(obj.getString("anyone_see_profile"));
                        if (obj.has("anyone_see_recommendations")) u.setAnyoneSeeRecommendations(obj.getString("anyone_see_recommendations"));
                        cacheUser(u);
                    } catch (JSONException ignored) {}
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Returns suggestions for a partial query within the user's village; not cached, so each query
     * goes to the server.
     */
    public void getNeighborsSuggestion(String q, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("village_id", u.getVillageId());
        params.put("uid", u.getId());
        params.put("q", q);
        postRequest("get_neighbors_suggestion", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Saves profile fields, taking identity fields from the stored user and the rest from the
     * arguments. The reply is passed on, but userSettings is not updated here.
     */
    public void saveProfile(String firstname, String lastname, String about, String birthdate, String yearsStayed, String growUpIn, String gender, String familyMembers, String pets, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("user_nicename", u.getUserNicename());
        params.put("display_name", u.getDisplayName());
        params.put("village_id", u.getVillageId());
        params.put("firstname", firstname);
        params.put("lastname", lastname);
        params.put("description", about);
        params.put("birthdate", birthdate);
        params.put("year_stay_here", yearsStayed);
        params.put("grow_up_in", growUpIn);
        params.put("gender", gender);
        params.put("family_members", familyMembers);
        params.put("pets", pets);
        postRequest("save_profile", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Lists obituaries, either all of them or only the signed-in user's own.
     */
    public void getObituaries(int page, boolean createdByMe, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // uid is sent only for createdByMe, so the general list request carries no user id.
        if (createdByMe) {
            params.put("uid", u.getId());
        }
        // Key examples: page 3 of the general list is gets-page-3, and page 3 of the user's own
        // records is gets-created-page-3; both sit in the namespace that saveObituary clears.
        final String cacheKey = "gets" + (createdByMe ? "-created" : "") + "-page-" + page;
        Object cached = MyApplication.getInstance().getCachedValue(AppConfig.obituariesCacheKey, cacheKey);
        if (cached != null) {
            postSuccess(cb, (ApiResponse) cached);
            return;
        }
        postRequest("get_obituaries", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().putCachedValue(AppConfig.obituariesCacheKey, cacheKey, resp);
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Enables or disables two-factor authentication with a code, taking email and username from
     * the stored user. The stored twofa flag is not changed here; the login methods read it from
     * the next server reply.
     */
    public void saveTwofa(String authCode, String enabled, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("email", u.getUserEmail());
        params.put("username", u.getUserNicename());
        params.put("auth_code", authCode);
        params.put("twofa_enabled", enabled);
        postRequest("save_twofa", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Loads one price record. Each id gets its own namespace (priceCachePrefix plus id) with the
     * key get, following the same pattern as getGroup.
     */
    public void getProductPrice(String id, final ApiCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        Object cached = MyApplication.getInstance().getCachedValue(AppConfig.priceCachePrefix + id, "get");
        if (cached != null) {
            postSuccess(cb, (ApiResponse) cached);
            return;
        }
        postRequest("get_product_price", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().putCachedValue(AppConfig.priceCachePrefix + id, "get", resp);
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Reverses a block and, like saveBlockedUser, clears the posts namespace that getUserPosts
     * reads.
     */
    public void saveUnblockedUser(String userId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("unblock_user_id", userId);
        postRequest("save_unblocked_user", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().removeCachedValue(AppConfig.userPostsCacheKey, "");
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Reads the price-list filter saved by savePriceFilter; its MenuItem2 fields carry category
     * ids and a sort value, which getProductPrices maps to parameters.
     */
    public MenuItem2 getSavedPriceFilter() {
        String s = MMKV.defaultMMKV().decodeString(AppConfig.productPriceFilterSettingKey, null);
        if (s != null) {
            return new Gson().fromJson(s, MenuItem2.class);
        }
        return null;
    }

    /**
     * Reverses a mute; as with saveMutedUser, no cache is touched.
     */
    public void saveUnmutedUser(String userId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("unmute_user_id", userId);
        postRequest("save_unmuted_user", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Lists product prices with the stored price filter, caching plain browsing pages in the
     * prices namespace.
     */
    public void getProductPrices(int page, final String query, final ApiCallback cb) {
        // The signed-in user is only a gate here; no user field is sent.
        if (MyApplication.getInstance().userSettings == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("query", query);
        final AssetPathResolver gen = new AssetPathResolver().withLowerCase(true);
        String key = "";
        final MenuItem2 filter = MyApplication.getInstance().apiClient.getSavedPriceFilter();
        if (filter != null) {
            params.put("main_category_id", filter.getName());
            params.put("category_id", filter.getType());
            params.put("sub_category_id", filter.getUrl());
            params.put("sort", filter.getIcon());
            // Example: filter name 1, type 2, url 3 and an empty icon on page 4 give
            // main1-cat2-sub3-page-4; a non-empty icon adds a sort segment before the page part.
            key = key + "main" + filter.getName() + "-";
            key = key + "cat" + filter.getType() + "-";
            key = key + "sub" + filter.getUrl() + "-";
            if (!TextUtils.isEmpty(filter.getIcon())) {
                key = key + "sort-" + gen.resolve(filter.getIcon()) + "-";
            }
        }
        final String cacheKey = key + "page-" + page;
        // An empty query is the only case that reads or writes the cache, so search results are
        // neither served from it nor stored in it.
        if (TextUtils.isEmpty(query)) {
            Object cached = MyApplication.getInstance().getCachedValue(AppConfig.pricesCacheKey, cacheKey);
            if (cached != null) {
                postSuccess(cb, (ApiResponse) cached);
                return;
            }
        }
        postRequest("get_product_prices", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    if (TextUtils.isEmpty(query)) {
                        MyApplication.getInstance().putCachedValue(AppConfig.pricesCacheKey, cacheKey, resp);
                    }
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Records an image's metadata (hash, permalink, size, EXIF) against the signed-in user and an
     * optional post id; the reply is passed on unchanged.
     */
    public void saveUserPhoto(String type, String imageHash, String permalink, String permalinkMd5, String pixel, String filesize, String exif, String postId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("user_nicename", u.getUserNicename());
        params.put("type", type);
        params.put("imagehash", imageHash);
        params.put("permalink", permalink);
        params.put("permalink_md5", permalinkMd5);
        params.put("pixel", pixel);
        params.put("filesize", filesize);
        params.put("exif", exif);
        params.put("post_id", postId);
        postRequest("save_user_photo", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Loads one property agency by id, without a user check or cache.
     */
    public void getPropertyAgency(String id, final ApiCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        postRequest("get_property_agency", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Creates or edits a post. Business messages are attributed to the user's business and its
     * village; other posts use the user's own village.
     */
    public void saveUserPost(String postId, String postType, String mainCategoryId, String categoryId, String villageId, String title, String description, String location, String price, boolean isSold, String files, String eventDateFrom, String eventDateTo, String addInfo, String groupId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        String village = u.getVillage();
        String bizId = "";
        // The business branch applies only when the post type is message-business and the user has
        // both a business village id and name; otherwise bizId stays empty.
        if (postType.equals("message-business") && !TextUtils.isEmpty(u.getBusinessVillageId()) && !TextUtils.isEmpty(u.getBusinessVillage())) {
            bizId = u.getBusinessId();
            // A village id of 0 is kept as passed, and any other value is replaced by the business
            // village id: villageId 15 with business village 22 sends 22, while villageId 0 still
            // sends 0.
            if (!villageId.equals("0")) villageId = u.getBusinessVillageId();
            village = u.getBusinessVillage();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("post_id", postId);
        params.put("uid", u.getId());
        params.put("business_id", bizId);
        params.put("user_nicename", u.getUserNicename());
        params.put("post_type", postType);
        params.put("main_category_id", mainCategoryId);
        params.put("category_id", categoryId);
        params.put("village_id", villageId);
        params.put("village", village);
        params.put("post_title", title);
        params.put("post_description", description);
        params.put("location", location);
        params.put("price", price);
        // The sold state goes out as Y or N text rather than as a JSON boolean.
        params.put("product_sold", isSold ? "Y" : "N");
        params.put("files", files);
        params.put("event_start_date", eventDateFrom);
        params.put("event_end_date", eventDateTo);
        params.put("additional_info", addInfo);
        params.put("group_id", groupId);
        postRequest("save_user_post", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().removeCachedValue(AppConfig.userPostsCacheKey, "");
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Reads the real-estate filter saved by savePropertyFilter; getRealEstates reads its
     * ProductFilter fields as property criteria.
     */
    public ProductFilter getSavedPropertyFilter() {
        String s = MMKV.defaultMMKV().decodeString(AppConfig.propertyFilterSettingKey, null);
        if (s != null) {
            return new Gson().fromJson(s, ProductFilter.class);
        }
        return null;
    }

    /**
     * Bookmarks a post, sending main_category_permalink along with the post id and the user id.
     */
    public void saveUserPostBookmark(String postId, String mainCategoryPermalink, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("post_id", postId);
        params.put("main_category_permalink", mainCategoryPermalink);
        params.put("uid", u.getId());
        postRequest("save_user_post_bookmark", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Loads one real-estate listing by id, uncached and without a user check.
     */
    public void getRealEstate(String id, final ApiCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        postRequest("get_real_estate", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Adds or edits a comment. Success clears both the posts and the comments namespaces, because
     * getUserPosts and getUserPostComments cache their pages separately.
     */
    public void saveUserPostComment(String postId, String commentId, String rootParentId, String comment, String photos, String parentId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("user_nicename", u.getUserNicename());
        params.put("post_id", postId);
        params.put("root_parent_id", rootParentId);
        params.put("comment_id", commentId);
        params.put("comment", comment);
        params.put("photos", photos);
        params.put("parent_id", parentId);
        postRequest("save_user_post_comment", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().removeCachedValue(AppConfig.userPostsCacheKey, "");
                    MyApplication.getInstance().removeCachedValue(AppConfig.userCommentsCacheKey, "");
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Lists real-estate listings near lat/lng with the stored property filter, caching plain
     * browsing pages in the real-estate namespace.
     */
    public void getRealEstates(int page, final String query, String lat, String lng, final ApiCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("query", query);
        params.put("user_lat", lat);
        params.put("user_lon", lng);
        final AssetPathResolver gen = new AssetPathResolver().withLowerCase(true);
        String key = "";
        // The getter names do not match the parameters they fill. Keyword, brand and location
        // carry province, district and subdistrict; condition carries the property type; max and
        // min price carry the monthly and sale price; rating, category, subcategory and shop id
        // carry bedrooms, bathrooms, building and land.
        final ProductFilter filter = MyApplication.getInstance().apiClient.getSavedPropertyFilter();
        if (filter != null) {
            params.put("sort", filter.getSortOrder());
            params.put("province", filter.getKeyword());
            params.put("district", filter.getBrand());
            params.put("subdistrict", filter.getLocation());
            params.put("property_type", filter.getCondition());
            params.put("price_month", filter.getMaxPrice());
            params.put("price", filter.getMinPrice());
            params.put("bedrooms", filter.getRating());
            params.put("bathrooms", filter.getCategory());
            params.put("building", filter.getSubcategory());
            params.put("land", filter.getShopId());
            key = key + gen.resolve(filter.getKeyword()) + "-";
            key = key + gen.resolve(filter.getBrand()) + "-";
            key = key + gen.resolve(filter.getLocation()) + "-";
            key = key + filter.getCondition() + "-";
            // For property type kost the key holds only the monthly price, so changes in the other
            // five numeric fields do not change it; other types key the sale price and those four
            // size fields instead. getCondition() must be non-null here.
            if (filter.getCondition().equals("kost")) {
                key = key + filter.getMaxPrice() + "-";
            } else {
                key = key + filter.getMinPrice() + "-";
                key = key + filter.getRating() + "-";
                key = key + filter.getCategory() + "-";
                key = key + filter.getSubcategory() + "-";
                key = key + filter.getShopId() + "-";
            }
            key = key + gen.resolve(filter.getSortOrder()) + "-";
        }
        // Region and sort parts of the key pass through the lowercasing resolver, numeric parts
        // are used as text, and the key ends with page-N.
        final String cacheKey = key + "page-" + page;
        if (TextUtils.isEmpty(query)) {
            Object cached = MyApplication.getInstance().getCachedValue(AppConfig.realestateCacheKey, cacheKey);
            if (cached != null) {
                postSuccess(cb, (ApiResponse) cached);
                return;
            }
        }
        postRequest("get_real_estates", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    if (TextUtils.isEmpty(query)) {
                        MyApplication.getInstance().putCachedValue(AppConfig.realestateCacheKey, cacheKey, resp);
                    }
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Likes a post for the signed-in user, then clears the posts namespace that getUserPosts
     * reads.
     */
    public void saveUserPostLike(String postId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("post_id", postId);
        params.put("uid", u.getId());
        postRequest("save_user_post_like", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().removeCachedValue(AppConfig.userPostsCacheKey, "");
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Fetches the two-factor setup state for the signed-in user by uid and username.
     */
    public void getTwofa(final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("username", u.getUserNicename());
        postRequest("get_twofa", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Persists the business filter as Gson JSON. getBusinesses reads it on every call, so changing
     * it changes both the request parameters and the cache key.
     */
    public void saveBusinessFilter(ContactInfo filter) {
        MMKV.defaultMMKV().encode(AppConfig.businessFilterSettingKey, new Gson().toJson(filter));
    }

    /**
     * Pages through a user's comments by username, with no sign-in check or cache.
     */
    public void getUserComments(String username, int page, final ApiCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("page", page);
        postRequest("get_user_comments", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Persists the user as Gson JSON under the main settings key, and only when MMKV reports that
     * the write succeeded makes it the in-memory userSettings. A failed write leaves both the
     * stored and the in-memory user unchanged.
     */
    public void cacheUser(UserInfo u) {
        if (MMKV.defaultMMKV().encode(AppConfig.userSettingsKey, new Gson().toJson(u))) {
            MyApplication.getInstance().userSettings = u;
        }
    }

    /**
     * Pages through a user's photos by username, uncached.
     */
    public void getUserPhotos(String username, int page, final ApiCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("page", page);
        postRequest("get_user_photos", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Persists the price filter that getSavedPriceFilter and getProductPrices read.
     */
    public void savePriceFilter(MenuItem2 filter) {
        MMKV.defaultMMKV().encode(AppConfig.productPriceFilterSettingKey, new Gson().toJson(filter));
    }

    /**
     * Checks a post bookmark with the same parameters as saveUserPostBookmark.
     */
    public void getUserPostBookmark(String postId, String mainCategoryPermalink, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("post_id", postId);
        params.put("main_category_permalink", mainCategoryPermalink);
        params.put("uid", u.getId());
        postRequest("get_user_post_bookmark", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Persists the property filter that getSavedPropertyFilter and getRealEstates read.
     */
    public void savePropertyFilter(ProductFilter filter) {
        MMKV.defaultMMKV().encode(AppConfig.propertyFilterSettingKey, new Gson().toJson(filter));
    }

    /**
     * Loads a page of comments under a post, optionally under a parent comment, cached in the
     * comments namespace.
     */
    public void getUserPostComments(int page, String postId, String parent, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("post_id", postId);
        params.put("parent", parent);
        params.put("uid", u.getId());
        // Key example: post 42, parent 0 and page 1 give 42-0-page-1, in the namespace that the
        // comment writers and deleteUserPostComment clear.
        final String cacheKey = postId + "-" + parent + "-page-" + page;
        Object cached = MyApplication.getInstance().getCachedValue(AppConfig.userCommentsCacheKey, cacheKey);
        if (cached != null) {
            postSuccess(cb, (ApiResponse) cached);
            return;
        }
        postRequest("get_user_post_comments", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().putCachedValue(AppConfig.userCommentsCacheKey, cacheKey, resp);
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Uploads a local image file as multipart form data to the upload URL, signed with
     * AppUtils.generateSignature. The raw reply text is delivered without decryption.
     */
    public void uploadImage(String thumbnail, String folderId, String folder, String filename, String filepath, final ApiCallback cb) {
        String ext = "";
        // The extension depends only on whether the detected MIME type mentions png: abc with
        // image/png becomes abc.png, and any other type becomes abc.jpg.
        if (AppUtils.getMimeType(filepath).contains("png")) {
            ext = ".png";
        } else {
            ext = ".jpg";
        }
        // The file part streams from filepath with a generic image type; name, folder, folder id,
        // thumbnail value and signature travel as plain form fields beside it.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", filename + ext, RequestBody.create(new File(filepath), MediaType.parse("image/*")))
                .addFormDataPart("name", filename + ext)
                .addFormDataPart("folder", folder)
                .addFormDataPart("folder_id", folderId)
                .addFormDataPart("thumb", thumbnail)
                .addFormDataPart("apikey", AppUtils.generateSignature())
                .build();
        // Goes to AppConfig.uploadUrl directly, without buildUrl or the API key header that
        // postRequest adds.
        Request request = new Request.Builder()
                .url(AppConfig.uploadUrl)
                .post(body)
                .build();
       // Failure and no-callback handling match fetchJson.
       MyApplication.getInstance().httpClient.newCall(request).enqueue(new Callback() {
           @Override
           public void onFailure(Call call, IOException ex) {
               call.cancel();
               String msg = ex.getMessage();
               if (msg != null && msg.equals("timeout")) {
                   msg = context.getString(R.string.connection_timeout);
               }
               ApiError err = new ApiError(msg, R.integer.connection_error);
               postError(cb, err);
           }

           @Override
           public void onResponse(Call call, Response resp) {
               if (cb == null) {
                   resp.close();
                   return;
               }
               try {
                   ResponseBody body = Objects.requireNonNull(resp.body());
                   String raw = body.string();
                   // As in fetchJson, any HTTP reply becomes success with the body text as its
                   // data.
                   ApiResponse apiResponse = new ApiResponse();
                   apiResponse.setData(raw);
                   postSuccess(cb, apiResponse);
               } catch (IOException ex) {
                   postError(cb, new ApiError(ex.getMessage(), R.integer.connection_error));
               }
               resp.close();
           }
       });
    }

    /**
     * Main feed and listing query. Most filters come from the arguments, while business village,
     * sort order, region, blocked users and hidden posts come from the signed-in user.
     */
    public void getUserPosts(String username, int page, String action, final String query, final String category, final boolean isFree, final boolean isSaved, final boolean isMine, final boolean isMyPosts, String villageId, final String author, final String businessId, final String groupId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("page", page);
        params.put("village_id", villageId);
        params.put("business_village_id", u.getBusinessVillageId());
        params.put("uid", u.getId());
        params.put("sort_newsfeed", u.getSortNewsfeed());
        params.put("action", action);
        params.put("query", query);
        params.put("category_id", category);
        params.put("free", isFree);
        params.put("is_saved_listings", isSaved);
        params.put("is_my_listings", isMine);
        params.put("is_my_posts", isMyPosts);
        params.put("author", author);
        params.put("business_id", businessId);
        params.put("group_id", groupId);
        // Blocked users are sent only when the stored value is an ArrayList, using its toString
        // form; a list of 3 and 8 becomes [3, 8].
        if (u.getBlockedUsers() != null) {
            Object blocked = u.getBlockedUsers();
            if (blocked instanceof java.util.ArrayList) {
                params.put("blocked_users", u.getBlockedUsers().toString());
            }
        }
        // Hidden posts are sent through toString whenever present, without the ArrayList check.
        if (u.getHiddenPosts() != null) {
            params.put("hidden_posts", u.getHiddenPosts().toString());
        }
        params.put("province", u.getProvince());
        params.put("district", u.getDistrict());
        params.put("subdistrict", u.getSubdistrict());
        // Sort text is lowercased with spaces turned into hyphens, so Latest First becomes
        // latest-first; getSortNewsfeed() must be non-null. username, query and every boolean flag
        // except isFree are left out of the key.
        final String cacheKey = action + "-" + u.getSortNewsfeed().replace(" ", "-").toLowerCase(Locale.US) + "-" + villageId + "-" + u.getBusinessVillageId() + "-" + category + "-" + isFree + "-" + author + "-" + businessId + "-" + groupId + "-page-" + page;
        // If saved, mine, myPosts, or there's a query, skip cache
        if (!isSaved && !isMine && !isMyPosts && TextUtils.isEmpty(query)) {
            // Because those views never touch the cache, isSaved, isMine and isMyPosts can be
            // absent from the key without mixing entries.
            Object cached = MyApplication.getInstance().getCachedValue(AppConfig.userPostsCacheKey, cacheKey);
            if (cached != null) {
                postSuccess(cb, (ApiResponse) cached);
                return;
            }
        }
        final String finalCacheKey = cacheKey;
        ApiCallback wrapper = new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    // Uses the same condition as the lookup, so stored entries match exactly the
                    // requests that may later read them.
                    if (!isSaved && !isMine && !isMyPosts && TextUtils.isEmpty(query)) {
                        MyApplication.getInstance().putCachedValue(AppConfig.userPostsCacheKey, finalCacheKey, resp);
                    }
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        };
        postRequest("get_user_posts", params, ApiResponse.class, wrapper);
    }

    /**
     * Requests email verification for the stored user; without a user it still sends an empty uid
     * and email.
     */
    public void verifyEmail(final ApiCallback cb) {
        String uid = "";
        String email = "";
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u != null) {
            uid = u.getId();
            email = u.getUserEmail();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("uid", uid);
        postRequest("verify_email", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Loads a profile by username. Other users' profiles are cached by username; the signed-in
     * user's own profile is fetched every time, so edits show at once.
     */
    public void getUserProfile(final String username, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        if (!username.equals(u.getUserNicename())) {
            Object cached = MyApplication.getInstance().getCachedValue(AppConfig.profileCacheKey, username);
            if (cached != null) {
                postSuccess(cb, (ApiResponse) cached);
                return;
            }
        }
        ApiCallback wrapper = new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    if (!username.equals(u.getUserNicename())) {
                        MyApplication.getInstance().putCachedValue(AppConfig.profileCacheKey, username, resp);
                    }
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        };
        postRequest("get_user_profile", params, ApiResponse.class, wrapper);
    }

    /**
     * True when a user is loaded and the village id parses to a positive integer. villageId must
     * hold decimal digits, because Integer.parseInt throws NumberFormatException otherwise.
     */
    public boolean hasVillage() {
        UserInfo u = MyApplication.getInstance().userSettings;
        return u != null && Integer.parseInt(u.getVillageId()) > 0;
    }

    /**
     * True only when a user exists and phone_verified is exactly Y; getPhoneVerified() must be
     * non-null.
     */
    public boolean isPhoneVerified() {
        UserInfo u = MyApplication.getInstance().userSettings;
        return u != null && u.getPhoneVerified().equals("Y");
    }

    /**
     * Installs the stored user as MyApplication.userSettings, replacing the in-memory user even
     * when nothing is stored, and returns true only when that user's status text equals 0.
     */
    public boolean restoreSession() {
        UserInfo u = getCachedUser();
        MyApplication.getInstance().userSettings = u;
        return u != null && u.getUserStatus().equals("0");
    }

    /**
     * Approves or rejects a user's request for a group, then clears the group-list namespace and
     * this group's own namespace.
     */
    public void approveGroup(final String groupId, String userId, boolean approve, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("village_id", u.getVillageId());
        params.put("group_id", groupId);
        params.put("user_id", userId);
        params.put("is_approve", approve);
        postRequest("approve_group", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().removeCachedValue(AppConfig.groupsCacheKey, "");
                    MyApplication.getInstance().removeCachedValue(AppConfig.groupCachePrefix + groupId, "");
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Joins or leaves a group; success clears the group-list namespace and the posts namespace,
     * whose feed queries take a group id.
     */
    public void joinGroup(boolean join, String groupId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("village_id", u.getVillageId());
        params.put("group_id", groupId);
        params.put("uid", u.getId());
        params.put("isjoin", join);
        postRequest("join_group", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().removeCachedValue(AppConfig.groupsCacheKey, "");
                    MyApplication.getInstance().removeCachedValue(AppConfig.userPostsCacheKey, "");
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Sends the current push token and user to the server and returns the reply as a
     * LoginResponse; it runs with or without a signed-in user.
     */
    public void checkLastVersion(final ApiCallback cb) {
        String uid = "";
        String username = "";
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u != null) {
            uid = u.getId();
            username = u.getUserNicename();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("regid", MyApplication.getInstance().pushToken);
        params.put("username", username);
        postRequest("check_last_version", params, LoginResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    // The typed reply is rebuilt from the parsed payload's JSON text, so cb
                    // receives a LoginResponse filled from that payload rather than from the outer
                    // envelope.
                    LoginResponse resp2 = new Gson().fromJson(resp.getParsedData().toString(), LoginResponse.class);
                    postSuccess(cb, resp2);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Submits a claim on a business with contact email and phone, tagged with the signed-in user's
     * id and names.
     */
    public void claimBusiness(String bizId, String email, String phone, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("business_id", bizId);
        params.put("contact_email", email);
        params.put("contact_phone", phone);
        params.put("uid", u.getId());
        params.put("display_name", u.getDisplayName());
        params.put("user_nicename", u.getUserNicename());
        postRequest("claim_business", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Same as claimBusiness, for a property agency id.
     */
    public void claimRealEstate(String agencyId, String email, String phone, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("agency_id", agencyId);
        params.put("contact_email", email);
        params.put("contact_phone", phone);
        params.put("uid", u.getId());
        params.put("display_name", u.getDisplayName());
        params.put("user_nicename", u.getUserNicename());
        postRequest("claim_real_estate", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Email login. The reply is parsed as UserInfo, which must extend ApiResponse to be passed
     * here. Without two-factor the user becomes the stored and current user at once; with it,
     * cacheSession parks the user JSON encrypted, and loginWithTwofa must follow.
     */
    public void login(String email, String password, final ApiCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        postRequest("login", params, UserInfo.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    Gson mapper = new Gson();
                    String json = resp.getParsedData().toString();
                    UserInfo u = mapper.fromJson(json, UserInfo.class);
                    // getTwofaEnabled() must be non-null, and any value other than Y counts as
                    // disabled.
                    if (!u.getTwofaEnabled().equals("Y")) {
                        cacheUser(u);
                    } else {
                        cacheSession(json);
                    }
                    // cb receives the UserInfo itself, so the caller can read the two-factor flag
                    // and decide whether to ask for a code.
                    postSuccess(cb, u);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Deletes the signed-in account, sending the stored password value as it is. Success is
     * delivered even when the reply has no payload, unlike most wrappers.
     */
    public void deleteAccount(final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        String uid = u.getId();
        String password = u.getUserPass();
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("password", password);
        postRequest("delete_account", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                postSuccess(cb, resp);
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Social login variant: the same two-factor branching as login, with a token and profile
     * fields from the identity provider instead of a password.
     */
    public void loginWithFacebook(String token, String email, String displayName, String firstname, String lastname, String oauthUid, final ApiCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("email", email);
        params.put("display_name", displayName);
        params.put("firstname", firstname);
        params.put("lastname", lastname);
        params.put("oauth_uid", oauthUid);
        postRequest("login_with_facebook", params, UserInfo.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    Gson mapper = new Gson();
                    String json = resp.getParsedData().toString();
                    UserInfo u = mapper.fromJson(json, UserInfo.class);
                    if (!u.getTwofaEnabled().equals("Y")) {
                        cacheUser(u);
                    } else {
                        cacheSession(json);
                    }
                    postSuccess(cb, u);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Removes a business bookmark set by saveBusinessBookmark.
     */
    public void deleteBusinessBookmark(String bizId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("business_id", bizId);
        params.put("uid", u.getId());
        postRequest("delete_business_bookmark", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Second social login variant; the same flow as loginWithFacebook, plus an avatar field.
     */
    public void loginWithGoogle(String token, String email, String displayName, String firstname, String lastname, String oauthUid, String avatar, final ApiCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("email", email);
        params.put("display_name", displayName);
        params.put("firstname", firstname);
        params.put("lastname", lastname);
        params.put("oauth_uid", oauthUid);
        params.put("avatar", avatar);
        postRequest("login_with_google", params, UserInfo.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    Gson mapper = new Gson();
                    String json = resp.getParsedData().toString();
                    UserInfo u = mapper.fromJson(json, UserInfo.class);
                    if (!u.getTwofaEnabled().equals("Y")) {
                        cacheUser(u);
                    } else {
                        cacheSession(json);
                    }
                    postSuccess(cb, u);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Deletes a group in the given village, then clears the group-list namespace and that group's
     * own namespace.
     */
    public void deleteGroup(final String groupId, String villageId, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("group_id", groupId);
        params.put("village_id", villageId);
        params.put("uid", u.getId());
        postRequest("delete_group", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().removeCachedValue(AppConfig.groupsCacheKey, "");
                    MyApplication.getInstance().removeCachedValue(AppConfig.groupCachePrefix + groupId, "");
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Second step of a two-factor login. It reads the user parked by cacheSession and sends the
     * code with that user's id; on success the parked user is promoted with cacheUser and
     * delivered. With nothing parked, the generic error is posted without any request.
     */
    public void loginWithTwofa(String authCode, final ApiCallback cb) {
        UserInfo u = getStoredLogin();
        if (u != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("code", authCode);
            params.put("uid", u.getId());
            postRequest("login_with_twofa", params, ApiResponse.class, new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse resp) {
                    // Success here does not check getParsedData(), so any successful status
                    // completes the login.
                    cacheUser(u);
                    postSuccess(cb, u);
                }

                @Override
                public void onError(ApiError err) {
                    postError(cb, err);
                }
            });
        } else {
            notifyErrorCode(cb, R.integer.generic_error);
        }
    }

    /**
     * Deletes messages of one type; ids goes out as one string in whatever list format the caller
     * builds.
     */
    public void deleteMessages(String type, String ids, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("message_type", type);
        params.put("ids", ids);
        postRequest("delete_messages", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Logs out by uid, sending an empty uid when no user is loaded. Stored and in-memory user data
     * are not cleared here, and success is delivered even without a payload.
     */
    public void logout(final ApiCallback cb) {
        String uid = "";
        UserInfo u = MyApplication.getInstance().userSettings;
        if (u != null) {
            uid = u.getId();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        postRequest("logout", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                postSuccess(cb, resp);
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Asks the delete endpoint to remove an uploaded image by URL. It is signed like uploadImage,
     * sends form fields only and delivers the raw reply.
     */
    public void deleteImage(String url, final ApiCallback cb) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("url", url)
                .addFormDataPart("apikey", AppUtils.generateSignature())
                .build();
        Request request = new Request.Builder()
                .url(AppConfig.deleteUrl)
                .post(body)
                .build();
        MyApplication.getInstance().httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                call.cancel();
                String msg = ex.getMessage();
                if (msg != null && msg.equals("timeout")) {
                    msg = context.getString(R.string.connection_timeout);
                }
                ApiError err = new ApiError(msg, R.integer.connection_error);
                postError(cb, err);
            }

            @Override
            public void onResponse(Call call, Response resp) {
                if (cb == null) {
                    resp.close();
                    return;
                }
                try {
                    ResponseBody body = Objects.requireNonNull(resp.body());
                    String raw = body.string();
                    ApiResponse apiResponse = new ApiResponse();
                    apiResponse.setData(raw);
                    postSuccess(cb, apiResponse);
                } catch (IOException ex) {
                    postError(cb, new ApiError(ex.getMessage(), R.integer.connection_error));
                }
                resp.close();
            }
        });
    }

    /**
     * Deletes one of the signed-in user's photos by permalink; no cache is touched.
     */
    public void deleteUserPhoto(String permalink, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", u.getId());
        params.put("permalink", permalink);
        postRequest("delete_user_photo", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Deletes a post, then clears the posts namespace that getUserPosts reads.
     */
    public void deleteUserPost(String postId, boolean deleteAll, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("post_id", postId);
        // deleteAll only decides whether uid is sent; everything else in the request is the same.
        if (!deleteAll) {
            params.put("uid", u.getId());
        }
        postRequest("delete_user_post", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().removeCachedValue(AppConfig.userPostsCacheKey, "");
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Removes a post bookmark, with the same parameters as saveUserPostBookmark.
     */
    public void deleteUserPostBookmark(String postId, String mainCategoryPermalink, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("post_id", postId);
        params.put("main_category_permalink", mainCategoryPermalink);
        params.put("uid", u.getId());
        postRequest("delete_user_post_bookmark", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Deletes a comment and clears the comments namespace; as in deleteUserPost, deleteAll only
     * decides whether uid is sent.
     */
    public void deleteUserPostComment(String commentId, boolean deleteAll, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("comment_id", commentId);
        if (!deleteAll) {
            params.put("uid", u.getId());
        }
        postRequest("delete_user_post_comment", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().removeCachedValue(AppConfig.userCommentsCacheKey, "");
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Requests a password reset for an email address; no signed-in user is needed.
     */
    public void forgotPassword(String email, final ApiCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        postRequest("forgot", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Registers an account, passing the current uid when one is loaded, plus the push token. The
     * returned user is parsed and stored with cacheUser, but cb receives the original response
     * rather than the UserInfo.
     */
    public void register(String name, String email, String password, final ApiCallback cb) {
        String uid = "";
        UserInfo u = MyApplication.getInstance().userSettings;
        if (u != null) {
            uid = u.getId();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("user_login", name);
        params.put("email", email);
        params.put("uid", uid);
        params.put("password", password);
        params.put("regid", MyApplication.getInstance().pushToken);
        postRequest("register", params, UserInfo.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    Gson mapper = new Gson();
                    UserInfo u2 = mapper.fromJson(resp.getParsedData().toString(), UserInfo.class);
                    cacheUser(u2);
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Reports a comment with a reason and free-text detail, tagged with the reporter's uid.
     */
    public void reportComment(String commentId, String postId, String reason, String detail, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("comment_id", commentId);
        params.put("post_id", postId);
        params.put("reason", reason);
        params.put("reason_detail", detail);
        params.put("uid", u.getId());
        postRequest("report_comment", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Decrypts the user parked by cacheSession, or returns null when nothing is parked; in this
     * class only loginWithTwofa calls it.
     */
    public UserInfo getStoredLogin() {
        String cipher = MMKV.defaultMMKV().decodeString(AppConfig.tempUserSettingsKey, null);
        if (cipher != null) {
            String json = AppUtils.decryptAesAlt(cipher);
            Gson mapper = new Gson();
            return mapper.fromJson(json, UserInfo.class);
        }
        return null;
    }

    /**
     * Reports a group, with the same reason and detail fields as reportComment.
     */
    public void reportGroup(String groupId, String reason, String detail, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("group_id", groupId);
        params.put("reason", reason);
        params.put("reason_detail", detail);
        params.put("uid", u.getId());
        postRequest("report_group", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Reads the user that cacheUser stored as plain Gson JSON, or null when none exists;
     * restoreSession calls it.
     */
    public UserInfo getCachedUser() {
        String json = MMKV.defaultMMKV().decodeString(AppConfig.userSettingsKey, null);
        if (json != null) {
            return new Gson().fromJson(json, UserInfo.class);
        }
        return null;
    }

    /**
     * Reports a post with a reason and detail.
     */
    public void reportPost(String postId, String reason, String detail, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("post_id", postId);
        params.put("reason", reason);
        params.put("reason_detail", detail);
        params.put("uid", u.getId());
        postRequest("report_post", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Reports a real-estate listing by property id.
     */
    public void reportRealEstate(String propertyId, String reason, String detail, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("property_id", propertyId);
        params.put("reason", reason);
        params.put("reason_detail", detail);
        params.put("uid", u.getId());
        postRequest("report_real_estate", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Lists agencies around the user, filtered by letter like getNeighbors. District and
     * subdistrict are sent, but the cache key uses only village id, letter and page, for example
     * 7-B-page-2.
     */
    public void getAgencies(int page, String letter, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        if (letter.equals("ALL")) {
            letter = "";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("village_id", u.getVillageId());
        params.put("district", u.getDistrict());
        params.put("subdistrict", u.getSubdistrict());
        params.put("page", page);
        params.put("alpha", letter);
        final String cacheKey = u.getVillageId() + "-" + letter + "-page-" + page;
        Object cached = MyApplication.getInstance().getCachedValue(AppConfig.publicAgenciesCacheKey, cacheKey);
        if (cached != null) {
            postSuccess(cb, (ApiResponse) cached);
            return;
        }
        postRequest("get_agencies", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    MyApplication.getInstance().putCachedValue(AppConfig.publicAgenciesCacheKey, cacheKey, resp);
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Reports another user by id.
     */
    public void reportUser(String reportedUserId, String reason, String detail, final ApiCallback cb) {
        final UserInfo u = MyApplication.getInstance().userSettings;
        if (u == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", reportedUserId);
        params.put("reason", reason);
        params.put("reason_detail", detail);
        params.put("uid", u.getId());
        postRequest("report_user", params, ApiResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                if (resp.getParsedData() != null) {
                    postSuccess(cb, resp);
                }
            }

            @Override
            public void onError(ApiError err) {
                postError(cb, err);
            }
        });
    }

    /**
     * Runs on the main thread through postError, so an exception thrown by the callback surfaces
     * there and not in the network code.
     */
    private static void deliverError(ApiCallback cb, ApiError err) {
        cb.onError(err);
    }

    private static void deliverSuccess(ApiCallback cb, ApiResponse resp) {
        cb.onSuccess(resp);
    }

    /**
     * Joins the base URL, API path and endpoint with a trailing slash. Every postRequest call goes
     * through here, while uploads, image deletes and geocoding use their own AppConfig URLs.
     */
    private String buildUrl(String endpoint) {
        return AppConfig.fallbackBaseUrl + AppConfig.apiPath + endpoint + "/";
    }

    /**
     * A null callback is dropped here, so request methods accept a null cb when the caller does
     * not need the result.
     */
    private void postError(final ApiCallback cb, final ApiError err) {
        if (cb != null) {
            mainHandler.post(() -> deliverError(cb, err));
        }
    }

    /**
     * Even cache hits are posted rather than called directly, so a caller never receives onSuccess
     * before its own request method has returned.
     */
    private void postSuccess(final ApiCallback cb, final ApiResponse resp) {
        if (cb != null) {
            mainHandler.post(() -> deliverSuccess(cb, resp));
        }
    }

    /**
     * Forward geocoding: the address is URL-encoded and sent as q with format=json. UTF-8 is a
     * standard charset on every Java platform, so the catch does not run in practice.
     */
    public void searchAddress(String address, final ApiCallback cb) {
        try {
            fetchJson(AppConfig.geocoderUrl + "search?format=json&q=" +
                    URLEncoder.encode(address, "utf-8"), cb);
        } catch (UnsupportedEncodingException ignored) {
        }
    }

    /**
     * Fetches any URL as raw text through fetchJson, with the same raw-body delivery.
     */
    public void fetchUrl(String url, final ApiCallback cb) {
        fetchJson(url, cb);
    }

    /**
     * Reverse geocoding: lat and lon are appended with Java's double formatting, so -6.2 appears
     * as -6.2, along with fixed zoom and address-detail parameters.
     */
    public void reverseGeocode(double lat, double lng, final ApiCallback cb) {
        fetchJson(AppConfig.geocoderUrl + "reverse?format=json&lat=" + lat +
                "&lon=" + lng + "&zoom=18&addressdetails=1", cb);
    }
}

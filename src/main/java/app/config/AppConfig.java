package app.config;

/**
 * The app's build settings. The server addresses are settings: the system properties "tetanggamu.server" (the
 * backend's base URL, ending in "/"), "tetanggamu.geocoder" and "tetanggamu.ip" point them at a server of this
 * machine for the start and the tests.
 */
public final class AppConfig {

    public static final String baseUrl = System.getProperty("tetanggamu.server", "http://127.0.0.1:8080/");
    public static final String fallbackBaseUrl = baseUrl;
    public static final String apiPath = "api/";
    public static final String uploadUrl = baseUrl + "api/upload/";
    public static final String deleteUrl = baseUrl + "api/delete/";
    public static final String domain = baseUrl;
    public static final String imageKitBaseUrl = baseUrl + "ik";
    // Address search and reverse lookup, and the caller's address
    public static final String geocoderUrl = System.getProperty("tetanggamu.geocoder", "https://nominatim.openstreetmap.org/");
    public static final String ipUrl = System.getProperty("tetanggamu.ip", "https://api.ipify.org/");
    public static final boolean useProductionServer = false;

    // Request header and AES keys (key and IV); the backend holds the same values
    public static final String apiKey = "tetanggamu-android";
    public static final String clientKey = "Tg7Rk2Lw9Qx4Mz1Vb8Np5Hs3Jd6Fc0Ay";
    public static final String sessionKey = "Sx3Wq8Ne1Lm6Kc9Pr4Tz7Gv2Hy5Bd0Uj";

    public static final boolean debugFlag = false;
    // Ads are shown only when on
    public static final boolean adsEnabled = false;

    // Photos a post or business may hold
    public static final int maxPhotos = 5;
    public static final int adRepeatInterval = 10;
    public static final int maxAdCount = 5;
    // The response cache: entries held, and seconds they stay
    public static final long responseCacheMaxEntries = 200;
    public static final long responseCacheSeconds = 300;

    public static final String registrationIdKey = "registration_id";
    public static final String userSettingsKey = "user_settings";
    public static final String tempUserSettingsKey = "temp_user_settings";
    // What logout clears: the session (the cached user)
    public static final String appStateKey = userSettingsKey;
    public static final String businessFilterSettingKey = "business_filter";
    public static final String productPriceFilterSettingKey = "product_price_filter";
    public static final String propertyFilterSettingKey = "property_filter";
    public static final String languageSettingKey = "language";
    public static final String themeSettingKey = "theme";
    public static final String darkModeSettingKey = "dark_mode";

    public static final String userPostsCacheKey = "user_posts";
    public static final String userCommentsCacheKey = "user_comments";
    public static final String groupsCacheKey = "groups";
    public static final String groupCachePrefix = "group_";
    public static final String businessCacheKey = "businesses";
    public static final String neighborsCacheKey = "neighbors";
    public static final String obituariesCacheKey = "obituaries";
    public static final String obituaryCachePrefix = "obituary_";
    public static final String priceCachePrefix = "price_";
    public static final String pricesCacheKey = "prices";
    public static final String profileCacheKey = "profile";
    public static final String realestateCacheKey = "real_estates";
    public static final String publicAgenciesCacheKey = "public_agencies";

    private AppConfig() {
    }
}

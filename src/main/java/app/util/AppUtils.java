/*
 * Static helpers for an Android app. They cover AES/CBC string encryption under either of two
 * AppConfig keys with Base64 output, and date and currency formatting that follows
 * LanguageHelper's language code. Other helpers parse URLs and file names, look up resources,
 * themes and package info, adjust views (insets, keyboard focus, tinting), and wrap MMKV's default
 * instance as a string store. No method keeps state of its own: shared state lives in AppConfig,
 * the MyApplication singleton and MMKV. Most methods catch their checked exceptions and return "",
 * null or false, so callers must test the returned value rather than expect a throw.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;

import app.config.AppConfig;
import app.drawable.AvatarDrawable;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Declares no fields; each method is static and works only from its arguments and the app-wide
 * singletons named above.
 */
public class AppUtils {

    /**
     * Encrypts with AES/CBC/PKCS5Padding, using the bytes of AppConfig.sessionKey as the key and
     * its first 16 characters as the IV. The key must be 16, 24 or 32 bytes or init throws
     * InvalidKeyException, and it must be at least 16 characters for the substring. Any listed
     * exception leaves the result as "".
     */
    public static String encryptAesAlt(String plainText) {
        String encodedText = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKey = new SecretKeySpec(AppConfig.sessionKey.getBytes(), "AES");
            String iv = AppConfig.sessionKey.substring(0, 16);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
            byte[] encryptedBytes = cipher.doFinal(plainText.getBytes());
            // Base64.DEFAULT wraps lines and ends the output with a newline, so the text is not a
            // single-line token; decryptAesAlt's Base64.decode with DEFAULT accepts that form
            // back.
            encodedText = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (IllegalArgumentException |
                 NoSuchAlgorithmException |
                 NoSuchPaddingException |
                 InvalidAlgorithmParameterException |
                 InvalidKeyException |
                 IllegalBlockSizeException |
                 BadPaddingException e) {
        }
        return encodedText;
    }

    /**
     * Inverse of encryptAesAlt, and it must use the same key and IV derivation to succeed.
     * Malformed Base64 (IllegalArgumentException), a wrong key or altered data
     * (BadPaddingException) all end in "" instead of a throw.
     */
    public static String decryptAesAlt(String encodedText) {
        String decodedText = "";
        try {
            byte[] dec = Base64.decode(encodedText, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec sKey = new SecretKeySpec(AppConfig.sessionKey.getBytes(), "AES");
            String iv = AppConfig.sessionKey.substring(0, 16);
            // The (bytes, 0, blockSize) form takes exactly the first 16 bytes, AES's block size,
            // so the IV matches the one the encrypt side built from the same 16 characters.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes(), 0, cipher.getBlockSize());
            cipher.init(Cipher.DECRYPT_MODE, sKey, ivParameterSpec);
            decodedText = new String(cipher.doFinal(dec));
        } catch (IllegalArgumentException |
                 NoSuchAlgorithmException |
                 NoSuchPaddingException |
                 InvalidAlgorithmParameterException |
                 InvalidKeyException |
                 IllegalBlockSizeException |
                 BadPaddingException e) {
        }
        return decodedText;
    }

    /**
     * Same AES/CBC scheme as encryptAesAlt but keyed and IV-seeded by AppConfig.clientKey, so text
     * from one pair cannot be decrypted by the other.
     */
    public static String encryptAes(String plainText) {
        String encodedText = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKey = new SecretKeySpec(AppConfig.clientKey.getBytes(), "AES");
            String iv = AppConfig.clientKey.substring(0, 16);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
            byte[] encryptedBytes = cipher.doFinal(plainText.getBytes());
            encodedText = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (IllegalArgumentException |
                 NoSuchAlgorithmException |
                 NoSuchPaddingException |
                 InvalidAlgorithmParameterException |
                 InvalidKeyException |
                 IllegalBlockSizeException |
                 BadPaddingException ignored) {
        }
        return encodedText;
    }

    /**
     * Counterpart of encryptAes under AppConfig.clientKey; returns "" on bad Base64, padding or
     * key errors.
     */
    public static String decryptAes(String encodedText) {
        String decodedText = "";
        try {
            byte[] dec = Base64.decode(encodedText, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec sKey = new SecretKeySpec(AppConfig.clientKey.getBytes(), "AES");
            String iv = AppConfig.clientKey.substring(0, 16);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes(), 0, cipher.getBlockSize());
            cipher.init(Cipher.DECRYPT_MODE, sKey, ivParameterSpec);
            decodedText = new String(cipher.doFinal(dec));
        } catch (IllegalArgumentException |
                 NoSuchAlgorithmException |
                 NoSuchPaddingException |
                 InvalidAlgorithmParameterException |
                 InvalidKeyException |
                 IllegalBlockSizeException |
                 BadPaddingException ignored) {
        }
        return decodedText;
    }

    /**
     * Raw display metrics of the context's resources; dpToPx reads densityDpi from here.
     */
    public static DisplayMetrics getDisplayMetrics2(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Returns null both for null and for anything that is not a JSONArray, so null does not tell
     * the two apart. The catch sits outside the loop: a JSONException at index i stops the copy
     * and returns items 0..i-1.
     */
    public static ArrayList<String> toStringList(Object value) {
        if (value == null) {
            return null;
        }

        if (!(value instanceof JSONArray)) {
            return null;
        }

        JSONArray jsonArray = (JSONArray) value;
        ArrayList<String> stringArray = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String item = jsonArray.getString(i);
                stringArray.add(item);
            }
        } catch (JSONException e) {
        }

        return stringArray;
    }

    /**
     * The argument must be non-null. An object array becomes a fixed-size list backed by that
     * array, so set() writes through. A Collection is copied, and any other value gives an empty
     * list. A primitive array passes isArray() but fails the Object[] cast with
     * ClassCastException.
     */
    public static List<?> toList(Object array) {
        List list = new ArrayList();
        if (array.getClass().isArray()) {
            list = Arrays.asList((Object[]) array);
        } else if (array instanceof Collection) {
            list = new ArrayList<>((Collection<?>) array);
        }
        return list;
    }

    /**
     * Returns just the host of a parseable URL. A string the URL class rejects, such as one with
     * no scheme, comes back unchanged, so callers such as linkUrls always get some text to show.
     */
    public static String getHost2(String urlString) {
        try {
            URL url = new URL(urlString);
            return url.getHost();
        } catch (MalformedURLException e) {
            return urlString;
        }
    }

    /**
     * Each tag becomes a space rather than nothing, so words split only by markup stay apart. For
     * example, "<p>Hi</p><p>there</p>" becomes " Hi  there ", then "Hi there" after the whitespace
     * collapse and trim. Entities are left encoded.
     */
    public static String stripHtml(String html) {
        String tagPattern = "<[^>]*>";
        return html.replaceAll(tagPattern, " ")
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * An empty or null type defaults to "string". The name is lowercased, commas are dropped, and
     * spaces and dots become underscores: "Dark Mode, v.2" becomes "dark_mode_v_2". getIdentifier
     * returns 0 when no such resource exists.
     */
    @SuppressLint("DiscouragedApi")
    public static int getResourceId(Context context, String name, String type) {
        if (TextUtils.isEmpty(type)) {
            type = "string";
        }

        name = name.toLowerCase(Locale.US)
                .replace(",", "")
                .replace(" ", "_")
                .replace(".", "_");

        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Only the sizes "smalls", "thumbs" and "mediums" change a URL. For URLs containing
     * AppConfig.imageKitBaseUrl, a "/tr:w-N" segment is inserted right after the base, with N
     * being 100, 72 or 240. Any other size, or a URL from neither host, is returned unchanged.
     */
    public static String toSizedImageUrl(String url, String size) {
        if (url.contains(AppConfig.imageKitBaseUrl)) { // IMAGEKIT
            switch (size) {
                case "smalls":
                    return url.replace(AppConfig.imageKitBaseUrl, AppConfig.imageKitBaseUrl + "/tr:w-100");
                case "thumbs":
                    return url.replace(AppConfig.imageKitBaseUrl, AppConfig.imageKitBaseUrl + "/tr:w-72");
                case "mediums":
                    return url.replace(AppConfig.imageKitBaseUrl, AppConfig.imageKitBaseUrl + "/tr:w-240");
            }
        } else if (url.contains(AppConfig.uploadUrl.replace("api/upload/", ""))) { // EXISTING SYSTEM
            // Remove existing size suffixes
            url = url.replace("-t.png", ".png")
                    .replace("-s.png", ".png")
                    .replace("-m.png", ".png")
                    .replace("-t.jpg", ".jpg")
                    .replace("-s.jpg", ".jpg")
                    .replace("-m.jpg", ".jpg");

            // Append new size suffixes
            switch (size) {
                case "smalls":
                    url = url.replace(".png", "-s.png").replace(".jpg", "-s.jpg");
                    break;
                case "thumbs":
                    url = url.replace(".png", "-t.png").replace(".jpg", "-t.jpg");
                    break;
                case "mediums":
                    url = url.replace(".png", "-m.png").replace(".jpg", "-m.jpg");
                    break;
            }

            // The scheme is rewritten only for URLs on the upload host: https when
            // AppConfig.useProductionServer is set, http otherwise.
            if (AppConfig.useProductionServer) {
                url = url.replace("http:", "https:");
            } else {
                url = url.replace("https:", "http:");
            }
        }
        return url;
    }

    /**
     * Pairs the two string arrays by index and keeps resource order. For a duplicate key, the
     * later value wins but the key stays in its first position. A values array shorter than keys
     * throws ArrayIndexOutOfBoundsException, and extra values are ignored.
     */
    public static LinkedHashMap<String, String> buildStringArrayMap(Context context, int keysArrayResId, int valuesArrayResId) {
        String[] keys = context.getResources().getStringArray(keysArrayResId);
        String[] values = context.getResources().getStringArray(valuesArrayResId);

        LinkedHashMap<String, String> result = new LinkedHashMap<>();

        for (int i = 0; i < keys.length; i++) {
            result.put(keys[i], values[i]);
        }

        return result;
    }

    /**
     * Legacy mode separates block-level elements with blank lines, which matches the older
     * Html.fromHtml output.
     */
    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Escaped slashes ("\/" as in JSON text) are unescaped. Spaces become %20 so Patterns.WEB_URL
     * can match a URL containing spaces as one token. Only matches containing "http:" or "https:"
     * are kept, so bare domains are skipped, and repeats are dropped in first-seen order.
     */
    public static List<String> extractUrls(String input) {
        input = input.replace("\\/", "/")
                .replace(" ", "%20");
        List<String> containedUrls = new ArrayList<>();
        Matcher m = Patterns.WEB_URL.matcher(input);
        while (m.find()) {
            String url = m.group();
            // The returned strings carry %20 where the input had spaces, so they may not occur
            // verbatim in the original text.
            if ((url.contains("http:") || url.contains("https:")) && !containedUrls.contains(url)) {
                containedUrls.add(url);
            }
        }
        return containedUrls;
    }

    /**
     * Turns each of the URLs in the text into a link that shows its host. All are replaced in one
     * pass, longest first, so no link is rewritten again and a URL that starts another one does
     * not match inside it.
     */
    public static String linkUrls(String text, List<String> urls) {
        if (urls.isEmpty()) {
            return text;
        }
        List<String> sorted = new ArrayList<>(urls);
        // Descending length puts a longer URL ahead of any shorter URL that is its prefix in the
        // alternation, so the regex engine tries the full one first at each position.
        Collections.sort(sorted, (a, b) -> b.length() - a.length());
        StringBuilder regex = new StringBuilder();
        for (String url : sorted) {
            if (regex.length() > 0) {
                regex.append('|');
            }
            // Quoting makes '.', '?', '+' and the like literal, so each alternative matches only
            // its exact URL.
            regex.append(Pattern.quote(url));
        }
        Matcher matcher = Pattern.compile(regex.toString()).matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String url = matcher.group();
            // quoteReplacement keeps '$' or '\' inside a URL from being read as group references.
            // The link text is the host from getHost2, or the whole URL when it cannot be parsed.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("<a href=\"" + url + "\">" + getHost2(url) + "</a>"));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * The timestamp is in Unix seconds. Anything older than seven days goes to
     * formatTimestampDate. Newer or future values get DateUtils' relative text at one-second
     * resolution, such as "5 minutes ago" or "in 3 minutes".
     */
    public static String formatRelativeTime(long timestamp) {
        long currentTime = System.currentTimeMillis();
        // 7*24*60*60*1000 is 604,800,000, which fits in int, so the int product does not overflow
        // before the long subtraction.
        long oneWeekAgo = currentTime - (7 * 24 * 60 * 60 * 1000); // 7 days in milliseconds
        long timestampMillis = timestamp * 1000; // Assuming the timestamp is in seconds

        // If the difference is more than 1 week, return a formatted date
        if (timestampMillis < oneWeekAgo) {
            return formatTimestampDate(timestamp);
        }

        // Java's older Locale code for Indonesian is "in", so "id" is mapped before it is
        // compared. This method uses the code only to pick the "just now" wording; DateUtils
        // itself formats in the device locale.
        String lang = LanguageHelper.getLanguageCode();
        if (lang.equals("id")) {
            lang = "in";
        }

        // Otherwise, return the relative time string
        String relativeTime = DateUtils.getRelativeTimeSpanString(
                timestampMillis,
                System.currentTimeMillis(),
                DateUtils.SECOND_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_TIME
        ).toString();

        // \b before 0 makes "0 seconds ago" match but not "10 seconds ago", because there is no
        // word boundary between 1 and 0. A zero-second result is replaced by a fixed phrase in the
        // chosen language.
        if (relativeTime.matches("(?s).*\\b0 (second|detik).*")) {
            if (lang.equals("in")) {
                relativeTime = "Baru saja";
            } else {
                relativeTime = "Just now";
            }
        }
        return relativeTime;
    }

    /**
     * Takes Unix seconds and returns a date with no time of day, in the default time zone. The
     * value is first printed with "dd MMM yyyy", parsed back, then printed in the final pattern. A
     * fifth-of-month day shows as "05" in the first pass and "5" in the result. Returns "" if the
     * parse fails.
     */
    public static String formatTimestampDate(long timestamp) {
        // Get the device language code
        String lang = LanguageHelper.getLanguageCode();
        if (lang.equals("id")) {
            lang = "in";
        }

        // Define the output date format for the original date
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd MMM yyyy", new Locale(lang));

        // Convert the Unix timestamp to a formatted date string
        Date originalDateTime = new Date(timestamp * 1000);
        String originalDate = outputDateFormat.format(originalDateTime);

        // Convert the original date string back to a Date object
        Date formattedDateTime;
        String formattedDate = "";

        try {
            formattedDateTime = outputDateFormat.parse(originalDate);

            // Define a new format for formatting the final output date in the desired language
            String format = "MMM d, yyyy";
            // Indonesian puts the day first ("d MMM yyyy"); every other language uses "MMM d,
            // yyyy".
            if (lang.equals("in")) {
                format = "d MMM yyyy";
            }
            SimpleDateFormat finalDateFormat = new SimpleDateFormat(format, new Locale(lang));

            // Format the final output date
            if (formattedDateTime != null) {
                formattedDate = finalDateFormat.format(formattedDateTime);
            }
        } catch (ParseException e) {
        }

        return formattedDate;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateOnly(String inputDate) {
        if (TextUtils.isEmpty(inputDate)) {
            return "";
        }

        String lang = LanguageHelper.getLanguageCode();
        if (lang.equals("id")) {
            lang = "in";
        }

        // Define the input date format
        String format = "yyyy-MM-dd";
        if (inputDate.contains(" ")) {
            format = "yyyy-MM-dd HH:mm";
        }
        SimpleDateFormat inputDateFormat = new SimpleDateFormat(format);

        // Define the output date format
        String outputPattern = "MMMM d, yyyy";
        if (lang.equals("in")) {
            outputPattern = "d MMMM yyyy";
        }
        SimpleDateFormat outputDateFormat = new SimpleDateFormat(outputPattern, new Locale(lang));

        // Parse the input date string to a Date object
        Date originalDateTime;
        String outputDateString = "";
        try {
            originalDateTime = inputDateFormat.parse(inputDate);

            if (originalDateTime != null) {
                // Format the parsed date to the output format
                outputDateString = outputDateFormat.format(originalDateTime);
            }
        } catch (ParseException e) {
        }

        return outputDateString;
    }

    /**
     * The input must be "yyyy-MM-dd HH:mm". A date-only string fails to parse and returns "".
     * shortMonth picks "MMM" or "MMMM", and time is kept in 24-hour form, with the day first for
     * Indonesian.
     */
    public static String formatDateTimeWithMonth(String inputDate, boolean shortMonth) {
        if (TextUtils.isEmpty(inputDate)) {
            return "";
        }

        String lang = LanguageHelper.getLanguageCode();
        if (lang.equals("id")) {
            lang = "in";
        }

        // Define the input date format
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Define the output date format, with an abbreviated or full month name
        String month = shortMonth ? "MMM" : "MMMM";
        String outputPattern = month + " d, yyyy HH:mm";
        if (lang.equals("in")) {
            outputPattern = "d " + month + " yyyy HH:mm";
        }
        SimpleDateFormat outputDateFormat = new SimpleDateFormat(outputPattern, new Locale(lang));

        // Parse the input date string to a Date object
        Date originalDateTime;
        String outputDateString = "";
        try {
            originalDateTime = inputDateFormat.parse(inputDate);

            if (originalDateTime != null) {
                // Format the parsed date to the output format
                outputDateString = outputDateFormat.format(originalDateTime);
            }
        } catch (ParseException e) {
        }

        return outputDateString;
    }

    /**
     * Unlike the other parsers, this one reads the input as UTC and prints it in the device's
     * default zone as 12-hour time with an AM/PM marker. For example, 17:30 UTC on a GMT+07:00
     * device becomes 12:30 AM the next day. Empty or unparseable input returns "".
     */
    public static String formatDateTime(String inputDate) {
        String lang = LanguageHelper.getLanguageCode();

        if (lang.equals("id")) {
            lang = "in";
        }

        // Define the input date format
        String inputPattern = "yyyy-MM-dd HH:mm";
        SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputPattern, new Locale(lang));
        inputDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Define the output date format
        String outputPattern = "d MMM yyyy, h:mm a";
        SimpleDateFormat outputDateFormat = new SimpleDateFormat(outputPattern, new Locale(lang));
        outputDateFormat.setTimeZone(TimeZone.getDefault());

        // Parse the input date string to a Date object
        Date originalDateTime;
        String outputDateString = "";

        try {
            originalDateTime = inputDateFormat.parse(inputDate);

            if (originalDateTime != null) {
                // Format the parsed date to the output format
                outputDateString = outputDateFormat.format(originalDateTime);
            }
        } catch (ParseException e) {
        }

        return outputDateString;
    }

    /**
     * Produces 32 lowercase hex digits from the string's default-charset bytes. Masking with 0xFF
     * stops sign extension, so byte -1 gives "ff" rather than "ffffffff". The padding loop turns
     * 0x0a into "0a" so every byte takes two digits.
     */
    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException ignored) {
        }
        return "";
    }

    /**
     * The extension is whatever follows the last dot in the whole string, lowercased; query
     * strings are not removed. "x.jpg?w=1" yields "jpg?w=1", which has no MIME type, so the result
     * is "". Unknown or missing extensions also give "".
     */
    public static String getMimeType(String url) {
        String type = "";
        String extension = "";
        int pos = url.lastIndexOf(".");
        if (pos > -1) {
            extension = url.substring(pos + 1).toLowerCase(Locale.US);
        }
        if (extension.length() > 0) {
            String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeTypeFromExtension != null) {
                type = mimeTypeFromExtension;
            }
        }
        return type;
    }

    /**
     * The context must be an Activity because of the cast. The label read is the current
     * activity's labelRes, which is 0 when no label resource is set, giving "". Android 13 and
     * later take a flags object instead of an int.
     */
    public static String getAppLabel(Context context) {
        String appName = "";
        try {
            int resId = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                resId = context.getPackageManager()
                        .getActivityInfo(((Activity) context).getComponentName(), PackageManager.ComponentInfoFlags.of(0)).labelRes;
            } else {
                resId = context.getPackageManager()
                        .getActivityInfo(((Activity) context).getComponentName(), 0).labelRes;
            }
            if (resId > 0) {
                appName = context.getResources().getString(resId);
            }
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ignored) {
        }
        return appName;
    }

    /**
     * Accepts either a year number or a "yyyy-MM-dd" date. In the year form, an age of 0 or less
     * returns "". In the date form, the year difference is reduced by one when today's day of year
     * comes before the birthday's, and the number is returned even when zero or negative. Parts
     * that are not integers throw NumberFormatException, and anything other than three parts
     * returns "".
     */
    public static String calculateAge(String birthYear) {
        if (TextUtils.isEmpty(birthYear)) {
            return "";
        }

        if (isNumeric(birthYear)) {
            Calendar c = Calendar.getInstance();
            int age = c.get(Calendar.YEAR) - Integer.parseInt(birthYear);
            return age > 0 ? Integer.toString(age) : "";
        } else {
            Calendar birthDate = Calendar.getInstance();
            Calendar today = Calendar.getInstance();

            String[] parts = birthYear.split("-");
            if (parts.length != 3) {
                return "";
            }
            // Calendar months are zero-based
            birthDate.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));

            int age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
            if (today.get(Calendar.DAY_OF_YEAR) < birthDate.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }

            return Integer.toString(age);
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package the app cannot see. From
     * Android 11 that includes installed packages hidden by package-visibility rules, which then
     * report false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0));
            } else {
                context.getPackageManager().getApplicationInfo(packageName, 0);
            }
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    /**
     * Draws each character from a 62-symbol alphabet; floor(random × 62) always lands in 0..61. A
     * length of 0 or less returns only the suffix.
     */
    public static String randomString(int length, String suffix) {
        StringBuilder randomString = new StringBuilder();
        String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < length; i++) {
            int index = (int) Math.floor(Math.random() * characters.length());
            randomString.append(characters.charAt(index));
        }
        return randomString + suffix;
    }

    /**
     * Hyphens and underscores turn into spaces, runs of spaces collapse, and every character
     * except ASCII letters, digits and spaces is removed. An empty result becomes "Not Available",
     * whose initials are "NA".
     */
    public static AvatarDrawable createInitialsAvatar(Context context, String name, int size) {
        String text = name.replace("-", " ")
                .replace("_", " ")
                .replaceAll("\\s{2,}", " ")
                .trim()
                .replaceAll("[^A-Za-z0-9 ]", "");
        if (text.length() == 0) {
            text = "Not Available";
        }

        // The background colour is derived from the first three letters
        String letters = text.replace(" ", "");
        if (letters.length() > 3) {
            letters = letters.substring(0, 3);
        }
        List<Integer> rgb = new ArrayList<>();
        // Up to three letters, with spaces removed, become the red, green and blue channels.
        // Letters 1 and 3 are doubled when that stays under 255, and missing channels are 0. For
        // "Bob": B=66 becomes 132, o=111 stays, b=98 becomes 196, giving rgb(132,111,196).
        for (int i = 0; i < letters.length(); i++) {
            int code = letters.codePointAt(i);
            if (i == 0 || i == 2) {
                int doubled = code * 2;
                if (doubled < 255) {
                    code = doubled;
                }
            }
            if (code < 255) {
                rgb.add(code);
            } else {
                rgb.add(0);
            }
        }
        while (rgb.size() < 3) {
            rgb.add(0);
        }

        // Initials of up to three words
        String[] words = text.split("\\s+");
        if (words.length >= 3) {
            text = words[0].charAt(0) + words[1].substring(0, 1) + words[2].charAt(0);
        } else if (words.length >= 2) {
            text = words[0].charAt(0) + words[1].substring(0, 1);
        } else if (words.length == 1) {
            text = words[0].substring(0, 1);
        }
        String initials = text.toUpperCase(Locale.getDefault());

        Typeface font = ResourcesCompat.getFont(context, R.font.helveticaneue);
        return AvatarDrawable.builder()
                .beginConfig()
                .width(size)
                .height(size)
                .useFont(font)
                .fontSize(context.getResources().getDimensionPixelSize(R.dimen.text_content_small))
                .endConfig()
                .buildRoundRect(initials, Color.rgb(rgb.get(0), rgb.get(1), rgb.get(2)), size / 2);
    }

    /**
     * The value is truncated to an int before conversion, and the result is truncated again: 10.9
     * dp at density 2.625 becomes 10 × 2.625 = 26.25, then 26 px.
     */
    public static int toPixels(float value, Context context) {
        int pixel = (int) value;
        pixel = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                pixel,
                context.getResources().getDisplayMetrics()
        );
        return pixel;
    }

    public static float dpToPx(float dpValue, Context context) {
        DisplayMetrics dm = getDisplayMetrics2(context);
        // Keeps the fraction, unlike toPixels: 10 dp at densityDpi 420 gives 10 × 420 / 160 =
        // 26.25.
        return dpValue * (dm.densityDpi / 160f);
    }

    public static float measureTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    /**
     * Collapsing "/?" to "?" keeps a trailing slash before a query from leaving an empty name, so
     * ".../dir/?x" gives "dir". Only %20 is decoded. The name is the text after the last '/' and
     * before the first '?': ".../a%20b.jpg?x=1" becomes "a b.jpg". With no slash, the whole string
     * is used.
     */
    public static String getFileNameFromUrl(String imageUri) {
        imageUri = imageUri.replace("/?", "?")
                .replace("%20", " ");
        return imageUri.substring(imageUri.lastIndexOf('/') + 1).split("\\?")[0];
    }

    /**
     * Lowercasing first makes "PHOTO.JPG?s=1" match "jpg". Only the four listed extensions count.
     */
    public static boolean isImageFile(String url) {
        url = getFileNameFromUrl(url.toLowerCase(Locale.US));
        boolean isImage = false;
        if (url.contains(".")) {
            String ext = url.substring(url.lastIndexOf(".") + 1).toLowerCase(Locale.US);
            isImage = Arrays.asList(new String[]{"gif", "jpg", "jpeg", "png"}).contains(ext);
        }
        return isImage;
    }

    /**
     * Same extension test as isImageFile with a video list; m3u8 playlists count as video.
     */
    public static boolean isVideoFile(String url) {
        url = getFileNameFromUrl(url.toLowerCase(Locale.US));
        boolean isVideo = false;
        if (url.contains(".")) {
            String ext = url.substring(url.lastIndexOf(".") + 1).toLowerCase(Locale.US);
            isVideo = Arrays.asList(new String[]{"mov", "mp4", "m4v", "m3u8"}).contains(ext);
        }
        return isVideo;
    }

    /**
     * True only when the default-locale NumberFormat consumes the whole string. "1990" passes,
     * while "19a" stops at index 2 and fails. Grouping and decimal marks follow the default
     * locale, so "1,990" or "1.5" may pass too.
     */
    public static boolean isNumeric(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(value, pos);
        return value.length() == pos.getIndex();
    }

    public static void focusKeyboardDelayed(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The request is posted to the view's message queue and runs 100 ms later, after work
        // already queued there. imm is captured from the given context.
        editText.postDelayed(() -> {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }, 100);
    }

    /**
     * The view stays disabled for 500 ms, so repeat taps in that window reach a disabled view. Its
     * enabled state is restored to true, whatever it was before.
     */
    public static void disableTemporarily(View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 500);
    }

    /**
     * Pass color as -1 to use the theme attribute instead. Any color greater than -1 is treated as
     * a color resource id for ContextCompat. mutate() stops the filter from spreading to other
     * drawables that share the same constant state. Null slots among the four compound drawables
     * are skipped.
     */
    public static void tintCompoundDrawables(TextView tv, int attr, int color) {
        for (Drawable drawable : tv.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate();
                if (color > -1) {
                    drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(tv.getContext(), color), PorterDuff.Mode.SRC_IN));
                } else {
                    drawable.setColorFilter(new PorterDuffColorFilter(resolveThemeColor(attr, tv.getContext()), PorterDuff.Mode.SRC_IN));
                }
            }
        }
    }

    /**
     * resolveRefs=true follows references down to the final value. If the attribute does not
     * resolve, data keeps TypedValue's initial 0, which is transparent black.
     */
    public static int resolveThemeColor(int attr, Context context) {
        TypedValue a = new TypedValue();
        context.getTheme().resolveAttribute(attr, a, true);
        return a.data;
    }

    /**
     * setTheme affects only views inflated afterwards, so call this before setContentView. Dark
     * mode wins over themeName, and unlisted names fall back to the light theme. A null themeName
     * makes the string switch throw NullPointerException.
     */
    public static void applyAppTheme(Context context) {
        if (MyApplication.getInstance().darkModeEnabled) {
            context.setTheme(R.style.AppTheme_Dark);
        } else {
            switch (MyApplication.getInstance().themeName) {
                case "Lime" -> context.setTheme(R.style.AppTheme_Lime);
                case "Pink" -> context.setTheme(R.style.AppTheme_Pink);
                case "Apricot" -> context.setTheme(R.style.AppTheme_Apricot);
                case "BabyBlue" -> context.setTheme(R.style.AppTheme_BabyBlue);
                default -> context.setTheme(R.style.AppTheme_Light);
            }
        }
    }

    @SuppressLint("DiscouragedApi")
    public static void applyWindowInsets(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ((Activity) context).getWindow().setDecorFitsSystemWindows(false);
            View container = ((Activity) context).findViewById(R.id.container);
            if (container != null) {
                container.setOnApplyWindowInsetsListener((v, insets) -> {
                    int bottomKeyboardInset = insets.getInsets(WindowInsets.Type.ime()).bottom;

                    if (bottomKeyboardInset == 0) {
                        // No keyboard inset, apply navigation bar inset
                        int navBarHeightId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                        if (navBarHeightId > 0) {
                            int navBarHeight = context.getResources().getDimensionPixelSize(navBarHeightId);
                            bottomKeyboardInset = navBarHeight;
                        }
                    }

                    container.setPadding(0, 0, 0, bottomKeyboardInset);
                    // Returning the insets unconsumed lets child views also receive them.
                    return insets;
                });
            }
        }
    }

    /**
     * Variant for a bare Window: it pads the decor view only by the keyboard inset, with no
     * navigation-bar fallback, so the padding drops to 0 when the keyboard hides. Android 11 and
     * later only.
     */
    public static void applyDecorInsets(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
            View decorView = window.getDecorView();

            if (decorView != null) {
                decorView.setOnApplyWindowInsetsListener((v, insets) -> {
                    int bottomKeyboardInset = insets.getInsets(WindowInsets.Type.ime()).bottom;
                    decorView.setPadding(0, 0, 0, bottomKeyboardInset);
                    return insets;
                });
            }
        }
    }

    /**
     * Reads assets/json/<filename> as UTF-8 and returns a JSONObject or JSONArray; callers must
     * check which with instanceof. A missing file, read error, malformed JSON or a top-level
     * primitive all return null.
     */
    public static Object readJsonAsset(Context context, String filename) {
        try {
            InputStream inputStream = context.getAssets().open("json/" + filename);
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            inputStream.close();
            String json = new String(bytes, StandardCharsets.UTF_8);
            try {
                Object obj = new JSONTokener(json).nextValue();
                if (obj instanceof JSONObject) {
                    return (JSONObject) obj;
                } else if (obj instanceof JSONArray) {
                    return (JSONArray) obj;
                }
            } catch (JSONException ignored) {
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    /**
     * Locking clears focus, click, long-click and cursor but leaves the view enabled, so it keeps
     * its normal look. Unlocking sets all five back to true, whatever they were before locking.
     */
    public static void setEditTextLocked(boolean locked, EditText editText) {
        editText.setFocusable(!locked);
        editText.setFocusableInTouchMode(!locked);
        editText.setClickable(!locked);
        editText.setLongClickable(!locked);
        editText.setCursorVisible(!locked);
    }

    /**
     * Streams in 1 KB chunks into dst, creating or truncating it. The nested try-with-resources
     * closes both streams even when a read or write fails, and the IOException still reaches the
     * caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Reads versionName for the application's own package. Android 13 and later use a flags
     * object. NameNotFoundException leaves "".
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            String packageName = context.getApplicationContext().getPackageName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                versionName = context.getPackageManager()
                        .getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0)).versionName;
            } else {
                versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Reads from the application instance's content resolver, so no context argument is needed.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        return Settings.Secure.getString(
                MyApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
    }

    /**
     * Takes the default zone's short standard-time name. When that name is a bare offset of
     * GMT+07:00, +08:00 or +09:00 it becomes WIB, WITA or WIT; any other name, such as a region's
     * own abbreviation, is returned as given.
     */
    public static String getTimeZoneAbbreviation() {
        TimeZone timeZone = TimeZone.getTimeZone(TimeZone.getDefault().getID());
        String acronym = timeZone.getDisplayName(false, TimeZone.SHORT);
        switch (acronym) {
            case "GMT+07:00" -> acronym = "WIB";
            case "GMT+08:00" -> acronym = "WITA";
            case "GMT+09:00" -> acronym = "WIT";
        }
        return acronym;
    }

    /**
     * Removes the stored app state, then trim() compacts the MMKV file. MyApplication's clearCache
     * runs last.
     */
    public static void resetAppState() {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.removeValueForKey(AppConfig.appStateKey);
        mmkv.trim();
        MyApplication.getInstance().clearCache();
    }

    /**
     * Removes only AppConfig.businessFilterSettingKey and compacts the store; nothing else is
     * cleared.
     */
    public static void clearUserData() {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.removeValueForKey(AppConfig.businessFilterSettingKey);
        mmkv.trim();
    }

    /**
     * Removes only AppConfig.productPriceFilterSettingKey and compacts the store.
     */
    public static void clearCachedData() {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.removeValueForKey(AppConfig.productPriceFilterSettingKey);
        mmkv.trim();
    }

    /**
     * Removes only AppConfig.propertyFilterSettingKey and compacts the store.
     */
    public static void clearSettings() {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.removeValueForKey(AppConfig.propertyFilterSettingKey);
        mmkv.trim();
    }

    /**
     * A null or empty key is ignored, so MMKV is never called with it.
     */
    public static void removeStoredValue(String key) {
        if (key == null || key.length() == 0) {
            return;
        }

        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.removeValueForKey(key);
        mmkv.trim();
    }

    public static String generateSignature() {
        try {
            // Sign "<upload host>||<current unix time in seconds>" with AES
            URL url = new URL(AppConfig.uploadUrl);
            String host = url.getHost();
            // Concatenating a double uses Double.toString, so current times in seconds print in
            // exponent form with a trailing fraction, such as 1.712345678E9, rather than as a
            // plain integer. The signed text matches that form.
            double unixTimeStampSeconds = Math.floor(System.currentTimeMillis() / 1000.0);
            // Goes through encryptAesAlt, so the signature is under AppConfig.sessionKey and is ""
            // on any cipher failure. A malformed AppConfig.uploadUrl also gives "".
            return AppUtils.encryptAesAlt(host + "||" + unixTimeStampSeconds);
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /**
     * Writes each pair as a string in map order; an empty map returns before MMKV is opened.
     */
    public static void storeAll(LinkedHashMap<String, String> values) {
        if (values.size() == 0) {
            return;
        }

        MMKV mmkv = MMKV.defaultMMKV();
        for (String key : values.keySet()) {
            String value = values.get(key);
            mmkv.encode(key, value);
        }
    }

    /**
     * Reads and then removes, so a second call for the same key returns "". A missing key also
     * yields "" and its removal does nothing.
     */
    public static String popStoredValue(String key) {
        if (key == null || key.length() == 0) {
            return "";
        }

        MMKV mmkv = MMKV.defaultMMKV();
        String value = mmkv.decodeString(key, "");
        mmkv.removeValueForKey(key);
        mmkv.trim();
        return value;
    }

    /**
     * Missing keys and null or empty keys both return "", so "" cannot be told apart from an
     * absent entry.
     */
    public static String getStoredValue(String key) {
        if (key == null || key.length() == 0) {
            return "";
        }
        return MMKV.defaultMMKV().decodeString(key, "");
    }

    /**
     * A null or empty key is dropped silently and nothing is written.
     */
    public static void putStoredValue(String key, String value) {
        if (key == null || key.length() == 0) {
            return;
        }
        MMKV.defaultMMKV().encode(key, value);
    }

    /**
     * Linear search over the keys array; the first equal key wins and the value at the same index
     * is returned. Empty key or no match returns "". It uses the same index pairing as
     * buildStringArrayMap.
     */
    public static String lookupArrayValue(Context context, int keysId, int valuesId, String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        String value = "";
        String[] keys = context.getResources().getStringArray(keysId);
        String[] values = context.getResources().getStringArray(valuesId);

        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key)) {
                value = values[i];
                break;
            }
        }
        return value;
    }

    /**
     * Compares the tail case-insensitively: ("Photo.JPG", ".jpg") gives "Photo". A suffix longer
     * than str, or an empty suffix, leaves str unchanged.
     */
    public static String removeSuffixIgnoreCase(String str, String suffix) {
        int len = suffix.length();
        if (len <= str.length()) {
            String strSuffix = str.substring(str.length() - len);
            if (strSuffix.equalsIgnoreCase(suffix)) {
                return str.substring(0, str.length() - len);
            }
        }
        return str;
    }

    /**
     * Mirror of removeSuffixIgnoreCase for the head: ("PrefixName", "prefix") gives "Name".
     */
    public static String removePrefixIgnoreCase(String str, String prefix) {
        int len = prefix.length();
        if (len <= str.length()) {
            String strPrefix = str.substring(0, len);
            if (strPrefix.equalsIgnoreCase(prefix)) {
                return str.substring(len);
            }
        }
        return str;
    }

    public static String extractYoutubeId(String url) {
        String vId = "";
        // The lookbehind accepts both plain and percent-encoded markers (for example watch?v= and
        // watch?v%3D). The id is the run of word characters and hyphens after the marker, so in
        // "watch?v=abc_12-X&t=5" it stops at '&' and yields "abc_12-X". Only the first match
        // counts, and "" means none was found.
        String pattern = "(?<=watch\\?v=|/videos/|embed/|youtu.be/|/v/|/e/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[\\w-]*";
        Matcher matcher = Pattern.compile(pattern).matcher(url);
        if (matcher.find()) {
            vId = matcher.group();
        }
        return vId;
    }

    /**
     * Trims first, then turns each \n into <br>. A \r from \r\n is left in place before the tag.
     */
    public static String toHtmlBreaks(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str.trim().replace("\n", "<br>");
    }

    /**
     * Always formats in the IDR currency with no fraction digits, using the locale of the current
     * language. Null returns "".
     */
    public static String formatCurrency(Double price) {
        String result = "";
        if (price == null) {
            return result;
        }
        String lang = LanguageHelper.getLanguageCode();
        if (lang.equals("id")) {
            lang = "in";
        }
        NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale(lang));
        formatter.setMaximumFractionDigits(0);
        formatter.setCurrency(Currency.getInstance("IDR"));
        // Formatting 0 and deleting the zeros leaves only the symbol; a space is then added after
        // it. If 0 prints as "Rp0", 15000 comes out as "Rp 15.000".
        String currencySymbol = formatter.format(0).replace("0", "");
        result = formatter.format(price).replace(currencySymbol, currencySymbol + " ");
        return result;
    }
}

// Stand-in for the app's backend (its own server can't be had): the 72 endpoints of ApiClient, kept in memory.
// Users, posts, comments, likes, bookmarks, groups, messages, businesses, obituaries, photos, reports and claims are
// stored as they come; what the app only reads (product prices, real estate, agencies, villages and places,
// categories) comes from the data file. Every record is a Gson JsonObject; keys starting with "_" stay private.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Each public instance method is synchronized, so one call at a time touches the lists and the
 * per-call fields. Handlers report failure only by throwing Fail, which call() turns into an error
 * reply with an empty data object.
 */
public final class Backend {
    /** Items per page of every list (sent as "page_size"); pages start at 1. */
    public static final int PAGE_SIZE = 10;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RND = new SecureRandom();
    private static final String B32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private final JsonObject data;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final List<JsonObject> posts = new ArrayList<>(), comments = new ArrayList<>(), groups = new ArrayList<>(),
            members = new ArrayList<>(), requests = new ArrayList<>(), messages = new ArrayList<>(),
            businesses = new ArrayList<>(), obituaries = new ArrayList<>(), photos = new ArrayList<>();
    /** Reports and claims as sent, kept for review. */
    public final List<JsonObject> reports = new ArrayList<>(), claims = new ArrayList<>();
    private final Set<String> likes = new HashSet<>(), bookmarks = new HashSet<>(), bizBookmarks = new HashSet<>();
    /**
     * Holds the last id given out for each record kind. next() adds one to it, while seed() only
     * raises it to the largest seeded id, so seeded posts with ids 3 and 7 mean the next saved
     * post gets 8.
     */
    private final Map<String, Integer> seq = new HashMap<>();
    /**
     * call() sets these for the current request. msg is the reply's message, lang picks category
     * names and base prefixes built links.
     */
    private String msg, lang, base;

    static final class Fail extends RuntimeException {
        Fail(String m) {
            super(m, null, false, false);
        }
    }

    Backend(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), "UTF-8")).getAsJsonObject();
        for (JsonElement e : arr("businesses")) businesses.add(seed("business", e.getAsJsonObject().deepCopy()));
        for (JsonElement e : arr("obituaries")) obituaries.add(seed("obituary", e.getAsJsonObject().deepCopy()));
        // the price board's account, and its rows in the feed (untyped, with no page of their own, so no slug)
        for (JsonElement e : arr("users")) newUser(s(e.getAsJsonObject(), "user_login"), "", s(e.getAsJsonObject(), "display_name"));
        for (JsonElement e : arr("posts")) posts.add(seed("post", e.getAsJsonObject().deepCopy()));
    }

    private JsonObject seed(String kind, JsonObject o) {
        seq.merge(kind, n(o, "id"), Math::max);
        // Unless the file gives one, the published id is URL-safe Base64 of "kind-id": kind post
        // with id 5 gives cG9zdC01. find() accepts either form.
        if (!o.has("encrypted_id")) o.addProperty("encrypted_id", enc(kind, s(o, "id")));
        return o;
    }

    /** Answers one API call: {status, msg, data}, with data always an object or array. */
    public synchronized JsonObject call(String endpoint, JsonObject p, String base, String lang) {
        // Handlers set msg only on some success paths, so it must start empty on each call.
        msg = "";
        this.lang = lang;
        this.base = base;
        try {
            JsonElement d = dispatch(endpoint, p);
            return obj("status", "success", "msg", msg, "data", d);
        } catch (Fail f) {
            return obj("status", "error", "msg", f.getMessage(), "data", new JsonObject());
        }
    }

    private JsonElement dispatch(String ep, JsonObject p) {
        switch (ep) {
            // session and account
            case "register": return register(p);
            case "login": return login(p);
            // The provider's user id is kept under an underscore key, so pub() never sends it
            // back.
            case "login_with_google": return social(p, "_google");
            case "login_with_facebook": return social(p, "_facebook");
            case "login_with_twofa": return loginTwofa(p);
            case "forgot": return forgot(p);
            case "logout": return logout(p);
            case "check_last_version": return checkVersion(p);
            case "save_account": return saveAccount(p);
            case "verify_email": return verifyEmail(p);
            case "delete_account": return deleteAccount(p);
            case "get_twofa": return getTwofa(p);
            case "save_twofa": return saveTwofa(p);
            // address and settings
            case "save_address": return saveAddress(p);
            case "save_newsfeed_preferences": return saveSort(p);
            case "save_privacy": return savePrivacy(p);
            // profiles, photos, moderation
            case "get_profile": return profile(user(p)).deepCopy();
            case "save_profile": return saveProfile(p);
            case "get_user_profile": return userProfile(p);
            case "get_user_photos": return userPhotos(p);
            case "get_user_comments": return userComments(p);
            case "save_user_photo": return savePhoto(p);
            case "delete_user_photo": return deletePhoto(p);
            case "save_blocked_user": return idList(p, "blocked_users", "block_user_id", true);
            case "save_unblocked_user": return idList(p, "blocked_users", "unblock_user_id", false);
            case "save_muted_user": return idList(p, "muted_users", "mute_user_id", true);
            case "save_unmuted_user": return idList(p, "muted_users", "unmute_user_id", false);
            case "save_hidden_post": return idList(p, "hidden_posts", "post_id", true);
            case "report_user": return report(p, "user", "user_id", users.containsKey(s(p, "user_id")));
            case "report_post": return report(p, "post", "post_id", find(posts, s(p, "post_id")) != null);
            case "report_comment": return report(p, "comment", "comment_id", find(comments, s(p, "comment_id")) != null);
            case "report_group": return report(p, "group", "group_id", find(groups, s(p, "group_id")) != null);
            case "report_real_estate": return report(p, "real_estate", "property_id", find(list("real_estates"), s(p, "property_id")) != null);
            // posts, likes, bookmarks, comments
            case "get_user_posts": return userPosts(p);
            case "save_user_post": return savePost(p);
            case "delete_user_post": return deletePost(p);
            case "save_user_post_like": return like(p);
            case "get_user_post_bookmark": return mark(bookmarks, p, "post_id", 0, posts);
            case "save_user_post_bookmark": return mark(bookmarks, p, "post_id", 1, posts);
            case "delete_user_post_bookmark": return mark(bookmarks, p, "post_id", -1, posts);
            case "get_user_post_comments": return postComments(p);
            case "save_user_post_comment": return saveComment(p);
            case "delete_user_post_comment": return deleteComment(p);
            // messages and neighbours
            case "get_messages": return getMessages(p);
            case "save_message": return saveMessage(p);
            case "delete_messages": return deleteMessages(p);
            case "get_neighbors": return neighbors(p);
            case "get_neighbors_suggestion": return suggestions(p);
            // groups
            case "get_groups": return getGroups(p);
            case "get_group": return getGroup(p);
            case "save_group": return saveGroup(p);
            case "delete_group": return deleteGroup(p);
            case "join_group": return joinGroup(p);
            case "get_group_members": return groupMembers(p);
            case "get_group_requests": return groupRequests(p);
            case "approve_group": return approve(p);
            // businesses
            case "get_businesses": return getBusinesses(p);
            case "get_business": return getBusiness(p);
            case "save_business": return saveBusiness(p);
            case "get_business_bookmark": return mark(bizBookmarks, p, "business_id", 0, businesses);
            case "save_business_bookmark": return mark(bizBookmarks, p, "business_id", 1, businesses);
            case "delete_business_bookmark": return mark(bizBookmarks, p, "business_id", -1, businesses);
            case "claim_business": return claim(p, "business", "business_id", businesses);
            // read-only data
            case "get_product_prices": return productPrices(p);
            case "get_product_price": return pub(need(list("product_prices"), s(p, "id"), "Product not found"));
            case "get_real_estates": return realEstates(p);
            case "get_real_estate": return realEstate(p);
            case "get_property_agency": return agency(need(list("property_agencies"), s(p, "id"), "Agency not found"));
            case "claim_real_estate": return claim(p, "real_estate", "agency_id", list("property_agencies"));
            case "get_agencies": return agencies(p);
            // obituaries
            case "get_obituaries": return getObituaries(p);
            case "save_obituary": return saveObituary(p);
            default: throw new Fail("Unknown endpoint " + ep);
        }
    }

    // ---- session and account ----

    private JsonElement register(JsonObject p) {
        String login = s(p, "user_login").trim(), email = s(p, "email").trim().toLowerCase(Locale.ROOT), pw = s(p, "password");
        if (login.isEmpty()) throw new Fail("Please enter your name");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid email address");
        if (pw.isEmpty()) throw new Fail("Please enter a password");
        if (byEmail(email) != null) throw new Fail("This email address is already registered");
        JsonObject u = newUser(login, email, login);
        u.addProperty("user_pass", hash(pw));
        u.addProperty("_regid", s(p, "regid"));
        msg = "Welcome to Tetanggamu, " + login;
        return pub(u);
    }

    private JsonElement login(JsonObject p) {
        String id = s(p, "email").trim();
        // The login may be an email, lower-cased before the lookup, or a nicename in any case.
        JsonObject u = byEmail(id.toLowerCase(Locale.ROOT));
        if (u == null) u = byName(id);
        if (u == null) throw new Fail("This email address is not registered");
        // An empty user_pass means no password was ever set, as for seeded and social accounts.
        if (s(u, "user_pass").isEmpty() || !checkHash(s(p, "password"), s(u, "user_pass"))) throw new Fail("Wrong password");
        if (!s(u, "user_status").equals("0")) throw new Fail("This account is not active");
        return pub(u);
    }

    // Google / Facebook: found by the provider's user id, else by email, else created (the token is not checked here)
    private JsonElement social(JsonObject p, String field) {
        String oid = s(p, "oauth_uid"), email = s(p, "email").trim().toLowerCase(Locale.ROOT);
        if (oid.isEmpty()) throw new Fail("Sign-in failed");
        // The lookup tries the linked provider id, then the same email, then creates an account.
        // An existing email account gets the provider id linked below.
        JsonObject u = first(users.values(), x -> s(x, field).equals(oid));
        if (u == null && !email.isEmpty()) u = byEmail(email);
        if (u == null) {
            if (email.isEmpty()) throw new Fail("Your account gives no email address");
            String name = s(p, "display_name").trim();
            if (name.isEmpty()) name = (s(p, "firstname") + " " + s(p, "lastname")).trim();
            // With no display name and no first or last name, the part of the email before the @
            // becomes both the login and the display name.
            u = newUser(name.isEmpty() ? email.split("@")[0] : name, email, name.isEmpty() ? email.split("@")[0] : name);
            u.addProperty("email_verified", "Y");
            if (!s(p, "avatar").isEmpty()) u.addProperty("avatar", s(p, "avatar"));
        }
        u.addProperty(field, oid);
        return pub(u);
    }

    private JsonElement loginTwofa(JsonObject p) {
        JsonObject u = user(p);
        // The code is checked only while two-step is on; otherwise any code passes.
        if (s(u, "twofa_enabled").equals("Y") && !codeOk(s(u, "_twofa_key"), s(p, "code"))) throw new Fail("Invalid authentication code");
        return new JsonObject();
    }

    private JsonElement forgot(JsonObject p) {
        JsonObject u = byEmail(s(p, "email").trim().toLowerCase(Locale.ROOT));
        if (u == null) throw new Fail("This email address is not registered");
        u.addProperty("_reset", token());
        msg = "We have sent a link to reset your password to " + s(u, "user_email");
        return new JsonObject();
    }

    private JsonElement logout(JsonObject p) {
        JsonObject u = users.get(s(p, "uid"));
        if (u != null) u.addProperty("_regid", "");
        return new JsonObject();
    }

    private JsonElement checkVersion(JsonObject p) {
        JsonObject u = users.get(s(p, "uid"));
        // A user is valid when the uid exists and is active and, if a username is sent, that
        // username equals the user's nicename.
        boolean valid = u != null && s(u, "user_status").equals("0")
                && (s(p, "username").isEmpty() || s(p, "username").equals(s(u, "user_nicename")));
        if (valid && !s(p, "regid").isEmpty()) u.addProperty("_regid", s(p, "regid"));
        JsonObject o = obj("android_version", data.has("android_version") ? s(data, "android_version") : "1.0.0", "is_valid_user", valid);
        if (valid) o.add("user", pub(u));
        return o;
    }

    private JsonElement saveAccount(JsonObject p) {
        JsonObject u = user(p);
        String email = s(p, "email").trim().toLowerCase(Locale.ROOT), phone = s(p, "phone").trim(), pw = s(p, "password");
        // Only a changed, non-empty email is checked and stored, and storing it resets
        // email_verified to N.
        if (!email.isEmpty() && !email.equals(s(u, "user_email"))) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid email address");
            if (byEmail(email) != null) throw new Fail("This email address is already registered");
            u.addProperty("user_email", email);
            u.addProperty("email_verified", "N");
        }
        // Any difference, including clearing the phone, stores the new phone and resets
        // phone_verified.
        if (!phone.equals(s(u, "user_phone"))) {
            u.addProperty("user_phone", phone);
            u.addProperty("phone_verified", "N");
        }
        if (!pw.isEmpty()) u.addProperty("user_pass", hash(pw));
        msg = "Your account has been saved";
        return copy(u, "user_pass", "user_nicename", "user_email", "email_verified", "user_phone", "phone_verified");
    }

    private JsonElement verifyEmail(JsonObject p) {
        JsonObject u = user(p);
        if (s(u, "email_verified").equals("Y")) msg = "Your email address is already verified";
        else {
            u.addProperty("_verify", token());
            msg = "A verification link has been sent to " + s(u, "user_email");
        }
        return copy(u, "email_verified");
    }

    /** The verification link (GET {base}verify/{token}) marks the address verified. */
    public synchronized String verifyEmailToken(String token) {
        // s() gives "" for users with no _verify, so without the empty-token guard a blank token
        // would match them.
        JsonObject u = first(users.values(), x -> !token.isEmpty() && s(x, "_verify").equals(token));
        if (u == null) return "This link is not valid";
        u.remove("_verify");
        u.addProperty("email_verified", "Y");
        return "Your email address has been verified";
    }

    private JsonElement deleteAccount(JsonObject p) {
        JsonObject u = user(p);
        String pw = s(p, "password"), uid = s(u, "ID");
        // The password passes if it equals the stored user_pass, so an account with no password
        // passes with an empty one, or if it matches the PBKDF2 hash.
        if (!pw.equals(s(u, "user_pass")) && !(!pw.isEmpty() && checkHash(pw, s(u, "user_pass")))) throw new Fail("Wrong password");
        users.remove(uid);
        for (JsonObject x : new ArrayList<>(posts)) if (s(x, "user_id").equals(uid)) removePost(x);
        comments.removeIf(x -> s(x, "user_id").equals(uid));
        members.removeIf(x -> s(x, "user_id").equals(uid));
        requests.removeIf(x -> s(x, "user_id").equals(uid));
        photos.removeIf(x -> s(x, "user_id").equals(uid));
        // Like and bookmark keys are "recordId|userId", so this clears every mark the user made.
        for (Set<String> m : Arrays.asList(likes, bookmarks, bizBookmarks)) m.removeIf(k -> k.endsWith("|" + uid));
        msg = "Your account has been deleted";
        return new JsonObject();
    }

    private JsonElement getTwofa(JsonObject p) {
        JsonObject u = user(p);
        if (s(u, "_twofa_key").isEmpty()) {
            StringBuilder k = new StringBuilder();
            // The key is 16 Base32 characters, or 80 bits. It is made once and kept, so repeated
            // calls show the same key.
            for (int i = 0; i < 16; i++) k.append(B32.charAt(RND.nextInt(32)));
            u.addProperty("_twofa_key", k.toString());
        }
        return obj("twofa_enabled", s(u, "twofa_enabled"), "twofa_key", s(u, "_twofa_key"), "barcode_url", base + "twofa/" + s(u, "ID") + ".png");
    }

    /** The user's two-step key ("" when none), for the key picture. */
    public synchronized String twofaKey(String uid) {
        return s(users.get(uid), "_twofa_key");
    }

    private JsonElement saveTwofa(JsonObject p) {
        JsonObject u = user(p);
        // A valid current code is needed both to turn two-step on and to turn it off.
        if (s(u, "_twofa_key").isEmpty() || !codeOk(s(u, "_twofa_key"), s(p, "auth_code"))) throw new Fail("Invalid authentication code");
        if (s(p, "twofa_enabled").equals("Y")) {
            u.addProperty("twofa_enabled", "Y");
            msg = "Two-step verification is on";
        } else {
            u.addProperty("twofa_enabled", "N");
            msg = "Two-step verification is off";
        }
        return copy(u, "twofa_enabled");
    }

    // ---- address and settings ----

    private JsonElement saveAddress(JsonObject p) {
        JsonObject u = user(p);
        String vid = s(p, "village_id");
        // The id must be digits and not 0. If the village record is missing, the request's own
        // village text is used instead.
        if (!vid.matches("\\d+") || vid.equals("0")) throw new Fail("Please choose your village");
        JsonObject v = village(vid);
        boolean same = vid.equals(s(u, "village_id"));
        u.addProperty("village_id", vid);
        u.addProperty("village", v != null ? s(v, "name") : s(p, "village"));
        for (String k : new String[]{"province", "district", "subdistrict"}) if (v != null) u.addProperty(k, s(v, k));
        // Zipcode, lat and lon from the request win when they are non-empty; otherwise the
        // village's values fill in.
        u.addProperty("user_zipcode", !s(p, "zipcode").isEmpty() || v == null ? s(p, "zipcode") : s(v, "zipcode"));
        u.addProperty("user_address", s(p, "user_address"));
        u.addProperty("user_address2", s(p, "user_address2"));
        u.addProperty("lat", !s(p, "lat").isEmpty() || v == null ? s(p, "lat") : s(v, "lat"));
        u.addProperty("lon", !s(p, "lon").isEmpty() || v == null ? s(p, "lon") : s(v, "lon"));
        msg = same ? "Your address has been saved" : "Welcome to " + s(u, "village");
        return copy(u, "province", "district", "subdistrict", "user_zipcode", "user_address", "user_address2", "village", "village_id", "lat", "lon");
    }

    private JsonElement saveSort(JsonObject p) {
        JsonObject u = user(p);
        String v = s(p, "sort_newsfeed");
        if (!Arrays.asList("date_created", "last_activity", "priority").contains(v)) throw new Fail("Unknown order");
        u.addProperty("sort_newsfeed", v);
        msg = "Your news feed preferences have been saved";
        return copy(u, "sort_newsfeed");
    }

    private JsonElement savePrivacy(JsonObject p) {
        JsonObject u = user(p);
        for (String k : new String[]{"full_address", "anyone_see_profile", "anyone_see_recommendations"})
            u.addProperty(k, s(p, k).equals("Y") ? "Y" : "N");
        msg = "Your privacy settings have been saved";
        return copy(u, "full_address", "anyone_see_profile", "anyone_see_recommendations");
    }

    // ---- profiles, photos, moderation ----

    private JsonObject profile(JsonObject u) {
        // The profile is created on first use with empty families and pets, so readers never meet
        // a missing key.
        if (!u.has("_profile")) u.add("_profile", obj("families", new JsonArray(), "pets", new JsonArray()));
        return u.getAsJsonObject("_profile");
    }

    private JsonElement saveProfile(JsonObject p) {
        JsonObject u = user(p);
        // The whole profile is replaced on each save, so a field left out of the request becomes
        // "".
        JsonObject pr = copy(p, "firstname", "lastname", "birthdate", "gender", "year_stay_here", "grow_up_in", "description");
        pr.addProperty("date_modified", date(now()));
        // family_members and pets are JSON text of the app's FamilyMember / Pet lists
        JsonArray fam = new JsonArray(), pets = new JsonArray();
        JsonArray in = parseArray(s(p, "family_members"));
        for (int i = 0; i < in.size(); i++) {
            JsonObject o = in.get(i).getAsJsonObject();
            // Snake_case, camelCase and plain keys are all accepted. A missing or non-positive
            // position becomes the item's place in the list, 1 for the first.
            fam.add(obj("fullname", pick(o, "fullname", "fullName", "name"), "family_position", pos(o, i, "family_position", "familyPosition", "position"),
                    "relationship", label(pick(o, "relationship", "relationshipJson"), pick(o, "relationship_label", "relationshipLabel", "label")),
                    "relationship_id", pick(o, "relationship_id", "relationshipId")));
        }
        in = parseArray(s(p, "pets"));
        for (int i = 0; i < in.size(); i++) {
            JsonObject o = in.get(i).getAsJsonObject();
            pets.add(obj("pet_name", pick(o, "pet_name", "petName", "name"), "pet_position", pos(o, i, "pet_position", "petPosition", "position"),
                    "pet_type", label(pick(o, "pet_type", "petTypeJson", "petType"), pick(o, "pet_type_label", "petTypeLabel", "label")),
                    "pet_type_id", pick(o, "pet_type_id", "petTypeId"), "photo", pick(o, "photo", "petPhoto")));
        }
        pr.add("families", fam);
        pr.add("pets", pets);
        u.add("_profile", pr);
        String name = (s(p, "firstname") + " " + s(p, "lastname")).trim();
        if (!name.isEmpty()) u.addProperty("display_name", name);
        msg = "Your profile has been saved";
        return new JsonObject();
    }

    private JsonElement userProfile(JsonObject p) {
        String name = s(p, "username");
        JsonObject u = byName(name);
        if (u == null) {
            // public agencies have profiles too (their description)
            JsonObject a = first(list("public_agencies"), x -> s(x, "user_nicename").equals(name) || s(x, "ID").equals(name));
            if (a == null) throw new Fail("User not found");
            JsonObject o = pub(a);
            o.add("profile", copy(a, "description"));
            return o;
        }
        String uid = s(u, "ID");
        JsonObject pr = profile(u);
        JsonObject o = copy(u, "ID", "user_nicename", "display_name", "user_type", "avatar", "bg_photo", "village", "user_registered", "user_address");
        o.addProperty("user_address2", s(u, "full_address").equals("Y") ? s(u, "user_address2") : "");
        o.add("privacy", copy(u, "anyone_see_profile", "full_address"));
        o.add("profile", copy(pr, "description", "year_stay_here", "grow_up_in"));
        o.add("family", pr.get("families").deepCopy());
        o.add("pets", pr.get("pets").deepCopy());
        // Each activity list is its first page, newest first; group posts are left out.
        JsonObject one = obj("page", 1);
        o.add("activity", obj(
                "posts", page(sorted(filter(posts, x -> s(x, "user_id").equals(uid) && n(x, "group_id") == 0), "post_timestamp"), one, this::postSummary),
                "comments", page(sorted(filter(comments, x -> s(x, "user_id").equals(uid) && !s(x, "comment_status").equals("deleted")), "timestamp"), one, this::commentSummary),
                "photos", page(sorted(filter(photos, x -> s(x, "user_id").equals(uid)), "timestamp"), one, x -> copy(x, "id", "permalink", "timestamp"))));
        return o;
    }

    private JsonObject postSummary(JsonObject x) {
        JsonObject o = copy(x, "id", "post_title", "main_category_permalink");
        o.addProperty("post_timestamp", s(x, "post_timestamp"));
        return o;
    }

    private JsonObject commentSummary(JsonObject c) {
        JsonObject post = find(posts, s(c, "post_id"));
        return obj("id", s(c, "post_id"), "comment_id", s(c, "id"), "post_title", s(post, "post_title"),
                "main_category_permalink", s(post, "main_category_permalink"), "timestamp", s(c, "timestamp"));
    }

    private JsonElement userPhotos(JsonObject p) {
        String uid = s(needUser(s(p, "username")), "ID");
        return page(sorted(filter(photos, x -> s(x, "user_id").equals(uid)), "timestamp"), p, x -> copy(x, "id", "permalink", "timestamp"));
    }

    private JsonElement userComments(JsonObject p) {
        String uid = s(needUser(s(p, "username")), "ID");
        return page(sorted(filter(comments, x -> s(x, "user_id").equals(uid) && !s(x, "comment_status").equals("deleted")), "timestamp"), p, this::commentSummary);
    }

    private JsonElement savePhoto(JsonObject p) {
        JsonObject u = user(p);
        String type = s(p, "type"), link = s(p, "permalink");
        if (link.isEmpty()) throw new Fail("No photo");
        JsonObject ph = copy(p, "type", "imagehash", "permalink", "permalink_md5", "pixel", "filesize", "exif", "post_id");
        ph.addProperty("id", String.valueOf(next("photo")));
        ph.addProperty("user_id", s(u, "ID"));
        ph.addProperty("timestamp", now());
        photos.add(ph);
        if (type.equals("avatar") || type.equals("profile-bg")) {
            u.addProperty(type.equals("avatar") ? "avatar" : "bg_photo", link);
            msg = "Your photo has been saved";
        }
        return obj("photo", link);
    }

    private JsonElement deletePhoto(JsonObject p) {
        JsonObject u = user(p);
        String link = s(p, "permalink");
        photos.removeIf(x -> s(x, "permalink").equals(link) && s(x, "user_id").equals(s(u, "ID")));
        for (String k : new String[]{"avatar", "bg_photo"}) if (s(u, k).equals(link)) u.addProperty(k, "");
        return new JsonObject();
    }

    // blocked / muted users and hidden posts: the whole list comes back
    private JsonElement idList(JsonObject p, String key, String idKey, boolean add) {
        JsonObject u = user(p);
        String id = s(p, idKey);
        boolean post = key.equals("hidden_posts");
        // hidden_posts takes post ids and the other two lists take user ids. Only adding checks
        // that the target exists and is not the caller.
        if (add && (post ? find(posts, id) == null : !users.containsKey(id))) throw new Fail("Not found");
        if (add && !post && id.equals(s(u, "ID"))) throw new Fail("That is you");
        JsonArray a = u.getAsJsonArray(key);
        // All copies are removed before appending, so ids stay unique: blocking user 9 again moves
        // 9 to the end instead of adding it twice.
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsString().equals(id)) a.remove(i);
        if (add) a.add(id);
        return a.deepCopy();
    }

    private JsonElement report(JsonObject p, String type, String idKey, boolean exists) {
        JsonObject u = user(p);
        if (!exists) throw new Fail("Not found");
        if (s(p, "reason").isEmpty()) throw new Fail("Please choose a reason");
        reports.add(obj("type", type, "target_id", s(p, idKey), "post_id", s(p, "post_id"), "reason", s(p, "reason"),
                "reason_detail", s(p, "reason_detail"), "uid", s(u, "ID"), "date", date(now())));
        msg = "Thank you, your report has been sent";
        return new JsonObject();
    }

    // ---- posts ----

    private JsonElement userPosts(JsonObject p) {
        JsonObject u = user(p);
        String uid = s(u, "ID"), action = s(p, "action"), q = s(p, "query").toLowerCase(Locale.ROOT), vid = s(p, "village_id"),
                cat = s(p, "category_id"), author = set(s(p, "author")) ? s(p, "author") : s(p, "username"), biz = s(p, "business_id"), gid = s(p, "group_id");
        // The stored list and the request's list text are merged. For example, stored [3] plus
        // "[5]" hides posts by both 3 and 5.
        Set<String> blocked = ids(u.get("blocked_users"), s(p, "blocked_users")), hidden = ids(u.get("hidden_posts"), s(p, "hidden_posts")),
                muted = ids(u.get("muted_users"), "");
        boolean saved = b(p, "is_saved_listings"), mine = b(p, "is_my_listings") || b(p, "is_my_posts"), free = b(p, "free");
        JsonObject group = set(gid) ? need(groups, gid, "Group not found") : null;
        boolean member = group != null && isMember(s(group, "id"), uid);
        boolean open = group != null && (member || s(group, "privacy").equals("open"));
        // The home village is the requested one when set, else the caller's own.
        int home = set(vid) ? n(p, "village_id") : n(u, "village_id");
        List<JsonObject> list = filter(posts, x -> {
            String owner = s(x, "user_id");
            int g = n(x, "group_id"), pv = n(x, "village_id");
            if (mine && !owner.equals(uid)) return false;
            if (!mine && (blocked.contains(owner) || hidden.contains(s(x, "id")))) return false;
            if (saved && !bookmarks.contains(s(x, "id") + "|" + uid)) return false;
            // Muted authors drop out only on feed actions; their posts still show in searches and
            // category lists.
            if (!mine && !saved && action.endsWith("feed") && muted.contains(owner)) return false;
            if (group != null) {
                if (g != n(group, "id") || !open) return false;
            } else if (g > 0 && !owner.equals(uid) && !isMember(String.valueOf(g), uid)) return false;
            if (set(author) && !author.equals(owner) && !author.equals(s(users.get(owner), "user_nicename"))) return false;
            if (set(biz) && !biz.equals(s(x, "business_id"))) return false;
            if (!mine && !saved && group == null && !set(biz)) {
                // a post for one village reaches that village and its author (a group's, its members); the neighbourhood feed is that village's own
                if (action.equals("neighborhood-feed") ? pv != home : g == 0 && pv != 0 && pv != home && !owner.equals(uid)) return false;
                // an audience of one village (for sale, "my village"): its sellers
                if (set(vid) && !action.equals("neighborhood-feed") && !vid.equals(s(users.get(owner), "village_id"))) return false;
            }
            if (!action.isEmpty() && !action.endsWith("feed") && !action.equals(s(x, "main_category_permalink"))) return false;
            if (set(cat) && !cat.equals(s(x, "category_id"))) return false;
            if (free && dbl(x, "price") > 0) return false;
            // the price board's rows (no category) reach the subdistrict they are for
            if (s(x, "main_category_permalink").isEmpty() && !same(p, x, "subdistrict")) return false;
            return q.isEmpty() || (s(x, "post_title") + " " + s(x, "post_description")).toLowerCase(Locale.ROOT).contains(q);
        });
        long today = now();
        // This rewrites the stored rows themselves, so they always sort as newest.
        for (JsonObject x : list) if (s(x, "main_category_permalink").isEmpty()) {
            // today's prices
            x.addProperty("post_timestamp", today);
            x.addProperty("last_timestamp", today);
            x.addProperty("post_date", date(today));
        }
        String sort = set(s(p, "sort_newsfeed")) ? s(p, "sort_newsfeed") : s(u, "sort_newsfeed");
        Comparator<JsonObject> byDate = Comparator.comparingLong((JsonObject x) -> n(x, "post_timestamp")).thenComparingInt(x -> n(x, "id"));
        // Every order is reversed so the largest comes first. last_activity and priority fall back
        // to post time and then to id.
        list.sort((sort.equals("last_activity") ? Comparator.comparingLong((JsonObject x) -> n(x, "last_timestamp")).thenComparing(byDate)
                : sort.equals("priority") ? Comparator.comparingInt((JsonObject x) -> likeCount(x) + commentCount(x)).thenComparing(byDate) : byDate).reversed());
        JsonObject out = page(list, p, x -> postOut(x));
        JsonArray liked = new JsonArray();
        for (String k : likes) if (k.endsWith("|" + uid)) liked.add(k.substring(0, k.indexOf('|')));
        out.add("user_likes", liked);
        // The group's admin counts as a member here even without a member record.
        out.add("group", obj("my_groups", myGroups(uid), "my_requests", myRequests(uid), "is_group_member", member || group != null && s(group, "admin_user_id").equals(uid),
                "is_group_admin", group != null && s(group, "admin_user_id").equals(uid)));
        return out;
    }

    private JsonObject postOut(JsonObject x) {
        JsonObject o = pub(x), a = users.get(s(x, "user_id"));
        o.addProperty("post_timestamp", s(x, "post_timestamp"));
        o.addProperty("display_name", s(a, "display_name"));
        o.addProperty("user_nicename", s(a, "user_nicename"));
        o.addProperty("avatar", s(a, "avatar"));
        o.addProperty("user_status", a == null ? 1 : n(a, "user_status"));
        o.addProperty("user_village", s(a, "village"));
        o.addProperty("comments", commentCount(x));
        o.addProperty("likes", likeCount(x));
        JsonObject g = n(x, "group_id") > 0 ? find(groups, s(x, "group_id")) : null, b = n(x, "business_id") > 0 ? find(businesses, s(x, "business_id")) : null;
        if (g != null) o.add("group", copy(g, "id", "encrypted_id", "group_name", "privacy", "admin_user_id", "photo", "village"));
        if (b != null) o.add("business", copy(b, "id", "encrypted_id", "business_name", "village_id", "village", "photos", "user_id"));
        return o;
    }

    private int commentCount(JsonObject post) {
        return filter(comments, c -> s(c, "post_id").equals(s(post, "id")) && !s(c, "comment_status").equals("deleted")).size();
    }

    private int likeCount(JsonObject post) {
        int c = 0;
        // The trailing | keeps post 1 from counting likes of post 12.
        for (String k : likes) if (k.startsWith(s(post, "id") + "|")) c++;
        return c;
    }

    private JsonElement savePost(JsonObject p) {
        JsonObject u = user(p);
        String uid = s(u, "ID"), pid = s(p, "post_id");
        if (s(p, "post_title").trim().isEmpty() && s(p, "post_description").trim().isEmpty()) throw new Fail("Please write something");
        int gid = n(p, "group_id"), bid = n(p, "business_id");
        // Posting to a group needs membership. The error tells a missing group apart from one the
        // caller hasn't joined.
        if (gid > 0 && !isMember(String.valueOf(gid), uid)) throw new Fail(find(groups, String.valueOf(gid)) == null ? "Group not found" : "Join the group to post in it");
        // s(null) gives "", so a missing business fails the same owner check.
        if (bid > 0 && !s(find(businesses, String.valueOf(bid)), "user_id").equals(uid)) throw new Fail("Business not found");
        long t = now();
        JsonObject post;
        if (pid.isEmpty()) {
            String id = String.valueOf(next("post"));
            post = obj("id", id, "encrypted_id", enc("post", id), "post_status", "publish", "user_id", uid, "post_date", date(t),
                    "post_timestamp", t, "comment_closed", "N", "is_edit", "N");
            posts.add(post);
        } else {
            post = need(posts, pid, "Post not found");
            if (!s(post, "user_id").equals(uid)) throw new Fail("You can only edit your own posts");
            post.addProperty("is_edit", "Y");
        }
        JsonObject mc = category(arr("post_categories"), n(p, "main_category_id")), sc = mc == null ? null : category(mc.getAsJsonArray("childs"), n(p, "category_id"));
        String perm = mc == null ? "news" : s(mc, "permalink");
        for (String k : new String[]{"village", "post_title", "post_type", "post_description", "files", "price", "product_sold", "event_start_date", "event_end_date", "additional_info", "location"})
            post.addProperty(k, s(p, k));
        post.addProperty("village_id", n(p, "village_id"));
        post.addProperty("group_id", gid);
        post.addProperty("business_id", bid);
        post.addProperty("main_category_id", n(p, "main_category_id"));
        // The name is kept as JSON text, so an object of per-language names stays whole.
        post.addProperty("main_category", mc != null && mc.has("name") ? mc.get("name").toString() : "");
        post.addProperty("main_category_permalink", perm);
        post.addProperty("category_id", n(p, "category_id"));
        post.addProperty("category", sc != null && sc.has("name") ? sc.get("name").toString() : "");
        post.addProperty("last_timestamp", t);
        // Posts in these three categories expire 2,592,000 s (30 days) after the first post time;
        // an edit keeps that expiry.
        post.addProperty("expired_timestamp", Arrays.asList("for-sale", "searching-for", "promotion").contains(perm) ? n(post, "post_timestamp") + 30 * 86400L : 0);
        msg = "Your post has been saved";
        return postOut(post);
    }

    private JsonElement deletePost(JsonObject p) {
        JsonObject post = need(posts, s(p, "post_id"), "Post not found");
        // uid is left out when a group admin deletes
        if (!s(p, "uid").isEmpty() && !s(p, "uid").equals(s(post, "user_id"))) throw new Fail("You can only delete your own posts");
        removePost(post);
        msg = "The post has been deleted";
        return new JsonObject();
    }

    /**
     * Removing a post also drops its comments, likes and bookmarks. Callers that loop over posts
     * pass a copy of the list.
     */
    private void removePost(JsonObject post) {
        String id = s(post, "id");
        posts.remove(post);
        comments.removeIf(c -> s(c, "post_id").equals(id));
        likes.removeIf(k -> k.startsWith(id + "|"));
        bookmarks.removeIf(k -> k.startsWith(id + "|"));
    }

    private JsonElement like(JsonObject p) {
        JsonObject u = user(p), post = need(posts, s(p, "post_id"), "Post not found");
        String k = s(post, "id") + "|" + s(u, "ID");
        // Set.add returns false when the like already exists, so the same call toggles it off.
        boolean liked = likes.add(k);
        if (!liked) likes.remove(k);
        return obj("liked", liked, "likes", likeCount(post));
    }

    // bookmarks: op 0 = ask (success means bookmarked), 1 = add, -1 = remove
    private JsonElement mark(Set<String> set, JsonObject p, String idKey, int op, List<JsonObject> of) {
        JsonObject u = user(p), x = need(of, s(p, idKey), "Not found");
        String k = s(x, "id") + "|" + s(u, "ID");
        if (op == 0 && !set.contains(k)) throw new Fail("Not bookmarked");
        if (op > 0) set.add(k);
        if (op < 0) set.remove(k);
        if (op != 0) msg = op > 0 ? "Bookmarked" : "Bookmark removed";
        return new JsonObject();
    }

    // ---- comments: top-level comments (parent_id "0") paged, each with its thread as "childs" ----

    private JsonElement postComments(JsonObject p) {
        String pid = s(need(posts, s(p, "post_id"), "Post not found"), "id"), parent = set(s(p, "parent")) ? s(p, "parent") : "0";
        List<JsonObject> top = filter(comments, c -> s(c, "post_id").equals(pid) && s(c, "parent_id").equals(parent));
        return page(top, p, c -> {
            JsonObject o = commentOut(c);
            JsonArray childs = new JsonArray();
            // Replies point at their thread's top comment (see saveComment), so each thread is one
            // level deep.
            for (JsonObject x : comments) if (s(x, "parent_id").equals(s(c, "id"))) childs.add(commentOut(x));
            o.add("childs", childs);
            return o;
        });
    }

    private JsonObject commentOut(JsonObject c) {
        JsonObject o = pub(c), a = users.get(s(c, "user_id"));
        for (String k : new String[]{"display_name", "user_nicename", "avatar"}) o.addProperty(k, s(a, k));
        o.addProperty("user_village", s(a, "village"));
        return o;
    }

    private JsonElement saveComment(JsonObject p) {
        JsonObject u = user(p), post = need(posts, s(p, "post_id"), "Post not found");
        String text = s(p, "comment").trim(), cid = s(p, "comment_id"), root = s(p, "root_parent_id");
        if (text.isEmpty() && s(p, "photos").isEmpty()) throw new Fail("Please write a comment");
        JsonObject c;
        if (cid.isEmpty()) {
            if (s(post, "comment_closed").equals("Y")) throw new Fail("Comments are closed");
            if (set(root) && find(comments, root) == null) throw new Fail("Comment not found");
            String id = String.valueOf(next("comment"));
            // parent_id is the thread's top comment; reply_to keeps the comment that was actually
            // answered.
            c = obj("id", id, "post_id", s(post, "id"), "user_id", s(u, "ID"), "comment_status", "publish", "likes", 0,
                    "parent_id", set(root) ? root : "0", "reply_to", s(p, "parent_id"), "timestamp", now(), "is_edit", "N");
            comments.add(c);
            post.addProperty("last_timestamp", now());
        } else {
            c = need(comments, cid, "Comment not found");
            if (!s(c, "user_id").equals(s(u, "ID"))) throw new Fail("You can only edit your own comments");
            c.addProperty("is_edit", "Y");
        }
        c.addProperty("comments", text);
        c.addProperty("photos", s(p, "photos"));
        return commentOut(c);
    }

    private JsonElement deleteComment(JsonObject p) {
        JsonObject c = need(comments, s(p, "comment_id"), "Comment not found");
        String uid = s(p, "uid");
        // Either the comment's author or the post's author may delete; an empty uid skips the
        // check.
        if (!uid.isEmpty() && !uid.equals(s(c, "user_id")) && !uid.equals(s(find(posts, s(c, "post_id")), "user_id")))
            throw new Fail("You can only delete your own comments");
        // A comment with replies is blanked and marked deleted so its thread stays; a comment
        // without replies is removed.
        if (first(comments, x -> s(x, "parent_id").equals(s(c, "id"))) != null) {
            c.addProperty("comment_status", "deleted");
            c.addProperty("comments", "");
        } else comments.remove(c);
        msg = "The comment has been deleted";
        return new JsonObject();
    }

    // ---- messages ----

    private JsonElement getMessages(JsonObject p) {
        String uid = s(user(p), "ID");
        boolean sent = s(p, "message_type").equals("sent");
        // _status maps each recipient to read or unread, _deleted marks the recipients who deleted
        // the message, and _sender_deleted hides it from the sender. No message is ever removed
        // from the list.
        List<JsonObject> list = filter(messages, m -> sent ? s(m, "from_user_id").equals(uid) && !m.has("_sender_deleted")
                : m.getAsJsonObject("_status").has(uid) && !m.getAsJsonObject("_deleted").has(uid));
        list.sort(Comparator.comparingInt((JsonObject m) -> n(m, "id")).reversed());
        return page(list, p, m -> {
            JsonObject o = copy(m, "id", "message_date", "subject", "message", "parent_id");
            if (sent) {
                JsonArray to = new JsonArray();
                for (String id : m.getAsJsonObject("_status").keySet())
                    to.add(copy(users.containsKey(id) ? users.get(id) : obj("ID", id), "ID", "user_nicename", "display_name"));
                o.add("to_users", to);
            } else {
                JsonObject f = users.get(s(m, "from_user_id"));
                o.addProperty("to_status", s(m.getAsJsonObject("_status"), uid));
                o.addProperty("from_user_id", s(m, "from_user_id"));
                o.addProperty("from_display_name", f == null ? s(m, "from_name") : s(f, "display_name"));
                o.addProperty("from_user_nicename", s(f, "user_nicename"));
            }
            return o;
        });
    }

    private JsonElement saveMessage(JsonObject p) {
        JsonObject u = user(p);
        String uid = s(u, "ID"), mid = s(p, "message_id");
        if (!mid.isEmpty()) { // mark read
            JsonObject m = need(messages, mid, "Message not found");
            if (!m.getAsJsonObject("_status").has(uid)) throw new Fail("Message not found");
            m.getAsJsonObject("_status").addProperty(uid, "read");
            return obj("id", mid, "to_status", "read");
        }
        JsonObject status = new JsonObject();
        // Recipients are comma-separated ids. Blanks are skipped, and a repeated id collapses to
        // one key.
        for (String id : s(p, "to_user_id").split(",")) {
            if (id.trim().isEmpty()) continue;
            if (!users.containsKey(id.trim())) throw new Fail("Recipient not found");
            status.addProperty(id.trim(), "unread");
        }
        if (status.size() == 0) throw new Fail("Please choose a recipient");
        if (s(p, "subject").trim().isEmpty() || s(p, "message").trim().isEmpty()) throw new Fail("Please write a subject and a message");
        String id = String.valueOf(next("message"));
        messages.add(obj("id", id, "from_user_id", uid, "from_name", s(u, "display_name"), "subject", s(p, "subject"), "message", s(p, "message"),
                "parent_id", set(s(p, "parent_id")) ? s(p, "parent_id") : "0", "message_date", date(now()), "_status", status, "_deleted", new JsonObject()));
        msg = "Your message has been sent";
        return obj("id", id);
    }

    private JsonElement deleteMessages(JsonObject p) {
        String uid = s(user(p), "ID");
        boolean sent = s(p, "message_type").equals("sent");
        for (String id : s(p, "ids").split(",")) {
            JsonObject m = find(messages, id.trim());
            if (m == null) continue;
            if (sent && s(m, "from_user_id").equals(uid)) m.addProperty("_sender_deleted", true);
            if (!sent && m.getAsJsonObject("_status").has(uid)) m.getAsJsonObject("_deleted").addProperty(uid, true);
        }
        msg = "The messages have been deleted";
        return new JsonObject();
    }

    // ---- neighbours: the users of one village ----

    private JsonElement neighbors(JsonObject p) {
        String vid = s(p, "village_id"), alpha = s(p, "alpha");
        // Without a village_id the list is empty. Otherwise only active users whose name starts
        // with alpha are listed.
        List<JsonObject> list = filter(users.values(), u -> set(vid) && s(u, "village_id").equals(vid) && s(u, "user_status").equals("0") && initial(s(u, "display_name"), alpha));
        list.sort(Comparator.comparing((JsonObject u) -> s(u, "display_name").toLowerCase(Locale.ROOT)));
        JsonObject out = page(list, p, u -> {
            JsonObject o = copy(u, "ID", "user_nicename", "display_name", "avatar", "user_address", "full_address", "village");
            o.addProperty("user_id", s(u, "ID"));
            o.addProperty("user_address2", s(u, "full_address").equals("Y") ? s(u, "user_address2") : "");
            return o;
        });
        out.addProperty("current_alpha", alpha);
        return out;
    }

    private JsonElement suggestions(JsonObject p) {
        JsonObject me = user(p);
        String vid = s(p, "village_id"), q = s(p, "q").toLowerCase(Locale.ROOT);
        Set<String> blocked = ids(me.get("blocked_users"), "");
        JsonArray a = new JsonArray();
        for (JsonObject u : users.values())
            if (set(vid) && s(u, "village_id").equals(vid) && u != me && !blocked.contains(s(u, "ID"))
                    && (s(u, "display_name") + " " + s(u, "user_nicename")).toLowerCase(Locale.ROOT).contains(q))
                a.add(obj("value", s(u, "ID"), "name", s(u, "display_name"), "address", s(u, "user_address")));
        return a;
    }

    // ---- groups ----

    private boolean isMember(String gid, String uid) {
        return first(members, m -> s(m, "group_id").equals(gid) && s(m, "user_id").equals(uid)) != null;
    }

    private JsonObject myGroups(String uid) {
        JsonObject o = new JsonObject();
        for (JsonObject m : members) if (s(m, "user_id").equals(uid)) o.addProperty(s(m, "group_id"), "N");
        return o;
    }

    private JsonObject myRequests(String uid) {
        JsonObject o = new JsonObject();
        for (JsonObject r : requests) if (s(r, "user_id").equals(uid)) o.addProperty(s(r, "group_id"), "pending");
        return o;
    }

    private JsonObject groupOut(JsonObject g, String uid) {
        JsonObject o = pub(g);
        String gid = s(g, "id");
        o.add("user", copy(users.get(s(g, "admin_user_id")), "ID", "user_nicename", "display_name", "avatar"));
        o.addProperty("total_member", filter(members, m -> s(m, "group_id").equals(gid)).size());
        o.addProperty("total_requests", String.valueOf(filter(requests, r -> s(r, "group_id").equals(gid)).size()));
        JsonObject m = first(members, x -> s(x, "group_id").equals(gid) && s(x, "user_id").equals(uid));
        if (m != null) o.addProperty("date_joined", s(m, "date_joined"));
        return o;
    }

    private JsonElement getGroups(JsonObject p) {
        String uid = s(user(p), "ID"), vid = s(p, "village_id");
        boolean my = b(p, "is_my_groups"), created = b(p, "is_my_created_groups");
        // && binds before ||. The creator always sees their own group; others see only published
        // groups with no visible_village_id ("0") or one tied to this village.
        List<JsonObject> list = filter(groups, g -> created ? s(g, "admin_user_id").equals(uid) : my ? isMember(s(g, "id"), uid)
                : s(g, "admin_user_id").equals(uid) || s(g, "is_published").equals("Y")
                && (!set(s(g, "visible_village_id")) || s(g, "visible_village_id").equals(vid) || s(g, "village_id").equals(vid)));
        list.sort(Comparator.comparingInt((JsonObject g) -> n(g, "id")).reversed());
        JsonObject out = page(list, p, g -> groupOut(g, uid));
        out.add("my_groups", myGroups(uid));
        out.add("my_requests", myRequests(uid));
        return out;
    }

    private JsonElement getGroup(JsonObject p) {
        String uid = s(p, "uid");
        JsonObject o = groupOut(need(groups, s(p, "id"), "Group not found"), uid);
        o.add("my_groups", myGroups(uid));
        o.add("my_requests", myRequests(uid));
        return o;
    }

    private JsonElement saveGroup(JsonObject p) {
        String uid = s(user(p), "ID"), gid = s(p, "group_id");
        if (s(p, "group_name").trim().isEmpty()) throw new Fail("Please enter the group name");
        JsonObject g;
        if (gid.isEmpty()) {
            String id = String.valueOf(next("group"));
            g = obj("id", id, "encrypted_id", enc("group", id), "admin_user_id", uid, "is_published", "Y", "date_created", date(now()));
            groups.add(g);
            members.add(obj("group_id", id, "user_id", uid, "date_joined", date(now()), "is_deleted", "N"));
        } else {
            g = need(groups, gid, "Group not found");
            if (!s(g, "admin_user_id").equals(uid)) throw new Fail("Only the group admin can change the group");
        }
        for (String k : new String[]{"group_name", "group_description", "photo", "village_id", "village"}) g.addProperty(k, s(p, k));
        g.addProperty("privacy", s(p, "privacy").equals("private") ? "private" : "open");
        g.addProperty("visible_village_id", set(s(p, "visible_village_id")) ? s(p, "visible_village_id") : "0");
        msg = "The group has been saved";
        return groupOut(g, uid);
    }

    private JsonElement deleteGroup(JsonObject p) {
        String uid = s(user(p), "ID");
        JsonObject g = need(groups, s(p, "group_id"), "Group not found");
        if (!s(g, "admin_user_id").equals(uid)) throw new Fail("Only the group admin can delete the group");
        String gid = s(g, "id");
        groups.remove(g);
        members.removeIf(m -> s(m, "group_id").equals(gid));
        requests.removeIf(r -> s(r, "group_id").equals(gid));
        // filter returns a new list, so removePost can change posts during the loop.
        for (JsonObject x : filter(posts, x -> s(x, "group_id").equals(gid))) removePost(x);
        msg = "The group has been deleted";
        return new JsonObject();
    }

    private JsonElement joinGroup(JsonObject p) {
        String uid = s(user(p), "ID");
        JsonObject g = need(groups, s(p, "group_id"), "Group not found");
        String gid = s(g, "id"), state;
        if (b(p, "isjoin")) {
            if (isMember(gid, uid)) {
                state = "joined";
                msg = "You are already a member";
            } else if (s(g, "privacy").equals("open")) {
                members.add(obj("group_id", gid, "user_id", uid, "date_joined", date(now()), "is_deleted", "N"));
                state = "joined";
                msg = "You have joined the group";
            } else {
                if (first(requests, r -> s(r, "group_id").equals(gid) && s(r, "user_id").equals(uid)) == null)
                    requests.add(obj("group_id", gid, "user_id", uid, "date_requested", date(now()), "status", "pending"));
                state = "pending";
                msg = "Your request has been sent to the group admin";
            }
        } else {
            if (s(g, "admin_user_id").equals(uid)) throw new Fail("The group admin can't leave the group");
            members.removeIf(m -> s(m, "group_id").equals(gid) && s(m, "user_id").equals(uid));
            requests.removeIf(r -> s(r, "group_id").equals(gid) && s(r, "user_id").equals(uid));
            state = "left";
            msg = "You have left the group";
        }
        return obj("membership", state, "my_groups", myGroups(uid), "my_requests", myRequests(uid));
    }

    private JsonObject memberOut(JsonObject m) {
        JsonObject o = pub(m), u = users.get(s(m, "user_id"));
        for (String k : new String[]{"user_nicename", "avatar", "display_name", "user_email"}) o.addProperty(k, s(u, k));
        o.addProperty("encrypted_user_id", enc("user", s(m, "user_id")));
        return o;
    }

    private JsonElement groupMembers(JsonObject p) {
        String gid = s(need(groups, s(p, "id"), "Group not found"), "id");
        return page(filter(members, m -> s(m, "group_id").equals(gid)), p, this::memberOut);
    }

    private JsonElement groupRequests(JsonObject p) {
        JsonObject g = need(groups, s(p, "id"), "Group not found");
        if (!s(g, "admin_user_id").equals(s(p, "uid"))) throw new Fail("Only the group admin can see the requests");
        return page(filter(requests, r -> s(r, "group_id").equals(s(g, "id"))), p, this::memberOut);
    }

    private JsonElement approve(JsonObject p) {
        String uid = s(user(p), "ID"), who = s(p, "user_id");
        JsonObject g = need(groups, s(p, "group_id"), "Group not found");
        if (!s(g, "admin_user_id").equals(uid)) throw new Fail("Only the group admin can answer requests");
        JsonObject r = first(requests, x -> s(x, "group_id").equals(s(g, "id")) && s(x, "user_id").equals(who));
        if (r == null) throw new Fail("Request not found");
        requests.remove(r);
        // The request is removed either way. Approval adds the member only if they are not one
        // already.
        if (b(p, "is_approve") && !isMember(s(g, "id"), who))
            members.add(obj("group_id", s(g, "id"), "user_id", who, "date_joined", date(now()), "is_deleted", "N"));
        msg = b(p, "is_approve") ? "The request has been approved" : "The request has been declined";
        return new JsonObject();
    }

    // ---- businesses ----

    private JsonObject businessOut(JsonObject b, JsonObject p) {
        JsonObject o = pub(b);
        for (String k : new String[]{"business_status", "business_name", "address_line1", "address_line2", "village_id", "province", "district", "subdistrict",
                "village", "zipcode", "country", "main_phone", "main_category_id", "category_id", "lon", "lat", "date_added", "date_modified", "is_claimed",
                "user_id", "contacts", "photos", "tags", "description", "additional_info", "date_claimed"})
            if (!o.has(k)) o.addProperty(k, "");
        if (!o.has("is_verified")) o.addProperty("is_verified", "N");
        JsonObject mc = category(arr("business_categories"), n(b, "main_category_id")), sc = mc == null ? null : category(mc.getAsJsonArray("childs"), n(b, "category_id"));
        o.addProperty("main_category_name", name(mc));
        o.addProperty("main_category", name(mc));
        o.addProperty("main_category_permalink", s(mc, "permalink"));
        o.addProperty("category_name", name(sc));
        o.addProperty("category", name(sc));
        o.addProperty("category_permalink", s(sc, "permalink"));
        o.addProperty("data_added", s(b, "date_added"));
        o.addProperty("data_modified", s(b, "date_modified"));
        JsonObject u = users.get(s(b, "user_id"));
        for (String k : new String[]{"display_name", "user_nicename", "avatar"}) o.addProperty(k, s(u, k));
        o.addProperty("user_village", s(u, "village"));
        double km = km(p, b);
        if (km >= 0) o.addProperty("distance", String.format(Locale.US, "%.1f", km));
        return o;
    }

    private JsonElement getBusinesses(JsonObject p) {
        String uid = s(p, "uid"), q = s(p, "query").toLowerCase(Locale.ROOT), tag = s(p, "tag").toLowerCase(Locale.ROOT), loc = s(p, "location");
        boolean saved = b(p, "is_saved_business");
        List<JsonObject> list = filter(businesses, x -> (saved ? bizBookmarks.contains(s(x, "id") + "|" + uid) : s(x, "business_status").equals("publish"))
                && (!set(s(p, "main_category_id")) || s(p, "main_category_id").equals(s(x, "main_category_id")))
                && (!set(s(p, "category_id")) || s(p, "category_id").equals(s(x, "category_id")))
                && (tag.isEmpty() || s(x, "tags").toLowerCase(Locale.ROOT).contains(tag))
                && (set(loc) ? loc.equals(s(x, "village_id")) : same(p, x, "province") && same(p, x, "district") && same(p, x, "subdistrict"))
                && (q.isEmpty() || (s(x, "business_name") + " " + s(x, "description") + " " + s(x, "tags") + " " + s(x, "address_line1")).toLowerCase(Locale.ROOT).contains(q)));
        // Measuring to a dummy point only tests whether the request has readable user_lat and
        // user_lon. If it does, the list sorts nearest first; if not, by name.
        list.sort(km(p, obj("lat", "0", "lon", "0")) >= 0 ? Comparator.comparingDouble((JsonObject x) -> km(p, x))
                : Comparator.comparing((JsonObject x) -> s(x, "business_name").toLowerCase(Locale.ROOT)));
        return page(list, p, x -> businessOut(x, p));
    }

    private JsonElement getBusiness(JsonObject p) {
        JsonObject b = need(businesses, s(p, "business_id"), "Business not found");
        if (!s(b, "business_status").equals("publish") && !s(b, "user_id").equals(s(p, "uid"))) throw new Fail("Business not found");
        return businessOut(b, p);
    }

    private JsonElement saveBusiness(JsonObject p) {
        JsonObject u = user(p);
        String uid = s(u, "ID"), bid = s(p, "business_id");
        if (s(p, "business_name").trim().isEmpty()) throw new Fail("Please enter the business name");
        if (!s(p, "village_id").matches("\\d+")) throw new Fail("Please choose the village");
        JsonObject b;
        if (bid.isEmpty()) {
            String id = String.valueOf(next("business"));
            b = obj("id", id, "encrypted_id", enc("business", id), "user_id", uid, "date_added", date(now()), "is_claimed", "Y", "date_claimed", date(now()), "is_verified", "N");
            businesses.add(b);
        } else {
            b = need(businesses, bid, "Business not found");
            if (!s(b, "user_id").equals(uid)) throw new Fail("You can only change your own business");
        }
        for (String k : new String[]{"business_name", "address_line1", "address_line2", "province", "district", "subdistrict", "village_id", "zipcode", "village",
                "country", "main_phone", "contacts", "photos", "main_category_id", "category_id", "lat", "lon", "description", "additional_info"})
            b.addProperty(k, s(p, k));
        b.addProperty("business_status", s(p, "business_status").isEmpty() ? "publish" : s(p, "business_status"));
        b.addProperty("date_modified", date(now()));
        // The user keeps a single business link, so saving another business repoints it.
        u.addProperty("business_id", s(b, "id"));
        u.addProperty("business_village_id", s(b, "village_id"));
        u.addProperty("business_village", s(b, "village"));
        msg = bid.isEmpty() ? "" : "Your business has been saved";
        return obj("business_id", s(b, "id"));
    }

    private JsonElement claim(JsonObject p, String type, String idKey, List<JsonObject> of) {
        JsonObject u = user(p), x = need(of, s(p, idKey), "Not found");
        if (!s(x, "user_id").isEmpty()) throw new Fail("This has already been claimed");
        if (s(p, "contact_email").trim().isEmpty() || s(p, "contact_phone").trim().isEmpty()) throw new Fail("Please enter your email and phone number");
        if (first(claims, c -> s(c, "type").equals(type) && s(c, "target_id").equals(s(x, "id")) && s(c, "uid").equals(s(u, "ID"))) != null)
            throw new Fail("You have already sent a claim");
        claims.add(obj("type", type, "target_id", s(x, "id"), "contact_email", s(p, "contact_email"), "contact_phone", s(p, "contact_phone"),
                "uid", s(u, "ID"), "display_name", s(p, "display_name"), "user_nicename", s(p, "user_nicename"), "status", "pending", "date", date(now())));
        msg = "Your claim has been sent; we will contact you soon";
        return new JsonObject();
    }

    // ---- read-only data: product prices, real estate, agencies ----

    private JsonElement productPrices(JsonObject p) {
        String q = s(p, "query").toLowerCase(Locale.ROOT), sort = s(p, "sort");
        List<JsonObject> list = filter(list("product_prices"), x -> (q.isEmpty() || (s(x, "product_name") + " " + s(x, "brand")).toLowerCase(Locale.ROOT).contains(q))
                && Arrays.stream(new String[]{"main_category_id", "category_id", "sub_category_id"}).allMatch(k -> !set(s(p, k)) || s(p, k).equals(s(x, k))));
        list.sort(order(sort, "low_price", p));
        return page(list, p, x -> {
            JsonObject o = pub(x);
            o.remove("prices");
            o.remove("product_description");
            o.remove("product_variants");
            return o;
        });
    }

    private JsonElement realEstates(JsonObject p) {
        String q = s(p, "query").toLowerCase(Locale.ROOT), type = s(p, "property_type");
        List<JsonObject> list = filter(list("real_estates"), x -> (q.isEmpty() || (s(x, "subtitle") + " " + s(x, "description") + " " + s(x, "address") + " " + s(x, "subdistrict") + " " + s(x, "district")).toLowerCase(Locale.ROOT).contains(q))
                && same(p, x, "province") && same(p, x, "district") && same(p, x, "subdistrict") && (type.isEmpty() || type.equals(s(x, "property_type")))
                && range(s(p, type.equals("kost") ? "price_month" : "price"), dbl(x, "price"), false)
                && range(s(p, "bedrooms"), dbl(x, "bedrooms"), true) && range(s(p, "bathrooms"), dbl(x, "bathrooms"), true)
                && range(s(p, "building"), dbl(x, "building_sqm"), true) && range(s(p, "land"), dbl(x, "land_sqm"), true));
        list.sort(order(s(p, "sort"), "price", p));
        return page(list, p, x -> {
            JsonObject o = pub(x);
            double km = km(p, x);
            if (km >= 0) o.addProperty("distance", String.format(Locale.US, "%.1f", km));
            return o;
        });
    }

    private JsonElement realEstate(JsonObject p) {
        JsonObject o = pub(need(list("real_estates"), s(p, "id"), "Property not found"));
        JsonObject a = find(list("property_agencies"), s(o, "agency_id"));
        if (a != null) {
            JsonObject ag = agency(a);
            for (String k : new String[]{"agency_username", "agency_name", "avatar", "phone_number", "phone_number_2", "phone_number_office", "is_wa", "is_verified"})
                o.addProperty(k, s(ag, k));
            o.addProperty("member_since", s(ag, "date_added"));
            if (ag.has("user")) o.add("user", ag.get("user"));
        }
        return o;
    }

    private JsonObject agency(JsonObject a) {
        JsonObject o = pub(a);
        for (String k : new String[]{"id", "agency_username", "agency_name", "avatar", "phone_number", "phone_number_2", "phone_number_office", "date_added", "is_wa", "is_verified"})
            if (!o.has(k)) o.addProperty(k, "");
        o.remove("user_id");
        JsonObject u = users.get(s(a, "user_id"));
        if (u != null) o.add("user", copy(u, "ID", "user_nicename", "display_name", "avatar"));
        return o;
    }

    private JsonElement agencies(JsonObject p) {
        String vid = s(p, "village_id"), alpha = s(p, "alpha");
        // Rank 0 is the same village, 1 the same subdistrict, 2 the same district, and 3 is
        // dropped. The isEmpty guards matter because same() treats an empty request value as a
        // match.
        Function<JsonObject, Integer> rank = x -> s(x, "village_id").equals(vid) ? 0 : !s(p, "subdistrict").isEmpty() && same(p, x, "subdistrict") ? 1
                : !s(p, "district").isEmpty() && same(p, x, "district") ? 2 : 3;
        List<JsonObject> list = filter(list("public_agencies"), x -> rank.apply(x) < 3 && initial(s(x, "display_name"), alpha));
        list.sort(Comparator.comparing(rank).thenComparing(x -> s(x, "display_name").toLowerCase(Locale.ROOT)));
        JsonObject out = page(list, p, x -> {
            JsonObject o = pub(x);
            o.remove("description");
            return o;
        });
        out.addProperty("current_alpha", alpha);
        return out;
    }

    // ---- obituaries ----

    private JsonElement getObituaries(JsonObject p) {
        String uid = s(p, "uid");
        List<JsonObject> list = filter(obituaries, x -> set(uid) ? s(x, "user_id").equals(uid) : !s(x, "status").equals("draft"));
        // death_date strings compare as text, which orders yyyy-MM-dd dates correctly.
        list.sort(Comparator.comparing((JsonObject x) -> s(x, "death_date")).thenComparingInt(x -> n(x, "id")).reversed());
        return page(list, p, x -> {
            JsonObject o = pub(x), u = users.get(s(x, "user_id"));
            o.addProperty("death_date", (s(x, "death_date") + " " + s(x, "death_time")).trim());
            if (u != null) o.add("user", copy(u, "ID", "user_nicename", "display_name", "avatar"));
            return o;
        });
    }

    private JsonElement saveObituary(JsonObject p) {
        String uid = s(user(p), "ID"), id = s(p, "id");
        if (s(p, "fullname").trim().isEmpty()) throw new Fail("Please enter the full name");
        JsonObject o;
        if (id.isEmpty()) {
            id = String.valueOf(next("obituary"));
            o = obj("id", id, "encrypted_id", enc("obituary", id), "user_id", uid, "date_added", date(now()));
            obituaries.add(o);
        } else {
            o = need(obituaries, id, "Obituary not found");
            if (!s(o, "user_id").equals(uid)) throw new Fail("You can only change your own obituaries");
        }
        for (String k : new String[]{"fullname", "nickname", "birthdate", "death_date", "death_time", "death_tz", "resting_place", "address", "city", "family_members", "events", "photo"})
            o.addProperty(k, s(p, k));
        // family members' relationship goes back as its labels object (the detail screen reads it by language)
        JsonArray fam = parseArray(s(p, "family_members"));
        for (JsonElement e : fam) e.getAsJsonObject().add("relationship", label(s(e.getAsJsonObject(), "relationship"), s(e.getAsJsonObject(), "relationship_label")));
        // The list is written back only when the text parsed to a non-empty array; otherwise the
        // raw family_members text set above stays.
        if (fam.size() > 0) o.addProperty("family_members", GSON.toJson(fam));
        o.addProperty("status", s(p, "status").isEmpty() ? "publish" : s(p, "status"));
        String age = "";
        try {
            // Age needs both dates in yyyy-MM-dd form; anything else leaves it "".
            age = String.valueOf(Period.between(LocalDate.parse(s(p, "birthdate").trim()), LocalDate.parse(s(p, "death_date").trim())).getYears());
        } catch (RuntimeException ignored) {
        }
        o.addProperty("age", age);
        msg = "The obituary has been saved";
        return obj("id", id);
    }

    // ---- address search and reverse lookup (Nominatim's shapes) over the data file's villages and places ----

    private List<JsonObject> places() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : list("villages")) out.add(place(v, null, "village", s(v, "lat"), s(v, "lon")));
        for (JsonObject r : list("places")) {
            JsonObject v = village(s(r, "village_id"));
            if (v != null) out.add(place(v, s(r, "road"), "residential", s(r, "lat"), s(r, "lon")));
        }
        return out;
    }

    private JsonObject place(JsonObject v, String road, String type, String lat, String lon) {
        JsonObject a = new JsonObject();
        if (road != null) a.addProperty("road", road);
        a.addProperty("village", s(v, "name"));
        a.addProperty("city_district", s(v, "subdistrict"));
        a.addProperty("city", s(v, "district"));
        a.addProperty("state", s(v, "province"));
        a.addProperty("postcode", s(v, "zipcode"));
        a.addProperty("country", "Indonesia");
        a.addProperty("country_code", "id");
        String name = (road != null ? road + ", " : "") + s(v, "name") + ", " + s(v, "subdistrict") + ", " + s(v, "district") + ", " + s(v, "province") + ", " + s(v, "zipcode") + ", Indonesia";
        // Villages get a place_id from 100000 to 199999 and roads from 200000 to 299999, taken
        // from the name's hash. The remainder lies strictly between -100000 and 100000, so
        // Math.abs cannot overflow.
        return obj("place_id", (road == null ? 1 : 2) * 100000 + Math.abs((name).hashCode() % 100000), "lat", lat, "lon", lon, "class", road == null ? "place" : "highway",
                "type", type, "display_name", name, "address", a);
    }

    /** GET nominatim/search?q=: the places whose name holds the most of the query's comma-separated parts. */
    public synchronized JsonArray search(String q) {
        List<String> parts = new ArrayList<>();
        for (String t : q.toLowerCase(Locale.ROOT).split(",")) if (!t.trim().isEmpty()) parts.add(t.trim());
        List<JsonObject> hits = filter(places(), x -> score(x, parts) > 0);
        // The places matching the most parts come first, and List.sort keeps file order on ties.
        // Only the first 10 are returned.
        hits.sort(Comparator.comparingInt((JsonObject x) -> -score(x, parts)));
        JsonArray a = new JsonArray();
        for (int i = 0; i < Math.min(10, hits.size()); i++) a.add(hits.get(i));
        return a;
    }

    private static int score(JsonObject x, List<String> parts) {
        int c = 0;
        for (String t : parts) if (s(x, "display_name").toLowerCase(Locale.ROOT).contains(t)) c++;
        return c;
    }

    /** GET nominatim/reverse?lat=&lon=: the nearest place. */
    public synchronized JsonObject reverse(String lat, String lon) {
        JsonObject at = obj("user_lat", lat, "user_lon", lon), best = null;
        for (JsonObject x : places()) if (km(at, x) >= 0 && (best == null || km(at, x) < km(at, best))) best = x;
        return best != null ? best : obj("error", "Unable to geocode");
    }

    // ---- helpers ----

    private JsonObject newUser(String login, String email, String display) {
        // The slug is the login in lower case, with each run of non-alphanumeric characters turned
        // into one dash and the ends trimmed: "My Shop!" gives "my-shop". A taken slug gets 2, 3,
        // ... appended.
        String id = String.valueOf(next("user")), slug = login.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        if (slug.isEmpty()) slug = "user";
        String nice = slug;
        for (int i = 2; byName(nice) != null; i++) nice = slug + i;
        JsonObject u = obj("ID", id, "user_login", login, "user_nicename", nice, "user_email", email, "user_phone", "", "user_address", "", "user_address2", "",
                "user_zipcode", "", "user_registered", date(now()), "user_status", "0", "display_name", display, "email_verified", "N", "phone_verified", "N",
                "user_verified", "N", "twofa_enabled", "N", "user_type", "regular", "business_id", "", "business_village", "", "business_village_id", "",
                "user_pass", "", "full_address", "N", "avatar", "", "bg_photo", "", "sort_newsfeed", "date_created", "anyone_see_profile", "Y",
                "anyone_see_recommendations", "Y", "hidden_posts", new JsonArray(), "blocked_users", new JsonArray(), "muted_users", new JsonArray(),
                "province", "", "district", "", "subdistrict", "", "village", "", "village_id", "0", "lat", "", "lon", "");
        users.put(id, u);
        return u;
    }

    private JsonObject user(JsonObject p) {
        JsonObject u = users.get(s(p, "uid"));
        if (u == null) throw new Fail("Please log in again");
        return u;
    }

    private JsonObject needUser(String name) {
        JsonObject u = byName(name);
        if (u == null) throw new Fail("User not found");
        return u;
    }

    private JsonObject byEmail(String email) {
        return first(users.values(), u -> !email.isEmpty() && s(u, "user_email").equalsIgnoreCase(email));
    }

    private JsonObject byName(String name) {
        return first(users.values(), u -> s(u, "user_nicename").equalsIgnoreCase(name));
    }

    private JsonObject village(String id) {
        return first(list("villages"), v -> s(v, "id").equals(id));
    }

    private JsonArray arr(String k) {
        return data.has(k) ? data.getAsJsonArray(k) : new JsonArray();
    }

    private List<JsonObject> list(String k) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(k)) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonObject category(JsonArray cats, int id) {
        if (cats != null) for (JsonElement e : cats) if (n(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    // a category's name in the request's language
    private String name(JsonObject cat) {
        if (cat == null || !cat.has("name")) return "";
        JsonObject n = cat.getAsJsonObject("name");
        return n.has(lang) ? s(n, lang) : s(n, "en");
    }

    private int next(String kind) {
        return seq.merge(kind, 1, Integer::sum);
    }

    private static String enc(String kind, String id) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString((kind + "-" + id).getBytes());
    }

    // a record by id or encrypted_id
    private static JsonObject find(List<JsonObject> l, String id) {
        return first(l, x -> !id.isEmpty() && (s(x, "id").equals(id) || s(x, "encrypted_id").equals(id)));
    }

    private static JsonObject need(List<JsonObject> l, String id, String error) {
        JsonObject x = find(l, id);
        if (x == null) throw new Fail(error);
        return x;
    }

    private static JsonObject first(Iterable<JsonObject> l, Predicate<JsonObject> f) {
        for (JsonObject x : l) if (f.test(x)) return x;
        return null;
    }

    private static List<JsonObject> filter(Iterable<JsonObject> l, Predicate<JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : l) if (f.test(x)) out.add(x);
        return out;
    }

    private static List<JsonObject> sorted(List<JsonObject> l, String key) {
        l.sort(Comparator.comparingLong((JsonObject x) -> n(x, key)).thenComparingInt(x -> n(x, "id")).reversed());
        return l;
    }

    /** One page: {items, page_size, total, next_page (only when more follow)}. */
    static JsonObject page(List<JsonObject> all, JsonObject p, Function<JsonObject, JsonObject> out) {
        // A page below 1 reads as 1. Page 3 covers items 21 to 30 and gets next_page "4" only when
        // a 31st item exists.
        int page = Math.max(1, n(p, "page")), from = (page - 1) * PAGE_SIZE;
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + PAGE_SIZE); i++) items.add(out.apply(all.get(i)));
        JsonObject o = obj("items", items, "page_size", PAGE_SIZE, "total", all.size());
        if (from + PAGE_SIZE < all.size()) o.addProperty("next_page", String.valueOf(page + 1));
        return o;
    }

    // sort orders of the filter screens: price up or down, name, nearest, else newest first
    private Comparator<JsonObject> order(String sort, String priceKey, JsonObject p) {
        String v = sort.toLowerCase(Locale.ROOT);
        // The tests run in this order, so "price_high" sorts descending before the plain "price"
        // test is reached. Unknown values sort by newest date_added.
        if (v.contains("near") || v.contains("dist")) return Comparator.comparingDouble(x -> km(p, x));
        if (v.contains("name")) return Comparator.comparing(x -> s(x, "product_name") + s(x, "subtitle"));
        Comparator<JsonObject> price = Comparator.comparingDouble(x -> dbl(x, priceKey));
        if (v.contains("high") || v.contains("price_desc") || v.contains("expensive")) return price.reversed();
        if (v.contains("low") || v.contains("price") || v.contains("cheap")) return price;
        return Comparator.comparing((JsonObject x) -> s(x, "date_added")).reversed();
    }

    // a filter value: "a-b" is a range, "a+" a minimum; a plain number is a minimum (rooms, sizes) or a maximum (prices)
    private static boolean range(String f, double v, boolean min) {
        f = f.trim();
        if (!set(f) || f.equalsIgnoreCase("all")) return true;
        try {
            // "3+" means at least 3, and "2-4" means 2 to 4, with "2-" open above. A leading minus
            // is not a range. Unparseable filters let everything pass.
            if (f.endsWith("+")) return v >= Double.parseDouble(f.substring(0, f.length() - 1));
            if (f.indexOf('-') > 0) {
                String[] r = f.split("-", 2);
                return v >= Double.parseDouble(r[0]) && (r[1].isEmpty() || v <= Double.parseDouble(r[1]));
            }
            return min ? v >= Double.parseDouble(f) : v <= Double.parseDouble(f);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private static boolean same(JsonObject p, JsonObject x, String k) {
        return s(p, k).trim().isEmpty() || s(p, k).trim().equalsIgnoreCase(s(x, k));
    }

    private static boolean initial(String name, String alpha) {
        return alpha.isEmpty() || name.toLowerCase(Locale.ROOT).startsWith(alpha.toLowerCase(Locale.ROOT))
                || alpha.equals("#") && !name.isEmpty() && !Character.isLetter(name.charAt(0));
    }

    // km from the request's user_lat/user_lon to x's lat/lon; -1 when either is missing
    private static double km(JsonObject p, JsonObject x) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(s(p, "user_lat"))), lo1 = Math.toRadians(Double.parseDouble(s(p, "user_lon"))),
                    la2 = Math.toRadians(Double.parseDouble(s(x, "lat"))), lo2 = Math.toRadians(Double.parseDouble(s(x, "lon")));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
            // This is the haversine distance; 12742 km is the Earth's mean diameter.
            return 12742 * Math.asin(Math.sqrt(h));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ids from a stored array plus the app's list text, e.g. "[3, 9]"
    private static Set<String> ids(JsonElement stored, String text) {
        Set<String> s = new LinkedHashSet<>();
        if (stored != null && stored.isJsonArray()) for (JsonElement e : stored.getAsJsonArray()) s.add(e.getAsString());
        // Brackets, quotes and spaces are stripped, so the text [3, "9"] gives 3 and 9.
        for (String t : text.replaceAll("[\\[\\]\"\\s]", "").split(",")) if (!t.isEmpty()) s.add(t);
        return s;
    }

    private static JsonArray parseArray(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static String pick(JsonObject o, String... keys) {
        for (String k : keys) if (!s(o, k).isEmpty()) return s(o, k);
        return "";
    }

    private static int pos(JsonObject o, int i, String... keys) {
        int v = n(obj("v", pick(o, keys)), "v");
        return v > 0 ? v : i + 1;
    }

    // a multi-language label: the JSON text the app sends, or one label for every language
    private static JsonObject label(String json, String text) {
        try {
            JsonElement e = JsonParser.parseString(json);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
        }
        String t = text.isEmpty() ? json : text;
        return obj("en", t, "id", t);
    }

    /**
     * Takes key, value pairs. JsonElements are added as they are, numbers and booleans as such,
     * null as JSON null, and anything else as its string.
     */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    // the public copy of a record: keys starting with "_" are left out
    private static JsonObject pub(JsonObject x) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : x.entrySet()) if (!e.getKey().startsWith("_")) o.add(e.getKey(), e.getValue().deepCopy());
        return o;
    }

    private static JsonObject copy(JsonObject x, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, x != null && x.has(k) && !x.get(k).isJsonNull() ? x.get(k).deepCopy() : new com.google.gson.JsonPrimitive(""));
        return o;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int n(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(s(o, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double dbl(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean b(JsonObject o, String k) {
        String v = s(o, k);
        return v.equals("true") || v.equals("1") || v.equals("Y");
    }

    // a filter or id value that is set ("", "0" and null are not)
    private static boolean set(String v) {
        return !v.isEmpty() && !v.equals("0") && !v.equals("null");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String date(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));
        return f.format(new Date(t * 1000));
    }

    private static String token() {
        byte[] b = new byte[16];
        RND.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // passwords: PBKDF2 with a random salt, stored as "pbkdf2$salt$hash"
    private static String hash(String pw) {
        byte[] salt = new byte[16];
        RND.nextBytes(salt);
        return "pbkdf2$" + Base64.getEncoder().encodeToString(salt) + "$" + pbkdf2(pw, salt);
    }

    private static boolean checkHash(String pw, String stored) {
        String[] v = stored.split("\\$");
        // Needs the three $-separated parts and a non-empty password; the stored salt is reused to
        // recompute the hash.
        return v.length == 3 && !pw.isEmpty() && pbkdf2(pw, Base64.getDecoder().decode(v[1])).equals(v[2]);
    }

    private static String pbkdf2(String pw, byte[] salt) {
        try {
            return Base64.getEncoder().encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(pw.toCharArray(), salt, 10000, 256)).getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The RFC 6238 code (6 digits, 30 s steps, HMAC-SHA1) of a Base32 two-step key at a time, as an authenticator app shows it. */
    public static String totp(String key, long unixSeconds) {
        ByteArrayOutputStream k = new ByteArrayOutputStream();
        int buf = 0, bits = 0;
        // Each valid character adds 5 bits, and every full 8 bits is written as a byte. Other
        // characters are skipped and leftover bits are dropped, so 16 characters make 10 bytes.
        for (char c : key.toUpperCase(Locale.ROOT).toCharArray()) {
            int v = B32.indexOf(c);
            if (v < 0) continue;
            buf = (buf << 5) | v;
            bits += 5;
            if (bits >= 8) {
                k.write((buf >> (bits - 8)) & 255);
                bits -= 8;
            }
        }
        try {
            Mac m = Mac.getInstance("HmacSHA1");
            m.init(new SecretKeySpec(k.toByteArray(), "HmacSHA1"));
            // The HMAC message is the count of 30 s steps, as an 8-byte big-endian number.
            byte[] h = m.doFinal(ByteBuffer.allocate(8).putLong(unixSeconds / 30).array());
            // The low 4 bits of the last hash byte pick where 4 bytes are read. The top bit is
            // masked off, and the value is taken mod 1,000,000.
            int o = h[19] & 15;
            int v = ((h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | (h[o + 3] & 0xff)) % 1000000;
            return String.format(Locale.US, "%06d", v);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean codeOk(String key, String code) {
        // The previous, current and next 30 s steps are all accepted, which allows about 30 s of
        // clock drift.
        for (int w = -1; w <= 1; w++) if (!key.isEmpty() && totp(key, now() + w * 30L).equals(code.trim())) return true;
        return false;
    }
}

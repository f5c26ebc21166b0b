/*
 * Robolectric tests of the business detail screen, run against the test server. Each test signs up
 * a fresh user, opens BusinessActivity with the business id in the business_id extra, and waits
 * until the business name is laid out before it acts. Businesses are either made through ApiClient
 * by ownedBusiness, which also records the new id on the owner's UserInfo, or taken as ids 2 and
 * 3, which the server must hold under the names the tests look for. Menu actions go through
 * btnActions and then the item labelled with a string resource. Bookmarks, claims and messages are
 * checked on other screens, in stored values or in server replies.
 */
package com.apps.tetanggamu.ui.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Users;
import com.apps.tetanggamu.Views;
import com.apps.tetanggamu.ui.messages.MessageActivity;
import com.apps.tetanggamu.ui.posts.UserPostActivity;
import com.google.android.material.navigation.NavigationView;
import com.hbb20.CountryCodePicker;

import app.network.ApiClient;
import model.UserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The screen is 400dp wide and 4000dp tall, which leaves room for the whole page and its rows to
 * be laid out at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class BusinessActivityTest {

    @Before
    public void setUp() throws Exception {
        // Sign-ups and ApiClient calls below all need the server, so it must be up before each
        // test.
        TestServer.ensureRunning();
    }

    /** A new owner's published bakery with one product post; gives the business id. */
    private static int ownedBusiness(String name, String product) throws Exception {
        ApiClient api = MyApplication.getInstance().apiClient;
        UserInfo owner = Users.signUp("pemilik", Users.VILLAGE);
        // The reply is read as a JSONObject holding business_id, first as a string for UserInfo
        // and at the end as an int for the intent extra.
        JSONObject saved = (JSONObject) Users.call(cb -> api.saveBusiness("", name, "Jalan Sabang 2", "", "Jawa Barat", "Kota Bandung", "Bandung Wetan",
                Users.VILLAGE, "40114", "Cihapit", "Indonesia", "", "", "", "1", "12", "-6.905", "107.625", "Kue basah", "", "publish", cb)).getParsedData();
        // The owner's local UserInfo gets the new id and village before the post below, whose type
        // is message-business; that post is the product the page later shows.
        owner.setBusinessId(saved.getString("business_id"));
        owner.setBusinessVillage("Cihapit");
        owner.setBusinessVillageId(Users.VILLAGE);
        Users.call(cb -> api.saveUserPost("", "message-business", "5", "0", Users.VILLAGE, product, product + " segar", "", "15000", false, "", "", "", "", "", cb));
        return saved.getInt("business_id");
    }

    /**
     * Returns only once some shown view's text equals the name exactly, so the page holds this
     * business before the caller acts on it.
     */
    private static BusinessActivity open(int businessId, String name) throws Exception {
        BusinessActivity a = Robolectric.buildActivity(BusinessActivity.class, new Intent().putExtra("business_id", businessId)).setup().get();
        Ui.waitFor(() -> Views.withText(a.getWindow().getDecorView(), name));
        return a;
    }

    private static void action(BusinessActivity a, int label) throws Exception {
        a.findViewById(R.id.btnActions).performClick();
        // waitFor gives back the found TextView, and that view itself is clicked, not its nearest
        // clickable parent as Views.tap would.
        Ui.waitFor(() -> Views.withText(a.getWindow().getDecorView(), a.getString(label))).performClick();
    }

    @Test
    public void showsBusinessWithItsProducts() throws Exception {
        // The nanosecond suffix keeps names unique on a shared server, for example "Toko Kue
        // 81234567", so the exact-text match cannot land on an older bakery.
        String name = "Toko Kue " + System.nanoTime();
        int id = ownedBusiness(name, "Bolu pandan");
        // A second sign-up makes the viewer a different user from the owner.
        Users.signUp("pembeli", Users.VILLAGE);
        BusinessActivity a = open(id, name);
        Ui.waitFor(() -> Views.withText(a.getWindow().getDecorView(), "Bolu pandan"));
        Views.tap(a.getWindow().getDecorView(), "Bolu pandan");
        // Tapping the product row must start UserPostActivity, with the post passed as the string
        // extra "post" that contains its title.
        Intent post = Ui.nextScreen(a);
        assertEquals(UserPostActivity.class.getName(), post.getComponent().getClassName());
        assertTrue(post.getStringExtra("post").contains("Bolu pandan"));

        // An id with no business, here 99999, must end in a "Business not found" dialog; only that
        // dialog is checked, so the activity is not kept.
        Robolectric.buildActivity(BusinessActivity.class, new Intent().putExtra("business_id", 99999)).setup();
        // Views.dialog gives null while no dialog shows, so it is checked before withText searches
        // it.
        Ui.waitFor(() -> Views.dialog() != null && Views.withText(Views.dialog(), "Business not found") != null);
    }

    @Test
    public void bookmarksShowInSavedBusinessesUntilRemoved() throws Exception {
        Users.signUp("penyimpan", Users.VILLAGE);
        // Ids 2 and 3 are businesses the server already holds, so no owner is made for these
        // tests.
        BusinessActivity a = open(2, "Roti Sabang");
        action(a, R.string.action_add_bookmark);
        // The stored value refresh_biz_bookmarks turning "true" is the sign that the bookmark call
        // is done, so the saved list is opened only after that.
        Ui.waitFor(() -> "true".equals(app.util.AppUtils.getStoredValue("refresh_biz_bookmarks")));

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        ((NavigationView) main.findViewById(R.id.navigation_top_menu)).getMenu().performIdentifierAction(R.id.nav_saved_business, 0);
        // The saved_business fragment is found by its tag, and waitFor hands back its root view
        // once it exists.
        View saved = Ui.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("saved_business").getView());
        Ui.waitFor(() -> Views.withText(saved, "Roti Sabang"));

        // The bookmark is removed on the business screen, which is still open. MainActivity is
        // then paused and resumed so that its saved list loads again and shows the empty-state
        // text.
        action(a, R.string.action_remove_bookmark);
        Ui.waitFor(() -> "true".equals(app.util.AppUtils.getStoredValue("refresh_biz_bookmarks")));
        c.pause().resume();
        Ui.waitFor(() -> saved.findViewById(R.id.tv_not_found).getVisibility() == View.VISIBLE);
        // withText returns null when no shown view has this exact text.
        assertEquals(null, Views.withText(saved, "Roti Sabang"));
    }

    @Test
    public void claimChecksEmailAndPhoneThenSendsOnce() throws Exception {
        Users.signUp("pengklaim", Users.VILLAGE);
        BusinessActivity a = open(3, "Bengkel Motor Citarum Jaya");
        Views.tap(a.getWindow().getDecorView(), a.getString(R.string.business_claim));
        View dialog = Ui.waitFor(Views::dialog);
        ((EditText) dialog.findViewById(R.id.et_email)).setText("bukan-email");
        // With an invalid email and no phone number, the click must not send anything; instead the
        // phone error shows the validator_empty text.
        dialog.findViewById(R.id.btn_claim).performClick();
        TextView phoneError = dialog.findViewById(R.id.tv_phone_error);
        assertEquals(a.getString(R.string.validator_empty), phoneError.getText().toString());

        ((EditText) dialog.findViewById(R.id.et_email)).setText("pengklaim@example.id");
        ((CountryCodePicker) dialog.findViewById(R.id.ccp)).setCountryForNameCode("ID");
        ((EditText) dialog.findViewById(R.id.et_phone)).setText("81234567890");
        // A valid email, country code ID and national number 81234567890 pass the checks, so this
        // click sends the claim.
        dialog.findViewById(R.id.btn_claim).performClick();
        Ui.waitFor(() -> Views.dialog() != null && Views.withText(Views.dialog(), "Your claim has been sent; we will contact you soon") != null);

        // A second claim by the same user on the same business opens a fresh dialog. Clicking
        // claim there, without filling the fields again, must give the already-sent message.
        Views.tap(a.getWindow().getDecorView(), a.getString(R.string.business_claim));
        View again = Ui.waitFor(Views::dialog);
        again.findViewById(R.id.btn_claim).performClick();
        Ui.waitFor(() -> Views.dialog() != null && Views.withText(Views.dialog(), "You have already sent a claim") != null);
    }

    @Test
    public void messagesTheOwner() throws Exception {
        String name = "Warung Kopi " + System.nanoTime();
        int id = ownedBusiness(name, "Kopi susu");
        // This is read right after ownedBusiness, while the owner is still the app's user, so that
        // Users.use can switch back to the owner for the inbox check.
        UserInfo owner = MyApplication.getInstance().userSettings;
        Users.signUp("penanya", Users.VILLAGE);
        BusinessActivity a = open(id, name);
        action(a, R.string.action_private_message);
        Intent next = Ui.nextScreen(a);
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        MessageActivity m = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
        // The message form must arrive with the business name as its subject.
        assertEquals(name, ((EditText) m.findViewById(R.id.et_subject)).getText().toString());
        ((EditText) m.findViewById(R.id.et_message)).append("Masih buka?");
        // Sending finishes MessageActivity, and the wait ends on that.
        m.findViewById(R.id.btnForm).performClick();
        Ui.waitFor(m::isFinishing);

        Users.use(owner);
        // Item 0 is read, so this message must head the first page of the owner's inbox.
        JSONObject inbox = (JSONObject) Users.call(cb -> MyApplication.getInstance().apiClient.getMessages(1, "inbox", cb)).getParsedData();
        assertEquals(name, inbox.getJSONArray("items").getJSONObject(0).getString("subject"));
        // The stored message may hold text ahead of what was appended, so only its end is
        // compared.
        assertTrue(inbox.getJSONArray("items").getJSONObject(0).getString("message").endsWith("Masih buka?"));
    }
}

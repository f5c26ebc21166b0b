/*
 * Exercises the obituary screens of MainActivity under Robolectric against the running TestServer.
 * Each test signs up a user, seeds or enters obituaries, drives the list, detail and form screens,
 * and checks both the views and the records the server returns. The list helpers find the current
 * fragment's RecyclerView and a laid-out row whose tv_name text matches exactly. mine() reads the
 * signed-in user's records back through the API so they can be compared field by field. Names
 * carry a System.nanoTime suffix so that rows left by other runs against the same server cannot
 * match.
 */
package com.apps.tetanggamu.ui.obituary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Users;
import com.apps.tetanggamu.Views;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.skydoves.powerspinner.PowerSpinnerView;

import entity.ObituaryEvent;
import family.FamilyMember;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;


@RunWith(RobolectricTestRunner.class)
public class ObituaryTest {

    /**
     * Runs before every test so that the API calls and the app's own requests have a server to
     * reach.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
    }

    /**
     * Builds and sets up MainActivity, then opens the obituary section through the extra
     * navigation menu item. The controller is returned rather than the activity so that a test can
     * pause and resume it later.
     */
    private static ActivityController<MainActivity> obituaries() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ((NavigationView) home.get().findViewById(R.id.navigation_extra_menu)).getMenu().performIdentifierAction(R.id.navigation_obituary, 0);
        return home;
    }

    /**
     * The fragment's view is null until the fragment is created, so the lambda yields null until
     * the RecyclerView can be looked up.
     */
    private static RecyclerView list(MainActivity main) throws InterruptedException {
        return Ui.waitFor(() -> main.getCurrentFragment().getView() == null ? null
                : (RecyclerView) main.getCurrentFragment().getView().findViewById(R.id.recycler_view));
    }

    /**
     * Only children that are currently laid out are searched, so a row that is scrolled off or not
     * yet loaded gives null. The match is on the whole name text.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_name);
            if (t != null && name.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Looks only at the first page of getObituaries(1, true, ...) and matches fullname exactly. It
     * returns null when the record is not on that page.
     */
    private static JSONObject mine(String fullname) throws Exception {
        JSONArray items = ((JSONObject) Users.call(cb -> MyApplication.getInstance().apiClient.getObituaries(1, true, cb)).getParsedData()).getJSONArray("items");
        for (int i = 0; i < items.length(); i++) if (items.getJSONObject(i).getString("fullname").equals(fullname)) return items.getJSONObject(i);
        return null;
    }

    private static void set(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Idling the main looper after the positive button lets the dialog's click handling, and
     * anything it posts, finish before the test reads the form.
     */
    private static void save(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsObituaryListPagedAndOpensOne() throws Exception {
        Users.signUp("keluarga", Users.VILLAGE);
        // Family members and events are sent to the server as JSON array strings of one element
        // each, built with Gson from the app's own entity classes.
        String family = new Gson().toJson(Collections.singletonList(new FamilyMember("Budi", 1, "{\"en\":\"Son\",\"id\":\"Anak laki-laki\"}", "son", "Son")));
        String events = new Gson().toJson(Collections.singletonList(new ObituaryEvent("Pemakaman", 1, "15 Dec 2026, 10:00 WIB")));
        String first = "Almarhum Pertama " + System.nanoTime(), last = "";
        // Eleven obituaries are saved one after another. The i == 0 entry is saved first and so is
        // the oldest, and last ends up holding the name saved on the final pass.
        for (int i = 0; i < 11; i++) {
            String name = i == 0 ? first : "Almarhumah " + i + " " + System.nanoTime();
            last = name;
            Users.call(cb -> MyApplication.getInstance().apiClient.saveObituary("", name, "Mbah", "1940-01-02", "2026-12-14", "08:00", "WIB",
                    "TPU Cikutra", "Jl. Cihapit 3", "Bandung", family, events, "", "publish", cb));
        }
        // A final copy is needed because last is reassigned in the loop and so cannot be captured
        // by the lambdas below.
        String newest = last;
        MainActivity main = obituaries().get();
        RecyclerView list = list(main);
        Ui.waitFor(() -> row(list, newest)); // newest first
        // The scroll to the current last adapter item is repeated on each poll, so the list can
        // fetch further pages until the first-saved row appears.
        Ui.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return row(list, first); // on page 2
        });

        // The newest row sits at the top, so the list is scrolled back before that row is clicked.
        list.scrollToPosition(0);
        Ui.waitFor(() -> row(list, newest)).performClick();
        Intent next = Ui.nextScreen(main);
        assertEquals(ObituaryActivity.class.getName(), next.getComponent().getClassName());
        // not made visible: once laid out, its collapsing header relayouts frame after frame
        ObituaryActivity screen = Robolectric.buildActivity(ObituaryActivity.class, next).create().start().resume().get();
        assertEquals(newest, ((TextView) screen.findViewById(R.id.textView_title)).getText().toString());
        // Born 1940-01-02 and died 2026-12-14: 2026 minus 1940 is 86, and the January birthday has
        // already passed by December, so the screen must show 86.
        assertEquals("86 years old", ((TextView) screen.findViewById(R.id.tv_age)).getText().toString());
        // The stored date 2026-12-14, time 08:00 and zone WIB are expected in long English form
        // with the zone appended.
        assertEquals("December 14, 2026 08:00 WIB", ((TextView) screen.findViewById(R.id.tv_death_date)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_family_members)).getText().toString().contains("Budi (Son)"));
        assertTrue(((TextView) screen.findViewById(R.id.tv_events)).getText().toString().contains("Pemakaman (15 Dec 2026, 10:00 WIB)"));
    }

    /**
     * Covers the form's validation, the family and event dialogs, photo picking and the save. It
     * then edits the same record, and every field left alone must come back unchanged.
     */
    @Test
    public void createsObituaryWithPhotoFamilyAndEventsThenEditsIt() throws Exception {
        Users.signUp("keluarga", Users.VILLAGE);
        ActivityController<MainActivity> home = obituaries();
        MainActivity main = home.get();
        RecyclerView obituaries = list(main);
        main.findViewById(R.id.fab_bottom).performClick();
        Intent next = Ui.nextScreen(main);
        assertEquals(CreateObituaryActivity.class.getName(), next.getComponent().getClassName());
        CreateObituaryActivity form = Robolectric.buildActivity(CreateObituaryActivity.class, next).setup().get();
        View root = form.getWindow().getDecorView();

        // Nothing has been filled in yet, so the full name field must carry an error.
        form.findViewById(R.id.btnForm).performClick(); // empty fields: nothing is sent
        assertNotNull(((TextInputLayout) form.findViewById(R.id.tl_fullname)).getError());
        String name = "Siti Aminah " + System.nanoTime();
        set(root, R.id.et_fullname, name);
        set(root, R.id.et_birthdate, "1950-03-04");
        set(root, R.id.et_death_date, "2026-12-15 08:30 WIB");
        set(root, R.id.et_resting_place, "TPU Cikutra");
        set(root, R.id.et_address, "Jl. Cihapit 5");
        set(root, R.id.et_city, "Bandung");
        // All text fields are now filled but no photo has been picked, so the save must stop at
        // the photo_is_required dialog.
        form.findViewById(R.id.btnForm).performClick(); // no photo yet
        Ui.waitFor(() -> Views.dialog() != null && Views.withText(Views.dialog(), form.getString(R.string.photo_is_required)) != null);

        Views.tap(root, "Add family member");
        AlertDialog family = (AlertDialog) ShadowDialog.getLatestDialog();
        set(family.getWindow().getDecorView(), R.id.name, "Rahmat");
        ((PowerSpinnerView) family.findViewById(R.id.relationship)).selectItemByIndex(4);
        save(family);
        Views.tap(root, "Add event");
        AlertDialog event = (AlertDialog) ShadowDialog.getLatestDialog();
        set(event.getWindow().getDecorView(), R.id.event_name, "Tahlilan");
        set(event.getWindow().getDecorView(), R.id.event_time, "11 Dec 2026, 19:00 WIB");
        save(event);
        // an edit given up, then an event added: a new row, not the edited one overwritten
        Views.tap(form.findViewById(R.id.events), form.getString(R.string.action_edit));
        // The same event AlertDialog object is used again below, so the form is expected to reopen
        // that dialog for Add event.
        event.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Views.tap(root, "Add event");
        set(event.getWindow().getDecorView(), R.id.event_name, "Pemakaman");
        set(event.getWindow().getDecorView(), R.id.event_time, "15 Dec 2026, 10:00 WIB");
        save(event);
        // There are three rows in all: Rahmat, Tahlilan, and Pemakaman, which was added after the
        // abandoned edit.
        assertNotNull(Views.withText(root, "Rahmat"));
        assertNotNull(Views.withText(root, "Tahlilan"));
        assertNotNull(Views.withText(root, "Pemakaman"));

        form.findViewById(R.id.btnAddPhoto).performClick();
        Ui.pick(form);
        Ui.waitFor(() -> form.findViewById(R.id.rl_photo1).getVisibility() == View.VISIBLE);
        form.findViewById(R.id.btnForm).performClick();
        Ui.waitFor(() -> Views.dialog() != null && Views.withText(Views.dialog(), "The obituary has been saved") != null);
        // A successful save clears the form, so an empty full name shows that the save went
        // through.
        assertEquals("", ((EditText) form.findViewById(R.id.et_fullname)).getText().toString());

        JSONObject saved = mine(name);
        // The form's text "2026-12-15 08:30 WIB" must be stored without the zone, and the time
        // must also be kept on its own in death_time.
        assertEquals("2026-12-15 08:30", saved.getString("death_date"));
        assertEquals("08:30", saved.getString("death_time"));
        assertTrue(saved.getString("photo").contains("/files/obituary/"));
        assertTrue(saved.getString("family_members").contains("Rahmat"));
        assertTrue(saved.getString("events").contains("Tahlilan"));
        home.pause().resume(); // back from the form: the list shows it (the latest death) without a pull
        Ui.waitFor(() -> row(obituaries, name));

        // editing: My obituaries (the top menu) lists only mine; a row opens the edit form
        ((NavigationView) main.findViewById(R.id.navigation_top_menu)).getMenu().performIdentifierAction(R.id.nav_my_obituaries, 0);
        RecyclerView list = list(main);
        Ui.waitFor(() -> row(list, name)).performClick();
        // After the My obituaries item is chosen, the list must hold exactly one row: the one this
        // user just saved.
        assertEquals(Collections.singletonList(name), Views.texts(list, R.id.tv_name));
        Intent open = Ui.nextScreen(main);
        assertEquals(CreateObituaryActivity.class.getName(), open.getComponent().getClassName());
        CreateObituaryActivity edit = Robolectric.buildActivity(CreateObituaryActivity.class, open).setup().get();
        View editRoot = edit.getWindow().getDecorView();
        assertEquals(name, ((EditText) edit.findViewById(R.id.et_fullname)).getText().toString());
        assertNotNull(Views.withText(editRoot, "Rahmat"));
        String renamed = name + " binti Ahmad";
        set(editRoot, R.id.et_fullname, renamed); // one field changed: the rest is kept
        edit.findViewById(R.id.btnForm).performClick();
        Ui.waitFor(() -> ((EditText) edit.findViewById(R.id.et_fullname)).length() == 0); // saved: the form is cleared
        home.pause().resume(); // back on My obituaries: its row shows the change without a pull
        Ui.waitFor(() -> row(list, renamed));
        JSONObject edited = mine(renamed);
        // The same id shows that the edit updated the existing record instead of creating a new
        // one.
        assertEquals(saved.getString("id"), edited.getString("id"));
        // The field name is passed as the assertion message, so a failure says which field
        // changed.
        for (String field : new String[]{"nickname", "birthdate", "death_date", "death_tz", "resting_place", "address", "city"})
            assertEquals(field, saved.getString(field), edited.getString(field));
        // Both sides are reparsed into JSONArray and serialized again, so both strings go through
        // the same formatting before they are compared.
        assertEquals(new JSONArray(saved.getString("family_members")).toString(), new JSONArray(edited.getString("family_members")).toString());
        assertEquals(new JSONArray(saved.getString("events")).toString(), new JSONArray(edited.getString("events")).toString());
    }
}

/*
 * Robolectric tests of the groups screens, run against the test server. Groups, posts and join
 * requests are first set up through ApiClient, acting as whichever user Users last signed up or
 * switched to. The tests then click through MainActivity's menus, GroupActivity,
 * CreateGroupActivity, MembersActivity and RequestsActivity, and read the results back from the
 * server. The helpers find list rows by text in the recycler_view of a fragment or screen, wait
 * out the rows' 500 ms tap guard, and answer the latest dialog with Yes. Group names carry a
 * nanosecond suffix, so the matches stay on groups made in this run.
 */
package com.apps.tetanggamu.ui.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Users;
import com.apps.tetanggamu.Views;
import com.apps.tetanggamu.ui.posts.CreatePostActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.skydoves.powerspinner.PowerSpinnerView;

import app.network.ApiClient;
import model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;



@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void setUp() throws Exception {
        // Every ApiClient call below needs the server, so it must be up before each test.
        TestServer.ensureRunning();
    }

    private static ApiClient api() {
        return MyApplication.getInstance().apiClient;
    }

    /** A group made through ApiClient by the logged-in user; gives its id. */
    private static String group(String name, String privacy) throws Exception {
        // The group is saved with the fixed description "Kumpul warga" and the privacy passed in.
        // The reply's id is returned as a string, the form the other group calls take.
        return ((JSONObject) Users.call(cb -> api().saveGroup("", name, "Kumpul warga", "", privacy, "0", cb)).getParsedData()).getString("id");
    }

    private static String name(String what) {
        // For example, "Ronda malam 5123456789012": the suffix makes each run's group name
        // distinct from the names left by earlier runs.
        return what + " " + System.nanoTime();
    }

    /** Opens a menu item of MainActivity's top or extra menu and gives the fragment it shows. */
    private static Fragment open(MainActivity main, int menu, int item) {
        ((NavigationView) main.findViewById(menu)).getMenu().performIdentifierAction(item, 0);
        // Gives back MainActivity's current fragment right after the menu action.
        return main.getCurrentFragment();
    }

    /** The shown row of the fragment's or activity's list whose view id shows this text, or null. */
    private static View row(View root, int id, String text) {
        // A fragment whose view is not made yet yields null here, so a caller inside waitFor keeps
        // waiting instead of failing.
        if (root == null) return null;
        RecyclerView list = root.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            // The match uses contains, so "Ronda malam 1" would also match a row showing "Ronda
            // malam 12", and the first such row laid out wins.
            if (t != null && t.getText().toString().contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static View groupRow(Fragment f, String name) throws Exception {
        // waitFor hands back the row as soon as it is laid out.
        View r = Ui.waitFor(() -> row(f.getView(), R.id.row_group_name, name));
        Thread.sleep(550); // the rows ignore taps within 500 ms of the last one
        return r;
    }

    /** Taps the delete button of the first two rows and confirms each, the second before the first is answered. */
    private static void deleteBothRows(Fragment f) throws Exception {
        // Children 0 and 1 are taken as laid out, so the caller must make sure the two wanted rows
        // are the first two shown.
        RecyclerView list = f.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < 2; i++) {
            // The same 550 ms wait as in groupRow comes before each tap, including the second,
            // which follows straight after the first confirmation.
            Thread.sleep(550);
            list.getChildAt(i).findViewById(R.id.btnDelete).performClick();
            // This answers the dialog the delete just opened, while the server's reply to an
            // earlier row may still be pending.
            confirm();
        }
    }

    private static void confirm() {
        // Taps the view showing exactly Yes in the latest shown dialog, or its nearest clickable
        // parent. Views.tap throws an AssertionError when the dialog has no such text.
        Views.tap(Views.dialog(), "Yes");
    }

    private static boolean dialogShows(String text) {
        View d = Views.dialog();
        // False while no dialog shows, or while the shown dialog lacks this exact text, so it can
        // drive a wait.
        return d != null && Views.withText(d, text) != null;
    }

    /** Taps the link in this text whose words contain these. */
    private static void tapLink(TextView t, String words) {
        // The text must be a Spanned. Every span whose covered text contains the words is clicked,
        // in the order getSpans returns them.
        Spanned s = (Spanned) t.getText();
        for (ClickableSpan c : s.getSpans(0, s.length(), ClickableSpan.class))
            if (s.subSequence(s.getSpanStart(c), s.getSpanEnd(c)).toString().contains(words)) c.onClick(t);
    }

    /** The next app screen the activity starts (a link also asks the system to view its href). */
    private static Intent screen(Activity a) throws Exception {
        return Ui.waitFor(() -> {
            // getNextStartedActivity takes each intent off the queue, so an intent with no
            // component is dropped and the wait goes on to one that names a screen.
            Intent i = shadowOf(a).getNextStartedActivity();
            return i != null && i.getComponent() != null ? i : null;
        });
    }

    private static JSONArray groups(boolean my, boolean created) throws Exception {
        // Reads page 1 of the current user's groups. The tests pass (true, false) for groups they
        // joined and (false, true) for groups they created.
        return ((JSONObject) Users.call(cb -> api().getGroups(1, my, created, cb)).getParsedData()).getJSONArray("items");
    }

    private static JSONObject find(JSONArray items, String key, String value) throws Exception {
        // A linear scan that compares the key's string value: the first equal item wins, and null
        // means none, which the assertNull checks rely on.
        for (int i = 0; i < items.length(); i++) if (items.getJSONObject(i).getString(key).equals(value)) return items.getJSONObject(i);
        return null;
    }

    @Test
    public void browsesVillageGroupsJoinsThenLeavesFromMyGroups() throws Exception {
        // The admin creates two open groups. A second user then joins one of them through the API,
        // so that both groups later sit in that user's My groups.
        Users.signUp("admin", Users.VILLAGE);
        String name = name("Ronda malam");
        String id = group(name, "open");
        String other = name("Ronda siang");
        String otherId = group(other, "open");
        Users.signUp("warga", Users.VILLAGE);
        Users.call(cb -> api().joinGroup(true, otherId, cb));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Fragment groups = open(main, R.id.navigation_extra_menu, R.id.navigation_groups);
        // In the Groups list from the extra menu, the group not yet joined must offer a button
        // that reads Join.
        Button join = groupRow(groups, name).findViewById(R.id.btnJoin);
        assertEquals("Join", join.getText().toString());
        join.performClick();
        confirm();
        // The row is looked up again on each poll rather than reusing the earlier button, and its
        // label turning Joined shows the UI took the join.
        Ui.waitFor(() -> "Joined".equals(((Button) row(groups.getView(), R.id.row_group_name, name).findViewById(R.id.btnJoin)).getText().toString()));
        // The server's list of joined groups must now hold the group too.
        assertNotNull(find(groups(true, false), "id", id));

        // both groups are left, the second before the first is answered
        Fragment mine = open(main, R.id.navigation_top_menu, R.id.nav_my_groups);
        // Waiting for the other group's row shows the list has loaded. This user joined only these
        // two groups, so they are the two rows deleteBothRows taps.
        groupRow(mine, other);
        deleteBothRows(mine);
        Ui.waitFor(() -> row(mine.getView(), R.id.row_group_name, name) == null && row(mine.getView(), R.id.row_group_name, other) == null);
        // Leaving must also take both groups off the server's list of joined groups.
        assertNull(find(groups(true, false), "id", id));
        assertNull(find(groups(true, false), "id", otherId));
    }

    @Test
    public void opensGroupFromPostThenJoinsAndReportsIt() throws Exception {
        Users.signUp("admin", Users.VILLAGE);
        String id = group(name("Kebun warga"), "open");
        String text = "Panen cabai minggu ini di kebun bersama " + System.nanoTime();
        // The last argument is the group id, which places the post in the group that the visitor
        // below opens.
        Users.call(cb -> api().saveUserPost("", "message", "1", "0", "0", "", text, "", "", false, "", "", "", "", id, cb));
        // A different user, not yet a member, now views the group.
        Users.signUp("tamu", Users.VILLAGE);

        GroupActivity screen = Robolectric.buildActivity(GroupActivity.class, new Intent().putExtra("group_id", id)).setup().get();
        View root = screen.getWindow().getDecorView();
        assertNotNull(Ui.waitFor(() -> row(root, R.id.tv_description, text)));
        // The post of the open group shows to this non-member, but the posting button stays
        // hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.fab_bottom).getVisibility());

        screen.findViewById(R.id.btnActions).performClick();
        Views.tap(root, "Join");
        confirm();
        Ui.waitFor(() -> dialogShows("You have joined this group"));
        // Once the join is confirmed, the posting button appears without reopening the screen.
        Ui.waitFor(() -> screen.findViewById(R.id.fab_bottom).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.btnActions).performClick();
        Views.tap(root, screen.getString(R.string.action_report_group));
        View report = Views.dialog();
        report.findViewById(R.id.btn_report).performClick(); // no detail: nothing is sent
        // The same dialog is still the latest shown, so the empty report neither closed it nor
        // opened another.
        assertTrue(Views.dialog() == report);
        ((EditText) report.findViewById(R.id.et_reason_detail)).setText("Isinya iklan terus");
        report.findViewById(R.id.btn_report).performClick();
        Ui.waitFor(() -> dialogShows("Thank you, your report has been sent"));
    }

    @Test
    public void postsInGroupFromItsButton() throws Exception {
        Users.signUp("admin", Users.VILLAGE);
        String id = group(name("Arisan RT"), "open");
        // The controller is kept so that the screen can be paused and resumed after posting.
        ActivityController<GroupActivity> c = Robolectric.buildActivity(GroupActivity.class, new Intent().putExtra("group_id", id)).setup();
        GroupActivity screen = c.get();
        // The creator of the group gets the posting button once the screen has loaded.
        Ui.waitFor(() -> screen.findViewById(R.id.fab_bottom).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.fab_bottom).performClick();
        Intent next = Ui.nextScreen(screen);
        assertEquals(CreatePostActivity.class.getName(), next.getComponent().getClassName());

        CreatePostActivity post = Robolectric.buildActivity(CreatePostActivity.class, next).setup().get();
        String text = "Arisan bulan ini di rumah Bu RT jam tujuh " + System.nanoTime();
        ((PowerSpinnerView) post.findViewById(R.id.sv_category)).selectItemByIndex(1);
        ((EditText) post.findViewById(R.id.et_title)).setText("Arisan bulan ini");
        ((EditText) post.findViewById(R.id.et_description)).setText(text);
        post.findViewById(R.id.btnForm).performClick();
        // Submitting the post finishes CreatePostActivity, and the wait ends on that.
        Ui.waitFor(post::isFinishing);

        // Pausing and resuming the group screen makes it load its posts again, and the new post
        // must be among the rows.
        c.pause().resume();
        assertNotNull(Ui.waitFor(() -> row(screen.getWindow().getDecorView(), R.id.tv_description, text)));
    }

    @Test
    public void createsGroupWithCoverThenEditsIt() throws Exception {
        Users.signUp("pendiri", Users.VILLAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(main, R.id.navigation_extra_menu, R.id.navigation_groups);
        // With the Groups fragment showing, MainActivity's fab_bottom opens the group form.
        main.findViewById(R.id.fab_bottom).performClick();
        Intent next = Ui.nextScreen(main);
        assertEquals(CreateGroupActivity.class.getName(), next.getComponent().getClassName());

        CreateGroupActivity form = Robolectric.buildActivity(CreateGroupActivity.class, next).setup().get();
        ((EditText) form.findViewById(R.id.et_group_name)).setText("Abc");
        form.findViewById(R.id.btnForm).performClick(); // too short a name, no visibility: nothing is sent
        assertNotNull(((TextInputLayout) form.findViewById(R.id.tl_group_name)).getError());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_visible_to_error).getVisibility());
        // The form must still be open after the rejected save.
        assertFalse(form.isFinishing());

        String name = name("Senam pagi");
        ((EditText) form.findViewById(R.id.et_group_name)).setText(name);
        ((PowerSpinnerView) form.findViewById(R.id.sv_visible_to)).selectItemByIndex(1);
        // The private radio sets the group's privacy, which the edit below must keep.
        form.findViewById(R.id.radio_private).performClick();
        form.findViewById(R.id.btnAddPhoto).performClick();
        Ui.pick(form);
        Ui.waitFor(() -> form.findViewById(R.id.rl_photo1).getVisibility() == View.VISIBLE);
        form.findViewById(R.id.btnForm).performClick();
        Ui.waitFor(form::isFinishing);
        // The group is found by name among the user's created groups, and its cover must have been
        // uploaded under /files/group/.
        JSONObject saved = find(groups(false, true), "group_name", name);
        assertTrue(saved.getString("photo").contains("/files/group/"));

        Fragment created = open(main, R.id.navigation_top_menu, R.id.nav_my_created_groups);
        groupRow(created, name).findViewById(R.id.btnEdit).performClick();
        // The form is built from the intent the edit button started, so it opens with this group
        // loaded.
        CreateGroupActivity edit = Robolectric.buildActivity(CreateGroupActivity.class, Ui.nextScreen(main)).setup().get();
        assertEquals(name, ((EditText) edit.findViewById(R.id.et_group_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_group_name)).setText(name + " baru");
        edit.findViewById(R.id.btnForm).performClick();
        Ui.waitFor(edit::isFinishing);
        JSONObject changed = find(groups(false, true), "id", saved.getString("id"));
        assertEquals(name + " baru", changed.getString("group_name"));
        // Renaming alone must keep both the cover and the private setting chosen at creation.
        assertEquals(saved.getString("photo"), changed.getString("photo"));
        assertEquals("private", changed.getString("privacy"));
    }

    @Test
    public void deletesGroupICreated() throws Exception {
        Users.signUp("pendiri", Users.VILLAGE);
        String name = name("Bank sampah");
        String id = group(name, "open");
        String other = name("Bank buku");
        String otherId = group(other, "open");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment created = open(main, R.id.navigation_top_menu, R.id.nav_my_created_groups);
        // This waits for the list to load. A fresh creator has exactly these two groups, so they
        // fill the first two rows.
        groupRow(created, name);
        deleteBothRows(created);
        Ui.waitFor(() -> row(created.getView(), R.id.row_group_name, name) == null && row(created.getView(), R.id.row_group_name, other) == null);
        // Deleting must take both groups off the server's list of created groups as well.
        assertNull(find(groups(false, true), "id", id));
        assertNull(find(groups(false, true), "id", otherId));
    }

    @Test
    public void showsMembersOfMyGroup() throws Exception {
        UserInfo admin = Users.signUp("pendiri", Users.VILLAGE);
        String name = name("Pengajian");
        String id = group(name, "open");
        // The member joins the open group through the API, and Users.use then switches back to the
        // admin.
        UserInfo member = Users.signUp("anggota", Users.VILLAGE);
        Users.call(cb -> api().joinGroup(true, id, cb));
        Users.use(admin);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment created = open(main, R.id.navigation_top_menu, R.id.nav_my_created_groups);
        // The row_info text holds a link whose words include "members", and clicking it starts
        // MembersActivity.
        tapLink(groupRow(created, name).findViewById(R.id.row_info), "members");
        MembersActivity members = Robolectric.buildActivity(MembersActivity.class, screen(main)).setup().get();
        View root = members.getWindow().getDecorView();
        assertNotNull(Ui.waitFor(() -> row(root, R.id.row_display_name, member.getDisplayName())));
        // The list must show the member who joined and also the group's creator.
        assertNotNull(row(root, R.id.row_display_name, admin.getDisplayName()));
    }

    @Test
    public void approvesAndRejectsJoinRequestsOfPrivateGroup() throws Exception {
        UserInfo admin = Users.signUp("pendiri", Users.VILLAGE);
        String name = name("Karang taruna");
        String id = group(name, "private");
        // This is the first of three join requests to the private group.
        Users.signUp("diterima", Users.VILLAGE);
        Users.call(cb -> api().joinGroup(true, id, cb));
        // While their request is pending, the requester sees the only_approved_members text in
        // place of posts, and no posting button.
        GroupActivity closed = Robolectric.buildActivity(GroupActivity.class, new Intent().putExtra("group_id", id)).setup().get();
        Ui.waitFor(() -> closed.getString(R.string.only_approved_members).equals(((TextView) closed.findViewById(R.id.tv_not_found)).getText().toString()));
        assertEquals(View.GONE, closed.findViewById(R.id.fab_bottom).getVisibility());
        // A second user with the same name prefix and then a third one each ask to join, making
        // three pending requests in all.
        Users.signUp("diterima", Users.VILLAGE);
        Users.call(cb -> api().joinGroup(true, id, cb));
        Users.signUp("ditolak", Users.VILLAGE);
        Users.call(cb -> api().joinGroup(true, id, cb));
        Users.use(admin);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment created = open(main, R.id.navigation_top_menu, R.id.nav_my_created_groups);
        tapLink(groupRow(created, name).findViewById(R.id.row_info), "requests");
        RequestsActivity requests = Robolectric.buildActivity(RequestsActivity.class, screen(main)).setup().get();
        RecyclerView list = requests.findViewById(R.id.recycler_view);
        Ui.waitFor(() -> Views.texts(list, R.id.row_display_name).size() == 3);
        // The names are captured before any answer, because the list must be empty once all three
        // are handled.
        List<String> shown = Views.texts(list, R.id.row_display_name);
        // the first two rows are approved and the third rejected, each before the one above is answered
        for (int i = 0; i < 3; i++) {
            Thread.sleep(550);
            // Rows 0 and 1 are approved and row 2 is rejected. The indexes hold only because each
            // row is tapped before the one above it has been answered.
            list.getChildAt(i).findViewById(i < 2 ? R.id.btnApprove : R.id.btnReject).performClick();
            confirm();
        }
        Ui.waitFor(() -> Views.texts(list, R.id.row_display_name).isEmpty());

        JSONArray members = ((JSONObject) Users.call(cb -> api().getGroupMembers(1, id, cb)).getParsedData()).getJSONArray("items");
        // By display_name, the two approved users must be members and the rejected one must not
        // be.
        assertNotNull(find(members, "display_name", shown.get(0)));
        assertNotNull(find(members, "display_name", shown.get(1)));
        assertNull(find(members, "display_name", shown.get(2)));
    }
}

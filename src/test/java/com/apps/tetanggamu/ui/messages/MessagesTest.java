/*
 * Tests private messages between two neighbours, budi and ani, signed up anew before each test.
 * Messages are sent and boxes read through the API client with Users.call, after Users.use picks
 * the current user. Screens are opened the way a user reaches them: the top menu of MainActivity,
 * the new-message button or a profile's actions. The server's boxes are the reference for what a
 * delete, read, reply or new message changed. The list helper waits for the paged RecyclerView to
 * hold real message rows before anything is checked.
 */
package com.apps.tetanggamu.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Users;
import com.apps.tetanggamu.Views;
import com.apps.tetanggamu.ui.profile.ProfileActivity;
import com.google.android.material.navigation.NavigationView;
import com.materialchips.ChipsInput;

import app.messages.MessageAdapter;
import app.util.AppUtils;
import model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Made fresh for each test, so the first entry of a box is the newest message that test sent.
     */
    private UserInfo budi, ani;

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
        budi = Users.signUp("budi", Users.VILLAGE);
        ani = Users.signUp("ani", Users.VILLAGE);
    }

    /**
     * Switches to the sender first because the API client acts for whoever Users.use last chose; a
     * caller that reads as someone else afterwards has to switch again.
     */
    private static void send(UserInfo from, UserInfo to, String subject) throws InterruptedException {
        Users.use(from);
        Users.call(cb -> MyApplication.getInstance().apiClient.saveMessage("", "", from.getId(), subject, "Isi " + subject, to.getId(), "sent", "", cb));
    }

    /** The messages of one box of the user now logged in, as the server keeps them. */
    private static JSONArray box(String type) throws Exception {
        // Reads the first page of the named box, "inbox" or "sent" here, from the items array of
        // the parsed response.
        return ((JSONObject) Users.call(cb -> MyApplication.getInstance().apiClient.getMessages(1, type, cb)).getParsedData()).getJSONArray("items");
    }

    private static MessagesActivity openFromTopMenu() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation_top_menu)).getMenu().performIdentifierAction(R.id.nav_messages, 0);
        Intent next = Ui.nextScreen(main);
        assertEquals(MessagesActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MessagesActivity.class, next).setup().get();
    }

    /**
     * Polls the fragments and takes the list of a resumed one that has a view, returning it once
     * it has at least min items and its position 0 is a real message row.
     */
    private static RecyclerView list(MessagesActivity a, int min) throws InterruptedException {
        return Ui.waitFor(() -> {
            RecyclerView r = null;
            for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments())
                if (f.isResumed() && f.getView() != null) r = f.getView().findViewById(R.id.recycler_view);
            if (r != null) Views.withText(r, "");
            // the paginator's loading row counts as an item until the first page arrives
            return r != null && r.getAdapter().getItemCount() >= min && r.findViewHolderForAdapterPosition(0) instanceof MessageAdapter.MessageViewHolder ? r : null;
        });
    }

    /**
     * Reads the subject of the row laid out at that adapter position; findViewByPosition gives
     * null for a row that isn't laid out, so the row must be on screen.
     */
    private static String subject(RecyclerView r, int row) {
        return ((android.widget.TextView) r.getLayoutManager().findViewByPosition(row).findViewById(R.id.row_subject)).getText().toString();
    }

    /** Budi sends Ani twelve messages; her inbox, opened from the top menu, lists both pages of them. */
    private MessagesActivity twelveInInbox(String subject) throws Exception {
        // Twelve messages make two pages: ten show first, and scrolling to position 9, the tenth
        // row, makes the list load the other two.
        for (int i = 1; i <= 12; i++) send(budi, ani, subject + " " + i);
        Users.use(ani);
        MessagesActivity a = openFromTopMenu();
        RecyclerView inbox = list(a, 10);
        inbox.scrollToPosition(9);
        Ui.waitFor(() -> inbox.getAdapter().getItemCount() == 12);
        return a;
    }

    @Test
    public void inboxAndSentArePagedAndSelectedMessagesAreDeleted() throws Exception {
        MessagesActivity a = twelveInInbox("Rapat");
        RecyclerView inbox = list(a, 12);

        Thread.sleep(600);
        inbox.scrollToPosition(0);
        Views.withText(inbox, "");
        // Newest first: the last message sent, number 12, heads the inbox.
        assertEquals("Rapat 12", subject(inbox, 0));
        ((CheckBox) inbox.getLayoutManager().findViewByPosition(0).findViewById(R.id.row_checkbox)).setChecked(true);
        // The delete button is looked up in the first fragment, the inbox, and is visible only
        // while a row is checked.
        View delete = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.btnDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Ui.waitFor(() -> inbox.getAdapter().getItemCount() == 11);
        // The server now lists number 11 first, which shows the delete reached the server and not
        // just the list.
        assertEquals("Rapat 11", box("inbox").getJSONObject(0).getString("subject"));

        Users.use(budi);
        MessagesActivity sentScreen = openFromTopMenu();
        ((ViewPager2) sentScreen.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        RecyclerView sent = list(sentScreen, 10);
        assertEquals("Rapat 12", subject(sent, 0));
    }

    /** Lays the list out two rows high at this position, so rows that leave it are bound again on return. */
    private static void showAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
    }

    @Test
    public void aCheckedMessageScrolledAwayAndBackIsUncheckedOnce() throws Exception {
        MessagesActivity a = twelveInInbox("Iuran");
        RecyclerView inbox = list(a, 12);
        showAt(inbox, 0);
        ((CheckBox) inbox.getLayoutManager().findViewByPosition(0).findViewById(R.id.row_checkbox)).setChecked(true);
        // Scrolls to the end and back in steps far enough apart that the first row's view is
        // recycled along the way.
        for (int position : new int[] {4, 8, 11, 7, 3, 0}) showAt(inbox, position);
        CheckBox first = inbox.getLayoutManager().findViewByPosition(0).findViewById(R.id.row_checkbox);
        // The checked state survives rebinding, and unchecking the only checked row hides the
        // delete button again.
        assertTrue(first.isChecked());
        first.setChecked(false);
        View delete = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.btnDelete);
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void aMessageTheServerRefusesStaysWithItsReason() throws Exception {
        // The server refuses this recipient id, answering "Recipient not found".
        Intent intent = new Intent().putExtra("to_user_id", "999999").putExtra("to_display_name", "Pak Dul");
        MessageActivity m = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        ((EditText) m.findViewById(R.id.et_subject)).setText("Tangga");
        ((EditText) m.findViewById(R.id.et_message)).setText("Pinjam tangga");
        m.findViewById(R.id.btnForm).performClick();
        Ui.waitFor(() -> Views.dialog() != null && Views.withText(Views.dialog(), "Recipient not found") != null);
        // A refused message leaves the screen open.
        assertFalse(m.isFinishing());
    }

    @Test
    public void readingAMessageMarksItReadAndReplies() throws Exception {
        send(budi, ani, "Arisan");
        Users.use(ani);
        MessagesActivity a = openFromTopMenu();
        RecyclerView inbox = list(a, 1);
        Thread.sleep(600);
        inbox.getLayoutManager().findViewByPosition(0).performClick();
        Intent next = Ui.nextScreen(a);
        MessageActivity m = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
        // Waits until the inbox has stored the opened row's position under position_inbox, "0" for
        // the first row.
        Ui.waitFor(() -> "0".equals(AppUtils.getStoredValue("position_inbox")));
        // On the server, to_status reads "read" once the message has been opened.
        assertEquals("read", box("inbox").getJSONObject(0).getString("to_status"));
        assertEquals(m.getString(R.string.from), ((android.widget.TextView) m.findViewById(R.id.tv_from_or_to)).getText().toString());

        m.findViewById(R.id.btnReply).performClick();
        // Reply fills the subject with "RE: " followed by the original subject.
        assertEquals("RE: Arisan", ((EditText) m.findViewById(R.id.et_subject)).getText().toString());
        ((EditText) m.findViewById(R.id.et_message)).setText("Saya datang");
        m.findViewById(R.id.btnForm).performClick();
        Ui.waitFor(m::isFinishing);
        assertEquals("true", AppUtils.getStoredValue("refresh_sent"));
        Users.use(budi);
        JSONObject reply = box("inbox").getJSONObject(0);
        assertEquals("RE: Arisan", reply.getString("subject"));
        // The reply's parent_id is the id of the original in budi's sent box, which ties the reply
        // to the message it answers.
        assertEquals(box("sent").getJSONObject(0).getString("id"), reply.getString("parent_id"));
    }

    @Test
    public void writesANewMessageToNeighboursPickedByName() throws Exception {
        MessagesActivity a = openFromTopMenu();
        a.findViewById(R.id.btnNewMessage).performClick();
        Intent next = Ui.nextScreen(a);
        MessageActivity m = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
        ChipsInput chips = m.findViewById(R.id.ci_to);
        Ui.waitFor(() -> chips.getVisibility() == View.VISIBLE);
        ((EditText) m.findViewById(R.id.et_subject)).setText("Ronda");
        ((EditText) m.findViewById(R.id.et_message)).setText("Malam ini giliran kita");

        // Submitting before any recipient is chosen keeps the screen open; the pause gives a send
        // that should not happen time to finish.
        m.findViewById(R.id.btnForm).performClick();
        Thread.sleep(300);
        assertFalse(m.isFinishing());

        AutoCompleteTextView name = (AutoCompleteTextView) chips.getEditText();
        // Typing budi's display name has to narrow the suggestions to exactly one entry.
        name.setText(budi.getDisplayName());
        Ui.waitFor(() -> name.getAdapter().getCount() == 1);
        // A throwaway ListView holds the suggestion adapter so the click listener can be called as
        // if row 0 of the dropdown were tapped.
        ListView suggestions = new ListView(m);
        suggestions.setAdapter(name.getAdapter());
        name.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        Thread.sleep(600);
        m.findViewById(R.id.btnForm).performClick();
        Ui.waitFor(m::isFinishing);
        Users.use(budi);
        assertEquals("Ronda", box("inbox").getJSONObject(0).getString("subject"));
    }

    @Test
    public void messagesAPersonFromTheirProfile() throws Exception {
        Intent intent = new Intent().putExtra("user_nicename", budi.getUserNicename());
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // Waits until the actions button is shown before tapping it.
        Ui.waitFor(() -> p.findViewById(R.id.btnActions).getVisibility() == View.VISIBLE);
        p.findViewById(R.id.btnActions).performClick();
        Views.tap(p.getWindow().getDecorView(), p.getString(R.string.action_private_message));
        Intent next = Ui.nextScreen(p);
        // The profile hands budi's id over as to_user_id, and the message screen shows his display
        // name as the recipient.
        assertEquals(budi.getId(), next.getStringExtra("to_user_id"));
        MessageActivity m = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
        assertEquals(budi.getDisplayName(), ((EditText) m.findViewById(R.id.et_user)).getText().toString());

        ((EditText) m.findViewById(R.id.et_message)).setText("Pinjam tangga");
        // A message without a subject is not sent: the screen is still open after the pause.
        m.findViewById(R.id.btnForm).performClick();
        Thread.sleep(600);
        assertFalse(m.isFinishing());
        ((EditText) m.findViewById(R.id.et_subject)).setText("Tangga");
        m.findViewById(R.id.btnForm).performClick();
        Ui.waitFor(m::isFinishing);
        Users.use(budi);
        JSONObject got = box("inbox").getJSONObject(0);
        assertEquals("Tangga", got.getString("subject"));
        // The sender is ani: no Users.use ran in this test before the send, and she was the last
        // user signed up in setUp.
        assertTrue(got.getString("from_user_id").equals(ani.getId()));
    }
}

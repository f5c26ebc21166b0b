/*
 * Signs ten users up into one village, opens the neighbours screen from MainActivity's navigation
 * menu and checks the list it shows. Rows are expected in A to Z order of display name, with adi's
 * row first and zaki's last. The first row's message button must start MessageActivity with adi's
 * id and display name, and a tap on that row must start ProfileActivity with adi's nicename.
 * Finally the list is scrolled step by step, and every row except maya's must show its message
 * button.
 */
package neighbors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Users;
import com.apps.tetanggamu.Views;
import com.apps.tetanggamu.ui.messages.MessageActivity;
import com.apps.tetanggamu.ui.profile.ProfileActivity;
import com.google.android.material.navigation.NavigationView;

import model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NeighborsTest {
    /** A village of its own (Dago), so the list holds only this test's neighbours. */
    private static final String VILLAGE = "3273301";

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
    }

    @Test
    public void listsTheVillagesNeighboursAToZAndMessagesOne() throws Exception {
        // System.nanoTime() % 100000 gives a suffix of up to five digits, such as n48213, so each
        // run signs up fresh names that do not clash with users from earlier runs.
        String tag = "n" + System.nanoTime() % 100000;
        UserInfo zaki = Users.signUp("zaki" + tag, VILLAGE);
        UserInfo adi = Users.signUp("adi" + tag, VILLAGE);
        // Seven more neighbours make ten in all; maya's and the tetangga names start with letters
        // between a and z, so they fall between adi and zaki in the order checked below.
        for (int i = 0; i < 7; i++) Users.signUp("tetangga" + i + tag, VILLAGE);
        UserInfo maya = Users.signUp("maya" + tag, VILLAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation_extra_menu)).getMenu().performIdentifierAction(R.id.navigation_neighbors, 0);
        RecyclerView list = Ui.waitFor(() -> {
            NeighborsFragment f = (NeighborsFragment) main.getSupportFragmentManager().findFragmentByTag("neighbors");
            RecyclerView r = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recycler_view);
            if (r != null) Views.withText(r, "");
            // Both counts are needed: the adapter may hold items before any row is laid out, and
            // findViewByPosition below gives null for a position that has no laid-out row.
            return r != null && r.getAdapter().getItemCount() >= 3 && r.getChildCount() >= 3 ? r : null;
        });
        String first = ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.row_display_name)).getText().toString();
        String last = ((TextView) list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1)
                .findViewById(R.id.row_display_name)).getText().toString();
        assertEquals(adi.getDisplayName(), first);
        assertEquals(zaki.getDisplayName(), last);

        Thread.sleep(600);
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.btnMessage).performClick();
        Intent message = Ui.nextScreen(main);
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(adi.getId(), message.getStringExtra("to_user_id"));
        assertEquals(adi.getDisplayName(), message.getStringExtra("to_display_name"));

        Thread.sleep(600);
        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent profile = Ui.nextScreen(main);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(adi.getUserNicename(), profile.getStringExtra("user_nicename"));

        // scrolling down, the holder of the user's own row (no message button) shows other neighbours, each with one
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // Forty steps of 30 pixels scroll up to 1200 pixels. After each step every row then on
        // screen is checked, so holders are seen again after they are reused for other neighbours.
        for (int i = 0; i < 40; i++) {
            list.scrollBy(0, 30);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(R.id.row_display_name);
                // Children without a name view are skipped. The name is passed as the assertion
                // message, so a failure shows whose row lacks the button.
                if (name != null && !name.getText().toString().equals(maya.getDisplayName()))
                    assertEquals(name.getText().toString(), View.VISIBLE, list.getChildAt(c).findViewById(R.id.btnMessage).getVisibility());
            }
        }
    }
}

/*
 * Exercises the business tab of MainActivity against the test server: the three seeded businesses,
 * a share tap racing a pull to refresh, filtering by a row's tag chip, the separate filter screen
 * whose choices survive being reopened, its reset, the search field, and opening a business.
 * Screens that MainActivity starts are taken as intents and built by hand with Robolectric, and
 * MainActivity is paused and resumed to make it take up a filter changed on another screen.
 */
package app.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Users;
import com.apps.tetanggamu.Views;
import com.apps.tetanggamu.ui.business.BusinessActivity;
import com.apps.tetanggamu.ui.business.BusinessFilterActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.skydoves.powerspinner.PowerSpinnerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class BusinessTest {

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
    }

    /** The business names the list shows. */
    static List<String> names(RecyclerView list) {
        // Only laid-out children are read, and children without a business name view are skipped,
        // so the result holds the rows currently shown.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_business_name);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    static RecyclerView openBusinessTab(MainActivity main) throws InterruptedException {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_business);
        return Ui.waitFor(() -> {
            View tab = main.getSupportFragmentManager().findFragmentByTag("business").getView();
            // Returns null while the tab's view is not created yet, so the wait goes on.
            return tab == null ? null : (RecyclerView) tab.findViewById(R.id.recycler_view);
        });
    }

    @Test
    public void browsesWithTagChipFilterScreenAndSearch() throws Exception {
        Users.signUp("biz", Users.VILLAGE);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        RecyclerView list = openBusinessTab(main);
        // The seeded data holds exactly these three businesses.
        assertTrue(Ui.waitFor(() -> names(list).size() == 3) && names(list).containsAll(List.of("Warung Nasi Bu Imas", "Roti Sabang", "Bengkel Motor Citarum Jaya")));

        // share tapped on a row in the instant a pull to refresh has emptied the list: nothing opens
        View share = list.getChildAt(0).findViewById(R.id.tv_share);
        Ui.pull(main.getSupportFragmentManager().findFragmentByTag("business").getView().findViewById(R.id.swipe_container));
        // The share view was found before the pull, so the tap lands on a row whose item is gone.
        share.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // The refresh must still refill the list with all three.
        Ui.waitFor(() -> names(list).size() == 3);

        // a tag chip of a row filters the list by that tag
        View bengkel = null;
        // Finds the row by name prefix, so the order of the rows is not relied on.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_business_name)).getText().toString().startsWith("Bengkel")) bengkel = list.getChildAt(i);
        ChipGroup tags = bengkel.findViewById(R.id.cg_tags);
        ((Chip) tags.getChildAt(1)).performClick();
        // Tapping the row's second chip, the tag the label then shows, leaves only this business.
        Ui.waitFor(() -> names(list).equals(List.of("Bengkel Motor Citarum Jaya")));
        TextView label = main.findViewById(R.id.tv_filters);
        assertEquals("#ganti oli", label.getText().toString());

        // the filter screen: drop the tag, pick a category; the filter stays on the phone
        main.findViewById(R.id.ll_filter).performClick();
        Intent next = Ui.nextScreen(main);
        assertEquals(BusinessFilterActivity.class.getName(), next.getComponent().getClassName());
        BusinessFilterActivity filter = Robolectric.buildActivity(BusinessFilterActivity.class, next).setup().get();
        // The filter screen opens with the tag chosen from the chip already set.
        assertEquals("ganti oli", ((Chip) filter.findViewById(R.id.c_tag)).getText().toString());
        ((Chip) filter.findViewById(R.id.c_tag)).performCloseIconClick();
        ((PowerSpinnerView) filter.findViewById(R.id.sv_category)).selectItemByIndex(2);
        filter.finish();
        // A pause and resume makes MainActivity load again with the filter the closed screen left.
        c.pause().resume();
        // With the tag dropped, category index 2, whose label starts with Services, still leaves
        // only this business.
        Ui.waitFor(() -> names(list).equals(List.of("Bengkel Motor Citarum Jaya")) && label.getText().toString().startsWith("Services"));
        // Built again from the same intent, made before any choice, the screen still shows
        // category index 2, so the choice was stored rather than passed in the intent.
        BusinessFilterActivity again = Robolectric.buildActivity(BusinessFilterActivity.class, next).setup().get();
        PowerSpinnerView category = again.findViewById(R.id.sv_category);
        assertEquals(2, category.getSelectedIndex());
        // Reset with a sub-category chosen brings back "everything"
        ((PowerSpinnerView) again.findViewById(R.id.sv_sub_category)).selectItemByIndex(2);
        again.findViewById(R.id.btnReset).performClick();
        assertEquals(0, category.getSelectedIndex());
        category.selectItemByIndex(1);
        c.pause().resume();
        // Category index 1 leaves two of the three businesses.
        Ui.waitFor(() -> names(list).size() == 2);

        // the business search field
        EditText search = main.findViewById(R.id.et_search_biz);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("roti");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching for roti leaves only the one matching business.
        assertNotNull(Ui.waitFor(() -> names(list).equals(List.of("Roti Sabang"))));

        // a row opens the business
        list.getChildAt(0).findViewById(R.id.tv_business_name).performClick();
        Intent open = Ui.nextScreen(main);
        // Tapping the name view of the single row opens BusinessActivity for that business.
        assertEquals(BusinessActivity.class.getName(), open.getComponent().getClassName());
        BusinessActivity page = Robolectric.buildActivity(BusinessActivity.class, open).setup().get();
        assertNotNull(Ui.waitFor(() -> Views.withText(page.getWindow().getDecorView(), "Roti Sabang")));
    }
}

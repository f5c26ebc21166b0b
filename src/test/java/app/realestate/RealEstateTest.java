/*
 * Drives the real-estate screens under Robolectric against the local test server, with each test
 * signing up a fresh user in the server's village first. The list test walks from the main
 * screen's real-estate tab through the filter screen and a search, then into a listing page; the
 * other two tests open listing pages directly by id. Answers from the server arrive
 * asynchronously, so each check goes through Ui.waitFor, which idles the main looper and retries
 * until a value appears or 200 tries have passed.
 */
package app.realestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.apps.tetanggamu.ui.real_estate.RealEstateActivity;
import com.apps.tetanggamu.ui.real_estate.RealEstateFilterActivity;
import com.google.android.material.navigation.NavigationView;
import com.hbb20.CountryCodePicker;
import com.skydoves.powerspinner.PowerSpinnerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The 4000dp tall screen leaves room for every row of the result list to be laid out, so the rows
 * can be read through getChildAt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class RealEstateTest {

    @Before
    public void setUp() throws Exception {
        // Starts the server only on the first call in the JVM; later tests talk to the same
        // running server.
        TestServer.ensureRunning();
    }

    private static boolean dialogShows(String text) {
        // False both when no dialog is up and when the dialog has no view with this text.
        return Views.dialog() != null && Views.withText(Views.dialog(), text) != null;
    }

    private static RealEstateActivity open(String id, String agency) throws Exception {
        // The listing to show is picked by the "id" extra; the page counts as loaded once the
        // agency's name shows anywhere in its window.
        RealEstateActivity a = Robolectric.buildActivity(RealEstateActivity.class, new Intent().putExtra("id", id)).setup().get();
        Ui.waitFor(() -> Views.withText(a.getWindow().getDecorView(), agency));
        return a;
    }

    @Test
    public void browsesWithFilterScreenAndSearchThenOpensAListing() throws Exception {
        Users.signUp("pencari", Users.VILLAGE);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        ((NavigationView) main.findViewById(R.id.navigation_extra_menu)).getMenu().performIdentifierAction(R.id.navigation_real_estate, 0);
        // The tab's view exists only once the fragment tagged "real_estate" is in place, so this
        // waits for it.
        View tab = Ui.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("real_estate").getView());
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        // The unfiltered list holds three listings.
        Ui.waitFor(() -> Views.texts(list, R.id.tv_subtitle).size() == 3);

        // share tapped on a row in the instant a pull to refresh has emptied the list: nothing opens
        View share = list.getChildAt(0).findViewById(R.id.tv_share);
        // The share view was taken from a row before this pull, so the tap below lands on a row of
        // the list the refresh has just emptied.
        Ui.pull(tab.findViewById(R.id.swipe_container));
        share.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // After the refresh the same three listings come back.
        Ui.waitFor(() -> Views.texts(list, R.id.tv_subtitle).size() == 3);

        tab.findViewById(R.id.ll_filter).performClick();
        // This intent is kept: both filter screens below are built from it, so the second one
        // shows what the first one stored.
        Intent next = Ui.nextScreen(main);
        assertEquals(RealEstateFilterActivity.class.getName(), next.getComponent().getClassName());
        RealEstateFilterActivity filter = Robolectric.buildActivity(RealEstateFilterActivity.class, next).setup().get();
        PowerSpinnerView type = filter.findViewById(R.id.sv_property_type);
        assertEquals(0, type.getSelectedIndex());
        // Index 3 is the type summed up below as "Boarding house"; choosing it hides the whole
        // price row, which is the parent of the price spinner.
        type.selectItemByIndex(3);
        assertEquals(View.GONE, ((View) filter.findViewById(R.id.sv_price).getParent()).getVisibility());
        // Nothing on the filter screen is confirmed; pausing and resuming the main screen, as when
        // returning to it, is enough for the tab to reload with the stored type, leaving one
        // listing.
        c.pause().resume();
        Ui.waitFor(() -> Views.texts(list, R.id.tv_subtitle).equals(List.of("Kost putri kamar mandi dalam")));
        assertEquals("Boarding house", ((TextView) tab.findViewById(R.id.tv_filters)).getText().toString());

        RealEstateFilterActivity again = Robolectric.buildActivity(RealEstateFilterActivity.class, next).setup().get();
        // The new filter screen starts on the type chosen before, so the choice outlives the
        // screen it was made on.
        assertEquals(3, ((PowerSpinnerView) again.findViewById(R.id.sv_property_type)).getSelectedIndex());
        // Reset with a district chosen brings back "everything"
        PowerSpinnerView province = again.findViewById(R.id.sv_province);
        province.selectItemByIndex(2);
        ((PowerSpinnerView) again.findViewById(R.id.sv_district)).selectItemByIndex(1);
        // Reset puts the province and the type back to index 0 even though a district under the
        // province had been chosen.
        again.findViewById(R.id.btnReset).performClick();
        assertEquals(0, province.getSelectedIndex());
        assertEquals(0, ((PowerSpinnerView) again.findViewById(R.id.sv_property_type)).getSelectedIndex());
        ((PowerSpinnerView) again.findViewById(R.id.sv_property_type)).selectItemByIndex(1);
        ((PowerSpinnerView) again.findViewById(R.id.sv_bedrooms)).selectItemByIndex(2);
        // Type 1 with bedrooms index 2 is summed up as "House, 2+ Bedrooms" and leaves two
        // listings.
        c.pause().resume();
        Ui.waitFor(() -> Views.texts(list, R.id.tv_subtitle).size() == 2);
        assertEquals("House, 2+ Bedrooms", ((TextView) tab.findViewById(R.id.tv_filters)).getText().toString());
        // the small house has no land area given: its row shows none
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            String subtitle = ((TextView) row.findViewById(R.id.tv_subtitle)).getText().toString();
            // The subtitle is the assertion message, so a failure names the row; only the small
            // house has its land area hidden.
            assertEquals(subtitle, subtitle.equals("Rumah mungil siap huni") ? View.GONE : View.VISIBLE, row.findViewById(R.id.tv_land_area).getVisibility());
        }

        EditText search = main.findViewById(R.id.et_search_property);
        // The search field belongs to the main screen, outside the tab, and shows while the
        // real-estate tab is open.
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("cihapit");
        // The search runs on the keyboard's search action; the lowercase query still matches the
        // title's "Cihapit".
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.waitFor(() -> Views.texts(list, R.id.tv_subtitle).equals(List.of("Rumah 2 lantai dekat Pasar Cihapit")));

        // A tap on the row's subtitle opens its listing page; the page built from that intent
        // shows the same agency as listing "1" in the next test.
        list.getChildAt(0).findViewById(R.id.tv_subtitle).performClick();
        Intent open = Ui.nextScreen(main);
        assertEquals(RealEstateActivity.class.getName(), open.getComponent().getClassName());
        RealEstateActivity page = Robolectric.buildActivity(RealEstateActivity.class, open).setup().get();
        assertNotNull(Ui.waitFor(() -> Views.withText(page.getWindow().getDecorView(), "Griya Bandung Properti")));
    }

    @Test
    public void showsAListingWithItsAgency() throws Exception {
        Users.signUp("peminat", Users.VILLAGE);
        // Listing "1" belongs to the agency looked for here, and the claim button shows for this
        // signed-up user.
        RealEstateActivity a = open("1", "Griya Bandung Properti");
        View page = a.getWindow().getDecorView();
        assertNotNull(Views.withText(page, "Rumah 2 lantai dekat Pasar Cihapit"));
        assertNotNull(Views.withText(page, "+62-811-0000-4401"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_claim).getVisibility());

        // An id the server has no listing for ends in a dialog instead of a page.
        Robolectric.buildActivity(RealEstateActivity.class, new Intent().putExtra("id", "999")).setup();
        Ui.waitFor(() -> dialogShows("Property not found"));
    }

    @Test
    public void claimsTheAgencyAndReportsTheListing() throws Exception {
        Users.signUp("agen", Users.VILLAGE);
        RealEstateActivity a = open("2", "Kost Cihapit Asri");
        // The page's claim button opens a dialog with its own button of the same id, which is
        // found by searching the dialog's view rather than the activity.
        a.findViewById(R.id.btn_claim).performClick();
        View claim = Ui.waitFor(Views::dialog);
        claim.findViewById(R.id.btn_claim).performClick();
        // Sending with no phone number puts the empty-field message under the phone field.
        assertEquals(a.getString(R.string.validator_empty), ((TextView) claim.findViewById(R.id.tv_phone_error)).getText().toString());
        ((CountryCodePicker) claim.findViewById(R.id.ccp)).setCountryForNameCode("ID");
        ((EditText) claim.findViewById(R.id.et_phone)).setText("81234567890");
        // With the country set to Indonesia and a national number filled in, the claim is sent and
        // a confirmation dialog appears.
        claim.findViewById(R.id.btn_claim).performClick();
        Ui.waitFor(() -> dialogShows("Your claim has been sent; we will contact you soon"));

        a.findViewById(R.id.btnActions).performClick();
        // The report entry is found by its text in the actions menu, then tapped.
        Ui.waitFor(() -> Views.withText(a.getWindow().getDecorView(), a.getString(R.string.report_this_property))).performClick();
        View report = Ui.waitFor(Views::dialog);
        report.findViewById(R.id.btn_report).performClick();
        // Without a reason the report is not sent and a dialog is still open.
        assertNotNull(Views.dialog());
        ((EditText) report.findViewById(R.id.et_reason_detail)).setText("Foto tidak sesuai");
        report.findViewById(R.id.btn_report).performClick();
        Ui.waitFor(() -> dialogShows("Thank you, your report has been sent"));
    }
}

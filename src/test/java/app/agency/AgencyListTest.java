/*
 * Checks against the test server that the public agencies entry of the extra menu lists the
 * agencies in alphabetical order, and that tapping a row opens PublicAgencyActivity with that
 * agency's name, phone and email, and later its description.
 */
package app.agency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Users;
import com.apps.tetanggamu.Views;
import com.apps.tetanggamu.ui.public_agencies.PublicAgencyActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The tall screen qualifier gives the lists room to lay out their rows without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class AgencyListTest {

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
    }

    @Test
    public void listsNearbyAgenciesAToZAndOpensOne() throws Exception {
        Users.signUp("warga", Users.VILLAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation_extra_menu)).getMenu().performIdentifierAction(R.id.navigation_public_agencies, 0);
        // Waits for the fragment tagged public_agencies to have a view.
        View tab = Ui.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("public_agencies").getView());
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        // The three names must come in exactly this A-to-Z order.
        Ui.waitFor(() -> Views.texts(list, R.id.row_display_name).equals(List.of("Kantor Kelurahan Cihapit", "Polsek Bandung Wetan", "Puskesmas Bandung Wetan")));

        Thread.sleep(600); // the adapter takes no tap in its first 500 ms
        list.getChildAt(0).performClick();
        // The tap only records the intent; the next screen is then built from that intent by hand.
        Intent next = Ui.nextScreen(main);
        assertEquals(PublicAgencyActivity.class.getName(), next.getComponent().getClassName());
        PublicAgencyActivity a = Robolectric.buildActivity(PublicAgencyActivity.class, next).setup().get();
        View page = a.getWindow().getDecorView();
        assertNotNull(Views.withText(page, "Kantor Kelurahan Cihapit"));
        assertNotNull(Views.withText(page, "022-0000-7001"));
        assertNotNull(Views.withText(page, "kelurahan.cihapit@example.id"));
        // The description is the only field waited for rather than asserted at once.
        Ui.waitFor(() -> Views.withText(page, "Pelayanan administrasi kependudukan, Senin-Jumat 08.00-15.00."));
    }
}

/*
 * Drives the product price screens against the test server. The first test opens the product price
 * tab from MainActivity's menu and waits for its three products. It picks a main category and a
 * sort order on the filter screen, then expects two products in a fixed order under the label
 * Food. A second filter screen must show the same picks, reset must clear the main category, a
 * search for beras must leave one product, and tapping that product must open ProductPriceActivity
 * for id 1. The second test checks one product's offers from two shops, the link behind a shop's
 * button, and the not-found dialog for id 999.
 */
package pricefilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.apps.tetanggamu.ui.products.ProductPriceActivity;
import com.apps.tetanggamu.ui.products.ProductPriceFilterActivity;
import com.google.android.material.navigation.NavigationView;
import com.skydoves.powerspinner.PowerSpinnerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class ProductPriceTest {

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
    }

    @Test
    public void browsesWithFilterScreenSortAndSearchThenOpensAProduct() throws Exception {
        Users.signUp("pembeli", Users.VILLAGE);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        ((NavigationView) main.findViewById(R.id.navigation_extra_menu)).getMenu().performIdentifierAction(R.id.navigation_product_price, 0);
        View tab = Ui.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("product_price").getView());
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        Ui.waitFor(() -> Views.texts(list, R.id.tv_title).size() == 3);

        tab.findViewById(R.id.ll_filter).performClick();
        Intent next = Ui.nextScreen(main);
        assertEquals(ProductPriceFilterActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records started activities, so the filter screen is built by hand from
        // the recorded intent.
        ProductPriceFilterActivity filter = Robolectric.buildActivity(ProductPriceFilterActivity.class, next).setup().get();
        ((PowerSpinnerView) filter.findViewById(R.id.sv_main_category)).selectItemByIndex(1);
        ((PowerSpinnerView) filter.findViewById(R.id.sv_sort)).selectItemByIndex(1);
        // Pausing and resuming main is what brings the new filter into the list. The spinner picks
        // alone are expected to store it, with no apply step.
        c.pause().resume();
        Ui.waitFor(() -> Views.texts(list, R.id.tv_title).equals(List.of("Minyak Goreng 2 liter", "Beras Pandan Wangi 5 kg")));
        assertEquals("Food", ((TextView) tab.findViewById(R.id.tv_filters)).getText().toString());
        // A fresh filter screen built from the same intent must show the stored picks, so they
        // outlive the first screen.
        ProductPriceFilterActivity again = Robolectric.buildActivity(ProductPriceFilterActivity.class, next).setup().get();
        assertEquals(1, ((PowerSpinnerView) again.findViewById(R.id.sv_main_category)).getSelectedIndex());
        assertEquals(1, ((PowerSpinnerView) again.findViewById(R.id.sv_sort)).getSelectedIndex());
        ((PowerSpinnerView) again.findViewById(R.id.sv_category)).selectItemByIndex(2);
        again.findViewById(R.id.btnReset).performClick();
        assertEquals(0, ((PowerSpinnerView) again.findViewById(R.id.sv_main_category)).getSelectedIndex());

        EditText search = main.findViewById(R.id.et_search_product);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("beras");
        // Fires the keyboard's search action on the field, as pressing the search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.waitFor(() -> Views.texts(list, R.id.tv_title).equals(List.of("Beras Pandan Wangi 5 kg")));

        list.getChildAt(0).performClick();
        Intent open = Ui.nextScreen(main);
        assertEquals(ProductPriceActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("id"));
    }

    @Test
    public void comparesAProductAcrossShops() throws Exception {
        Users.signUp("pembanding", Users.VILLAGE);
        ProductPriceActivity a = Robolectric.buildActivity(ProductPriceActivity.class, new Intent().putExtra("id", "1")).setup().get();
        View page = a.getWindow().getDecorView();
        Ui.waitFor(() -> Views.withText(page, "Beras Pandan Wangi 5 kg"));
        assertNotNull(Views.withText(page, "There are 2 offers for this product"));
        assertNotNull(Views.withText(page, "Toko Sembako Cihapit ✩4.7/5"));
        assertNotNull(Views.withText(page, "Warung Pak Dadang ✩4.5/5"));
        ((View) Views.withText(page, "Toko Sembako Cihapit ✩4.7/5").getParent()).findViewById(R.id.btn_check).performClick();
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals("https://toko-sembako-cihapit.example/beras-pandan-wangi-5kg", shop.getDataString());

        // No product has id 999, so the activity is expected to show a dialog rather than a
        // product page.
        Robolectric.buildActivity(ProductPriceActivity.class, new Intent().putExtra("id", "999")).setup();
        Ui.waitFor(() -> Views.dialog() != null && Views.withText(Views.dialog(), "Product not found") != null);
    }
}

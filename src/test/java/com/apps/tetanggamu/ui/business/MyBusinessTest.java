/*
 * Robolectric tests of the my-business form. A fresh user opens the form from MainActivity's top
 * menu and fills it in or edits it. Each result is checked on screen and also by reading the
 * business back from the server through getBusiness, using the user's id and business id. The form
 * counts as ready once its province spinner has index 1 selected. The map is followed by polling
 * the latitude of its centre. One test goes through creating the business, moving the map, adding
 * a photo, and then an edit that removes the photo; the other seeds six photo URLs through
 * ApiClient and checks the five-slot limit.
 */
package com.apps.tetanggamu.ui.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Users;
import com.apps.tetanggamu.Views;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.skydoves.powerspinner.PowerSpinnerView;

import app.config.AppConfig;
import model.UserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class MyBusinessTest {

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
    }

    /**
     * Starts the form from the nav_my_business menu item and checks that the intent targets
     * MyBusinessActivity. The activity is then built from that same intent, so its extras carry
     * over.
     */
    private static MyBusinessActivity open(MainActivity main) throws Exception {
        ((NavigationView) main.findViewById(R.id.navigation_top_menu)).getMenu().performIdentifierAction(R.id.nav_my_business, 0);
        Intent next = Ui.nextScreen(main);
        assertEquals(MyBusinessActivity.class.getName(), next.getComponent().getClassName());
        MyBusinessActivity a = Robolectric.buildActivity(MyBusinessActivity.class, next).setup().get();
        // Returns only after the province spinner shows index 1, so callers do not act on a form
        // that is still loading.
        Ui.waitFor(() -> ((PowerSpinnerView) a.findViewById(R.id.sv_province)).getSelectedIndex() == 1);
        return a;
    }

    private static JSONObject myBusiness() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // Uses the business id stored in userSettings, so after a save that id must already be set
        // for the new business to be found.
        return (JSONObject) Users.call(cb -> app.apiClient.getBusiness(app.userSettings.getId(), app.userSettings.getBusinessId(), cb)).getParsedData();
    }

    @Test
    public void createsMyBusinessWithPhotoAndMapPointThenEditsIt() throws Exception {
        Users.signUp("usaha", Users.VILLAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyBusinessActivity a = open(main);
        // Before any input, the second address line reads RT 2.
        assertEquals("RT 2", ((EditText) a.findViewById(R.id.et_address2)).getText().toString());

        // Saving an empty form must stay on the form: the name field gets a TextInputLayout error
        // and the category error text shows.
        a.findViewById(R.id.btnForm).performClick();
        assertNotNull(((TextInputLayout) a.findViewById(R.id.tl_business_name)).getError());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_category_error).getVisibility());

        String name = "Binatu Kilat " + System.nanoTime();
        ((EditText) a.findViewById(R.id.et_business_name)).setText(name);
        ((PowerSpinnerView) a.findViewById(R.id.sv_category)).selectItemByIndex(1);
        ((PowerSpinnerView) a.findViewById(R.id.sv_sub_category)).selectItemByIndex(1);
        ((PowerSpinnerView) a.findViewById(R.id.sv_village)).selectItemByIndex(1);
        MapView map = a.findViewById(R.id.map);
        // Choosing the village centres the map on its point. The check accepts any latitude within
        // 0.0001 of -6.9021; for example, -6.90215 gives an absolute difference of 0.00005, which
        // is under 1e-4.
        Ui.waitFor(() -> Math.abs(map.getMapCenter().getLatitude() + 6.9021) < 1e-4);

        // the centre-on-my-location button moves the map to where the phone is, then the village's point is set again
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A fake GPS fix at -6.9175, 107.6191 is set as the last known location, with the provider
        // turned on, before the button is pressed.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.9175);
        here.setLongitude(107.6191);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        a.findViewById(R.id.ic_center_map).performClick();
        Ui.waitFor(() -> Math.abs(map.getMapCenter().getLatitude() + 6.9175) < 1e-4);
        ((PowerSpinnerView) a.findViewById(R.id.sv_village)).selectItemByIndex(1);
        // Picking the same village again must bring the centre back to -6.9021, and that is the
        // latitude the save below has to store.
        Ui.waitFor(() -> Math.abs(map.getMapCenter().getLatitude() + 6.9021) < 1e-4);

        Views.tap(a.getWindow().getDecorView(), "Add photo");
        // After Ui.pick answers the chooser that the tap opened, the first photo slot must turn
        // visible.
        Ui.pick(a);
        ViewGroup photo = a.findViewById(R.id.rl_photo1);
        Ui.waitFor(() -> photo.getVisibility() == View.VISIBLE);

        a.findViewById(R.id.btnForm).performClick();
        // A successful save goes back to MainActivity and leaves the business's village id in
        // userSettings.
        assertEquals(MainActivity.class.getName(), Ui.nextScreen(a).getComponent().getClassName());
        assertEquals("3273102", MyApplication.getInstance().userSettings.getBusinessVillageId());
        JSONObject saved = myBusiness();
        assertEquals(name, saved.getString("business_name"));
        // Sub-category index 1 must be stored as category_id 22, and the latitude must be the
        // village point, not the GPS fix.
        assertEquals("22", saved.getString("category_id"));
        assertEquals(-6.9021, saved.getDouble("lat"), 1e-4);
        // The photo URL must point under /files/biz/, which shows the picked file reached the
        // server.
        assertTrue(saved.getString("photos").contains("/files/biz/"));

        // editing: the saved business is shown; removing the photo saves at once
        MyBusinessActivity edit = open(main);
        assertEquals(name, ((EditText) edit.findViewById(R.id.et_business_name)).getText().toString());
        ViewGroup shown = edit.findViewById(R.id.rl_photo1);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // Child 1 of the photo slot is its remove control, and pressing it asks for confirmation
        // first.
        shown.getChildAt(1).performClick();
        Views.tap(Ui.waitFor(Views::dialog), edit.getString(R.string.yes));
        // The slot hides as soon as Yes is tapped, before the server has answered.
        assertEquals(View.GONE, shown.getVisibility());
        // An exception from the fetch counts as not done yet, so a failed read only prolongs the
        // wait.
        Ui.waitFor(() -> {
            try {
                return myBusiness().getString("photos").isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        // Saving the edit must then report the business as saved.
        edit.findViewById(R.id.btnForm).performClick();
        Ui.waitFor(() -> Views.dialog() != null && Views.withText(Views.dialog(), "Your business has been saved") != null);
    }

    @Test
    public void showsFivePhotoSlotsAndAddsNoSixth() throws Exception {
        UserInfo owner = Users.signUp("studio", Users.VILLAGE);
        StringBuilder photos = new StringBuilder();
        // Builds six comma-joined URLs, foto0.jpg to foto5.jpg under baseUrl's files/biz/, which
        // is one more than the form has slots for. Only the first URL has no leading comma.
        for (int i = 0; i < 6; i++) photos.append(i == 0 ? "" : ",").append(AppConfig.baseUrl).append("files/biz/foto").append(i).append(".jpg");
        JSONObject biz = (JSONObject) Users.call(cb -> MyApplication.getInstance().apiClient.saveBusiness("", "Studio Foto Cihapit", "Jl. Cihapit 4", "",
                "Jawa Barat", "Kota Bandung", "Bandung Wetan", Users.VILLAGE, "40114", "Cihapit", "Indonesia", "", "", photos.toString(), "2", "22",
                "-6.9", "107.6", "Pas foto", "", "publish", cb)).getParsedData();
        // The business id is set on the owner's local UserInfo, so the form opens this business.
        owner.setBusinessId(biz.getString("business_id"));
        MyBusinessActivity a = open(Robolectric.buildActivity(MainActivity.class).setup().get());
        // All five slots are filled, so tapping Add photo must refuse with the five-photo limit.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_photo5).getVisibility());
        Views.tap(a.getWindow().getDecorView(), "Add photo");
        Ui.waitFor(() -> Views.dialog() != null && Views.withText(Views.dialog(), "You can add at most 5 photos.") != null);
    }
}

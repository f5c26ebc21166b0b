/*
 * Robolectric tests of the home address screen, with storage and fine location permissions granted
 * first. One test registers a brand-new account and walks through the form. It hits the
 * empty-address error and the missing-village dialog, picks four spinners in order, taps the map
 * to fill the street, and saves. The save must land on MainActivity and update the cached user.
 * The other test starts from a signed-up user's saved address and centres the map on a simulated
 * GPS fix, then saves. Next it changes province and checks the server's copy after the app returns
 * to MainActivity.
 */
package com.apps.tetanggamu.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Users;
import com.apps.tetanggamu.Views;
import com.skydoves.powerspinner.PowerSpinnerView;

import model.LoginResponse;
import model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeAddressTest {

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
        // Granted before any screen is built, because the second test reads the device location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static HomeAddressActivity open() {
        return Robolectric.buildActivity(HomeAddressActivity.class).setup().get();
    }

    /**
     * Passes only once a dialog is showing and one of its views has exactly this text.
     */
    private static void shows(String text) throws InterruptedException {
        Ui.waitFor(() -> Views.dialog() != null && Views.withText(Views.dialog(), text) != null);
    }

    private static void pick(HomeAddressActivity a, int spinner, int index) {
        ((PowerSpinnerView) a.findViewById(spinner)).selectItemByIndex(index);
    }

    /**
     * Compares the map centre with lat and lon within 1e-4 degrees on each axis. For example, a
     * centre latitude of -6.90435 matches -6.9043, while -6.9045 does not.
     */
    private static boolean at(MapView map, double lat, double lon) {
        return Math.abs(map.getMapCenter().getLatitude() - lat) < 1e-4 && Math.abs(map.getMapCenter().getLongitude() - lon) < 1e-4;
    }

    @Test
    public void newUserPicksTheVillageAndAPointOnTheMapThenGoesHome() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // The login is kept unique per run using the last eight digits of nanoTime, and the same
        // string builds the email.
        String login = "rumah" + System.nanoTime() % 100000000;
        Users.call(cb -> app.apiClient.register(login, login + "@example.id", "rahasia1", cb));
        HomeAddressActivity a = open();
        EditText address = a.findViewById(R.id.et_address1);

        // The first submit has nothing typed. The address field gets validator_empty and no dialog
        // opens, so the field check comes before the village check.
        a.findViewById(R.id.btnForm).performClick();
        assertEquals(a.getString(R.string.validator_empty), address.getError().toString());
        assertNull(Views.dialog());
        address.setText("Jalan Sementara");
        ((EditText) a.findViewById(R.id.et_address2)).setText("RT 02 RW 05");
        a.findViewById(R.id.btnForm).performClick();
        shows("Please choose your village");

        // Picked in the order province, district, sub-district, village. After the last pick the
        // map centre must reach -6.9043, 107.6262.
        pick(a, R.id.sv_province, 1);
        pick(a, R.id.sv_district, 0);
        pick(a, R.id.sv_sub_district, 1);
        pick(a, R.id.sv_village, 0);
        MapView map = a.findViewById(R.id.map);
        Ui.waitFor(() -> at(map, -6.9043, 107.6262));

        // Converts -6.9055, 107.6251 to screen pixels with the map's own projection and sends it
        // as a confirmed single tap to overlay 0. The tap must fill the address field with Jalan
        // Sabang.
        Point p = map.getProjection().toPixels(new GeoPoint(-6.9055, 107.6251), null);
        long now = SystemClock.uptimeMillis();
        map.getOverlays().get(0).onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0), map);
        Ui.waitFor(() -> address.getText().toString().equals("Jalan Sabang"));

        a.findViewById(R.id.btnForm).performClick();
        Intent home = Ui.nextScreen(a);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // MainActivity, built from that intent, must start no other screen.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class, home).setup().get()).getNextStartedActivity());
        UserInfo u = app.apiClient.getCachedUser();
        // The cached user must hold the picked village id, the street from the map tap and a
        // latitude within 1e-3 of the tapped -6.9055.
        assertEquals("3273101", u.getVillageId());
        assertEquals("Bandung Wetan", u.getSubdistrict());
        assertEquals("Jalan Sabang", u.getUserAddress());
        assertEquals(-6.9055, Double.parseDouble(u.getLat()), 1e-3);
    }

    @Test
    public void savedAddressIsShownTheDeviceLocationMovesTheMapAndSavingAgainTells() throws Exception {
        Users.signUp("tetap", Users.VILLAGE);
        // The GPS fix is simulated before the screen opens, with the provider enabled so the fix
        // can be read.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.9021);
        here.setLongitude(107.6178);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);

        HomeAddressActivity a = SettingsTest.open(R.id.tv_home_address, HomeAddressActivity.class);
        // Both values come from the address saved for this user: village Cihapit and RT 2 in the
        // second address line.
        assertEquals("Cihapit", ((PowerSpinnerView) a.findViewById(R.id.sv_village)).getText().toString());
        assertEquals("RT 2", ((EditText) a.findViewById(R.id.et_address2)).getText().toString());

        // ic_center_map moves the map to the simulated fix -6.9021, 107.6178.
        a.findViewById(R.id.ic_center_map).performClick();
        MapView map = a.findViewById(R.id.map);
        Ui.waitFor(() -> at(map, -6.9021, 107.6178));

        a.findViewById(R.id.btnForm).performClick();
        shows("Your address has been saved");
        // checkLastVersion returns the server's user, whose latitude must now be the device fix.
        LoginResponse saved = (LoginResponse) Users.call(cb -> MyApplication.getInstance().apiClient.checkLastVersion(cb));
        assertEquals(-6.9021, Double.parseDouble(saved.getUser().getLat()), 1e-4);

        // a move to Tebet Barat (Jakarta Selatan): the server takes its province and the app starts again
        pick(a, R.id.sv_province, 0);
        pick(a, R.id.sv_district, 0);
        pick(a, R.id.sv_sub_district, 1);
        pick(a, R.id.sv_village, 0);
        Ui.waitFor(() -> at(map, -6.2330, 106.8480));
        a.findViewById(R.id.btnForm).performClick();
        // Saving after the province change leads back to MainActivity, which must start nothing
        // further.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class, Ui.nextScreen(a)).setup().get()).getNextStartedActivity());
        LoginResponse r = (LoginResponse) Users.call(cb -> MyApplication.getInstance().apiClient.checkLastVersion(cb));
        assertEquals("DKI Jakarta", r.getUser().getProvince());
    }
}

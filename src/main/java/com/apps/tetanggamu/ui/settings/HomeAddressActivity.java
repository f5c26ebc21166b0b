/*
 * Lets the user set a home address by choosing a province, district, sub-district and village from
 * bundled JSON assets, typing two address lines and fixing a point on an osmdroid map. The point
 * is held in the latitude and longitude fields, which change on a map tap, a village pick (through
 * an address search) and a device location fix. onCreate fills and preselects the four spinners
 * from the shared user settings before it wires their listeners. Each spinner's listener clears
 * the levels below it and fills the next one from the cached JSON arrays. The map is built only
 * once storage permission is held, so the map callbacks check for a missing map. Save sends the
 * chosen values to the server, and only a success writes them back into the settings object and
 * caches it.
 */
package com.apps.tetanggamu.ui.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import app.base.BaseActivity;
import org.osmdroid.config.Configuration;
import dialog.AlertDialogHelper;
import org.osmdroid.util.GeoPoint;
import location.LocationUpdateListener;
import locationconfig.LocationConfig;
import locationconfig.PermissionConfig;
import locationconfig.PlayServicesConfig;
import locationconfig.ProviderConfig;
import model.ApiResponse;
import model.UserInfo;
import app.network.ApiCallback;
import app.network.ApiError;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import tracking.LocationTracker;
import app.util.AppUtils;
import app.util.AssetPathResolver;
import widget.SpinnerAdapter;
import widget.SpinnerItem;
import org.osmdroid.api.IMapController;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.views.MapView;

public class HomeAddressActivity extends BaseActivity
{
    /**
     * The village name, id and zip code are sent on save; they change only through the village
     * spinner or the preselection in onCreate, so choosing a new province or district leaves them
     * unchanged.
     */
    private String villageName="";
    private String villageId="";
    private String zipCode="";
    /**
     * Resolved into the asset file name that holds the province list.
     */
    private final String country="Indonesia";
    private String provinceName="";
    private String districtName="";
    private String subDistrictName="";

    private UserInfo userProfile;

    private AlertDialogHelper.AlertDialogBuilder notifier;

    private EditText address;

    /**
     * Starting map point when the profile holds no coordinates; later overwritten by taps, village
     * searches and location fixes, and sent as strings on save.
     */
    private double latitude=-2.4833826, longitude=117.8902853;

    private final double defaultZoom=17;

    /**
     * Matched in onRequestPermissionsResult to tell this screen's storage request apart from
     * others.
     */
    private final int MY_PERMISSION_REQUEST_CODE=999;

    private MapView mapView;
    /**
     * The single marker that shows the chosen point; it is created in initMap, so it stays null
     * while the map is not set up.
     */
    private Marker locationOverlay;

    /**
     * Each array holds the children of the current pick, one level below its name: provinceList
     * holds the districts of the chosen province, districtList the sub-districts of the chosen
     * district, and subDistrictList the villages of the chosen sub-district.
     */
    private JSONArray provinceList=null, districtList=null, subDistrictList=null;

    /**
     * Sets up the map, then centres it and the marker on the profile's saved point, or on the
     * default point at a wider zoom when either coordinate is blank.
     */
    private void initMap()
    {
        // The osmdroid configuration is loaded from the default shared preferences before any
        // MapView is used, and it carries the user agent sent with tile requests.
        Configuration.getInstance().load(this.context, PreferenceManager.getDefaultSharedPreferences(this.context));
        Configuration.getInstance().setUserAgentValue("org.osmdroid.library");
        // An invisible overlay (draw does nothing) that only handles taps on the map.
        Overlay gestureListener = new Overlay() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
                try {
                    // Converts the tapped pixel to map coordinates; the result becomes the saved
                    // point, even if the reverse geocode below fails.
                    GeoPoint geoPoint = (GeoPoint) mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
                    longitude = geoPoint.getLongitude();
                    latitude = geoPoint.getLatitude();
                    mapView.getController().setCenter(geoPoint);

                    if (locationOverlay != null) {
                        locationOverlay.setPosition(geoPoint);

                        // Looks up the tapped point and copies only its road name into the first
                        // address line; if the reply has no "address", or the address has no
                        // "road", getString throws, the catch ends the call, and the field keeps
                        // its text.
                        MyApplication.getInstance().apiClient.reverseGeocode(latitude, longitude, new ApiCallback() {
                            @Override
                            public void onSuccess(ApiResponse response) {
                                try {
                                    JSONObject res=new JSONObject(response.getParsedData().toString());

                                    if(res.has("address")) {
                                        JSONObject addr = res.getJSONObject("address");
                                        String road = addr.getString("road");

                                        address.setText(road);
                                    }
                                } catch (JSONException e) {}
                            }

                            @Override
                            public void onError(ApiError error) {}
                        });
                    }
                }catch(IndexOutOfBoundsException ignore){
                }

                // Returning true marks the tap as handled, so later overlays do not also get it.
                return true;
            }

            @Override
            public void draw(Canvas c, MapView mapView, boolean drawOnMapContent) {
            }
        };

        mapView = findViewById(R.id.map);

        // Tiles come from three OpenStreetMap hosts for zoom 0 to 19 with a 128-pixel tile size,
        // while the view itself allows zooming to 20.
        XYTileSource tileSource = new XYTileSource("HttpMapnik",
                0, 19, 128, ".png", new String[]{
                "https://a.tile.openstreetmap.org/",
                "https://b.tile.openstreetmap.org/",
                "https://c.tile.openstreetmap.org/"},
                "© OpenStreetMap contributors");
        mapView.setTileSource(tileSource);

        mapView.setUseDataConnection(true);
        mapView.setTilesScaledToDpi(true);
        mapView.setMaxZoomLevel(20.0);

        mapView.setMultiTouchControls(true);
        mapView.setFlingEnabled(true);

        IMapController mapController=mapView.getController();

        // Saved coordinates are stored as strings, so they are parsed here; both must be non-empty
        // for them to replace the default point.
        if(!TextUtils.isEmpty(userProfile.getLat()) && !TextUtils.isEmpty(userProfile.getLon())) {
            latitude = Double.parseDouble(userProfile.getLat());
            longitude = Double.parseDouble(userProfile.getLon());

            mapController.setZoom(defaultZoom);
        }else{
            // indonesia
            mapController.setZoom(5.0);
        }

        GeoPoint point=new GeoPoint(latitude, longitude);
        mapController.setCenter(point);

        // overlays
        mapView.getOverlays().add(gestureListener);

        locationOverlay = new Marker(mapView);
        locationOverlay.setPanToView(true);
        locationOverlay.setDraggable(false);
        locationOverlay.setPosition(point);
        // Anchor (0.5, 1.0) puts the bottom centre of the marker icon on the point, so the pin's
        // tip marks the location.
        locationOverlay.setAnchor(0.5f, 1.0f);

        mapView.getOverlays().add(this.locationOverlay);
    }

    /**
     * An empty message hides the loader and calls navigateTo; a non-empty one shows a
     * success-coloured notification and stays on this screen.
     */
    private void showSuccess(String msg){
        hideLoading();

        if(TextUtils.isEmpty(msg)) {
            navigateTo("", false, true, null, "split");
        }else {
            notifier.setMessage(msg)
                    .setTextColor(AppUtils.resolveThemeColor(R.attr.success_color, this.context))
                    .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.success_bg_color, this.context))
                    .show();
        }
    }

    /**
     * Hides the loader in all cases, but an empty error message shows nothing.
     */
    private void showError(String msg){
        hideLoading();

        if(TextUtils.isEmpty(msg))
            return;

        notifier.setMessage(msg)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, this.context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, this.context))
                .show();
    }

    /**
     * Popup height is half the screen minus the spinner's own height; for a 2000-pixel screen and
     * a 150-pixel spinner that is 850.
     */
    private void sizeProvincePopup(PowerSpinnerView listProvince, View view)
    {
        listProvince.setSpinnerPopupHeight(-view.getHeight() + screenHeight/2);
        listProvince.show();
    }

    private void sizeDistrictPopup(PowerSpinnerView listDistrict, View view)
    {
        // Same as the other popups but 100 pixels shorter; the example above gives 750.
        listDistrict.setSpinnerPopupHeight(-view.getHeight() + screenHeight/2 - 100);
        listDistrict.show();
    }

    private void sizeSubDistrictPopup(PowerSpinnerView listSubDistrict, View view)
    {
        listSubDistrict.setSpinnerPopupHeight(-view.getHeight() + screenHeight/2);
        listSubDistrict.show();
    }

    private void sizeVillagePopup(PowerSpinnerView listVillage, View view)
    {
        listVillage.setSpinnerPopupHeight(-view.getHeight() + screenHeight/2);
        listVillage.show();
    }

    /**
     * Runs when a sub-district is chosen: empties the village spinner, then reads the picked
     * sub-district from districtList by newIndex, stores its name, and caches its "childs" array
     * as subDistrictList to fill the village spinner.
     */
    private void onSubDistrictSelected(PowerSpinnerView listSubDistrict, PowerSpinnerView listVillage, int oldIndex, Object oldItem, int newIndex, Object newItem)
    {
        listSubDistrict.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, this.context));

        listVillage.getSpinnerAdapter().setIndex(-1);
        listVillage.clearSelectedItem();
        listVillage.setItems(new ArrayList<>());

        // With no district chosen there is nothing to read, so the village spinner stays empty.
        if(districtList==null)
            return;

        JSONObject subDistrict;
        try {
            subDistrict=districtList.getJSONObject(newIndex);

            subDistrictName=subDistrict.getString("name");
            subDistrictList=subDistrict.getJSONArray("childs");

            List<SpinnerItem> subDistricts=new ArrayList<>();
            for(int i=0;i<subDistrictList.length();i++){
                subDistrict=subDistrictList.getJSONObject(i);
                subDistricts.add(new SpinnerItem(subDistrict.getString("name"), null));
            }

            listVillage.setItems(subDistricts);

        } catch (JSONException e) {}
    }

    /**
     * Runs when a village is chosen: stores its zip, name and id from subDistrictList, then
     * searches for the place to move the map.
     */
    private void onVillageSelected(PowerSpinnerView listVillage, int oldIndex, Object oldItem, int newIndex, Object newItem){
        listVillage.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, this.context));

        if(subDistrictList==null)
            return;

        try {
            JSONObject village=subDistrictList.getJSONObject(newIndex);

            // These fields are set before the search starts, so a failed or empty search still
            // leaves the new village ready to save, with the previous coordinates.
            zipCode=village.getString("zip");
            villageName=village.getString("name");
            villageId=village.getString("id");

            // refresh map
            MyApplication.getInstance().apiClient.searchAddress(villageName+", "+districtName+", "+provinceName+", Indonesia", new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    try {
                        String data = response.getParsedData().toString();

                        JSONArray locations = new JSONArray(data);

                        if(locations.length() > 0) {
                            // Only the first search result is used; the coordinates are stored
                            // before the map check, so they are saved even when the map was never
                            // built.
                            latitude = locations.getJSONObject(0).getDouble("lat");
                            longitude = locations.getJSONObject(0).getDouble("lon");

                            if(mapView == null)
                                return;

                            IMapController mapController = mapView.getController();
                            mapController.setZoom(defaultZoom);

                            GeoPoint point = new GeoPoint(latitude, longitude);
                            mapController.setCenter(point);

                            locationOverlay.setPosition(point);
                        }
                    } catch (JSONException e) {}
                }

                @Override
                public void onError(ApiError error) {}
            });

        } catch (JSONException e) {}
    }

    /**
     * Builds the screen, loads the profile, fills the address fields and spinners, and wires
     * location, validation and save.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // setup the view
        setContentView(R.layout.activity_home_address);
        AppUtils.applyWindowInsets(this);

        notifier = new AlertDialogHelper.AlertDialogBuilder(this).setStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);

        // init location manager
        LocationConfig locationRequestObject=new LocationConfig.Builder()
                .keepTracking(false)
                .askForPermission(new PermissionConfig.Builder()
                        .requiredPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                        .build())
                .useGooglePlayServices(new PlayServicesConfig.Builder()
                        .fallbackToDefault(true)
                        .askForGooglePlayServices(false)
                        .askForSettingsApi(true)
                        .failOnSettingsApiSuspended(false)
                        .ignoreLastKnownLocation(false)
                        .setWaitPeriod(5 * 4000)
                        .build())
                .useDefaultProviders(new ProviderConfig.Builder()
                        .requiredDistanceInterval(5)
                        .requiredTimeInterval(5 * 60000)
                        .build())
                .build();

        // The tracker reports back through onLocationChanged below; a fix arrives only after the
        // locate button calls requestLocation.
        LocationTracker locationManager=new LocationTracker.Builder(this.getApplicationContext())
                .setActivity(this)
                .setConfiguration(locationRequestObject)
                .setListener(new LocationUpdateListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // The map and marker move to the device's point, and Save sends it.
                        if(mapView == null)
                            return;
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();

                        IMapController mapController=mapView.getController();
                        mapController.setZoom(defaultZoom);

                        GeoPoint point=new GeoPoint(location.getLatitude(), location.getLongitude());
                        mapController.setCenter(point);

                        locationOverlay.setPosition(point);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }

                    @Override
                    public void onGpsEnabled(boolean state) {

                    }

                    @Override
                    public void onGpsStatus(int status) {

                    }

                    @Override
                    public void onProviderStatus(int status) {

                    }
                }).build();

        PowerSpinnerView listProvince=findViewById(R.id.sv_province);
        PowerSpinnerView listDistrict=findViewById(R.id.sv_district);
        PowerSpinnerView listSubDistrict=findViewById(R.id.sv_sub_district);
        PowerSpinnerView listVillage=findViewById(R.id.sv_village);

        listProvince.setLifecycleOwner(this);
        listDistrict.setLifecycleOwner(this);
        listSubDistrict.setLifecycleOwner(this);
        listVillage.setLifecycleOwner(this);

        address=findViewById(R.id.et_address1);
        EditText address2=findViewById(R.id.et_address2);

        ImageButton btnLocate=findViewById(R.id.ic_center_map);

        Button btnSave=findViewById(R.id.btnForm);

        // The shared settings object is held directly, so the writes in the save callback change
        // it in place.
        userProfile=MyApplication.getInstance().userSettings;

        provinceName=userProfile.getProvince();
        districtName=userProfile.getDistrict();
        subDistrictName=userProfile.getSubdistrict();
        final String userVillage=userProfile.getVillage();
        final String userVillageId=userProfile.getVillageId();
        final String userZipcode=userProfile.getUserZipcode();
        // The field copies start from the profile so that a save without a new village pick sends
        // the stored village; villageId is left empty until the preselection below confirms it.
        villageName=userVillage;
        zipCode=userZipcode;

        address.setText(userProfile.getUserAddress());
        address2.setText(userProfile.getUserAddress2());

        // check permission
        if (checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE )
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions( this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    MY_PERMISSION_REQUEST_CODE );
        } else {
            // permission has been already granted
            // init map
            initMap();
        }

        // assets / country
        AssetPathResolver pathResolver=new AssetPathResolver().withLowerCase(true);

        final String countryPath=pathResolver.resolve(country);

        // The country file lists provinces by name; each province has its own file, holding
        // districts that nest sub-districts and villages under "childs".
        final JSONArray provinces=(JSONArray) AppUtils.readJsonAsset(this.context, countryPath+".json");
        if(provinces!=null) {
            // The adapters are set only when the country file loads; without it the spinners get
            // no items and no selection listeners.
            listProvince.setSpinnerAdapter(new SpinnerAdapter(listProvince));
            listDistrict.setSpinnerAdapter(new SpinnerAdapter(listDistrict));
            listSubDistrict.setSpinnerAdapter(new SpinnerAdapter(listSubDistrict));
            listVillage.setSpinnerAdapter(new SpinnerAdapter(listVillage));

            try {
                List<SpinnerItem> items = new ArrayList<>();
                JSONObject item;
                JSONObject selectedDistrictItem = null, selectedSubDistrictItem = null;
                // The indices start at 0, so a saved name that is not found in the list still
                // selects the first entry whenever the name is non-empty.
                int selectedIndex = 0;
                int selectedIndex2 = 0, selectedIndex3 = 0, selectedIndex4=0;

                // province
                for (int i = 0; i < provinces.length(); i++) {
                    item = provinces.getJSONObject(i);

                    if (item.getString("name").equals(provinceName)) {
                        selectedIndex = i;
                    }

                    items.add(new SpinnerItem(item.getString("name"), null));
                }
                listProvince.setItems(items);

                if(!TextUtils.isEmpty(provinceName)) {
                    listProvince.selectItemByIndex(selectedIndex);

                    listProvince.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, this.context));

                    final String provincePath = pathResolver.resolve(provinceName);
                    // The saved province's file gives the districts for the second spinner.
                    provinceList = (JSONArray) AppUtils.readJsonAsset(this.context, provincePath + ".json");

                    // district
                    try {
                        items = new ArrayList<>();
                        for (int i = 0; i < provinceList.length(); i++) {
                            item = provinceList.getJSONObject(i);

                            if (item.getString("name").equals(districtName)) {
                                selectedIndex2 = i;
                                // Unlike the index, the item is kept only on an exact name match;
                                // with no match the sub-district and village spinners stay empty
                                // even though the first district is shown.
                                selectedDistrictItem = provinceList.getJSONObject(i);
                            }

                            items.add(new SpinnerItem(item.getString("name"), null));
                        }
                        listDistrict.setItems(items);

                        if(!TextUtils.isEmpty(districtName)) {
                            listDistrict.selectItemByIndex(selectedIndex2);

                            listDistrict.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, this.context));
                        }
                    } catch (JSONException e) {}

                    if(selectedDistrictItem!=null) {

                        // sub-district
                        districtList = selectedDistrictItem.getJSONArray("childs");

                        try {
                            items = new ArrayList<>();
                            for (int i = 0; i < districtList.length(); i++) {
                                item = districtList.getJSONObject(i);

                                if (item.getString("name").equals(subDistrictName)) {
                                    selectedIndex3 = i;
                                    selectedSubDistrictItem = districtList.getJSONObject(i);
                                }

                                items.add(new SpinnerItem(item.getString("name"), null));
                            }
                            listSubDistrict.setItems(items);

                            if(!TextUtils.isEmpty(subDistrictName)) {
                                listSubDistrict.selectItemByIndex(selectedIndex3);

                                listSubDistrict.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, this.context));
                            }
                        } catch (JSONException e) {}
                    }else
                        selectedSubDistrictItem=null;

                    if(selectedSubDistrictItem!=null) {
                        // village
                        subDistrictList = selectedSubDistrictItem.getJSONArray("childs");

                        items = new ArrayList<>();
                        for (int i = 0; i < subDistrictList.length(); i++) {
                            item = subDistrictList.getJSONObject(i);

                            if (item.getString("name").equals(villageName)) {
                                selectedIndex4 = i;
                            }

                            items.add(new SpinnerItem(item.getString("name"), null));
                        }
                        listVillage.setItems(items);

                        // A village is preselected only when the saved name, id and zip are all
                        // non-empty; only then does villageId take the saved id.
                        if(!TextUtils.isEmpty(villageName) && !TextUtils.isEmpty(userVillageId)) {
                            villageName = userVillage;
                            villageId = userVillageId;
                            zipCode = userZipcode;

                            if(userVillage.length() > 0 && villageId.length() > 0 && zipCode.length() > 0)
                                listVillage.selectItemByIndex(selectedIndex4);

                            listVillage.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, this.context));
                        }
                    }
                }

            } catch (JSONException e) {}

            // Province choice: clears the three lower spinners and loads the chosen province's
            // file as the district list.
            listProvince.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
                listProvince.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, this.context));

                // Picking the same province again returns here, so the lower choices are kept.
                if(oldIndex == newIndex)
                    return;

                listDistrict.getSpinnerAdapter().setIndex(-1);
                listSubDistrict.getSpinnerAdapter().setIndex(-1);
                listVillage.getSpinnerAdapter().setIndex(-1);

                listDistrict.clearSelectedItem();
                listDistrict.setItems(new ArrayList<>());

                listSubDistrict.clearSelectedItem();
                listSubDistrict.setItems(new ArrayList<>());

                listVillage.clearSelectedItem();
                listVillage.setItems(new ArrayList<>());

                // The province name comes from the item text, and it must match the asset name
                // that pathResolver turns into a file path.
                provinceName=((SpinnerItem) newItem).getText().toString();

                // provinces
                final String provincePath=pathResolver.resolve(provinceName);

                provinceList=(JSONArray) AppUtils.readJsonAsset(this.context, provincePath+".json");
                // If the province file cannot be read, the district spinner stays empty.
                if(provinceList==null)
                    return;

                try {
                    List<SpinnerItem> districts=new ArrayList<>();
                    JSONObject district;

                    for(int i=0;i<provinceList.length();i++){
                        district=provinceList.getJSONObject(i);
                        districts.add(new SpinnerItem(district.getString("name"), null));
                    }

                    listDistrict.setItems(districts);
                } catch (JSONException e) {}
            });

            // district / subdistrict
            listDistrict.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {

                listDistrict.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, this.context));

                listSubDistrict.getSpinnerAdapter().setIndex(-1);
                listVillage.getSpinnerAdapter().setIndex(-1);

                listSubDistrict.clearSelectedItem();
                listSubDistrict.setItems(new ArrayList<>());

                listVillage.clearSelectedItem();
                listVillage.setItems(new ArrayList<>());

                if(provinceList==null)
                    return;

                JSONObject district;
                try {
                    // newIndex lines up with provinceList because the district items were added in
                    // the same order as the array.
                    district=provinceList.getJSONObject(newIndex);

                    districtName=district.getString("name");
                    districtList=district.getJSONArray("childs");

                    List<SpinnerItem> items=new ArrayList<>();
                    for(int i=0;i<districtList.length();i++){
                        district=districtList.getJSONObject(i);
                        items.add(new SpinnerItem(district.getString("name"), null));
                    }

                    listSubDistrict.setItems(items);
                } catch (JSONException e) {}
            });

            // sub-district / village
            listSubDistrict.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
                onSubDistrictSelected(listSubDistrict, listVillage, oldIndex, oldItem, newIndex, newItem);
            });

            listVillage.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
                onVillageSelected(listVillage, oldIndex, oldItem, newIndex, newItem);
            });
        }

        // listeners
        listProvince.setSpinnerOutsideTouchListener((view, motionEvent) -> {
            listProvince.dismiss();
        });

        listDistrict.setSpinnerOutsideTouchListener((view, motionEvent) -> {
            listDistrict.dismiss();
        });

        listSubDistrict.setSpinnerOutsideTouchListener((view, motionEvent) -> {
            listSubDistrict.dismiss();
        });

        listVillage.setSpinnerOutsideTouchListener((view, motionEvent) -> {
            listVillage.dismiss();
        });

        // Each spinner's popup height is set again from the current spinner height every time it
        // opens.
        listProvince.setOnClickListener((view) -> {
            sizeProvincePopup(listProvince, view);
        });

        listDistrict.setOnClickListener((view) -> {
            sizeDistrictPopup(listDistrict, view);
        });

        listSubDistrict.setOnClickListener((view) -> {
            sizeSubDistrictPopup(listSubDistrict, view);
        });

        listVillage.setOnClickListener((view) -> {
            sizeVillagePopup(listVillage, view);
        });
        // end listeners

        // validator
        AwesomeValidation awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

        // The pattern needs a non-space character somewhere, so "   " fails and "  No 5" passes;
        // both address lines are required.
        awesomeValidation.addValidation(this, R.id.et_address1,
                "(?m)^\\s*\\S+[\\s\\S]*$", R.string.validator_empty);

        awesomeValidation.addValidation(this, R.id.et_address2,
                "(?m)^\\s*\\S+[\\s\\S]*$", R.string.validator_empty);

        // The button is disabled for a while to block repeat requests; the fix arrives through
        // onLocationChanged.
        btnLocate.setOnClickListener((view) -> {
            AppUtils.disableTemporarily(view);
            locationManager.requestLocation();
        });

        // The village id as loaded, kept to decide after saving whether the village stayed the
        // same.
        final String oldVillageId=userVillageId;

        // Save runs only when both address lines pass validation, and sends the current village
        // fields, trimmed lines and the map point.
        btnSave.setOnClickListener((view) -> {
            AppUtils.disableTemporarily(view);

            if (!awesomeValidation.validate()) {

                return;
            }

            showLoading(false, "");

            final String addr=address.getText().toString().trim();
            final String addr2=address2.getText().toString().trim();

            // Coordinates are sent as Double.toString text, for example "-6.2" for -6.2.
            MyApplication.getInstance().apiClient.saveAddress(villageName, villageId, addr, addr2, Double.toString(latitude), Double.toString(longitude), zipCode, new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    // The profile is updated only after the server accepts the change. It is the
                    // shared application-wide settings object, so the new values are visible
                    // elsewhere before cacheUser runs.
                    userProfile.setVillage(villageName);
                    userProfile.setVillageId(villageId);
                    userProfile.setUserZipcode(zipCode);

                    userProfile.setUserAddress(addr);
                    userProfile.setUserAddress2(addr2);

                    // If either coordinate is exactly 0 the profile gets blank strings for both,
                    // which initMap later treats as having no saved point.
                    if(latitude != 0 && longitude != 0){
                        userProfile.setLat(Double.toString(latitude));
                        userProfile.setLon(Double.toString(longitude));
                    }else{
                        userProfile.setLat("");
                        userProfile.setLon("");
                    }

                    userProfile.setDistrict(districtName);
                    userProfile.setProvince(provinceName);
                    userProfile.setSubdistrict(subDistrictName);

                    MyApplication.getInstance().apiClient.cacheUser(userProfile);

                    String msg="";
                    // A server message is shown only when a real saved id (not empty and not "0")
                    // equals the new id, for example "12" to "12"; any other case passes an empty
                    // message, so showSuccess calls navigateTo.
                    if(!TextUtils.isEmpty(oldVillageId) && !oldVillageId.equals("0") && oldVillageId.equals(villageId))
                        msg=response.getMessage();

                    showSuccess(msg);
                }

                @Override
                public void onError(ApiError error) {
                    String msg = error.getMessage();

                    showError(msg);
                }
            });
        });
    }

    /**
     * Builds the map once storage permission is granted; only the first result is checked, since
     * the request asks for a single permission.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        if( requestCode == MY_PERMISSION_REQUEST_CODE )
        {
            // If the user denies permission, the map is never built, and the location and search
            // callbacks return early on the null map.
            if( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
            {
                // permission was granted
                // init map
                initMap();
            }
        }
    }
}

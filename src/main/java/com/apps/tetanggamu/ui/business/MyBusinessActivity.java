/*
 * Lets the signed-in user edit and save their business listing. onCreate wires up the form and
 * seeds the location names from the cached user settings, then fetches the business. Whether that
 * fetch succeeds or fails, it builds the category cascade from biz_categories.json and the
 * province, district, sub-district and village cascade from per-area JSON assets. Spinner
 * listeners keep the id and name fields in step with the selections, while map taps, the village
 * search, device location and loaded coordinates all write the shared latitude and longitude.
 * Photo uploads and deletions update the slot-to-URL map and, for an existing business, trigger a
 * silent submitBusiness(false).
 */
package com.apps.tetanggamu.ui.business;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.preference.PreferenceManager;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.skydoves.powerspinner.PowerSpinnerView;

import app.base.BaseActivity;

import app.config.AppConfig;

import app.business2.Business;

import dialog.AlertDialogHelper;

import org.osmdroid.util.GeoPoint;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;

import picker.ImagePickerBuilder;

import com.google.gson.Gson;

import location.LocationUpdateListener;

import locationconfig.FilterConfig;
import locationconfig.LocationOptions;
import locationconfig.PermissionConfig;
import locationconfig.RequestConfig;

import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;

import model.ApiResponse;
import model.UserInfo;

import app.network.ApiCallback;
import app.network.ApiError;

import overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;

import org.osmdroid.tileprovider.tilesource.XYTileSource;

import tracking.LocationTracker;

import app.util.AppUtils;
import app.util.AssetPathResolver;
import app.util.LanguageHelper;

import widget.SpinnerAdapter;
import widget.SpinnerItem;

import org.osmdroid.api.IMapController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.buffer.android.counterview.CounterView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.views.MapView;

/**
 * Edits the signed-in user's business. It loads the business from the API, fills the form,
 * category and location cascades from bundled JSON assets, manages the map pin and up to
 * AppConfig.maxPhotos photos, and saves through saveBusiness.
 */
public class MyBusinessActivity extends BaseActivity {

    /**
     * Covers only the two TextInputLayout fields, business name and first address line; the
     * spinner and phone checks are done by hand in submitBusiness.
     */
    private AwesomeValidation validation;
    /**
     * Shared by showError and showSuccess, which recolor its title and background each time before
     * showing it.
     */
    private AlertDialogHelper.AlertDialogBuilder notifyDialog;
    /**
     * Reused for every photo deletion; deletePhoto clears its buttons and adds a fresh Yes/No pair
     * bound to the tapped view.
     */
    private AlertDialogHelper.AlertDialogBuilder deleteDialog;
    /**
     * Picks which key of each category "name" object is shown, and the value "id" switches the
     * country picker to Indonesian.
     */
    private String language;

    private CountryCodePicker ccp;
    private NestedScrollView nsv;
    private EditText et_business_name;
    private EditText et_description;
    private EditText et_main_phone;
    private EditText et_address1;
    private EditText et_address2;
    private RadioButton rb_publish;
    private RadioButton rb_unpublish;

    private PowerSpinnerView sv_category;
    private PowerSpinnerView sv_sub_category;
    private PowerSpinnerView sv_province;
    private PowerSpinnerView sv_district;
    private PowerSpinnerView sv_sub_district;
    private PowerSpinnerView sv_village;

    private TextView tv_category_error;
    private TextView tv_sub_category_error;
    private TextView tv_phone_error;
    private TextView tv_province_error;
    private TextView tv_district_error;
    private TextView tv_sub_district_error;
    private TextView tv_village_error;

    /**
     * Ids of the chosen main category and sub-category, from the category asset or the loaded
     * business; an empty string means nothing is chosen, and submitBusiness then fails.
     */
    private String categoryId = "";
    private String subCategoryId = "";
    /**
     * Set to "publish" or "pending" by the radio buttons, or to whatever getBusinessStatus
     * returned after loading.
     */
    private String status = "";

    /**
     * Names of the chosen location levels, matched by exact string against the "name" fields of
     * the location assets; choosing a higher level clears every field below it.
     */
    private String provinceName = "";
    private String districtName = "";
    private String subDistrictName = "";
    private String villageName = "";
    /**
     * Set together with villageName and zipCode from one village entry; submitBusiness requires
     * all three to be non-empty.
     */
    private String villageId = "";
    private String zipCode = "";
    /**
     * Serves as the key that picks the top-level location asset and as the country sent on save.
     */
    private final String country = "Indonesia";

    /**
     * Fallback map center used while no stored coordinates exist; initMap shows it at zoom 5.0
     * instead of defaultZoom. Map taps, the village search, device location and loaded business
     * coordinates overwrite these, and submitBusiness sends whatever they hold last.
     */
    private double latitude = -2.4833826;
    private double longitude = 117.8902853;
    /**
     * Maps each used photo slot to its full image URL. Insertion order becomes the order the URLs
     * are joined on save, so a slot that is freed and refilled moves to the end.
     */
    private LinkedHashMap<RelativeLayout, String> photoUrls;
    /**
     * The five photo slots. Child 0 of each slot is the ImageView for the thumbnail, and a slot
     * counts as used while it is VISIBLE.
     */
    private RelativeLayout[] photoLayouts;
    private final double defaultZoom = 17;

    /**
     * Null until initMap runs, which needs the storage permission; every callback that moves the
     * map returns early while it is null.
     */
    private MapView map;
    private MyLocationOverlay locationOverlay;
    private UserInfo business;
    /**
     * Child arrays for the current selection at each cascade level. Spinner items are built in the
     * same order as these arrays, so a listener's selected index is used directly as an index into
     * them.
     */
    private JSONArray subCategories = null;
    private JSONArray districts = null;
    private JSONArray subDistricts = null;
    private JSONArray villages = null;
    /**
     * Matched in onRequestPermissionsResult and onActivityResult respectively.
     */
    private final int permissionRequestCode = 999;
    /**
     * True from the start of an upload until its callback runs; while it is set, showImagePicker
     * returns at once, so the picker cannot be reopened mid-upload.
     */
    private boolean uploading = false;
    private final int pickImageRequestCode = 812;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_business);
        AppUtils.applyWindowInsets(this);
        // The confirmation's title and background colors are resolved from the current theme once,
        // here.
        deleteDialog = new AlertDialogHelper.AlertDialogBuilder(this)
                .setStyle(AlertDialogHelper.DialogStyle.ALERT)
                .setTitleColor(AppUtils.resolveThemeColor(R.attr.text_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, context));
        notifyDialog = new AlertDialogHelper.AlertDialogBuilder(this)
                .setStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);
        language = LanguageHelper.getLanguage();
        // With the TEXT_INPUT_LAYOUT style, messages appear on the TextInputLayout itself, using
        // the error text appearance set on the next line.
        validation = new AwesomeValidation(ValidationStyle.TEXT_INPUT_LAYOUT);
        validation.setTextInputLayoutErrorTextAppearance(R.style.TextInputLayoutErrorStyle);
        // A failed validation leaves focus and scroll where they are instead of jumping to the
        // first failing field.
        AwesomeValidation.disableAutoFocusOnFirstFailure();

        // Fine location only, high accuracy, continuous rather than single updates and a 20000 ms
        // (20 s) timeout. Updates are filtered to at least 5 m of movement and 1000 * 60 * 5 =
        // 300000 ms (5 minutes) between them.
        LocationOptions options = new LocationOptions.Builder()
                .setLogging(false)
                .setPermissions(new PermissionConfig.Builder()
                        .setPermissions(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION
                        }).build())
                .setRequest(new RequestConfig.Builder()
                        .setHighAccuracy(true)
                        .setRequireNetwork(false)
                        .setRequirePassive(true)
                        .setSingleUpdate(false)
                        .setCacheOnly(false)
                        .setTimeout(20000L)
                        .build())
                .setFilter(new FilterConfig.Builder()
                        .setMinDistance(5.0F)
                        .setMinInterval(1000L * 60 * 5)
                        .build())
                .build();

        // Bound to this activity's lifecycle; requestLocation is called from onLocateClick. Each
        // reported location recenters the map at defaultZoom and moves the pin there, and the
        // other listener callbacks do nothing.
        LocationTracker lt = new LocationTracker.Builder(getApplicationContext())
                .setLifecycleOwner(MyBusinessActivity.this)
                .setOptions(options)
                .setListener(new LocationUpdateListener() {
                    @Override
                    public void onLocationChanged(@Nullable Location location)
                    {
                        // Without the storage permission the map was never built, so the update is
                        // dropped.
                        if (map == null) {
                            return;
                        }

                        IMapController mapController = map.getController();
                        mapController.setZoom(defaultZoom);

                        GeoPoint center = new GeoPoint(location.getLatitude(), location.getLongitude());
                        mapController.setCenter(center);

                        locationOverlay.setPosition(center);
                    }

                    @Override
                    public void onProviderDisabled(@NonNull String provider)
                    {

                    }

                    @Override
                    public void onProviderEnabled(@NonNull String provider)
                    {

                    }

                    @Override
                    public void onStatusChanged(@NonNull String provider, int status,
                            @Nullable Bundle extras)
                    {

                    }

                    @Override
                    public void onGpsStatus(int i)
                    {

                    }

                    @Override
                    public void onProviderStatus(int i)
                    {

                    }

                    @Override
                    public void onGpsEnabled(boolean b)
                    {

                    }
                }).build();

        nsv = findViewById(R.id.nsv);
        et_business_name = findViewById(R.id.et_business_name);
        et_business_name.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        et_business_name.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        // Shows the counter from the first character, with a minimum length of 5 that matches the
        // business-name validator below.
        CounterView counterView = findViewById(R.id.view_counter_business);
        counterView.setCharactersRemainingUntilCounterDisplay(0);
        counterView.setCounterMinLength(5);
        counterView.a(et_business_name);

        et_description = findViewById(R.id.et_description);
        et_main_phone = findViewById(R.id.et_main_phone);
        ccp = findViewById(R.id.ccp);

        // Any language other than "id" gets the English picker.
        if (language.equals("id")) {
            ccp.changeDefaultLanguage(CountryCodePicker.Language.INDONESIA);
        } else {
            ccp.changeDefaultLanguage(CountryCodePicker.Language.ENGLISH);
        }

        // Links the phone field to the picker, so setFullNumber can fill both the country and the
        // local number, and isValidFullNumber in submitBusiness checks them as a pair.
        ccp.registerCarrierNumberEditText(et_main_phone);

        sv_category = findViewById(R.id.sv_category);
        sv_sub_category = findViewById(R.id.sv_sub_category);
        sv_province = findViewById(R.id.sv_province);
        sv_district = findViewById(R.id.sv_district);
        sv_sub_district = findViewById(R.id.sv_sub_district);
        sv_village = findViewById(R.id.sv_village);

        rb_publish = findViewById(R.id.rb_publish);
        rb_unpublish = findViewById(R.id.rb_unpublish);

        // Default until the business loads, so a new listing starts as published.
        rb_publish.setChecked(true);
        rb_unpublish.setChecked(false);
        status = "publish";

        sv_category.setLifecycleOwner(MyBusinessActivity.this);
        sv_sub_category.setLifecycleOwner(MyBusinessActivity.this);
        sv_province.setLifecycleOwner(MyBusinessActivity.this);
        sv_district.setLifecycleOwner(MyBusinessActivity.this);
        sv_sub_district.setLifecycleOwner(MyBusinessActivity.this);
        sv_village.setLifecycleOwner(MyBusinessActivity.this);

        // Touching outside an open spinner popup only dismisses it and leaves the selection
        // unchanged.
        sv_category.setSpinnerOutsideTouchListener(this::onCategoryOutsideTouch);
        sv_sub_category.setSpinnerOutsideTouchListener(this::onSubCategoryOutsideTouch);
        sv_province.setSpinnerOutsideTouchListener(this::onProvinceOutsideTouch);
        sv_district.setSpinnerOutsideTouchListener(this::onDistrictOutsideTouch);
        sv_sub_district.setSpinnerOutsideTouchListener(this::onSubDistrictOutsideTouch);
        sv_village.setSpinnerOutsideTouchListener(this::onVillageOutsideTouch);

        // Clicks go to the show*Popup methods, which size the popup before showing it.
        sv_category.setOnClickListener(this::showCategoryPopup);
        sv_sub_category.setOnClickListener(this::showSubCategoryPopup);
        sv_province.setOnClickListener(this::showProvincePopup);
        sv_district.setOnClickListener(this::showDistrictPopup);
        sv_sub_district.setOnClickListener(this::showSubDistrictPopup);
        sv_village.setOnClickListener(this::showVillagePopup);

        et_address1 = findViewById(R.id.et_address1);
        et_address2 = findViewById(R.id.et_address2);
        ImageButton ic_center_map = findViewById(R.id.ic_center_map);
        // The location names and ids start from the cached user settings, so the cascades can
        // still preselect if getBusiness fails; a successful load replaces them with the
        // business's own values.
        business = MyApplication.getInstance().userSettings;
        provinceName = business.getProvince();
        districtName = business.getDistrict();
        subDistrictName = business.getSubdistrict();
        villageName = business.getVillage();
        villageId = business.getVillageId();
        zipCode = business.getUserZipcode();

        et_address1.setText(business.getUserAddress());
        et_address2.setText(business.getUserAddress2());

        // The map is built now if WRITE_EXTERNAL_STORAGE is already granted, otherwise from
        // onRequestPermissionsResult after a grant; after a denial the map stays null.
        if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        } else {
            initMap();
        }

        // Both assets are read before the API call so the success and error callbacks can share
        // them. The top-level location file name comes from country through the lower-casing
        // resolver.
        JSONArray categories = (JSONArray) AppUtils.readJsonAsset(context,
                "biz_categories.json");
        String jsonFile = new AssetPathResolver().withLowerCase(true).resolve(country);
        JSONArray locations = (JSONArray) AppUtils.readJsonAsset(context, jsonFile + ".json");
        // The tracker is a local, so the click lambda captures it and passes it to the static
        // handler.
        ic_center_map.setOnClickListener(v -> onLocateClick(lt, v));
        photoUrls = new LinkedHashMap<>();

        photoLayouts = new RelativeLayout[]{
                findViewById(R.id.rl_photo1),
                findViewById(R.id.rl_photo2),
                findViewById(R.id.rl_photo3),
                findViewById(R.id.rl_photo4),
                findViewById(R.id.rl_photo5)
        };

        // The loading view stays up until one of the getBusiness callbacks calls hideLoading.
        showLoading(false, "");
        // Fetches the current user's business. Both outcomes end by building the two spinner
        // cascades, so the form is usable even when the load fails.
        MyApplication.getInstance().apiClient.getBusiness(
                business.getId(),
                business.getBusinessId(),
                new ApiCallback()
                {
                    // Same recentering as a location update, but it uses the latitude and
                    // longitude fields just parsed from the response.
                    private void centerMap()
                    {
                        if (map == null) {
                            return;
                        }

                        IMapController mapController = map.getController();
                        mapController.setZoom(defaultZoom);

                        GeoPoint center = new GeoPoint(latitude, longitude);
                        mapController.setCenter(center);

                        locationOverlay.setPosition(center);
                    }

                    @Override
                    public void onSuccess(ApiResponse response)
                    {
                        hideLoading();
                        // Re-serializes the parsed response data and maps it onto Business with
                        // Gson.
                        Business info = new Gson().fromJson(
                                response.getParsedData().toString(),
                                Business.class
                        );
                        if (info != null) {
                            et_business_name.setText(info.getBusinessName());
                            // getMainCategoryId is the parent level and getCategoryId the child;
                            // initCategorySpinners matches them against "id" at those two levels.
                            categoryId = info.getMainCategoryId();
                            subCategoryId = info.getCategoryId();

                            if (!TextUtils.isEmpty(info.getMainPhone())) {
                                // Only a non-empty number is handed to the picker, so an empty
                                // phone leaves the picker and field as they were.
                                ccp.setFullNumber(info.getMainPhone());
                            }

                            et_address1.setText(info.getAddressLine1());
                            et_address2.setText(info.getAddressLine2());
                            et_description.setText(info.getDescription());
                            // These overwrite the values seeded from user settings, before the
                            // location spinners are built below.
                            provinceName = info.getProvince();
                            districtName = info.getDistrict();
                            subDistrictName = info.getSubdistrict();
                            villageName = info.getVillage();
                            villageId = info.getVillageId();
                            zipCode = info.getZipcode();
                            status = info.getBusinessStatus();

                            // Any status other than "publish" checks the unpublish button.
                            if (status.equals("publish")) {
                                rb_publish.setChecked(true);
                                rb_unpublish.setChecked(false);
                            } else {
                                rb_publish.setChecked(false);
                                rb_unpublish.setChecked(true);
                            }

                            // Coordinates change only when both strings are present; otherwise the
                            // fallback or user-settings position stays.
                            if (!TextUtils.isEmpty(info.getLat()) &&
                                    !TextUtils.isEmpty(info.getLon())) {
                                latitude = Double.parseDouble(info.getLat());
                                longitude = Double.parseDouble(info.getLon());
                                // centerMap runs through runOnUiThread and returns early if the
                                // map has not been built yet.
                                runOnUiThread(this::centerMap);
                            }

                            String photos = info.getPhotos();
                            if (!TextUtils.isEmpty(photos)) {
                                // Photos arrive as one comma-separated string. Entries that are
                                // not image files are skipped without using a slot. Slots fill
                                // from index 0, and filling stops once AppConfig.maxPhotos slots
                                // are used.
                                String[] imageUrls = photos.split(",");
                                int currentIndex = 0;
                                for (String imageUrl : imageUrls) {
                                    if (!AppUtils.isImageFile(imageUrl)) {
                                        continue;
                                    }
                                    photoUrls.put(photoLayouts[currentIndex], imageUrl);
                                    photoLayouts[currentIndex].setVisibility(View.VISIBLE);
                                    // The thumbnail is loaded from the "thumbs" size of the URL,
                                    // while photoUrls keeps the full URL that is saved back.
                                    Glide.with(context)
                                            .load(AppUtils.toSizedImageUrl(imageUrl, "thumbs"))
                                            .apply(new RequestOptions())
                                            .into((ImageView) photoLayouts[currentIndex].getChildAt(0));
                                    if (++currentIndex >= AppConfig.maxPhotos) {
                                        break;
                                    }
                                }
                            }
                        }

                        // The cascades are built after the fields above are set, because they
                        // preselect from categoryId, subCategoryId and the location names.
                        initCategorySpinners(categories);
                        initLocationSpinners(locations);
                    }

                    @Override
                    public void onError(ApiError error)
                    {
                        hideLoading();
                        // After a failure the cascades preselect from the user-settings location,
                        // and the category ids are still empty.
                        initLocationSpinners(locations);
                        initCategorySpinners(categories);
                    }
                }
        );

        tv_category_error = findViewById(R.id.tv_category_error);
        tv_sub_category_error = findViewById(R.id.tv_sub_category_error);
        tv_phone_error = findViewById(R.id.tv_phone_error);
        tv_province_error = findViewById(R.id.tv_province_error);
        tv_district_error = findViewById(R.id.tv_district_error);
        tv_sub_district_error = findViewById(R.id.tv_sub_district_error);
        tv_village_error = findViewById(R.id.tv_village_error);

        // The business name must have at least 5 characters after trimming; see hasMinLength.
        validation.addValidation((TextInputLayout) findViewById(R.id.tl_business_name),
                businessName -> hasMinLength(5, businessName),
                getString(R.string.validator_min, 5)
        );

        // The first address line must contain at least one non-whitespace character, so a blank or
        // whitespace-only value fails.
        validation.addValidation(this,
                R.id.tl_address1,
                "(?m)^\\s*\\S+[\\s\\S]*$",
                R.string.validator_empty
        );

        Button forms = findViewById(R.id.btnForm);
        forms.setOnClickListener(this::onSubmitClick);
    }

    private void onCategoryOutsideTouch(View view, MotionEvent motionEvent)
    {
        sv_category.dismiss();
    }

    private void onSubCategoryOutsideTouch(View view, MotionEvent motionEvent)
    {
        sv_sub_category.dismiss();
    }

    private void onProvinceOutsideTouch(View view, MotionEvent motionEvent)
    {
        sv_province.dismiss();
    }

    private void onDistrictOutsideTouch(View view, MotionEvent motionEvent)
    {
        sv_district.dismiss();
    }

    private void onSubDistrictOutsideTouch(View view, MotionEvent motionEvent)
    {
        sv_sub_district.dismiss();
    }

    private void onVillageOutsideTouch(View view, MotionEvent motionEvent)
    {
        sv_village.dismiss();
    }

    private void showCategoryPopup(View v)
    {
        // Popup height is half the screen minus the spinner's own height. For example,
        // screenHeight 1920 and a 120 px spinner give 960 - 120 = 840.
        int offset = -v.getHeight() + screenHeight / 2;
        sv_category.setSpinnerPopupHeight(offset);
        sv_category.show();
    }

    private void showSubCategoryPopup(View v)
    {
        int offset = -v.getHeight() + screenHeight / 2;
        sv_sub_category.setSpinnerPopupHeight(offset);
        sv_sub_category.show();
    }

    private void showProvincePopup(View v)
    {
        int offset = -v.getHeight() + screenHeight / 2;
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);

        // If the spinner's top edge sits below that height on screen, the scroll view first jumps
        // to half its own height, which pulls the lower spinners up before the popup opens.
        if (pos[1] > offset) {
            nsv.scrollTo(0, nsv.getHeight() / 2);
        }

        sv_province.setSpinnerPopupHeight(offset);
        sv_province.show();
    }

    private void showDistrictPopup(View v)
    {
        int offset = -v.getHeight() + screenHeight / 2;
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);

        if (pos[1] > offset) {
            nsv.scrollTo(0, nsv.getHeight() / 2);
        }

        // The district popup is 100 px shorter than the others; with the example above, 840 - 100
        // = 740.
        sv_district.setSpinnerPopupHeight(offset - 100);
        sv_district.show();
    }

    private void showSubDistrictPopup(View v)
    {
        int offset = -v.getHeight() + screenHeight / 2;
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);

        if (pos[1] > offset) {
            // Sub-district and village scroll one spinner height further than province and
            // district, to v.getHeight() + nsv.getHeight() / 2.
            nsv.scrollTo(0, v.getHeight() + nsv.getHeight() / 2);
        }

        sv_sub_district.setSpinnerPopupHeight(offset);
        sv_sub_district.show();
    }

    private void showVillagePopup(View v)
    {
        int offset = -v.getHeight() + screenHeight / 2;
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);

        if (pos[1] > offset) {
            nsv.scrollTo(0, v.getHeight() + nsv.getHeight() / 2);
        }

        sv_village.setSpinnerPopupHeight(offset);
        sv_village.show();
    }

    private void initCategorySpinners( JSONArray categories
    ) {
        // If the asset could not be read, neither spinner gets an adapter or a listener.
        if (categories == null) {
            return;
        }

        // Fresh adapters are set on each call, replacing any earlier item lists.
        sv_category.setSpinnerAdapter(new SpinnerAdapter(sv_category));
        sv_sub_category.setSpinnerAdapter(new SpinnerAdapter(sv_sub_category));

        try {
            int currentIndex = 0;
            int selectedIndex = 0;
            int selectedSubIndex = 0;
            List<SpinnerItem> categoryItems = new ArrayList<>();

            // A single pass builds the localized names and remembers the entry whose "id" equals
            // categoryId, together with its "childs" array. With no match, subCategories stays
            // null and selectedIndex stays 0.
            for (; currentIndex < categories.length(); ++currentIndex) {
                JSONObject category = categories.getJSONObject(currentIndex);
                if (category.getString("id").equals(categoryId)) {
                    subCategories = category.getJSONArray("childs");
                    selectedIndex = currentIndex;
                }
                JSONObject names = category.getJSONObject("name");
                // Each "name" is an object keyed by language code; a missing key throws
                // JSONException, which ends the whole build at the catch below.
                categoryItems.add(new SpinnerItem(names.getString(language), null));
            }

            sv_category.setItems(categoryItems);

            // The category is preselected only when categoryId was found, and the sub-category
            // list is then filled from that entry's children.
            if (!TextUtils.isEmpty(categoryId) && subCategories != null) {
                sv_category.selectItemByIndex(selectedIndex);
                int textColor = AppUtils.resolveThemeColor(R.attr.text_color, context);
                sv_category.setArrowTint(textColor);

                currentIndex = 0;
                List<SpinnerItem> subItems = new ArrayList<>();
                for (; currentIndex < subCategories.length(); ++currentIndex) {
                    JSONObject subCategory = subCategories.getJSONObject(currentIndex);
                    // If subCategoryId matches no child, selectedSubIndex stays 0, so the first
                    // sub-category is shown as selected while subCategoryId keeps its value.
                    if (subCategory.getString("id").equals(subCategoryId)) {
                        selectedSubIndex = currentIndex;
                    }
                    JSONObject subNames = subCategory.getJSONObject("name");
                    subItems.add(new SpinnerItem(subNames.getString(language), null));
                }

                sv_sub_category.setItems(subItems);
                if (!TextUtils.isEmpty(subCategoryId)) {
                    sv_sub_category.selectItemByIndex(selectedSubIndex);
                    sv_sub_category.setArrowTint(textColor);
                }
            }
        } catch (JSONException ignored) {
        }

        // Picking a new category clears the sub-category spinner and subCategoryId, records the
        // new categoryId and reloads the children. Picking the same index again only recolors the
        // arrow, so the current sub-category is kept.
        sv_category.setOnSpinnerItemSelectedListener((int oldIndex, SpinnerItem oldItem,
                int index, SpinnerItem item) -> {
            sv_category.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
            if (oldIndex == index) {
                return;
            }
            sv_sub_category.getSpinnerAdapter().setIndex(-1);
            sv_sub_category.clearSelectedItem();
            sv_sub_category.setItems(new ArrayList<>());
            subCategoryId = "";
            try {
                JSONObject category = categories.getJSONObject(index);
                categoryId = category.getString("id");
                subCategories = category.getJSONArray("childs");
                List<SpinnerItem> subItems = new ArrayList<>();
                for (int i = 0; i < subCategories.length(); i++) {
                    JSONObject subCategory = subCategories.getJSONObject(i);
                    JSONObject subNames = subCategory.getJSONObject("name");
                    subItems.add(new SpinnerItem(subNames.getString(language), null));
                }
                sv_sub_category.setItems(subItems);
            } catch (JSONException ignored) {
            }
        });

        // The index is checked against the current children array before the id is read from the
        // entry at that index.
        sv_sub_category.setOnSpinnerItemSelectedListener((int oldIndex, SpinnerItem oldItem,
                int index, SpinnerItem item) -> {
            sv_sub_category.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
            if (subCategories == null) {
                return;
            }
            if (index >= subCategories.length()) {
                return;
            }
            try {
                subCategoryId = subCategories.getJSONObject(index).getString("id");
            } catch (JSONException ignored) {
            }
        });
    }

    private void initLocationSpinners( JSONArray locations
    ) {
        if (locations == null) {
            return;
        }

        // The resolver lower-cases names to form asset file names; the same resolver is used for
        // every province's district file.
        AssetPathResolver fileNamer = new AssetPathResolver().withLowerCase(true);
        sv_province.setSpinnerAdapter(new SpinnerAdapter(sv_province));
        sv_district.setSpinnerAdapter(new SpinnerAdapter(sv_district));
        sv_sub_district.setSpinnerAdapter(new SpinnerAdapter(sv_sub_district));
        sv_village.setSpinnerAdapter(new SpinnerAdapter(sv_village));

        try {
            int currentIndex = 0;
            int selectedIndex = 0;
            List<SpinnerItem> provinceItems = new ArrayList<>();
            // Province names come straight from the "name" fields; the one equal to provinceName
            // sets selectedIndex, which stays 0 when none matches.
            for (; currentIndex < locations.length(); ++currentIndex) {
                JSONObject province = locations.getJSONObject(currentIndex);
                String provinceName = province.getString("name");
                if (provinceName.equals(this.provinceName)) {
                    selectedIndex = currentIndex;
                }
                provinceItems.add(new SpinnerItem(provinceName, null));
            }

            sv_province.setItems(provinceItems);

            // Any stored province name preselects the spinner (index 0 if the name was not found)
            // and loads that province's district asset.
            if (!TextUtils.isEmpty(this.provinceName)) {
                sv_province.selectItemByIndex(selectedIndex);
                int textColor = AppUtils.resolveThemeColor(R.attr.text_color, context);
                sv_province.setArrowTint(textColor);

                String filename = fileNamer.resolve(this.provinceName);
                // If the province file cannot be read, districts is null, the loop guard below
                // stops at once, and the district spinner gets an empty list.
                districts = (JSONArray) AppUtils.readJsonAsset(context, filename + ".json");
                JSONObject selectedProvince = null;

                try {
                    currentIndex = 0;
                    selectedIndex = 0;
                    List<SpinnerItem> districtItems = new ArrayList<>();
                    // selectedProvince ends up holding the district entry whose name equals
                    // districtName; its "childs" are the sub-districts.
                    for (; districts != null && currentIndex < districts.length(); ++currentIndex) {
                        JSONObject district = districts.getJSONObject(currentIndex);
                        final String districtName = district.getString("name");
                        if (districtName.equals(this.districtName)) {
                            selectedProvince = districts.getJSONObject(currentIndex);
                            selectedIndex = currentIndex;
                        }
                        districtItems.add(new SpinnerItem(districtName, null));
                    }
                    sv_district.setItems(districtItems);

                    if (!TextUtils.isEmpty(this.districtName) && districts != null) {
                        sv_district.selectItemByIndex(selectedIndex);
                        sv_district.setArrowTint(textColor);
                    }
                } catch (JSONException ignored) {
                }

                JSONObject selectedDistrict = null;
                // Each deeper level is filled only when the level above matched by name, so a
                // mismatch at any level leaves every spinner below it empty.
                if (selectedProvince != null) {
                    try {
                        subDistricts = selectedProvince.getJSONArray("childs");
                        currentIndex = 0;
                        selectedIndex = 0;
                        List<SpinnerItem> subDistrictItems = new ArrayList<>();
                        for (; currentIndex < subDistricts.length(); ++currentIndex) {
                            JSONObject subDistrict = subDistricts.getJSONObject(currentIndex);
                            final String subDistrictName = subDistrict.getString("name");
                            if (subDistrictName.equals(this.subDistrictName)) {
                                // selectedDistrict likewise ends up holding the matched
                                // sub-district entry, whose "childs" are the villages.
                                selectedDistrict = subDistricts.getJSONObject(currentIndex);
                                selectedIndex = currentIndex;
                            }
                            subDistrictItems.add(new SpinnerItem(subDistrictName, null));
                        }
                        sv_sub_district.setItems(subDistrictItems);

                        if (!TextUtils.isEmpty(this.subDistrictName)) {
                            sv_sub_district.selectItemByIndex(selectedIndex);
                            sv_sub_district.setArrowTint(textColor);
                        }
                    } catch (JSONException ignored) {
                    }
                }

                if (selectedDistrict != null) {
                    try {
                        villages = selectedDistrict.getJSONArray("childs");
                        currentIndex = 0;
                        selectedIndex = 0;
                        List<SpinnerItem> villageItems = new ArrayList<>();
                        for (; currentIndex < villages.length(); ++currentIndex) {
                            JSONObject village = villages.getJSONObject(currentIndex);
                            String villageName = village.getString("name");
                            if (villageName.equals(this.villageName)) {
                                selectedIndex = currentIndex;
                            }
                            villageItems.add(new SpinnerItem(villageName, null));
                        }
                        sv_village.setItems(villageItems);
                        // A village is preselected only when its name, id and zip code are all
                        // known; otherwise the list is filled but nothing is chosen.
                        if (!TextUtils.isEmpty(this.villageName) &&
                                !TextUtils.isEmpty(this.villageId) &&
                                !TextUtils.isEmpty(zipCode)) {
                            sv_village.selectItemByIndex(selectedIndex);
                            sv_village.setArrowTint(textColor);
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }
        } catch (JSONException ignored) {
        }

        // Choosing a different province clears every lower spinner and every lower name, id and
        // zip, hides the province error, then loads that province's district asset.
        sv_province.setOnSpinnerItemSelectedListener((int oldIndex, SpinnerItem oldItem,
                int index, SpinnerItem item) -> {
            sv_province.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
            if (oldIndex == index) {
                return;
            }
            sv_district.getSpinnerAdapter().setIndex(-1);
            sv_sub_district.getSpinnerAdapter().setIndex(-1);
            sv_village.getSpinnerAdapter().setIndex(-1);
            sv_district.clearSelectedItem();
            sv_district.setItems(new ArrayList<>());
            sv_sub_district.clearSelectedItem();
            sv_sub_district.setItems(new ArrayList<>());
            sv_village.clearSelectedItem();
            sv_village.setItems(new ArrayList<>());
            tv_province_error.setVisibility(View.GONE);
            // The item's value is the province name, used both as the saved name and, lower-cased
            // by the resolver, as the district file name.
            provinceName = item.getValue().toString();
            String filename = fileNamer.resolve(provinceName);
            districts = (JSONArray) AppUtils.readJsonAsset(context, filename + ".json");
            districtName = "";
            subDistrictName = "";
            villageName = "";
            villageId = "";
            zipCode = "";
            // With no readable asset the district spinner stays empty, and districtName stays
            // empty, so submitBusiness fails until another province is chosen.
            if (districts == null) {
                return;
            }
            try {
                List<SpinnerItem> districtItems = new ArrayList<>();
                for (int i = 0; i < districts.length(); i++) {
                    JSONObject province = districts.getJSONObject(i);
                    final String districtName = province.getString("name");
                    districtItems.add(new SpinnerItem(districtName, null));
                }
                sv_district.setItems(districtItems);
            } catch (JSONException ignored) {
            }
        });

        // This listener has no same-index check, so picking the current district again still
        // clears the sub-district and village choices.
        sv_district.setOnSpinnerItemSelectedListener((int oldIndex, SpinnerItem oldItem,
                int index, SpinnerItem item) -> {
            sv_district.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
            sv_sub_district.getSpinnerAdapter().setIndex(-1);
            sv_village.getSpinnerAdapter().setIndex(-1);
            sv_sub_district.clearSelectedItem();
            sv_sub_district.setItems(new ArrayList<>());
            sv_village.clearSelectedItem();
            sv_village.setItems(new ArrayList<>());
            subDistrictName = "";
            villageName = "";
            villageId = "";
            zipCode = "";
            if (districts == null) {
                return;
            }
            tv_district_error.setVisibility(View.GONE);
            try {
                // The listener index is used directly as the index into districts, and
                // districtName is taken from that entry.
                JSONObject district = districts.getJSONObject(index);
                districtName = district.getString("name");
                subDistricts = district.getJSONArray("childs");
                List<SpinnerItem> subDistrictItems = new ArrayList<>();
                for (int i = 0; i < subDistricts.length(); i++) {
                    JSONObject subDistrict = subDistricts.getJSONObject(i);
                    final String subDistrictName = subDistrict.getString("name");
                    subDistrictItems.add(new SpinnerItem(subDistrictName, null));
                }
                sv_sub_district.setItems(subDistrictItems);
            } catch (JSONException ignored) {
            }
        });

        // Choosing a sub-district clears the village choice and its id and zip, then fills the
        // villages from the chosen entry's "childs".
        sv_sub_district.setOnSpinnerItemSelectedListener((int oldIndex, SpinnerItem oldItem,
                int index, SpinnerItem item) -> {
            sv_sub_district.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
            sv_village.getSpinnerAdapter().setIndex(-1);
            sv_village.clearSelectedItem();
            sv_village.setItems(new ArrayList<>());
            villageName = "";
            villageId = "";
            zipCode = "";
            if (subDistricts == null) {
                return;
            }
            tv_sub_district_error.setVisibility(View.GONE);
            try {
                JSONObject subDistrict = subDistricts.getJSONObject(index);
                subDistrictName = subDistrict.getString("name");
                villages = subDistrict.getJSONArray("childs");
                List<SpinnerItem> villageItems = new ArrayList<>();
                for (int i = 0; i < villages.length(); i++) {
                    JSONObject village = villages.getJSONObject(i);
                    final String villageName = village.getString("name");
                    villageItems.add(new SpinnerItem(villageName, null));
                }
                sv_village.setItems(villageItems);
            } catch (JSONException ignored) {
            }
        });

        // A village choice sets zip, name and id together, then geocodes the place to move the
        // map.
        sv_village.setOnSpinnerItemSelectedListener((int oldIndex, SpinnerItem oldItem,
                int index, SpinnerItem item) -> {
            sv_village.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
            if (villages == null) {
                return;
            }
            tv_village_error.setVisibility(View.GONE);
            try {
                JSONObject village = villages.getJSONObject(index);
                zipCode = village.getString("zip");
                villageName = village.getString("name");
                villageId = village.getString("id");
                // The search text leaves out the sub-district: village "A", district "B" and
                // province "C" give "A, B, C, Indonesia".
                MyApplication.getInstance().apiClient.searchAddress(
                        villageName + ", " + districtName + ", " + provinceName + ", Indonesia",
                        new ApiCallback()
                        {
                            @Override
                            public void onSuccess(ApiResponse response)
                            {
                                try {
                                    String json = response.getParsedData().toString();
                                    JSONArray vilages = new JSONArray(json);
                                    // Only the first result is used, and an empty result leaves
                                    // the coordinates unchanged. The coordinates are stored before
                                    // the map check, so they are sent on save even when there is
                                    // no map.
                                    if (vilages.length() > 0) {
                                        latitude = vilages.getJSONObject(0).getDouble("lat");
                                        longitude = vilages.getJSONObject(0).getDouble("lon");

                                        if (map == null) {
                                            return;
                                        }

                                        IMapController mapController = map.getController();
                                        mapController.setZoom(defaultZoom);

                                        GeoPoint center = new GeoPoint(latitude, longitude);
                                        mapController.setCenter(center);

                                        locationOverlay.setPosition(center);
                                    }
                                } catch (JSONException ignored) {
                                }
                            }

                            @Override
                            public void onError(ApiError error)
                            {

                            }
                        }
                );
            } catch (JSONException ignored) {
            }
        });
    }

    /**
     * Maps the two radio buttons to status values; an event where the button is not checked leaves
     * status as it was.
     */
    @SuppressLint("NonConstantResourceId")
    public void onRadioButtonClicked(View view)
    {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.rb_publish:
                if (checked) {
                    status = "publish";
                }
                break;
            case R.id.rb_unpublish:
                if (checked) {
                    status = "pending";
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The map is built here only for this request code with a granted first result; otherwise
        // map stays null.
        if (requestCode == permissionRequestCode && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initMap();
        }
    }

    private void initMap()
    {
        // osmdroid settings are loaded from the default SharedPreferences before the MapView is
        // configured, and a user agent is set for tile requests.
        IConfigurationProvider mapConfig = Configuration.getInstance();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mapConfig.load(context, sharedPreferences);
        Configuration.getInstance().setUserAgentValue("org.osmdroid.library");

        // An overlay that draws nothing and only handles taps. A confirmed tap moves the stored
        // coordinates, the map center and the pin to the tapped point.
        Overlay mTapOverlay = new Overlay()
        {
            @Override
            public void draw(Canvas canvas, MapView mapView, boolean b)
            {
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView)
            {
                try {
                    // Converts the tap's screen pixels to map coordinates through the map's
                    // current projection.
                    GeoPoint point = (GeoPoint) mapView.getProjection().fromPixels((int) e.getX(),
                            (int) e.getY());
                    longitude = point.getLongitude();
                    latitude = point.getLatitude();

                    IMapController mapController = mapView.getController();
                    mapController.setCenter(point);

                    // Reverse geocoding runs only when the pin exists, after the coordinates have
                    // already been updated.
                    if (locationOverlay != null) {
                        locationOverlay.setPosition(point);

                        MyApplication.getInstance().apiClient.reverseGeocode(
                                latitude, longitude,
                                new ApiCallback()
                                {
                                    @Override
                                    public void onSuccess(ApiResponse response)
                                    {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response.getParsedData().toString());
                                            if (jsonObject.has("address")) {
                                                jsonObject = jsonObject.getJSONObject("address");
                                                String address = jsonObject.getString("road");
                                                et_address1.setText(address);
                                            }
                                        } catch (JSONException ignored) {
                                        }
                                    }

                                    @Override
                                    public void onError(ApiError error)
                                    {

                                    }
                                }
                        );
                    }
                } catch (IndexOutOfBoundsException ignored) {
                }

                // Returning true consumes the tap.
                return true;
            }
        };

        map = findViewById(R.id.map);
        XYTileSource tileSource = new XYTileSource("HttpMapnik",
                0,
                19,
                128,
                ".png",
                new String[]{
                        "https://a.tile.openstreetmap.org/",
                        "https://b.tile.openstreetmap.org/",
                        "https://c.tile.openstreetmap.org/"
                },
                "\u00a9 OpenStreetMap contributors");

        map.getTileProvider().getTileCache().getProtectedTileComputers().clear();
        map.setTileSource(tileSource);
        map.setUseDataConnection(true);
        map.setTilesScaledToDpi(true);
        map.setMaxZoomLevel(20.0);
        map.setMultiTouchControls(true);
        map.setFlingEnabled(true);

        IMapController mapController = map.getController();
        // Stored user-settings coordinates are shown close up at defaultZoom; without them, the
        // current latitude and longitude are shown at zoom 5.0.
        if (!TextUtils.isEmpty(business.getLat()) && !TextUtils.isEmpty(business.getLon())) {
            latitude = Double.parseDouble(business.getLat());
            longitude = Double.parseDouble(business.getLon());
            mapController.setZoom(defaultZoom);
        } else {
            mapController.setZoom(5.0);
        }

        GeoPoint center = new GeoPoint(latitude, longitude);
        mapController.setCenter(center);
        map.getOverlays().add(mTapOverlay);

        // The hotspot (0.5, 1.0) anchors the pin at its bottom center, so its tip marks the point.
        // Follow-location is off, so only setPosition calls move the pin.
        locationOverlay = new MyLocationOverlay(map);
        locationOverlay.setEnabled(true);
        locationOverlay.setFollowLocation(false);
        locationOverlay.setPosition(center);
        locationOverlay.setHotspot(0.5f, 1.0f);
        map.getOverlays().add(locationOverlay);
    }

    public void showImagePicker(View view)
    {
        AppUtils.disableTemporarily(view);

        if (this.uploading) {
            return;
        }

        // Used slots are counted by visibility, the same test onActivityResult uses to find a free
        // slot.
        int currentCount = 0;
        for (RelativeLayout photoLayout : this.photoLayouts) {
            if (photoLayout.getVisibility() == View.VISIBLE) {
                ++currentCount;
            }
        }

        // This is the same AppConfig.maxPhotos limit used when loading existing photos.
        if (currentCount >= AppConfig.maxPhotos) {
            // The message is filled in with AppConfig.maxPhotos as text.
            showError(getString(R.string.maximum_nth_photos, Integer.toString(AppConfig.maxPhotos)));
            return;
        }

        // Asks for one JPEG or PNG image at most 800 by 800, with quality 200 passed as given; the
        // result comes back to onActivityResult under pickImageRequestCode.
        ImagePickerBuilder.with(this)
                .setMimeTypes(new String[]{"image/jpeg", "image/jpg", "image/png"})
                .setSingleSelection()
                .setQuality(200)
                .setMaxSize(800, 800)
                .start(pickImageRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled picks are ignored.
        if (resultCode == RESULT_OK && requestCode == pickImageRequestCode) {
            uploading = true;
            showLoading(false, getString(R.string.uploading));
            // The upload is stored under a random 16-character name.
            final String file = AppUtils.randomString(16, "");
            MyApplication.getInstance().apiClient.uploadImage(
                    "1",
                    "",
                    "biz",
                    file,
                    data.getData().getPath(),
                    new ApiCallback()
                    {
                        @Override
                        public void onSuccess(ApiResponse response)
                        {
                            hideLoading();
                            try {
                                // uploading is cleared first, so every early return below still
                                // allows another pick.
                                uploading = false;

                                String body = response.getParsedData().toString();
                                if (body.length() == 0) {
                                    return;
                                }

                                JSONObject json = new JSONObject(body);

                                // Only a body whose "status" is 1 goes further; any other body
                                // ends here after the loading view has been hidden.
                                if (!json.has("status") || json.getInt("status") != 1) {
                                    return;
                                }

                                json = json.getJSONObject("data");

                                // Records the uploaded image's metadata. Any missing field is sent
                                // as an empty string, and the outcome is not checked.
                                MyApplication.getInstance().apiClient.saveUserPhoto(
                                        "biz",
                                        json.has("imagehash") ? json.getString("imagehash") : "",
                                        json.has("file_permalink") ? json.getString("file_permalink") : "",
                                        json.has("permalink_md5") ? json.getString("permalink_md5") : "",
                                        json.has("pixel") ? json.getString("pixel") : "",
                                        json.has("filesize") ? json.getString("filesize") : "",
                                        json.has("exif") ? json.getString("exif") : "",
                                        "",
                                        new ApiCallback()
                                        {
                                            @Override
                                            public void onSuccess(ApiResponse response)
                                            {
                                                // ignore
                                            }

                                            @Override
                                            public void onError(ApiError error)
                                            {
                                                // ignore
                                            }
                                        }
                                );

                                hideLoading();
                                // The permalink goes into the first hidden slot in array order;
                                // for example, with slots 1 and 3 shown and slot 2 hidden, slot 2
                                // receives it. If every slot is visible, it is not stored in any
                                // slot.
                                if (json.has("file_permalink")) {
                                    for (RelativeLayout photoLayout : photoLayouts) {
                                        if (photoLayout.getVisibility() == View.GONE) {
                                            photoUrls.put(photoLayout, json.getString("file_permalink"));
                                            Glide.with(context)
                                                    .load(AppUtils.toSizedImageUrl(json.getString("file_permalink"), "thumbs"))
                                                    .apply(new RequestOptions())
                                                    .into((ImageView) photoLayout.getChildAt(0));
                                            photoLayout.setVisibility(View.VISIBLE);
                                            break;
                                        }
                                    }

                                    // Only an existing business (non-empty getBusinessId) is
                                    // saved in the background after an upload, with no loading,
                                    // success or error UI. For a new business the photo waits
                                    // until the form is submitted.
                                    if (!TextUtils.isEmpty(business.getBusinessId())) {
                                        submitBusiness(false);
                                    }
                                }
                            } catch (JSONException ignored) {
                                hideLoading();
                            }
                        }

                        @Override
                        public void onError(ApiError error)
                        {
                            // On failure the picked image is dropped, no slot changes, and
                            // uploading is cleared.
                            String message = error.getMessage();
                            showError(message);
                            uploading = false;
                        }
                    }
            );
        }
    }

    private static boolean hasMinLength(int length, String businessName)
    {
        // Trims first, so surrounding spaces do not count: "  ab  " has length 2 and fails a
        // minimum of 5.
        return businessName.trim().length() >= length;
    }

    public void deletePhoto(View view)
    {
        AppUtils.disableTemporarily(view);
        deleteDialog.clear();
        // Yes passes the tapped delete view on to removePhoto; No only dismisses the dialog.
        deleteDialog.addButton(
                        getString(R.string.yes),
                        -1,
                        -1,
                        AlertDialogHelper.ButtonType.POSITIVE,
                        AlertDialogHelper.DialogAlignment.JUSTIFIED,
                        (dialog, which) -> removePhoto(view, dialog, which)
                )
                .addButton(
                        getString(R.string.no),
                        -1,
                        -1,
                        AlertDialogHelper.ButtonType.NEGATIVE,
                        AlertDialogHelper.DialogAlignment.JUSTIFIED,
                        MyBusinessActivity::dismissDialog
                );
        deleteDialog.setMessage(getString(R.string.confirm_delete_photo))
                .show();
    }

    private void showError(String message)
    {
        // Hides the loading view, scrolls to the top and clears focus before the dialog; an empty
        // message stops after those three steps.
        hideLoading();
        nsv.scrollTo(0, 0);
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
        int color = AppUtils.resolveThemeColor(R.attr.danger_color, context);
        int bgColor = AppUtils.resolveThemeColor(R.attr.danger_bg_color, context);
        notifyDialog.setMessage(message).setTitleColor(color).setBackgroundColor(bgColor).show();
    }

    private void showSuccess(String message)
    {
        hideLoading();
        nsv.scrollTo(0, 0);
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        if (TextUtils.isEmpty(message)) {
            // With an empty server message the screen navigates away instead of showing a dialog.
            navigateTo("", false, true, null, "split");
        } else {
            int color = AppUtils.resolveThemeColor(R.attr.success_color, context);
            int bgColor = AppUtils.resolveThemeColor(R.attr.success_bg_color, context);
            notifyDialog.setMessage(message).setTitleColor(color).setBackgroundColor(bgColor).show();
        }
    }

    private void onSubmitClick(View view)
    {
        AppUtils.disableTemporarily(view);
        submitBusiness(true);
    }

    /**
     * useLoading is true for the Submit button, which gets loading, success and error UI, and
     * false for silent saves after photo changes; validation runs in both cases.
     */
    private void submitBusiness(boolean useLoading)
    {
        boolean valid = true;

        // Every check below runs and sets its own label before the combined result is read, so all
        // failing fields are flagged at once.
        if (categoryId.length() == 0) {
            tv_category_error.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            tv_category_error.setVisibility(View.GONE);
        }

        if (subCategoryId.length() == 0) {
            tv_sub_category_error.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            tv_sub_category_error.setVisibility(View.GONE);
        }

        // The phone number is optional and is checked only when the field has text.
        tv_phone_error.setVisibility(View.GONE);
        if (et_main_phone.getText().toString().length() > 0 && !ccp.isValidFullNumber()) {
            tv_phone_error.setVisibility(View.VISIBLE);
            valid = false;
        }

        if (provinceName.length() == 0) {
            tv_province_error.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            tv_province_error.setVisibility(View.GONE);
        }

        if (districtName.length() == 0) {
            tv_district_error.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            tv_district_error.setVisibility(View.GONE);
        }

        if (subDistrictName.length() == 0) {
            tv_sub_district_error.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            tv_sub_district_error.setVisibility(View.GONE);
        }

        // The village counts as chosen only when id, zip and name are all set, as the village
        // listener sets them together.
        if (villageId.length() == 0 || zipCode.length() == 0 || villageName.length() == 0) {
            tv_village_error.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            tv_village_error.setVisibility(View.GONE);
        }

        // validation.validate() is evaluated first, so the text-layout errors appear even when a
        // spinner check has already failed.
        if (!validation.validate() || !valid) {
            return;
        }

        final String businessName = et_business_name.getText().toString().trim();
        final String description = et_description.getText().toString().trim();
        final String address1 = et_address1.getText().toString().trim();
        final String address2 = et_address2.getText().toString().trim();
        // Non-digits are stripped, then the country code and a hyphen are prefixed. For example,
        // "0812-345 678" with "+62" gives "+62-0812345678", and an empty field sends an empty
        // string.
        final String mainPhone = et_main_phone.getText().toString().replaceAll("[^\\d]", "").trim();
        final String phone = mainPhone.length() > 0 ? ccp.getSelectedCountryCodeWithPlus() + "-" + mainPhone : mainPhone;
        final String secondaryPhone = "";

        List<String> urls = new ArrayList<>();
        for (RelativeLayout photoLayout : photoUrls.keySet()) {
            urls.add(photoUrls.get(photoLayout));
        }
        // URLs are joined in photoUrls insertion order, for example "a.jpg,b.jpg", and no photos
        // gives an empty string.
        final String urlsStr = urls.size() > 0 ? TextUtils.join(",", urls) : "";

        // Copied into a final local so the callback below can read it.
        final boolean showProgress = useLoading;

        if (useLoading) {
            showLoading(false, getString(R.string.process));
        }

        // For a business that has not been saved yet, the business id is passed as it is; the
        // response's business_id is then stored back onto the cached user.
        MyApplication.getInstance().apiClient.saveBusiness(
                business.getBusinessId(),
                businessName,
                address1,
                address2,
                provinceName,
                districtName,
                subDistrictName,
                villageId,
                zipCode,
                villageName,
                country,
                phone,
                secondaryPhone,
                urlsStr,
                categoryId,
                subCategoryId,
                Double.toString(latitude),
                Double.toString(longitude),
                description,
                "",
                status,
                new ApiCallback()
                {
                    @Override
                    public void onSuccess(ApiResponse response)
                    {
                        if (showProgress) {
                            showSuccess(response.getMessage());
                        }

                        // The parsed data is cast to JSONObject, and business_id is read from it.
                        JSONObject json = (JSONObject) response.getParsedData();

                        try {
                            String businessId = json.getString("business_id");
                            business.setBusinessId(businessId);

                            // The village is copied onto the cached user only for a published
                            // business; otherwise it is cleared there.
                            if (status.equals("publish")) {
                                business.setBusinessVillage(villageName);
                                business.setBusinessVillageId(villageId);
                            } else {
                                business.setBusinessVillage("");
                                business.setBusinessVillageId("");
                            }

                            // Passes the updated user to cacheUser, then stores refresh_business
                            // as "true" through AppUtils.storeAll.
                            MyApplication.getInstance().apiClient.cacheUser(business);

                            LinkedHashMap<String, String> finalConfig = new LinkedHashMap<>();
                            finalConfig.put("refresh_business", Boolean.toString(true));
                            AppUtils.storeAll(finalConfig);

                        } catch (JSONException ignored) {
                        }
                    }

                    @Override
                    public void onError(ApiError t)
                    {
                        // Silent saves drop errors without any UI.
                        if (showProgress) {
                            showError(t.getMessage());
                        }
                    }
                }
        );
    }

    private static void onLocateClick(LocationTracker lt, View view)
    {
        // The button is briefly disabled, then one location request is made on the tracker
        // captured in onCreate.
        AppUtils.disableTemporarily(view);
        lt.requestLocation();
    }

    private static void dismissDialog(DialogInterface dialog, int which)
    {
        // Used by the No button; it only dismisses.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The slot is cleared and hidden right away, before the server answers. A failed deleteImage
     * shows an error, but the photo stays out of photoUrls and out of the next save. The auto-save
     * for an existing business runs only after both deleteImage and deleteUserPhoto succeed.
     */
    private void removePhoto(View view, DialogInterface dialog, int which)
    {
        if (dialog != null) {
            dialog.dismiss();
        }

        // The delete button's parent is the photo slot, and its URL is looked up in photoUrls; a
        // view whose parent is not a RelativeLayout is ignored.
        ViewParent parent = view.getParent();
        if (parent instanceof RelativeLayout) {
            RelativeLayout parentLayout = (RelativeLayout) parent;
            final String photoUrl = photoUrls.get(parentLayout);
            // Chain of calls: deleteImage, then deleteUserPhoto with the same URL, then a silent
            // save for an existing business.
            MyApplication.getInstance().apiClient.deleteImage(photoUrl, new ApiCallback()
            {
                @Override
                public void onSuccess(ApiResponse response)
                {
                    MyApplication.getInstance().apiClient.deleteUserPhoto(
                            photoUrl,
                            new ApiCallback()
                            {
                                @Override
                                public void onSuccess(ApiResponse response)
                                {
                                    if (!TextUtils.isEmpty(business.getBusinessId())) {
                                        submitBusiness(false);
                                    }
                                }

                                @Override
                                public void onError(ApiError error)
                                {
                                    // ignore
                                }
                            }
                    );
                }

                @Override
                public void onError(ApiError error)
                {
                    showError(error.getMessage());
                }
            });
            photoUrls.remove(parentLayout);
            ((ImageView) parentLayout.getChildAt(0)).setImageURI(null);
            parentLayout.setVisibility(View.GONE);
        }
    }
}

/*
 * Lets the user narrow a real-estate listing by region, property type, price, rooms, building,
 * land and sort order, writing each choice straight into a shared ProductFilter that is saved
 * through the app's apiClient. onCreate finds the spinners and wires their selection and
 * outside-touch handlers. loadFilterState then reads the saved filter, selects the matching rows
 * and builds the province, district and sub-district lists from bundled JSON assets. Every
 * selection handler turns the spinner index back into a key, stores it in filter, saves the filter
 * and sets a "refresh_realestate" flag. The region handlers cascade: a new province reloads
 * districts and empties sub-districts, and a new district rebuilds sub-districts.
 */
package com.apps.tetanggamu.ui.real_estate;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.skydoves.powerspinner.PowerSpinnerView;

import app.base.BaseActivity;
import app.util.AppUtils;
import app.util.AssetPathResolver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.ProductFilter;

import widget.SpinnerAdapter;
import widget.SpinnerItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ProductFilter fields are reused for property criteria: keyword holds the province name, brand
 * the district, location the sub-district, condition the property type, maxPrice the monthly price
 * key, minPrice the price key, rating bedrooms, category bathrooms, subcategory building, shopId
 * land, and sortOrder the sort key. A change to this mapping must be made both in loadFilterState
 * and in the matching handler.
 */
public class RealEstateFilterActivity extends BaseActivity {

    private PowerSpinnerView propertyTypeSpinner;
    private PowerSpinnerView priceMonthSpinner;
    private PowerSpinnerView priceSpinner;
    private PowerSpinnerView bedroomsSpinner;
    private PowerSpinnerView bathroomsSpinner;
    private PowerSpinnerView buildingSpinner;
    private PowerSpinnerView landSpinner;
    private PowerSpinnerView sortSpinner;
    private PowerSpinnerView provinceSpinner;
    private PowerSpinnerView districtSpinner;
    private PowerSpinnerView subDistrictSpinner;
    /**
     * Currently chosen property-type key, read by updatePropertyTypeVisibility to decide which
     * rows show; it stays "all" until a saved or selected type replaces it.
     */
    private String propertyTypeKey="all";

    /**
     * Display names of the selected region levels; the localized "everything" string stands for no
     * restriction, and an empty string means a parent change cleared that level.
     */
    private String provinceName = "", districtName = "", subDistrictName = "";
    /**
     * Districts of the current province and sub-districts of the current district; spinner row n
     * maps to element n-1 because row 0 is the added "everything" entry, and null means no list is
     * loaded.
     */
    private JSONArray districtsArray = null, subDistrictsArray = null;

    /**
     * Single filter instance that every handler mutates and then saves in full, so it must be
     * non-null before any listener fires; loadFilterState either loads it or creates a blank one.
     */
    private ProductFilter filter = null;


    /**
     * Order matters: the widgets must be found before listeners and lifecycle owners are set, and
     * loadFilterState runs last because it selects rows in spinners that must already exist and
     * attaches the region listeners itself.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_realestate_filter);

        initWidget();
        setupSpinnerListeners();
        setupOutsideTouchDismiss();
        bindLifecycleOwners();

        loadFilterState();
    }

    private void initWidget() {
        ImageButton btnReset = findViewById(R.id.btnReset);
        btnReset.setOnClickListener(this::onResetClicked);
        provinceSpinner = findViewById(R.id.sv_province);
        districtSpinner = findViewById(R.id.sv_district);
        subDistrictSpinner = findViewById(R.id.sv_sub_district);
        propertyTypeSpinner = findViewById(R.id.sv_property_type);
        priceMonthSpinner = findViewById(R.id.sv_price_month);
        priceSpinner = findViewById(R.id.sv_price);
        bedroomsSpinner = findViewById(R.id.sv_bedrooms);
        bathroomsSpinner = findViewById(R.id.sv_bathrooms);
        buildingSpinner = findViewById(R.id.sv_building);
        landSpinner = findViewById(R.id.sv_land);
        sortSpinner = findViewById(R.id.sv_sort);
    }

    /**
     * Only the eight non-region spinners are wired here; province, district and sub-district get
     * their listeners at the end of loadFilterState.
     */
    private void setupSpinnerListeners() {
        propertyTypeSpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> onPropertyTypeSelected(oldIndex, oldItem, newIndex, newItem));
        priceMonthSpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> onPriceMonthSelected(oldIndex, oldItem, newIndex, newItem));
        priceSpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> onPriceSelected(oldIndex, oldItem, newIndex, newItem));
        bedroomsSpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> onBedroomsSelected(oldIndex, oldItem, newIndex, newItem));
        bathroomsSpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> onBathroomsSelected(oldIndex, oldItem, newIndex, newItem));
        buildingSpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> onBuildingSelected(oldIndex, oldItem, newIndex, newItem));
        landSpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> onLandSelected(oldIndex, oldItem, newIndex, newItem));
        sortSpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> onSortSelected(oldIndex, oldItem, newIndex, newItem));
    }

    /**
     * The sort spinner gets no outside-touch handler, so only the ten other spinners close their
     * dropdown when the user taps outside it.
     */
    private void setupOutsideTouchDismiss() {
        provinceSpinner.setSpinnerOutsideTouchListener((view, motionEvent) -> onProvinceOutsideTouch(view, motionEvent));
        districtSpinner.setSpinnerOutsideTouchListener((view, motionEvent) -> onDistrictOutsideTouch(view, motionEvent));
        subDistrictSpinner.setSpinnerOutsideTouchListener((view, motionEvent) -> onSubDistrictOutsideTouch(view, motionEvent));
        propertyTypeSpinner.setSpinnerOutsideTouchListener((view, motionEvent) -> onPropertyTypeOutsideTouch(view, motionEvent));
        priceMonthSpinner.setSpinnerOutsideTouchListener((view, motionEvent) -> onPriceMonthOutsideTouch(view, motionEvent));
        priceSpinner.setSpinnerOutsideTouchListener((view, motionEvent) -> onPriceOutsideTouch(view, motionEvent));
        bedroomsSpinner.setSpinnerOutsideTouchListener((view, motionEvent) -> onBedroomsOutsideTouch(view, motionEvent));
        bathroomsSpinner.setSpinnerOutsideTouchListener((view, motionEvent) -> onBathroomsOutsideTouch(view, motionEvent));
        buildingSpinner.setSpinnerOutsideTouchListener((view, motionEvent) -> onBuildingOutsideTouch(view, motionEvent));
        landSpinner.setSpinnerOutsideTouchListener((view, motionEvent) -> onLandOutsideTouch(view, motionEvent));
    }

    /**
     * Each outside-touch handler only dismisses its own dropdown; the view and event arguments are
     * ignored.
     */
    private void onProvinceOutsideTouch(View view, MotionEvent motionEvent) {
        provinceSpinner.dismiss();
    }

    private void onDistrictOutsideTouch(View view, MotionEvent motionEvent) {
        districtSpinner.dismiss();
    }

    private void onSubDistrictOutsideTouch(View view, MotionEvent motionEvent) {
        subDistrictSpinner.dismiss();
    }

    private void onPropertyTypeOutsideTouch(View view, MotionEvent motionEvent) {
        propertyTypeSpinner.dismiss();
    }

    private void onPriceMonthOutsideTouch(View view, MotionEvent motionEvent) {
        priceMonthSpinner.dismiss();
    }

    private void onPriceOutsideTouch(View view, MotionEvent motionEvent) {
        priceSpinner.dismiss();
    }

    private void onBedroomsOutsideTouch(View view, MotionEvent motionEvent) {
        bedroomsSpinner.dismiss();
    }

    private void onBathroomsOutsideTouch(View view, MotionEvent motionEvent) {
        bathroomsSpinner.dismiss();
    }

    private void onBuildingOutsideTouch(View view, MotionEvent motionEvent) {
        buildingSpinner.dismiss();
    }

    private void onLandOutsideTouch(View view, MotionEvent motionEvent) {
        landSpinner.dismiss();
    }

    /**
     * As with outside-touch handling, the sort spinner is left out of this list.
     */
    private void bindLifecycleOwners() {
        provinceSpinner.setLifecycleOwner(this);
        districtSpinner.setLifecycleOwner(this);
        subDistrictSpinner.setLifecycleOwner(this);
        propertyTypeSpinner.setLifecycleOwner(this);
        priceMonthSpinner.setLifecycleOwner(this);
        priceSpinner.setLifecycleOwner(this);
        bedroomsSpinner.setLifecycleOwner(this);
        bathroomsSpinner.setLifecycleOwner(this);
        buildingSpinner.setLifecycleOwner(this);
        landSpinner.setLifecycleOwner(this);
    }

    /**
     * Rebuilds the screen from the saved filter, and is run again by the reset button, so every
     * name and key is first put back to its default before the saved values are read.
     */
    private void loadFilterState() {
        provinceName = getString(R.string.everything);
        districtName = getString(R.string.everything);
        subDistrictName = getString(R.string.everything);
        propertyTypeKey = "all";

        String property_type_key = "all";
        String price_month_key = "all";
        String price_key = "all";
        String bedrooms_key = "all";
        String bathrooms_key = "all";
        String building_key = "all";
        String land_key = "all";
        // Default sort key used when the saved filter has none; it is matched against
        // sort_property_keys like any other key.
        String sort_key = "date_added desc";

        filter = MyApplication.getInstance().apiClient.getSavedPropertyFilter();
        if (filter != null) {
            // Empty saved values fall back to "everything" or "all", so an empty field and an
            // explicit "all" select the same row.
            provinceName = TextUtils.isEmpty(filter.getKeyword()) ? getString(R.string.everything) : filter.getKeyword();
            districtName = TextUtils.isEmpty(filter.getBrand()) ? getString(R.string.everything) : filter.getBrand();
            subDistrictName = TextUtils.isEmpty(filter.getLocation()) ? getString(R.string.everything) : filter.getLocation();
            property_type_key = TextUtils.isEmpty(filter.getCondition()) ? "all" : filter.getCondition();
            propertyTypeKey=property_type_key;
            price_month_key = TextUtils.isEmpty(filter.getMaxPrice()) ? "all" : filter.getMaxPrice();
            price_key = TextUtils.isEmpty(filter.getMinPrice()) ? "all" : filter.getMinPrice();
            bedrooms_key = TextUtils.isEmpty(filter.getRating()) ? "all" : filter.getRating();
            bathrooms_key = TextUtils.isEmpty(filter.getCategory()) ? "all" : filter.getCategory();
            building_key = TextUtils.isEmpty(filter.getSubcategory()) ? "all" : filter.getSubcategory();
            land_key = TextUtils.isEmpty(filter.getShopId()) ? "all" : filter.getShopId();
            sort_key = TextUtils.isEmpty(filter.getSortOrder()) ? "date_added desc" : filter.getSortOrder();
        } else {
            // With no saved filter, a ProductFilter with eleven empty fields is created so the
            // handlers always have an object to write into.
            filter = new ProductFilter("", "", "", "", "", "", "", "", "", "", "");
        }

        // Finds the row of the saved key by walking the key/value map in iteration order, which
        // must match the spinner's row order. If no key matches, index ends equal to the map size:
        // a 4-entry map with an unknown key gives index 4, the item-count check fails on a 4-row
        // spinner and no row is selected. The seven blocks below repeat this for the other
        // spinners.
        int index = 0;
        for (Map.Entry<String, String> entry : AppUtils.buildStringArrayMap(context, R.array.property_type_keys, R.array.property_type_values).entrySet()) {
            if (entry.getKey().equals(property_type_key)) {
                break;
            } index++;
        } if (propertyTypeSpinner.getSpinnerAdapter().getItemCount() > index) {
            propertyTypeSpinner.selectItemByIndex(index);
        }

        index = 0;
        for (Map.Entry<String, String> entry : AppUtils.buildStringArrayMap(context, R.array.price_month_keys, R.array.price_month_values).entrySet()) {
            if (entry.getKey().equals(price_month_key)) {
                break;
            } index++;
        } if (priceMonthSpinner.getSpinnerAdapter().getItemCount() > index) {
            priceMonthSpinner.selectItemByIndex(index);
        }

        index = 0;
        for (Map.Entry<String, String> entry : AppUtils.buildStringArrayMap(context, R.array.price_keys, R.array.price_values).entrySet()) {
            if (entry.getKey().equals(price_key)) {
                break;
            } index++;
        } if (priceSpinner.getSpinnerAdapter().getItemCount() > index) {
            priceSpinner.selectItemByIndex(index);
        }

        index = 0;
        for (Map.Entry<String, String> entry : AppUtils.buildStringArrayMap(context, R.array.bedroom_keys, R.array.bedroom_values).entrySet()) {
            if (entry.getKey().equals(bedrooms_key)) {
                break;
            } index++;
        } if (bedroomsSpinner.getSpinnerAdapter().getItemCount() > index) {
            bedroomsSpinner.selectItemByIndex(index);
        }

        index = 0;
        for (Map.Entry<String, String> entry : AppUtils.buildStringArrayMap(context, R.array.bathroom_keys, R.array.bathroom_values).entrySet()) {
            if (entry.getKey().equals(bathrooms_key)) {
                break;
            } index++;
        } if (bathroomsSpinner.getSpinnerAdapter().getItemCount() > index) {
            bathroomsSpinner.selectItemByIndex(index);
        }

        index = 0;
        for (Map.Entry<String, String> entry : AppUtils.buildStringArrayMap(context, R.array.building_keys, R.array.building_values).entrySet()) {
            if (entry.getKey().equals(building_key)) {
                break;
            } index++;
        } if (buildingSpinner.getSpinnerAdapter().getItemCount() > index) {
            buildingSpinner.selectItemByIndex(index);
        }

        index = 0;
        for (Map.Entry<String, String> entry : AppUtils.buildStringArrayMap(context, R.array.land_keys, R.array.land_values).entrySet()) {
            if (entry.getKey().equals(land_key)) {
                break;
            } index++;
        } if (landSpinner.getSpinnerAdapter().getItemCount() > index) {
            landSpinner.selectItemByIndex(index);
        }

        index = 0;
        for (Map.Entry<String, String> entry : AppUtils.buildStringArrayMap(context, R.array.sort_property_keys, R.array.sort_property_values).entrySet()) {
            if (entry.getKey().equals(sort_key)) {
                break;
            } index++;
        } if (sortSpinner.getSpinnerAdapter().getItemCount() > index) {
            sortSpinner.selectItemByIndex(index);
        }

        // The province list comes from the asset named by resolving "Indonesia" with lower-casing
        // and adding ".json"; when it cannot be read the method returns here, so none of the
        // region set-up, region listener wiring or visibility update below runs.
        AssetPathResolver assetPathResolver = new AssetPathResolver().withLowerCase(true);
        JSONArray jsonProvinces = (JSONArray) AppUtils.readJsonAsset(context, assetPathResolver.resolve("Indonesia") + ".json");
        if (jsonProvinces == null) return;

        // Fresh adapters replace whatever the region spinners held, so a reload after reset starts
        // from empty lists; district and sub-district stay disabled until a list is found for
        // them.
        provinceSpinner.setSpinnerAdapter(new SpinnerAdapter(provinceSpinner));
        districtSpinner.setSpinnerAdapter(new SpinnerAdapter(districtSpinner));
        subDistrictSpinner.setSpinnerAdapter(new SpinnerAdapter(subDistrictSpinner));
        districtSpinner.setEnabled(false);
        subDistrictSpinner.setEnabled(false);

        try {
            index = 0;

            // Row 0 is always "everything", so the province at array position i sits at row i+1;
            // with no name match index stays 0. For example, provinceName equal to the third
            // province's name gives index 3.
            List<SpinnerItem> items = new ArrayList<>();
            items.add(new SpinnerItem(getString(R.string.everything), null));
            for (int i = 0; i < jsonProvinces.length(); i++) {
                JSONObject object = jsonProvinces.getJSONObject(i);
                if (object.getString("name").equals(provinceName)) {
                    index = i+1;
                }
                items.add(new SpinnerItem(object.getString("name"), null));
            }

            provinceSpinner.setItems(items);
            provinceSpinner.selectItemByIndex(index);
            provinceSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));

            List<SpinnerItem> districtItems = new ArrayList<>();
            List<SpinnerItem> subDistrictItems = new ArrayList<>();

            // True only when provinceName is a real province: removing the "everything" text
            // leaves an empty string when the name is "everything" or already empty.
            if (!TextUtils.isEmpty(provinceName.replace(getString(R.string.everything), ""))) {
                // Districts come from an asset resolved from the province name; when it cannot be
                // read districtsArray is null, the district spinner is disabled and it gets only
                // the "everything" row.
                districtsArray = (JSONArray) AppUtils.readJsonAsset(context, assetPathResolver.resolve(provinceName) + ".json");
                index = 0;

                JSONObject selectedDistrictObj = null;

                try {
                    districtSpinner.setEnabled(districtsArray != null);
                    districtItems.add(new SpinnerItem(getString(R.string.everything), null));
                    // The null check in the loop condition lets the "everything" row still be set
                    // when no district file exists.
                    for (int i = 0; districtsArray != null && i < districtsArray.length(); i++) {
                        JSONObject object = districtsArray.getJSONObject(i);
                        // Keeping the matched district object lets the block below read its
                        // "childs" sub-districts without another search.
                        if (object.getString("name").equals(districtName)) {
                            index = i+1;
                            selectedDistrictObj = districtsArray.getJSONObject(i);
                        }
                        districtItems.add(new SpinnerItem(object.getString("name"), null));
                    } districtSpinner.setItems(districtItems);
                    if (!TextUtils.isEmpty(districtName)) {
                        districtSpinner.selectItemByIndex(index);
                    }
                } catch (JSONException ignored) {}

                // The sub-district list is built from the matched district only; if no district
                // name matched, selectedDistrictObj is null and the list holds just "everything".
                index = 0;
                subDistrictItems.add(new SpinnerItem(getString(R.string.everything), null));
                if (selectedDistrictObj != null && selectedDistrictObj.has("childs")) {
                    subDistrictSpinner.setEnabled(true);
                    // A district without "childs" skips this block, so the sub-district spinner
                    // keeps only "everything" and stays disabled.
                    subDistrictsArray = selectedDistrictObj.getJSONArray("childs");
                    try {
                        for (int i = 0; i < subDistrictsArray.length(); i++) {
                            JSONObject object = subDistrictsArray.getJSONObject(i);
                            if (object.getString("name").equals(subDistrictName)) {
                                index = i+1;
                            }
                            subDistrictItems.add(new SpinnerItem(object.getString("name"), null));
                        }
                    } catch (JSONException ignored) {}
                } subDistrictSpinner.setItems(subDistrictItems);
                // Selects the row of the matched sub-district, or row 0 ("everything") when none
                // matched.
                subDistrictSpinner.selectItemByIndex(index);
            } else {
                // With no province chosen, both lower levels get a single "everything" row and
                // stay disabled as set above.
                districtItems.add(new SpinnerItem(getString(R.string.everything), null));
                districtSpinner.setItems(districtItems);
                districtSpinner.selectItemByIndex(0);

                subDistrictItems.add(new SpinnerItem(getString(R.string.everything), null));
                subDistrictSpinner.setItems(subDistrictItems);
                subDistrictSpinner.selectItemByIndex(0);
            }

            districtSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
            subDistrictSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        }
        catch (JSONException ignored) {}

        // Region listeners are attached only after the initial selection has been restored
        provinceSpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> onProvinceSelected(assetPathResolver, oldIndex, oldItem, newIndex, newItem));
        districtSpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> onDistrictSelected(oldIndex, oldItem, newIndex, newItem));
        subDistrictSpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> onSubDistrictSelected(oldIndex, oldItem, newIndex, newItem));

        // Runs last so the visible rows match propertyTypeKey as restored from the filter.
        updatePropertyTypeVisibility();
    }

    /**
     * Walks the bathroom key map to the entry at newIndex, stores its key in the category field,
     * with "all" stored as an empty string so no bathroom limit is saved, then saves the filter
     * and raises the refresh flag. If newIndex lies past the map's end nothing is saved. The
     * bedroom, price, monthly price, building and land handlers follow the same steps with their
     * own arrays and fields.
     */
    private void onBathroomsSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
        int i = 0;
        for (Map.Entry<String, String> entry : AppUtils.buildStringArrayMap(context, R.array.bathroom_keys, R.array.bathroom_values).entrySet()) {
            if (i == newIndex) {
                String selectedKey = entry.getKey();
                filter.setCategory(selectedKey.equals("all") ? "" : selectedKey);
                MyApplication.getInstance().apiClient.savePropertyFilter(filter);
                saveFilterAndRefresh();
                break;
            }
            i++;
        }
    }

    /**
     * Bedroom keys are stored in the rating field.
     */
    private void onBedroomsSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
        int i = 0;
        for (Map.Entry<String, String> entry : AppUtils.buildStringArrayMap(context, R.array.bedroom_keys, R.array.bedroom_values).entrySet()) {
            if (i == newIndex) {
                String selectedKey = entry.getKey();
                filter.setRating(selectedKey.equals("all") ? "" : selectedKey);
                MyApplication.getInstance().apiClient.savePropertyFilter(filter);
                saveFilterAndRefresh();
                break;
            }
            i++;
        }
    }

    /**
     * Price keys are stored in the minPrice field.
     */
    private void onPriceSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
        int i = 0;
        for (Map.Entry<String, String> entry : AppUtils.buildStringArrayMap(context, R.array.price_keys, R.array.price_values).entrySet()) {
            if (i == newIndex) {
                String selectedKey = entry.getKey();
                filter.setMinPrice(selectedKey.equals("all") ? "" : selectedKey);
                MyApplication.getInstance().apiClient.savePropertyFilter(filter);
                saveFilterAndRefresh();
                break;
            }
            i++;
        }
    }

    /**
     * Monthly price keys are stored in the maxPrice field.
     */
    private void onPriceMonthSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
        int i = 0;
        for (Map.Entry<String, String> entry : AppUtils.buildStringArrayMap(context, R.array.price_month_keys, R.array.price_month_values).entrySet()) {
            if (i == newIndex) {
                String selectedKey = entry.getKey();
                filter.setMaxPrice(selectedKey.equals("all") ? "" : selectedKey);
                MyApplication.getInstance().apiClient.savePropertyFilter(filter);
                saveFilterAndRefresh();
                break;
            }
            i++;
        }
    }

    /**
     * Besides saving the type in the condition field, keeps the raw key, "all" included, in
     * propertyTypeKey and re-runs updatePropertyTypeVisibility, so picking "kost" swaps the price
     * rows at once.
     */
    private void onPropertyTypeSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
        int i = 0;
        for (Map.Entry<String, String> entry : AppUtils.buildStringArrayMap(context, R.array.property_type_keys, R.array.property_type_values).entrySet()) {
            if (i == newIndex) {
                String selectedKey = entry.getKey();
                propertyTypeKey=entry.getKey();
                filter.setCondition(selectedKey.equals("all") ? "" : selectedKey);
                MyApplication.getInstance().apiClient.savePropertyFilter(filter);
                saveFilterAndRefresh();

                updatePropertyTypeVisibility();

                break;
            }
            i++;
        }
    }

    /**
     * Passes the button to disableTemporarily, clears settings, then writes the refresh flag, so
     * the flag is stored after the clear rather than before it. loadFilterState then rebuilds
     * every spinner from whatever getSavedPropertyFilter returns afterwards.
     */
    private void onResetClicked(View v) {
        AppUtils.disableTemporarily(v);
        AppUtils.clearSettings();
        saveFilterAndRefresh();
        loadFilterState();
    }

    /**
     * The tint is applied even when no sub-district list is loaded, but then nothing is saved.
     * Example: newIndex 2 reads subDistrictsArray element 1 and stores its name as location, while
     * newIndex 0 stores an empty location.
     */
    private void onSubDistrictSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
        subDistrictSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        if (subDistrictsArray == null) return;

        try {
            // Index 0 is the "everything" entry
            subDistrictName = newIndex > 0 ? subDistrictsArray.getJSONObject(newIndex-1).getString("name") : getString(R.string.everything);
            filter.setLocation(subDistrictName.equals(getString(R.string.everything)) ? "" : subDistrictName);
            MyApplication.getInstance().apiClient.savePropertyFilter(filter);
            saveFilterAndRefresh();
        } catch (JSONException ignored) {}
    }

    /**
     * Empties and disables the sub-district spinner first, so the previous district's list is
     * never shown. The district at newIndex-1 becomes the brand, location is cleared because an
     * old sub-district does not belong to the new district, and the filter is saved. When
     * districtsArray is null no filter field changes and only "everything" is offered.
     */
    private void onDistrictSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
        districtSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        subDistrictSpinner.getSpinnerAdapter().setIndex(-1);
        subDistrictSpinner.clearSelectedItem();
        subDistrictSpinner.setItems(new ArrayList<>());
        subDistrictSpinner.setEnabled(false);
        subDistrictName = "";

        List<SpinnerItem> subDistrictItems = new ArrayList<>();
        subDistrictItems.add(new SpinnerItem(getString(R.string.everything), null));
        if (districtsArray != null) {
            try {
                // Index 0 is the "everything" entry
                JSONObject object = newIndex > 0 ? districtsArray.getJSONObject(newIndex-1) : null;
                districtName = object != null ? object.getString("name") : getString(R.string.everything);
                filter.setBrand(districtName.equals(getString(R.string.everything)) ? "" : districtName);
                filter.setLocation("");
                MyApplication.getInstance().apiClient.savePropertyFilter(filter);
                saveFilterAndRefresh();

                // Reset to null so onSubDistrictSelected saves nothing when the new district has
                // no "childs" list.
                subDistrictsArray = null;
                if (object != null && object.has("childs")) {
                    subDistrictSpinner.setEnabled(true);
                    subDistrictsArray = object.getJSONArray("childs");
                    for (int i = 0; i < subDistrictsArray.length(); i++) {
                        JSONObject item = subDistrictsArray.getJSONObject(i);
                        subDistrictItems.add(new SpinnerItem(item.getString("name"), null));
                    }
                }
            } catch (JSONException ignored) {}
        } subDistrictSpinner.setItems(subDistrictItems);
        // The rebuilt list always starts on its "everything" row.
        subDistrictSpinner.selectItemByIndex(0);
    }

    /**
     * assetPathResolver is the instance created in loadFilterState and captured by its listener
     * lambda. Re-selecting the same row returns right after the tint, so the saved district and
     * sub-district survive. Otherwise both lower spinners are cleared and disabled, keyword gets
     * the selected row's text (empty for "everything"), brand and location are wiped, and the
     * filter is saved before the new district file is read.
     */
    private void onProvinceSelected(AssetPathResolver assetPathResolver, int oldIndex, Object oldItem, int newIndex, Object newItem) {
        provinceSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        if (oldIndex == newIndex) return;

        districtSpinner.getSpinnerAdapter().setIndex(-1);
        subDistrictSpinner.getSpinnerAdapter().setIndex(-1);
        districtSpinner.clearSelectedItem();
        districtSpinner.setItems(new ArrayList<>());
        subDistrictSpinner.clearSelectedItem();
        subDistrictSpinner.setItems(new ArrayList<>());
        districtSpinner.setEnabled(false);
        subDistrictSpinner.setEnabled(false);

        String selectedProvince = ((SpinnerItem) newItem).getText().toString();
        provinceName = selectedProvince;
        filter.setKeyword(selectedProvince.equals(getString(R.string.everything)) ? "" : provinceName);
        filter.setBrand("");
        filter.setLocation("");
        MyApplication.getInstance().apiClient.savePropertyFilter(filter);
        saveFilterAndRefresh();

        // Also runs when "everything" was picked; whenever this read gives null, the district
        // spinner stays disabled with only its "everything" row.
        districtsArray = (JSONArray) AppUtils.readJsonAsset(context, assetPathResolver.resolve(selectedProvince) + ".json");

        // Empty names, not "everything", mark the lower levels as cleared until the user picks
        // again.
        districtName = "";
        subDistrictName = "";

        try {
            List<SpinnerItem> districtItems = new ArrayList<>();
            districtItems.add(new SpinnerItem(getString(R.string.everything), null));

            if (districtsArray != null) {
                districtSpinner.setEnabled(true);
                for (int i = 0; i < districtsArray.length(); i++) {
                    JSONObject object = districtsArray.getJSONObject(i);
                    districtItems.add(new SpinnerItem(object.getString("name"), null));
                }
            } districtSpinner.setItems(districtItems);
            districtSpinner.selectItemByIndex(0);

            List<SpinnerItem> subDistrictItems = new ArrayList<>();
            subDistrictItems.add(new SpinnerItem(getString(R.string.everything), null));
            subDistrictSpinner.setItems(subDistrictItems);
            subDistrictSpinner.selectItemByIndex(0);
        } catch (JSONException ignored) {}
    }

    /**
     * Unlike the other handlers, the sort key is stored as is with no "all" to empty-string
     * mapping, so a sort order is always saved.
     */
    private void onSortSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
        int i = 0;
        for (Map.Entry<String, String> entry : AppUtils.buildStringArrayMap(context, R.array.sort_property_keys, R.array.sort_property_values).entrySet()) {
            if (i == newIndex) {
                String selectedKey = entry.getKey();
                filter.setSortOrder(selectedKey);
                MyApplication.getInstance().apiClient.savePropertyFilter(filter);
                saveFilterAndRefresh();
                break;
            }
            i++;
        }
    }

    /**
     * Land keys are stored in the shopId field.
     */
    private void onLandSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
        int i = 0;
        for (Map.Entry<String, String> entry : AppUtils.buildStringArrayMap(context, R.array.land_keys, R.array.land_values).entrySet()) {
            if (i == newIndex) {
                String selectedKey = entry.getKey();
                filter.setShopId(selectedKey.equals("all") ? "" : selectedKey);
                MyApplication.getInstance().apiClient.savePropertyFilter(filter);
                saveFilterAndRefresh();
                break;
            }
            i++;
        }
    }

    /**
     * Building keys are stored in the subcategory field.
     */
    private void onBuildingSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
        int i = 0;
        for (Map.Entry<String, String> entry : AppUtils.buildStringArrayMap(context, R.array.building_keys, R.array.building_values).entrySet()) {
            if (i == newIndex) {
                String selectedKey = entry.getKey();
                filter.setSubcategory(selectedKey.equals("all") ? "" : selectedKey);
                MyApplication.getInstance().apiClient.savePropertyFilter(filter);
                saveFilterAndRefresh();
                break;
            }
            i++;
        }
    }

    /**
     * Only the refresh flag is stored here. The filter values themselves live in apiClient via
     * savePropertyFilter.
     */
    private void saveFilterAndRefresh() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // The flag is written as the text "true", the only value this method stores.
        map.put("refresh_realestate", Boolean.toString(true));
        AppUtils.storeAll(map);
    }

    /**
     * Shows or hides each spinner's parent view rather than the spinner alone. "kost" shows only
     * the monthly price row among these six; any other key, "all" included, shows price, bedrooms,
     * bathrooms, building and land and hides monthly price. Region, type and sort rows are never
     * changed here, and hidden spinners keep whatever value is already saved in the filter.
     */
    private void updatePropertyTypeVisibility() {
        if (propertyTypeKey.equals("kost")) {
            ((View) priceMonthSpinner.getParent()).setVisibility(View.VISIBLE);
            ((View) priceSpinner.getParent()).setVisibility(View.GONE);
            ((View) bedroomsSpinner.getParent()).setVisibility(View.GONE);
            ((View) bathroomsSpinner.getParent()).setVisibility(View.GONE);
            ((View) buildingSpinner.getParent()).setVisibility(View.GONE);
            ((View) landSpinner.getParent()).setVisibility(View.GONE);
        } else {
            ((View) priceMonthSpinner.getParent()).setVisibility(View.GONE);
            ((View) priceSpinner.getParent()).setVisibility(View.VISIBLE);
            ((View) bedroomsSpinner.getParent()).setVisibility(View.VISIBLE);
            ((View) bathroomsSpinner.getParent()).setVisibility(View.VISIBLE);
            ((View) buildingSpinner.getParent()).setVisibility(View.VISIBLE);
            ((View) landSpinner.getParent()).setVisibility(View.VISIBLE);
        }
    }
}

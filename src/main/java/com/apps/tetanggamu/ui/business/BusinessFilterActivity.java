/*
 * Lets the user narrow a business listing by scope, province, district, sub-district, category,
 * sub-category and tag, and keeps those choices in a saved filter object. initSpinners restores
 * the saved filter into six spinners, reading province, district and category lists from JSON
 * assets, and then attaches the selection handlers. The handlers update the matching field, clear
 * dependent lower-level choices, save the filter through the app's api client and call
 * notifyFilterChanged, which stores a refresh_business flag. Location levels cascade: a province
 * fills districts, and a district fills sub-districts from its childs array. Categories fill
 * sub-categories the same way, and each list built for these spinners begins with the everything
 * label, so list position n maps to array element n - 1.
 */
package com.apps.tetanggamu.ui.business;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.google.android.material.chip.Chip;
import com.skydoves.powerspinner.PowerSpinnerView;

import app.base.BaseActivity;
import app.util.AppUtils;
import app.util.AssetPathResolver;
import app.util.LanguageHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import model.ContactInfo;
import model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.SpinnerAdapter;
import widget.SpinnerItem;

public class BusinessFilterActivity extends BaseActivity {

    /**
     * Used both as the country-wide scope value and as the name of the asset holding the province
     * list; when scope equals this string, the location rows are shown.
     */
    private final String defaultCountry = "Indonesia";

    private PowerSpinnerView provinceSpinner;
    private PowerSpinnerView districtSpinner;
    private PowerSpinnerView subDistrictSpinner;
    private LinearLayout provinceLayout;
    private LinearLayout districtLayout;
    private LinearLayout subDistrictLayout;

    private PowerSpinnerView scopeSpinner;
    private LinearLayout tagLayout;

    private Chip tagChip;
    private PowerSpinnerView categorySpinner;
    private PowerSpinnerView subCategorySpinner;

    /**
     * Location selections hold display names as shown in the spinners; the everything label stands
     * for no restriction and is written to the filter as an empty string.
     */
    private String province = "";
    private String district = "";
    private String subDistrict = "";
    /**
     * Child lists of the currently chosen province and district, read back when a district or
     * sub-district position arrives; null when nothing was loaded.
     */
    private JSONArray districts = null;
    private JSONArray subDistricts = null;
    /**
     * Either defaultCountry or the user's village id; initSpinners takes a numeric value to mean
     * the region-only choice.
     */
    private String scope = "";
    private String categoryId = "";
    private String subCategoryId = "";
    private String tag = "";
    /**
     * Language code, set in onCreate before initSpinners runs; it picks the localized entry from
     * each category's name object.
     */
    private String nameKey = "";

    private JSONArray categories = null;
    private JSONArray subCategories = null;
    /**
     * Persisted filter whose contact fields carry the selections: first name holds the province,
     * last name the district, phone the sub-district, email the scope, avatar the category id,
     * nickname the sub-category id and address the tag.
     */
    private ContactInfo filter = null;

    /**
     * Stores the chosen sub-district name in the phone field. Returns without saving when
     * subDistricts is null, which onDistrictSelected leaves in place for a district without
     * childs.
     */
    private void onSubDistrictSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
        subDistrictSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        if (subDistricts == null) { return; }
        try {
            // index 0 is the "everything" entry
            subDistrict = newIndex == 0 ? getString(R.string.everything) : subDistricts.getJSONObject(newIndex - 1).getString("name");
            // The name is compared back against the everything label so that choosing everything
            // clears the field instead of storing the label itself.
            filter.setPhone(subDistrict.equals(getString(R.string.everything)) ? "" : subDistrict);
            MyApplication.getInstance().apiClient.saveBusinessFilter(filter);
            notifyFilterChanged();
        } catch (JSONException e) {

        }
    }

    /**
     * The scope list has the country at position 0 and the region-only entry at position 1.
     * Position 1 stores the village id, and any other position stores the country. For the village
     * scope, updateLayoutVisibility hides the province, district and sub-district rows, but their
     * filter fields keep their values.
     */
    private void onScopeSelected(UserInfo userInfo, int oldIndex, Object oldItem, int newIndex, Object newItem) {
        scopeSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        if (newIndex == 1) {
            scope = userInfo.getVillageId();
        } else {
            scope = defaultCountry;
        }
        filter.setEmail(scope);
        MyApplication.getInstance().apiClient.saveBusinessFilter(filter);
        updateLayoutVisibility();
        notifyFilterChanged();
    }

    /**
     * Reselecting the same position is ignored, so the sub-category choice survives. Otherwise the
     * sub-category spinner is emptied and disabled first, then rebuilt from the new category's
     * childs. The sub-category id is reset in both branches, so the saved filter holds only the
     * category. Example: position 3 takes the id of categories element 2.
     */
    private void onCategorySelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
        categorySpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        if (oldIndex == newIndex) { return; }
        subCategorySpinner.getSpinnerAdapter().setIndex(-1);
        subCategorySpinner.clearSelectedItem();
        subCategorySpinner.setItems(new ArrayList<>());
        subCategorySpinner.setEnabled(false);
        try {
            if (newIndex == 0) {
                categoryId = "";
                subCategoryId = "";
                subCategories = null;
            } else {
                categoryId = categories.getJSONObject(newIndex - 1).getString("id");
                // If a category has no "childs" array, the sub-category spinner stays disabled with
                // only the "everything" entry.
                subCategories = categories.getJSONObject(newIndex - 1).optJSONArray("childs");
                subCategoryId = "";
            }

            List<SpinnerItem> items = new ArrayList<>();
            items.add(new SpinnerItem(getString(R.string.everything), null));
            // Only a present childs array enables the spinner; an empty array still enables it,
            // with just the everything entry.
            if (subCategories != null) {
                subCategorySpinner.setEnabled(true);
                for (int i = 0; i < subCategories.length(); i++) {
                    JSONObject subCategory = subCategories.getJSONObject(i);
                    items.add(new SpinnerItem(subCategory.getJSONObject("name").getString(nameKey), null));
                }
            }

            subCategorySpinner.setItems(items);
            // Position 0 is selected after filling so the spinner shows everything, matching the
            // cleared sub-category id.
            subCategorySpinner.selectItemByIndex(0);
            filter.setAvatar(categoryId);
            filter.setNickname(subCategoryId);
            MyApplication.getInstance().apiClient.saveBusinessFilter(filter);
            notifyFilterChanged();
        } catch (JSONException e) {

        }
    }

    /**
     * Acts only when a category id is set and sub-categories are loaded; otherwise the selection
     * changes nothing. Position 0 clears the sub-category id, and position n reads the id of
     * element n - 1. Both ids are written again so the saved pair stays together.
     */
    private void onSubCategorySelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
        subCategorySpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        if (!TextUtils.isEmpty(categoryId) && subCategories != null) {
            try {
                if (newIndex == 0) {
                    subCategoryId = "";
                } else {
                    subCategoryId = subCategories.getJSONObject(newIndex - 1).getString("id");
                }

                filter.setAvatar(categoryId);
                filter.setNickname(subCategoryId);
                MyApplication.getInstance().apiClient.saveBusinessFilter(filter);
                notifyFilterChanged();
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Reselecting the same position is ignored. Otherwise both lower spinners are cleared and
     * disabled, and the district and sub-district fields are emptied before saving, so the saved
     * filter never keeps a district of another province. The resolver passed in maps the province
     * name to its district asset.
     */
    private void onProvinceSelected(AssetPathResolver assetPathResolver, int oldIndex, Object oldItem, int newIndex, Object newItem) {
        provinceSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        if (oldIndex == newIndex) { return; }
        districtSpinner.getSpinnerAdapter().setIndex(-1);
        subDistrictSpinner.getSpinnerAdapter().setIndex(-1);
        districtSpinner.clearSelectedItem();
        districtSpinner.setItems(new ArrayList<>());
        subDistrictSpinner.clearSelectedItem();
        subDistrictSpinner.setItems(new ArrayList<>());
        districtSpinner.setEnabled(false);
        subDistrictSpinner.setEnabled(false);
        // The province comes from the item text rather than an array index, since the province
        // array is local to initSpinners; choosing everything stores an empty first name.
        province = ((SpinnerItem)newItem).getText().toString();
        filter.setFirstName(province.equals(getString(R.string.everything)) ? "" : province);
        filter.setLastName("");
        filter.setPhone("");
        MyApplication.getInstance().apiClient.saveBusinessFilter(filter);
        notifyFilterChanged();
        // When this read gives null, the district spinner stays disabled and holds only the
        // everything entry.
        districts = (JSONArray)AppUtils.readJsonAsset(context, assetPathResolver.resolve(province) + ".json");
        district = "";
        subDistrict = "";
        try {
            List<SpinnerItem> districtItems = new ArrayList<>();
            districtItems.add(new SpinnerItem(getString(R.string.everything), null));
            if (districts != null) {
                districtSpinner.setEnabled(true);
                for (int i = 0; i < districts.length(); i++) {
                    JSONObject district = districts.getJSONObject(i);
                    districtItems.add(new SpinnerItem(district.getString("name"), null));
                }
            }

            districtSpinner.setItems(districtItems);
            districtSpinner.selectItemByIndex(0);

            // The sub-district spinner offers only everything until a district is chosen.
            List<SpinnerItem> subDistrictItems = new ArrayList<>();
            subDistrictItems.add(new SpinnerItem(getString(R.string.everything), null));
            subDistrictSpinner.setItems(subDistrictItems);
            subDistrictSpinner.selectItemByIndex(0);
        } catch (JSONException e) {

        }
    }

    /**
     * There is no same-position guard, so every selection rebuilds the sub-district list and
     * clears the saved sub-district. The new list comes from the chosen district's childs.
     * Position 0, or a district without childs, leaves the spinner disabled with only everything.
     * When districts is null, nothing is saved.
     */
    private void onDistrictSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
        districtSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        subDistrictSpinner.getSpinnerAdapter().setIndex(-1);
        subDistrictSpinner.clearSelectedItem();
        subDistrictSpinner.setItems(new ArrayList<>());
        subDistrictSpinner.setEnabled(false);
        subDistrict = "";
        List<SpinnerItem> subDistrictItems = new ArrayList<>();
        subDistrictItems.add(new SpinnerItem(getString(R.string.everything), null));
        if (districts != null) {
            try {
                // index 0 is the "everything" entry
                JSONObject district = newIndex == 0 ? null : districts.getJSONObject(newIndex - 1);
                this.district = district == null ? getString(R.string.everything) : district.getString("name");
                filter.setLastName(this.district.equals(getString(R.string.everything)) ? "" : this.district);
                filter.setPhone("");
                MyApplication.getInstance().apiClient.saveBusinessFilter(filter);
                notifyFilterChanged();
                // Reset before reading childs, so that onSubDistrictSelected does nothing for a
                // district without childs.
                subDistricts = null;
                if (district != null && district.has("childs")) {
                    subDistrictSpinner.setEnabled(true);
                    subDistricts = district.getJSONArray("childs");
                    for (int i = 0; i < subDistricts.length(); i++) {
                        JSONObject subDistrict = subDistricts.getJSONObject(i);
                        subDistrictItems.add(new SpinnerItem(subDistrict.getString("name"), null));
                    }
                }
            } catch (JSONException e) {

            }
        }
        // Filled outside the null check so the spinner always gets at least the everything entry.
        subDistrictSpinner.setItems(subDistrictItems);
        subDistrictSpinner.selectItemByIndex(0);
    }

    /**
     * Briefly disables the button, clears stored user data through AppUtils, sets the refresh
     * flag, and then rebuilds the spinners from whatever getSavedBusinessFilter returns
     * afterwards.
     */
    private void onResetClick(View view) {
        AppUtils.disableTemporarily(view);
        AppUtils.clearUserData();
        notifyFilterChanged();
        initSpinners();
    }

    /**
     * Clears the tag from the screen, the field and the saved filter; the chip text is left as it
     * was until initSpinners restores a non-empty tag.
     */
    private void onTagRemoved(View view) {
        tagLayout.setVisibility(View.GONE);
        tag = "";
        filter.setAddress("");
        MyApplication.getInstance().apiClient.saveBusinessFilter(filter);
        notifyFilterChanged();
    }

    /**
     * Restores state in this order: defaults, the saved filter, the location spinners from assets,
     * scope, categories and tag. Empty saved fields become the everything label, or the country
     * for scope. If the province asset cannot be read, the method returns before scope, category,
     * tag and visibility setup. Each listener is attached only after its spinner's items and
     * starting index are set. On reset this runs again over spinners that still carry the
     * listeners from the earlier call.
     */
    private void initSpinners() {
        subCategories = null;
        scope = defaultCountry;
        province = getString(R.string.everything);
        district = getString(R.string.everything);
        subDistrict = getString(R.string.everything);
        categoryId = "";
        subCategoryId = "";
        final UserInfo userInfo = MyApplication.getInstance().userSettings;
        filter = MyApplication.getInstance().apiClient.getSavedBusinessFilter();
        if (filter != null) {
            province = TextUtils.isEmpty(filter.getFirstName()) ? getString(R.string.everything) : filter.getFirstName();
            district = TextUtils.isEmpty(filter.getLastName()) ? getString(R.string.everything) : filter.getLastName();
            subDistrict = TextUtils.isEmpty(filter.getPhone()) ? getString(R.string.everything) : filter.getPhone();
            scope = TextUtils.isEmpty(filter.getEmail()) ? defaultCountry : filter.getEmail();
            categoryId = TextUtils.isEmpty(filter.getAvatar()) ? getString(R.string.everything) : filter.getAvatar();
            subCategoryId = TextUtils.isEmpty(filter.getNickname()) ? getString(R.string.everything) : filter.getNickname();
        } else {
            // With no saved filter, it starts from empty strings plus the current scope, which is
            // defaultCountry at this point.
            filter = new ContactInfo("", "", "",scope, "", "", "");
        }

        // The same resolver is handed to onProvinceSelected, so district assets are located the
        // same way on restore and on change.
        final AssetPathResolver assetPathResolver = new AssetPathResolver().withLowerCase(true);
        JSONArray countries = (JSONArray) AppUtils.readJsonAsset(context, assetPathResolver.resolve(defaultCountry) + ".json");
        if (countries == null) { return; }

        provinceSpinner.setSpinnerAdapter(new SpinnerAdapter(provinceSpinner));
        districtSpinner.setSpinnerAdapter(new SpinnerAdapter(districtSpinner));
        subDistrictSpinner.setSpinnerAdapter(new SpinnerAdapter(subDistrictSpinner));
        districtSpinner.setEnabled(false);
        subDistrictSpinner.setEnabled(false);

        try {
            List<SpinnerItem> provinceItems = new ArrayList<>();
            int provinceIndex = 0;
            provinceItems.add(new SpinnerItem(getString(R.string.everything), null));
            // Example: if the saved province matches countries element 4, provinceIndex becomes 5
            // because position 0 is everything; with no match it stays 0.
            for (int i = 0; i < countries.length(); i++) {
                final JSONObject country = countries.getJSONObject(i);
                if (country.getString("name").equals(province)) {
                    provinceIndex = i + 1;
                }
                provinceItems.add(new SpinnerItem(country.getString("name"), null));
            }
            provinceSpinner.setItems(provinceItems);
            provinceSpinner.selectItemByIndex(provinceIndex);
            provinceSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));

            List<SpinnerItem> cityItems = new ArrayList<>();
            List<SpinnerItem> subCityItems = new ArrayList<>();
            // True only when the province still has text after the everything label is removed,
            // that is, when a real province was restored.
            if (!TextUtils.isEmpty(province.replace(getString(R.string.everything), ""))) {
                districtSpinner.setEnabled(true);
                districts = (JSONArray) AppUtils.readJsonAsset(context, assetPathResolver.resolve(province) + ".json");
                int cityIndex = 0;
                JSONObject selectedCity = null;
                cityItems.add(new SpinnerItem(getString(R.string.everything), null));
                try {
                    // The null check sits in the loop condition, so a missing district list leaves
                    // only the everything entry.
                    for (int i = 0; districts != null && i < districts.length(); i++) {
                        final JSONObject city = districts.getJSONObject(i);
                        if (city.getString("name").equals(district)) {
                            cityIndex = i + 1;
                            selectedCity = districts.getJSONObject(i);
                        }
                        cityItems.add(new SpinnerItem(city.getString("name"), null));
                    }
                    districtSpinner.setItems(cityItems);
                    if (!TextUtils.isEmpty(district)) {
                        districtSpinner.selectItemByIndex(cityIndex);
                    }
                } catch (JSONException e) {

                }

                // selectedCity is the district whose name matched the restored one; its childs
                // supply the sub-districts, and subCityIndex follows the same n + 1 mapping.
                int subCityIndex = 0;
                subCityItems.add(new SpinnerItem(getString(R.string.everything), null));
                if (selectedCity != null && selectedCity.has("childs")) {
                    subDistrictSpinner.setEnabled(true);
                    // If the restored district has no "childs", the sub-district spinner stays
                    // disabled with only the "everything" entry.
                    subDistricts = selectedCity.getJSONArray("childs");
                    try {
                        for (int i = 0; i < subDistricts.length(); i++) {
                            final JSONObject subCity = subDistricts.getJSONObject(i);
                            if (subCity.getString("name").equals(subDistrict)) {
                                subCityIndex = i + 1;
                            }
                            subCityItems.add(new SpinnerItem(subCity.getString("name"), null));
                        }
                    } catch (JSONException e) {

                    }
                }
                subDistrictSpinner.setItems(subCityItems);
                subDistrictSpinner.selectItemByIndex(subCityIndex);
            } else {
                // No province was restored, so both lower spinners get only everything and stay
                // disabled from the earlier setEnabled(false).
                cityItems.add(new SpinnerItem(getString(R.string.everything), null));
                districtSpinner.setItems(cityItems);
                districtSpinner.selectItemByIndex(0);
                subCityItems.add(new SpinnerItem(getString(R.string.everything), null));
                subDistrictSpinner.setItems(subCityItems);
                subDistrictSpinner.selectItemByIndex(0);
            }
            districtSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
            subDistrictSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        } catch (JSONException e) {

        }

        // The resolver is captured so that province changes read district assets the same way as
        // the restore above.
        provinceSpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
            onProvinceSelected(assetPathResolver, oldIndex, oldItem, newIndex, newItem);
        });

        districtSpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
            onDistrictSelected(oldIndex, oldItem, newIndex, newItem);
        });

        subDistrictSpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
            onSubDistrictSelected(oldIndex, oldItem, newIndex, newItem);
        });

        scopeSpinner.setSpinnerAdapter(new SpinnerAdapter(scopeSpinner));
        List<SpinnerItem> scopes = new ArrayList<>();
        // The order matters: onScopeSelected treats position 1 as the region-only entry labelled
        // with the user's village.
        String[] items = {defaultCountry, getString(R.string.region_only, userInfo.getVillage())};
        for (String item : items) {
            scopes.add(new SpinnerItem(item, null));
        }
        scopeSpinner.setItems(scopes);
        // A numeric scope is read as a village id and selects the region-only entry.
        scopeSpinner.selectItemByIndex(AppUtils.isNumeric(scope) ? 1 : 0);
        scopeSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        scopeSpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
            onScopeSelected(userInfo, oldIndex, oldItem, newIndex, newItem);
        });

        // Each category has an id, a name object keyed by language code, and may have a childs
        // array of sub-categories.
        categories = (JSONArray) AppUtils.readJsonAsset(this, "biz_categories.json");
        categorySpinner.setSpinnerAdapter(new SpinnerAdapter(categorySpinner));
        subCategorySpinner.setSpinnerAdapter(new SpinnerAdapter(subCategorySpinner));
        subCategorySpinner.setEnabled(false);
        try {
            List<SpinnerItem> categoryItems = new ArrayList<>();
            int categoryIndex = 0;
            categoryItems.add(new SpinnerItem(getString(R.string.everything), null));
            for (int i = 0; i < categories.length(); i++) {
                final JSONObject category = categories.getJSONObject(i);
                // The category is matched by the saved id from the avatar field, and its childs
                // become the sub-category list.
                if (category.getString("id").equals(categoryId)) {
                    categoryIndex = i + 1;
                    subCategories = category.getJSONArray("childs");
                }
                categoryItems.add(new SpinnerItem(category.getJSONObject("name").getString(nameKey), null));
            }
            categorySpinner.setItems(categoryItems);
            categorySpinner.selectItemByIndex(categoryIndex);
            categorySpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
            categorySpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
                onCategorySelected(oldIndex, oldItem, newIndex, newItem);
            });

            List<SpinnerItem> subCategoryItems = new ArrayList<>();
            int subCategoryIndex = 0;
            subCategoryItems.add(new SpinnerItem(getString(R.string.everything), null));
            // subCategories is non-null here only when a saved category id matched.
            if (subCategories != null) {
                subCategorySpinner.setEnabled(true);
                for (int i = 0; i < subCategories.length(); i++) {
                    final JSONObject subCategory = subCategories.getJSONObject(i);
                    if (subCategory.getString("id").equals(subCategoryId)) {
                        subCategoryIndex = i + 1;
                    }
                    subCategoryItems.add(new SpinnerItem(subCategory.getJSONObject("name").getString(nameKey), null));
                }
            }
            subCategorySpinner.setItems(subCategoryItems);
            subCategorySpinner.selectItemByIndex(subCategoryIndex);
            subCategorySpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
            subCategorySpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
                onSubCategorySelected(oldIndex, oldItem, newIndex, newItem);
            });
        } catch (JSONException e) {

        }

        // The tag comes from the address field; the chip text is set only for a non-empty tag, and
        // updateLayoutVisibility shows or hides its row.
        tag = filter.getAddress();
        if (!TextUtils.isEmpty(tag)) {
            tagChip.setText(tag);
        }
        updateLayoutVisibility();
    }

    /**
     * Writes refresh_business as "true" through AppUtils.storeAll; it is called after saved
     * changes and on reset.
     */
    private void notifyFilterChanged() {
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("refresh_business", Boolean.toString(true));
        AppUtils.storeAll(values);
    }

    /**
     * The location rows are visible only when scope equals defaultCountry, and the tag row only
     * when the tag is non-empty.
     */
    private void updateLayoutVisibility() {
        if (scope.equals(defaultCountry)) {
            provinceLayout.setVisibility(View.VISIBLE);
            districtLayout.setVisibility(View.VISIBLE);
            subDistrictLayout.setVisibility(View.VISIBLE);
        } else {
            provinceLayout.setVisibility(View.GONE);
            districtLayout.setVisibility(View.GONE);
            subDistrictLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(tag)) {
            tagLayout.setVisibility(View.VISIBLE);
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views, sets nameKey before initSpinners needs it for category names, makes each
     * spinner close on an outside touch, ties each spinner to this activity's lifecycle, and then
     * restores the filter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_filter);
        ImageButton btnReset = findViewById(R.id.btnReset);
        btnReset.setOnClickListener(view -> onResetClick(view));
        nameKey = LanguageHelper.getLanguageCode();
        provinceLayout = findViewById(R.id.ll_province);
        districtLayout = findViewById(R.id.ll_district);
        subDistrictLayout = findViewById(R.id.ll_subdistrct);
        tagLayout = findViewById(R.id.ll_tag);
        provinceSpinner = findViewById(R.id.sv_province);
        districtSpinner = findViewById(R.id.sv_district);
        subDistrictSpinner = findViewById(R.id.sv_sub_district);
        scopeSpinner = findViewById(R.id.sv_scope);
        categorySpinner = findViewById(R.id.sv_category);
        subCategorySpinner = findViewById(R.id.sv_sub_category);
        tagChip = findViewById(R.id.c_tag);
        tagChip.setOnCloseIconClickListener(view -> {
            onTagRemoved(view);
        });
        provinceSpinner.setSpinnerOutsideTouchListener((view, motionEvent) -> provinceSpinner.dismiss());
        districtSpinner.setSpinnerOutsideTouchListener((view, motionEvent) -> districtSpinner.dismiss());
        subDistrictSpinner.setSpinnerOutsideTouchListener((view, motionEvent) -> subDistrictSpinner.dismiss());
        scopeSpinner.setSpinnerOutsideTouchListener((view, motionEvent) -> scopeSpinner.dismiss());
        categorySpinner.setSpinnerOutsideTouchListener((view, motionEvent) -> categorySpinner.dismiss());
        subCategorySpinner.setSpinnerOutsideTouchListener((view, motionEvent) -> subCategorySpinner.dismiss());
        provinceSpinner.setLifecycleOwner(this);
        districtSpinner.setLifecycleOwner(this);
        subDistrictSpinner.setLifecycleOwner(this);
        scopeSpinner.setLifecycleOwner(this);
        categorySpinner.setLifecycleOwner(this);
        subCategorySpinner.setLifecycleOwner(this);
        initSpinners();
    }
}

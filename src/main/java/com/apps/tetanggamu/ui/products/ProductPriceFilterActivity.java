/*
 * Lets the user narrow a price list through a three-level category tree read from a JSON asset,
 * and pick a sort order, keeping the choice in the API client's saved price filter. initSpinners
 * rebuilds all four spinners from the saved filter, walking the tree level by level: the matching
 * node's "childs" array becomes the source for the next level down. Each selection handler clears
 * the levels below it and writes the ids back into the shared MenuItem2: name holds the main
 * category, type the category, url the sub category and icon the sort key. It then saves the
 * filter and stores a "refresh_price" flag. Index 0 of each category spinner is the "everything"
 * entry, so JSON index i sits at spinner index i + 1.
 */
package com.apps.tetanggamu.ui.products;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import app.base.BaseActivity;
import app.util.AppUtils;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.MenuItem2;

import widget.SpinnerAdapter;
import widget.SpinnerItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductPriceFilterActivity extends BaseActivity {

    private PowerSpinnerView mainCategorySpinner;
    private PowerSpinnerView categorySpinner;
    private PowerSpinnerView subCategorySpinner;
    private PowerSpinnerView sortSpinner;
    /**
     * Ids of the selected node at each level, compared against each node's "id"; the handlers use
     * "" for nothing selected.
     */
    private String mainCategoryId = "";
    private String categoryId = "";
    private String subCategoryId = "";
    /**
     * categories and subCategories hold the "childs" of the selected parent, and stay null when
     * that parent has none or no parent is chosen.
     */
    private JSONArray mainCategories = null, categories = null, subCategories = null;
    /**
     * Reused by every handler, so a change at one level is saved together with the current values
     * of the other fields.
     */
    private MenuItem2 filter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_price_filter);

        // Init components
        ImageButton btnReset = findViewById(R.id.btnReset);
        btnReset.setOnClickListener(this::onResetClicked);
        mainCategorySpinner = findViewById(R.id.sv_main_category);
        categorySpinner = findViewById(R.id.sv_category);
        subCategorySpinner = findViewById(R.id.sv_sub_category);
        sortSpinner = findViewById(R.id.sv_sort);
        mainCategorySpinner.setSpinnerOutsideTouchListener(this::onMainCategoryOutsideTouch);
        categorySpinner.setSpinnerOutsideTouchListener(this::onCategoryOutsideTouch);
        subCategorySpinner.setSpinnerOutsideTouchListener(this::onSubCategoryOutsideTouch);
        sortSpinner.setSpinnerOutsideTouchListener(this::onSortOutsideTouch);
        mainCategorySpinner.setLifecycleOwner(this);
        categorySpinner.setLifecycleOwner(this);
        subCategorySpinner.setLifecycleOwner(this);
        sortSpinner.setLifecycleOwner(this);
        // Read once per activity; when this is null the main spinner gets only the "everything"
        // entry.
        mainCategories = (JSONArray) AppUtils.readJsonAsset(this, "price_categories.json");

        initSpinners();
    }

    /**
     * Can run more than once (from onCreate and onResetClicked), so it clears the derived state
     * before reading the saved filter again.
     */
    private void initSpinners() {

        categories = null;
        subCategories = null;
        mainCategoryId = "";
        categoryId = "";
        subCategoryId = "";
        filter = MyApplication.getInstance().apiClient.getSavedPriceFilter();

        // Default sort, used when there is no saved filter or its icon field is empty.
        String sortKey = "popularity desc";
        int position = 0;
        if (filter == null) {
            filter = new MenuItem2("", "", "", sortKey);
        } else {
            // An empty saved field becomes the "everything" label rather than "". A level is
            // preselected only if some node's id equals the stored value; otherwise its position
            // stays 0.
            mainCategoryId = TextUtils.isEmpty(filter.getName()) ? getString(R.string.everything) : filter.getName();
            categoryId = TextUtils.isEmpty(filter.getType()) ? getString(R.string.everything) : filter.getType();
            subCategoryId = TextUtils.isEmpty(filter.getUrl()) ? getString(R.string.everything) : filter.getUrl();
            if (!TextUtils.isEmpty(filter.getIcon())) sortKey = filter.getIcon();
        }

        mainCategorySpinner.setSpinnerAdapter(new SpinnerAdapter(mainCategorySpinner));
        categorySpinner.setSpinnerAdapter(new SpinnerAdapter(categorySpinner));
        subCategorySpinner.setSpinnerAdapter(new SpinnerAdapter(subCategorySpinner));
        // Child spinners start disabled and are enabled below only when their parent level
        // supplied a non-null "childs" array.
        categorySpinner.setEnabled(false);
        subCategorySpinner.setEnabled(false);

        // Init sort spinner
        Map<String, String> sortValues = AppUtils.buildStringArrayMap(context, R.array.sort_product_price_keys, R.array.sort_product_price_values);
        // Counts entries until the key matches; for example, a key in the third entry gives
        // position 2. If the key is absent, position ends equal to the number of entries, and the
        // guard below selects nothing unless the spinner has more items than that.
        Iterator<Map.Entry<String, String>> stringIterator = sortValues.entrySet().iterator();
        while (stringIterator.hasNext()) {
            Map.Entry<String, String> currentItem = stringIterator.next();
            if (currentItem.getKey().equals(sortKey)) {
                break;
            }
            position++;
        }
        if (sortSpinner.getSpinnerAdapter().getItemCount() > position) {
            sortSpinner.selectItemByIndex(position);
        }

        try {

            // Init main category spinner
            List<SpinnerItem> mainCatItems = new ArrayList<>();
            // Placeholder at index 0, which is why a match at JSON index i selects i + 1.
            mainCatItems.add(new SpinnerItem(getString(R.string.everything), null));
            position = 0;
            if (mainCategories != null) {
                for (int i = 0; i < mainCategories.length(); i++) {
                    JSONObject currentCategory = mainCategories.getJSONObject(i);
                    // On a match the level both records its position and descends into "childs",
                    // so the category loop below sees the selected main category's children.
                    if (currentCategory.getString("id").equals(mainCategoryId)) {
                        position = i + 1;
                        if (currentCategory.has("childs")) {
                            categories = currentCategory.getJSONArray("childs");
                        }
                    }
                    // Every node is listed, matched or not; the labels go through fromHtml so
                    // markup in "category_name" is rendered.
                    mainCatItems.add(new SpinnerItem(AppUtils.fromHtml(currentCategory.getString("category_name")), null));
                }
            }
            mainCategorySpinner.setItems(mainCatItems);
            mainCategorySpinner.selectItemByIndex(position);
            mainCategorySpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
            mainCategorySpinner.setOnSpinnerItemSelectedListener(this::onMainCategorySelected);

            // Init categories spinner
            List<SpinnerItem> catItems = new ArrayList<>();
            catItems.add(new SpinnerItem(getString(R.string.everything), null));
            position = 0;
            // Still null here when no main category matched or the matched one has no "childs";
            // the spinner then holds only "everything".
            if (categories != null) {
                categorySpinner.setEnabled(true);
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject currentCategory = categories.getJSONObject(i);
                    if (currentCategory.getString("id").equals(categoryId)) {
                        position = i + 1;
                        if (currentCategory.has("childs")) {
                            subCategories = currentCategory.getJSONArray("childs");
                        }
                    }
                    catItems.add(new SpinnerItem(AppUtils.fromHtml(currentCategory.getString("category_name")), null));
                }
            }
            categorySpinner.setItems(catItems);
            categorySpinner.selectItemByIndex(position);
            categorySpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
            categorySpinner.setOnSpinnerItemSelectedListener(this::onCategorySelected);

            // Init sub category spinner
            List<SpinnerItem> subCatItems = new ArrayList<>();
            subCatItems.add(new SpinnerItem(getString(R.string.everything), null));
            position = 0;
            if (subCategories != null) {
                subCategorySpinner.setEnabled(true);
                for (int i = 0; i < subCategories.length(); i++) {
                    JSONObject currentCategory = subCategories.getJSONObject(i);
                    if (currentCategory.getString("id").equals(subCategoryId)) {
                        position = i + 1;
                    }
                    subCatItems.add(new SpinnerItem(AppUtils.fromHtml(currentCategory.getString("category_name")), null));
                }
            }
            subCategorySpinner.setItems(subCatItems);
            subCategorySpinner.selectItemByIndex(position);
            subCategorySpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
            subCategorySpinner.setOnSpinnerItemSelectedListener(this::onSubCategorySelected);

        } catch (JSONException ignored) {}

        // On the first call every listener is attached after the preselecting selectItemByIndex
        // calls; when called again from reset, the listeners from the first call are already in
        // place.
        sortSpinner.setOnSpinnerItemSelectedListener(this::onSortSelected);
    }

    /**
     * Applies nothing itself; it only stores "refresh_price" = "true" through AppUtils.storeAll.
     */
    private void applyFilter() {
        LinkedHashMap<String, String> stringMap = new LinkedHashMap<>();
        stringMap.put("refresh_price", Boolean.toString(true));
        AppUtils.storeAll(stringMap);
    }

    /**
     * The spinners are rebuilt from whatever getSavedPriceFilter returns after the cache is
     * cleared.
     */
    private void onResetClicked(View view) {

        AppUtils.disableTemporarily(view);

        // Clear cached data and refresh price list
        AppUtils.clearCachedData();
        applyFilter();

        // Init spinners again
        initSpinners();
    }

    private void onMainCategoryOutsideTouch(View view, MotionEvent motionEvent) {
        mainCategorySpinner.dismiss();
    }

    /**
     * Changing the main category invalidates both lower levels, so they are emptied and disabled
     * before the new children are loaded.
     */
    private void onMainCategorySelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {

        mainCategorySpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));

        // Same item is selected
        if (oldIndex == newIndex) {
            return;
        }

        // Reset child categories
        categorySpinner.getSpinnerAdapter().setIndex(-1);
        categorySpinner.clearSelectedItem();
        categorySpinner.setItems(new ArrayList<>());
        categorySpinner.setEnabled(false);
        subCategorySpinner.getSpinnerAdapter().setIndex(-1);
        subCategorySpinner.clearSelectedItem();
        subCategorySpinner.setItems(new ArrayList<>());
        subCategorySpinner.setEnabled(false);

        try {

            categories = null;
            // Index 0 is "everything", which clears every id.
            if (newIndex == 0) {
                mainCategoryId = "";
                categoryId = "";
                subCategoryId = "";
                subCategories = null;
            } else {
                // Reached only with a non-null mainCategories, because otherwise the spinner holds
                // just index 0; for example, newIndex 3 reads mainCategories[2].
                mainCategoryId = mainCategories.getJSONObject(newIndex - 1).getString("id");
                if (mainCategories.getJSONObject(newIndex - 1).has("childs")) {
                    categories = mainCategories.getJSONObject(newIndex - 1).getJSONArray("childs");
                }
                categoryId = "";
                subCategories = null;
                subCategoryId = "";
            }

            List<SpinnerItem> catItems = new ArrayList<>();
            catItems.add(new SpinnerItem(getString(R.string.everything), null));
            if (categories != null) {
                categorySpinner.setEnabled(true);
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject object = categories.getJSONObject(i);
                    catItems.add(new SpinnerItem(AppUtils.fromHtml(object.getString("category_name")), null));
                }
            }
            categorySpinner.setItems(catItems);
            // Puts the category level back on "everything" to match the cleared categoryId.
            categorySpinner.selectItemByIndex(0);

            // All three ids are written back, so the lower levels saved earlier are cleared along
            // with the new main category.
            filter.setName(mainCategoryId);
            filter.setType(categoryId);
            filter.setUrl(subCategoryId);
            MyApplication.getInstance().apiClient.savePriceFilter(filter);

            applyFilter();

        } catch (JSONException ignored) {}
    }

    private void onCategoryOutsideTouch(View view, MotionEvent motionEvent) {
        categorySpinner.dismiss();
    }

    /**
     * Same pattern one level down. newIndex > 0 can only come from items built out of categories,
     * so categories is non-null in the else branch.
     */
    private void onCategorySelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {

        categorySpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));

        // Same item is selected
        if (oldIndex == newIndex) {
            return;
        }

        // Reset child categories
        subCategorySpinner.getSpinnerAdapter().setIndex(-1);
        subCategorySpinner.clearSelectedItem();
        subCategorySpinner.setItems(new ArrayList<>());
        subCategorySpinner.setEnabled(false);
        try {
            subCategories = null;
            if (newIndex == 0) {
                categoryId = "";
                subCategoryId = "";
            } else {
                // newIndex - 1 maps the spinner row back to its JSON index past the "everything"
                // row.
                categoryId = categories.getJSONObject(newIndex - 1).getString("id");
                if (categories.getJSONObject(newIndex - 1).has("childs")) {
                    subCategories = categories.getJSONObject(newIndex - 1).getJSONArray("childs");
                }
                subCategoryId = "";
            }

            List<SpinnerItem> catItems = new ArrayList<>();
            catItems.add(new SpinnerItem(getString(R.string.everything), null));
            if (subCategories != null) {
                subCategorySpinner.setEnabled(true);
                for (int i = 0; i < subCategories.length(); i++) {
                    JSONObject object = subCategories.getJSONObject(i);
                    catItems.add(new SpinnerItem(AppUtils.fromHtml(object.getString("category_name")), null));
                }
            }
            subCategorySpinner.setItems(catItems);
            // Resets the sub level to "everything"; at that point onSubCategorySelected returns
            // early when no category or sub list is set.
            subCategorySpinner.selectItemByIndex(0);

            filter.setName(mainCategoryId);
            filter.setType(categoryId);
            filter.setUrl(subCategoryId);
            MyApplication.getInstance().apiClient.savePriceFilter(filter);

            applyFilter();

        } catch (JSONException ignored) {}
    }

    private void onSubCategoryOutsideTouch(View view, MotionEvent motionEvent) {
        subCategorySpinner.dismiss();
    }

    /**
     * Saves only the sub category, with its parent ids unchanged.
     */
    private void onSubCategorySelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {

        // Update arrow color
        subCategorySpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));

        // With no category chosen or no sub list there is nothing to map the index onto, so the
        // selection is not saved.
        if (TextUtils.isEmpty(categoryId) || subCategories == null) {
            return;
        }

        try {

            if (newIndex == 0) {
                subCategoryId = "";
            } else {
                subCategoryId = subCategories.getJSONObject(newIndex - 1).getString("id");
            }

            filter.setName(mainCategoryId);
            filter.setType(categoryId);
            filter.setUrl(subCategoryId);
            MyApplication.getInstance().apiClient.savePriceFilter(filter);

            applyFilter();

        } catch (JSONException ignored) {}
    }

    private void onSortOutsideTouch(View view, MotionEvent motionEvent) {
        sortSpinner.dismiss();
    }

    /**
     * Converts the chosen row index into its sort key by walking the entries to that index. For
     * example, newIndex 1 stores the second entry's key in the filter's icon field. An index past
     * the last entry saves nothing.
     */
    private void onSortSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {

        // Set sort order by item index
        int position = 0;
        Map<String, String> sortValues = AppUtils.buildStringArrayMap(context, R.array.sort_product_price_keys, R.array.sort_product_price_values);
        Iterator<Map.Entry<String, String>> stringIterator = sortValues.entrySet().iterator();
        while (stringIterator.hasNext()) {
            Map.Entry<String, String> currentItem = stringIterator.next();
            if (position == newIndex) {
                filter.setIcon(currentItem.getKey());
                MyApplication.getInstance().apiClient.savePriceFilter(filter);

                // apply price sort order
                applyFilter();
                break;
            }
            position++;
        }
    }
}

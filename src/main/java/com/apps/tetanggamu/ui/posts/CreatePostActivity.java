/*
 * Runs the screen for writing a new post or editing an existing one, then sends it with
 * apiClient.saveUserPost. onCreate reads the intent extras, fills the category, type and
 * visibility spinners from the categories.json asset, and prefills the fields when a post is being
 * edited. The selection listeners turn spinner positions back into the ids held in categoryId,
 * typeId and visibleTo, and submitPost checks those ids before saving. Photos go through
 * showImagePicker, then onActivityResult, which uploads them, and deletePhoto, which removes them,
 * with each slot tracked in photoPermalinks. When postId is set, each photo change is also saved
 * to the post quietly through submitPost(false).
 */
package com.apps.tetanggamu.ui.posts;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.material.textfield.TextInputLayout;
import com.skydoves.powerspinner.PowerSpinnerView;

import app.base.BaseActivity;

import app.config.AppConfig;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import model.ApiResponse;
import model.UserInfo;

import entity.GroupItem;

import app.network.ApiCallback;
import app.network.ApiError;

import app.entity.Post;

import app.util.AppUtils;
import app.util.LanguageHelper;

import dialog.AlertDialogHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.buffer.android.counterview.CounterView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePostActivity extends BaseActivity {

    /**
     * Request code given to the image picker and matched again in onActivityResult before an
     * upload starts.
     */
    private final int pickImageRequestCode = 811;
    /**
     * Categories in categories.json are kept only when their "type" equals this value; it is also
     * sent to saveUserPost, and "message-business" switches the visibility option to the business
     * village.
     */
    private String postType = "message";
    /**
     * Empty for a new post and set from the "post" extra when editing; a non-empty value makes
     * photo uploads and deletions re-save the post without a loader.
     */
    private String postId = "";
    /**
     * Taken from the "group" extra or from the edited post; after a save, a value other than empty
     * or "0" stores refresh_group and finishes instead of navigating.
     */
    private String groupId = "";
    private String mainCategoryName = "";
    /**
     * The current selections as strings, where an empty value means nothing is chosen and
     * submitPost shows that field's error; for visibleTo, "0" means anyone and any other value is
     * a village id.
     */
    private String categoryId = "", categoryPermalink = "", typeId = "", visibleTo = "";
    /**
     * categoryPermalinks maps category id to permalink, and childCategoryNames maps for-sale child
     * id to its localized name; both keep JSON order, so the n-th key matches spinner position n,
     * because position 0 is "select one".
     */
    private LinkedHashMap<String, String> categoryPermalinks, childCategoryNames;
    private PowerSpinnerView categorySpinner, typeSpinner, visibleToSpinner;
    private RelativeLayout typeLayout, priceLayout;
    private EditText priceInput;
    private TextView categoryError, typeError, priceError, visibleToError;
    private AwesomeValidation validation;
    private EditText titleInput;
    private EditText descriptionInput;
    /**
     * Set while an upload is in flight so that showImagePicker ignores new picks; it is cleared in
     * both the success and error callbacks of the upload.
     */
    private boolean uploading = false;
    private boolean soldChecked = false;
    private RelativeLayout[] photoLayouts;
    /**
     * Maps each visible photo slot to its server permalink; submitPost joins the values in
     * insertion order, so a slot refilled after a deletion moves to the end of the list.
     */
    private LinkedHashMap<RelativeLayout, String> photoPermalinks;
    /**
     * alertDialog is reused for every delete confirmation, so deletePhoto clears its buttons
     * before adding new ones; notificationDialog is recoloured with the danger colours in
     * showError.
     */
    private AlertDialogHelper.AlertDialogBuilder alertDialog, notificationDialog;

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        AppUtils.applyWindowInsets(this);
        String lc = LanguageHelper.getLanguage();
        UserInfo profile = MyApplication.getInstance().userSettings;
        alertDialog = new AlertDialogHelper.AlertDialogBuilder(this)
                .setStyle(AlertDialogHelper.DialogStyle.ALERT)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, context));
        notificationDialog = new AlertDialogHelper.AlertDialogBuilder(this).setStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);
        // Errors appear on the TextInputLayouts registered further down, where the title and
        // description rules are added.
        validation = new AwesomeValidation(ValidationStyle.TEXT_INPUT_LAYOUT);
        validation.setTextInputLayoutErrorTextAppearance(R.style.TextInputLayoutErrorStyle);
        // Called before the views are looked up, so a failed validate() does not move focus to the
        // first invalid field.
        AwesomeValidation.disableAutoFocusOnFirstFailure();
        categoryError = findViewById(R.id.tv_category_error);
        typeError = findViewById(R.id.tv_type_error);
        priceError = findViewById(R.id.tv_price_error);
        visibleToError = findViewById(R.id.tv_visible_to_error);
        categoryPermalinks = new LinkedHashMap<>();
        childCategoryNames = new LinkedHashMap<>();
        categorySpinner = findViewById(R.id.sv_category);
        typeSpinner = findViewById(R.id.sv_type);
        visibleToSpinner = findViewById(R.id.sv_visible_to);
        categorySpinner.setLifecycleOwner(this);
        typeSpinner.setLifecycleOwner(this);
        visibleToSpinner.setLifecycleOwner(this);
        RelativeLayout visibleToLayout = findViewById(R.id.rl_visible_to);
        RelativeLayout categoryLayout = findViewById(R.id.rl_category);
        typeLayout = findViewById(R.id.rl_type);
        priceLayout = findViewById(R.id.rl_price);
        priceInput = findViewById(R.id.et_price);
        CheckBox freeCheckBox = findViewById(R.id.cb_free);
        CheckBox soldCheckBox = findViewById(R.id.cb_product_sold);
        titleInput = findViewById(R.id.et_title);
        titleInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        titleInput.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        CounterView titleCounter = findViewById(R.id.view_counter_title);
        // The counter minimums of 10 and 30 match the validation minimums given to isTitleValid
        // and isDescriptionValid.
        titleCounter.setCharactersRemainingUntilCounterDisplay(0);
        titleCounter.setCounterMinLength(10);
        titleCounter.a(titleInput);
        descriptionInput = findViewById(R.id.et_description);
        CounterView descriptionCounter = findViewById(R.id.view_counter_description);
        descriptionCounter.setCharactersRemainingUntilCounterDisplay(0);
        descriptionCounter.setCounterMinLength(30);
        descriptionCounter.a(descriptionInput);
        // Touching outside an open dropdown closes it, so a stale popup is not left over the form.
        categorySpinner.setSpinnerOutsideTouchListener((view, event) -> onCategoryOutsideTouch(view, event));
        typeSpinner.setSpinnerOutsideTouchListener((view, event) -> onTypeOutsideTouch(view, event));
        visibleToSpinner.setSpinnerOutsideTouchListener((view, event) -> onVisibleToOutsideTouch(view, event));
        Bundle bundle = getIntent().getExtras();
        Post latestPost = null;
        GroupItem groupItem = null;
        // The "group" extra is GroupItem JSON; its id becomes groupId, and further down its
        // village id overrides visibleTo and hides the visibility row.
        if (bundle != null && bundle.getString("group", "").length() > 0) {
            com.google.gson.Gson jsonMapper = new com.google.gson.Gson();
            groupItem = jsonMapper.fromJson(bundle.getString("group"), GroupItem.class);
            groupId = groupItem.getId();
        }
        if (bundle != null && bundle.getString("post_type", "").length() > 0) {
            postType = bundle.getString("post_type", "message");
        }
        // A preset main category takes priority over the "post" extra: the two branches exclude
        // each other, so an intent carrying both is treated as a new post in that category.
        if (bundle != null && bundle.getString("main_category_permalink", "").length() > 0) {
            categoryPermalink = bundle.getString("main_category_permalink");
            mainCategoryName = bundle.getString("main_category", "");
        } else if (bundle != null && bundle.getString("post", "").length() > 0) {
            com.google.gson.Gson jsonMapper = new com.google.gson.Gson();
            latestPost = jsonMapper.fromJson(bundle.getString("post"), Post.class);
            categoryPermalink = latestPost.getCategoryPermalink();
            categoryId = Integer.toString(latestPost.getCategoryId());
            postId = latestPost.getPostId();
            groupId = Integer.toString(latestPost.getGroupId());
            if (latestPost.getTypeId() > 0) {
                typeId = Integer.toString(latestPost.getTypeId());
            }
            visibleTo = Integer.toString(latestPost.getVisibleTo());
            // Category names are JSON keyed by language code, with a fallback to "en"; a parse
            // error leaves mainCategoryName empty, so onStart keeps the default toolbar title.
            if (latestPost.getCategoryNames().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(latestPost.getCategoryNames());
                    if (jsonObject.has(lc)) {
                        mainCategoryName = jsonObject.getString(lc);
                    } else {
                        mainCategoryName = jsonObject.getString("en");
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        // This runs after the post branch, so a group's village id replaces any visibleTo restored
        // from an edited post.
        if (groupItem != null) {
            visibleTo = groupItem.getVillageId();
            visibleToLayout.setVisibility(View.GONE);
        }
        JSONArray jData = (JSONArray) AppUtils.readJsonAsset(context, "categories.json");
        if (jData != null) {
            // Position 0 of each spinner is the "select one" entry
            int index = 1, pos = 0, typePos = 0;
            // When the category is already known, its row is hidden, but the spinner is still
            // filled below so that the permalink resolves to categoryId.
            if (categoryPermalink.length() > 0) {
                categoryLayout.setVisibility(View.GONE);
            }
            // Only the for-sale category needs a type and a price; onCategorySelected and
            // submitPost key off the visibility set here.
            if (categoryPermalink.equals("for-sale")) {
                typeLayout.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.VISIBLE);
            }
            categorySpinner.setSpinnerAdapter(new com.skydoves.powerspinner.IconSpinnerAdapter(categorySpinner));
            typeSpinner.setSpinnerAdapter(new com.skydoves.powerspinner.IconSpinnerAdapter(typeSpinner));
            try {
                List<com.skydoves.powerspinner.IconSpinnerItem> categoryLabels = new ArrayList<>();
                categoryLabels.add(new com.skydoves.powerspinner.IconSpinnerItem(getString(R.string.select_one), null));
                List<com.skydoves.powerspinner.IconSpinnerItem> typeLabels = new ArrayList<>();
                typeLabels.add(new com.skydoves.powerspinner.IconSpinnerItem(getString(R.string.select_one), null));
                // index counts only the matching categories: if entries 3 and 5 of the array match
                // postType, they get spinner positions 1 and 2, and pos keeps the position whose
                // permalink equals categoryPermalink, or stays 0.
                for (int i = 0; i < jData.length(); i++) {
                    JSONObject jObject = jData.getJSONObject(i);
                    String categoryType = jObject.getString("type");
                    if (categoryType.equals(postType)) {
                        categoryPermalinks.put(jObject.getString("id"), jObject.getString("permalink"));
                        categoryLabels.add(new com.skydoves.powerspinner.IconSpinnerItem(jObject.getJSONObject("name").getString(lc), null));
                        if (categoryPermalink.equals(jObject.getString("permalink"))) {
                            categoryId = jObject.getString("id");
                            pos = index;
                        }
                        index++;
                    }
                    // The type list is built from the for-sale children whatever postType is;
                    // typePos is x + 1 because of the "select one" row, so the child at x = 2 sits
                    // at position 3.
                    if (jObject.getString("permalink").equals("for-sale")) {
                        for (int x = 0; x < jObject.getJSONArray("childs").length(); x++) {
                            JSONObject childObject = jObject.getJSONArray("childs").getJSONObject(x);
                            // A name without the current language key throws JSONException, which
                            // skips the rest of the loop and the setItems calls below, leaving the
                            // spinners without items.
                            childCategoryNames.put(childObject.getString("id"), childObject.getJSONObject("name").getString(lc));
                            if (childObject.getString("id").equals(typeId)) {
                                typePos = x + 1;
                            }
                            typeLabels.add(new com.skydoves.powerspinner.IconSpinnerItem(childObject.getJSONObject("name").getString(lc), null));
                        }
                    }
                }
                // pos and typePos stay 0 when nothing matched, so the spinners open on "select
                // one".
                categorySpinner.setItems(categoryLabels);
                categorySpinner.selectItemByIndex(pos);
                categorySpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
                typeSpinner.setItems(typeLabels);
                typeSpinner.selectItemByIndex(typePos);
                typeSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
            } catch (JSONException ignored) {
            }
        }
        // Listeners are attached only when the maps have entries, since the index-to-key lookups
        // in onCategorySelected and onTypeSelected need them.
        if (categoryPermalinks.size() > 0) {
            categorySpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> onCategorySelected(oldIndex, oldItem, newIndex, newItem));
        }
        if (childCategoryNames.size() > 0) {
            typeSpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> onTypeSelected(oldIndex, oldItem, newIndex, newItem));
        }
        // A business post uses the business village for the region option when the profile has
        // one; otherwise it falls back to the personal village name and id.
        String villageName = profile.getVillage();
        String villageId;
        if (postType.equals("message-business") && !TextUtils.isEmpty(profile.getBusinessVillage())) {
            villageName = profile.getBusinessVillage();
            villageId = profile.getBusinessVillageId();
        } else {
            villageId = profile.getVillageId();
        }
        visibleToSpinner.setSpinnerAdapter(new com.skydoves.powerspinner.IconSpinnerAdapter(visibleToSpinner));
        List<com.skydoves.powerspinner.IconSpinnerItem> visibleToList = new ArrayList<>();
        visibleToList.add(new com.skydoves.powerspinner.IconSpinnerItem(getString(R.string.select_one), null));
        visibleToList.add(new com.skydoves.powerspinner.IconSpinnerItem(getString(R.string.anyone), null));
        visibleToList.add(new com.skydoves.powerspinner.IconSpinnerItem(getString(R.string.region_only, villageName), null));
        visibleToSpinner.setItems(visibleToList);
        visibleToSpinner.selectItemByIndex(0);
        visibleToSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        // Maps the restored visibleTo back to a position: "0" is "anyone" and the chosen village
        // id is "region only"; any other value, such as a group village that differs, stays on
        // "select one".
        if (visibleTo.equals("0")) {
            visibleToSpinner.selectItemByIndex(1);
        } else if (visibleTo.equals(villageId)) {
            visibleToSpinner.selectItemByIndex(2);
        }
        visibleToSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        String finalVillageId = villageId;
        // The lambda captures this village id, so picking position 2 later stores exactly the id
        // that was matched above.
        visibleToSpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> onVisibleToSelected(finalVillageId, oldIndex, oldItem, newIndex, newItem));
        freeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onFreeChecked(buttonView, isChecked));
        soldCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSoldChecked(buttonView, isChecked));
        photoPermalinks = new LinkedHashMap<>();
        photoLayouts = new RelativeLayout[]{
                findViewById(R.id.rl_photo1),
                findViewById(R.id.rl_photo2),
                findViewById(R.id.rl_photo3),
                findViewById(R.id.rl_photo4),
                findViewById(R.id.rl_photo5)
        };
        // Both rules trim before measuring, so whitespace padding does not count toward the 10-
        // and 30-character minimums.
        validation.addValidation((TextInputLayout) findViewById(R.id.tl_title), value -> isTitleValid(10, value), getString(R.string.validator_min, 10));
        validation.addValidation((TextInputLayout) findViewById(R.id.tl_description), value -> isDescriptionValid(30, value), getString(R.string.validator_min, 30));
        Button submitButton = findViewById(R.id.btnForm);
        submitButton.setOnClickListener(v -> onSubmitClicked(v));
        // In edit mode the visibility row is hidden because visibleTo was already restored from
        // the post or the group.
        if (latestPost != null) {
            visibleToLayout.setVisibility(View.GONE);
            titleInput.setText(latestPost.getTitle());
            descriptionInput.setText(latestPost.getDescription());
            if (latestPost.getPrice() != null) {
                // "%.0f" formats with no decimals, for example 1500.0 becomes "1500"; a price of 0
                // checks Free, and that fires onFreeChecked, which writes "0" again.
                priceInput.setText(String.format("%.0f", latestPost.getPrice()));
                if (latestPost.getPrice() == 0) {
                    freeCheckBox.setChecked(true);
                }
                soldCheckBox.setChecked(latestPost.isSold());
            }
            String photosData = latestPost.getPhotos();
            if (!TextUtils.isEmpty(photosData)) {
                // Photos arrive as a comma-separated list; entries that fail isImageFile are
                // skipped without using a slot, and slots fill from the first one until
                // AppConfig.maxPhotos.
                String[] photos = photosData.split(",");
                int x = 0;
                for (String photo : photos) {
                    if (!AppUtils.isImageFile(photo)) {
                        continue;
                    }
                    photoPermalinks.put(photoLayouts[x], photo);
                    photoLayouts[x].setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(context).load(AppUtils.toSizedImageUrl(photo, "thumbs")).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) photoLayouts[x].getChildAt(0));
                    x++;
                    // The same AppConfig.maxPhotos cap that showImagePicker enforces.
                    if (x >= AppConfig.maxPhotos) {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        // The title is set in onStart rather than onCreate, so it is applied again each time the
        // activity comes back to the front.
        super.onStart();
        if (!TextUtils.isEmpty(mainCategoryName)) {
            setToolbarTitle(mainCategoryName);
        }
    }

    /**
     * Hides the loader first, even for an empty message, so callers can use this to end a loading
     * state without showing a dialog.
     */
    private void showError(String message) {
        hideLoading();
        if (TextUtils.isEmpty(message)) {
            return;
        }
        notificationDialog
                .setMessage(message)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, CreatePostActivity.this.context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, CreatePostActivity.this.context))
                .show();
    }

    /**
     * Used as the "No" handler in deletePhoto, so that button only closes the confirmation.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onCategoryOutsideTouch(View view, MotionEvent event) {
        categorySpinner.dismiss();
    }

    private void onTypeOutsideTouch(View view, MotionEvent event) {
        typeSpinner.dismiss();
    }

    private void onVisibleToOutsideTouch(View view, MotionEvent event) {
        visibleToSpinner.dismiss();
    }

    /**
     * Walks the keys until the counter reaches newIndex: position 2 gives the second category id.
     * Position 0 or an unknown position leaves both fields empty and shows the category error.
     */
    private void onCategorySelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
        categorySpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        categoryId = "";
        categoryPermalink = "";
        int x = 1;
        boolean isForSale = false;
        for (String key : categoryPermalinks.keySet()) {
            if (x == newIndex) {
                categoryId = key;
                categoryPermalink = categoryPermalinks.get(key);
                isForSale = categoryPermalink != null && categoryPermalink.equals("for-sale");
                break;
            }
            x++;
        }
        categoryError.setVisibility(categoryId.length() > 0 ? View.GONE : View.VISIBLE);
        // The type and price rows follow the chosen category, and submitPost reads the price row's
        // visibility to decide whether type and price are required.
        typeLayout.setVisibility(isForSale ? View.VISIBLE : View.GONE);
        priceLayout.setVisibility(isForSale ? View.VISIBLE : View.GONE);
    }

    /**
     * Same index walk as onCategorySelected over childCategoryNames; "select one" at position 0
     * clears typeId and shows the type error.
     */
    private void onTypeSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
        typeSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        typeId = "";
        int x = 1;
        for (String key : childCategoryNames.keySet()) {
            if (x == newIndex) {
                typeId = key;
                break;
            }
            x++;
        }
        typeError.setVisibility(typeId.length() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Position 1 stores "0" (anyone), position 2 stores the village id captured in onCreate, and
     * position 0 clears the value and shows the error.
     */
    private void onVisibleToSelected(String villageId, int oldIndex, Object oldItem, int newIndex, Object newItem) {
        visibleToSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        visibleTo = "";
        if (newIndex == 1) {
            visibleTo = "0";
        } else if (newIndex == 2) {
            visibleTo = villageId;
        }
        visibleToError.setVisibility(visibleTo.length() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Checking Free writes "0" into the price; unchecking empties it, so a price must be typed
     * again before submitPost accepts a for-sale post.
     */
    private void onFreeChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            priceInput.setText("0");
        } else {
            priceInput.setText("");
        }
    }

    /**
     * Stored and sent as the sold flag on every save, including the quiet re-saves after photo
     * changes.
     */
    private void onSoldChecked(CompoundButton buttonView, boolean isChecked) {
        soldChecked = isChecked;
    }

    private void onSubmitClicked(View view) {
        hideKeyboard();
        submitPost(true);
    }

    /**
     * Checks the trimmed length, so "  abc  " counts as 3 characters and fails a minimum of 10.
     */
    private static boolean isTitleValid(int min, String value) {
        return value.trim().length() >= min;
    }

    private static boolean isDescriptionValid(int min, String value) {
        return value.trim().length() >= min;
    }

    /**
     * With showLoader true this is the form submit; with false it is the quiet re-save after photo
     * changes, which shows no loader, does not navigate and does not show errors.
     */
    private void submitPost(boolean showLoader) {
        // Let's close all dropdown first
        categorySpinner.dismiss();
        typeSpinner.dismiss();
        visibleToSpinner.dismiss();
        // The price row is visible only for the for-sale category, so its visibility decides
        // whether type and price are required.
        boolean isTypeOn = priceLayout.getVisibility() == View.VISIBLE;
        categoryError.setVisibility(categoryId.length() > 0 ? View.GONE : View.VISIBLE);
        typeError.setVisibility(typeId.length() > 0 ? View.GONE : View.VISIBLE);
        visibleToError.setVisibility(visibleTo.length() > 0 ? View.GONE : View.VISIBLE);
        if (isTypeOn) {
            priceError.setVisibility(priceInput.length() > 0 ? View.GONE : View.VISIBLE);
        }
        // Every field error has been updated above, so the user sees all the missing fields at
        // once, not just the first one.
        if (validation.validate() && categoryId.length() != 0 && (!isTypeOn || typeId.length() != 0) && visibleTo.length() != 0 && (!isTypeOn || priceInput.length() != 0)) {
            // The trimmed title is passed through AppUtils.removeSuffixIgnoreCase with "." before
            // it is sent.
            String title = AppUtils.removeSuffixIgnoreCase(titleInput.getText().toString().trim(), ".");
            String description = descriptionInput.getText().toString().trim();
            // Non-sale posts send an empty price; for a sale post the empty-check above already
            // passed, so "0" is only a fallback.
            String price = isTypeOn ? (TextUtils.isEmpty(priceInput.getText()) ? "0" : priceInput.getText().toString()) : "";
            List<String> photos = new ArrayList<>();
            for (RelativeLayout layout : photoPermalinks.keySet()) {
                photos.add(photoPermalinks.get(layout));
            }
            // Sends the permalinks in photoPermalinks insertion order, or an empty string when the
            // post has no photos.
            String photosData = photos.size() > 0 ? TextUtils.join(",", photos) : "";
            if (showLoader) {
                showLoading(false, getString(R.string.process));
            }
            MyApplication.getInstance().apiClient.saveUserPost(postId, postType, categoryId, typeId, visibleTo, title, description, "", price, soldChecked, photosData, "", "", "", groupId, new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse result) {
                    if (showLoader) {
                        hideLoading();
                    }
                    // A group post stores refresh_group as "true" through AppUtils.storeAll and
                    // closes this screen; any other post navigates on instead.
                    if (!TextUtils.isEmpty(groupId) && !groupId.equals("0")) {
                        LinkedHashMap<String, String> arrayList = new LinkedHashMap<>();
                        arrayList.put("refresh_group", Boolean.toString(true));
                        AppUtils.storeAll(arrayList);
                        if (showLoader) {
                            finish();
                        }
                    } else {
                        if (showLoader) {
                            navigateTo("", false, true, null, "no");
                        }
                    }
                }

                @Override
                public void onError(ApiError error) {
                    if (showLoader) {
                        showError(error.getMessage());
                    }
                }
            });
        }
    }

    public void showImagePicker(View view) {
        hideKeyboard();
        // Blocks a second pick while an upload is still running, because the slot for the first
        // result is only filled in its callback.
        if (uploading) {
            return;
        }
        // Counts the visible slots, which are the same slots onActivityResult fills, so the limit
        // checks the number of photos on screen.
        int photoCount = 0;
        RelativeLayout[] layouts = photoLayouts;
        for (RelativeLayout layout : layouts) {
            if (layout.getVisibility() == View.VISIBLE) {
                photoCount++;
            }
        }
        if (photoCount >= AppConfig.maxPhotos) {
            showError(getString(R.string.maximum_nth_photos, Integer.toString(AppConfig.maxPhotos)));
            return;
        }
        // The picker accepts only JPEG and PNG from the gallery, crops, compresses and limits the
        // result to 800x800; its result comes back through onActivityResult with
        // pickImageRequestCode.
        picker.ImagePickerBuilder.with(this)
                .galleryMimeTypes(new String[]{"image/jpeg", "image/jpg", "image/png"})
                .crop()
                .compress(200)
                .maxResultSize(800, 800)
                .start(pickImageRequestCode);
    }

    /**
     * The clicked view's parent is taken as the photo slot; the slot is cleared and hidden
     * straight away, while the two server deletions run in the background.
     */
    public void deletePhoto(View view) {
        hideKeyboard();
        alertDialog.clearButtons();
        alertDialog
                .addButton(getString(R.string.yes), -1, -1, AlertDialogHelper.ButtonType.POSITIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED, (dialog, which) -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ViewParent view1 = view.getParent();
                    if (view1 instanceof RelativeLayout) {
                        RelativeLayout layout = (RelativeLayout) view1;
                        // The permalink is read before the slot is removed from the map, because
                        // the callbacks below still need it.
                        String permalink = photoPermalinks.get(layout);
                        MyApplication.getInstance().apiClient.deleteImage(permalink, new ApiCallback() {
                            @Override
                            public void onSuccess(ApiResponse result) {
                                // deleteUserPhoto runs only after deleteImage succeeds; when both
                                // succeed on an edited post, the post is re-saved so its photo
                                // list drops the deleted one.
                                MyApplication.getInstance().apiClient.deleteUserPhoto(permalink, new ApiCallback() {
                                    @Override
                                    public void onSuccess(ApiResponse result) {
                                        if (!TextUtils.isEmpty(postId)) {
                                            submitPost(false);
                                        }
                                    }

                                    @Override
                                    public void onError(ApiError error) {
                                    }
                                });
                            }

                            @Override
                            public void onError(ApiError error) {
                                showError(error.getMessage());
                            }
                        });
                        // These run right after the requests start and do not wait for them, so
                        // the slot is freed even if the server deletion fails.
                        photoPermalinks.remove(layout);
                        ((ImageView) layout.getChildAt(0)).setImageURI(null);
                        layout.setVisibility(View.GONE);
                    }
                })
                .addButton(getString(R.string.no), -1, -1, AlertDialogHelper.ButtonType.NEGATIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED, CreatePostActivity::dismissDialog)
                .setMessage(getString(R.string.confirm_delete_photo))
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful pick with this screen's request code starts an upload; uploading stays
        // true until a callback clears it.
        if (resultCode == RESULT_OK && requestCode == pickImageRequestCode) {
            uploading = true;
            showLoading(false, getString(R.string.uploading));
            // The picked file is uploaded from the path in the result Uri, under the "post"
            // category.
            MyApplication.getInstance().apiClient.uploadImage("1", "", "post", AppUtils.randomString(16, ""), intent.getData().getPath(), new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse result) {
                    try {
                        uploading = false;
                        String apiResponse = result.getParsedData().toString();
                        // An empty body or a status other than 1 ends the upload quietly: the
                        // loader is hidden and no slot is filled.
                        if (apiResponse.length() == 0) {
                            hideLoading();
                            return;
                        }
                        JSONObject jObject = new JSONObject(apiResponse);
                        if (!jObject.has("status") || jObject.getInt("status") != 1) {
                            hideLoading();
                            return;
                        }
                        JSONObject jData = jObject.getJSONObject("data");
                        // Each missing field in "data" is sent as an empty string; the callbacks
                        // are empty, so the slot is filled without waiting for this save.
                        MyApplication.getInstance().apiClient.saveUserPhoto(
                                "post",
                                jData.has("imagehash") ? jData.getString("imagehash") : "",
                                jData.has("file_permalink") ? jData.getString("file_permalink") : "",
                                jData.has("permalink_md5") ? jData.getString("permalink_md5") : "",
                                jData.has("pixel") ? jData.getString("pixel") : "",
                                jData.has("filesize") ? jData.getString("filesize") : "",
                                jData.has("exif") ? jData.getString("exif") : "",
                                "",
                                new ApiCallback() {
                                    @Override
                                    public void onSuccess(ApiResponse result) {

                                    }

                                    @Override
                                    public void onError(ApiError error) {

                                    }
                                }
                        );
                        hideLoading();
                        // The new permalink goes into the first hidden slot; when every slot is
                        // already visible, the upload is not shown or recorded here.
                        if (jData.has("file_permalink")) {
                            for (RelativeLayout layout : photoLayouts) {
                                if (layout.getVisibility() == View.GONE) {
                                    photoPermalinks.put(layout, jData.getString("file_permalink"));
                                    com.bumptech.glide.Glide.with(context).load(AppUtils.toSizedImageUrl(jData.getString("file_permalink"), "thumbs")).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) layout.getChildAt(0));
                                    layout.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                            // An edited post is re-saved quietly so the server picks up the new
                            // photo right away; a new post only sends its photos on submit.
                            if (!TextUtils.isEmpty(postId)) {
                                submitPost(false);
                            }
                        }
                    } catch (JSONException ignored) {
                        // A malformed response only hides the loader, so no slot is filled.
                        hideLoading();
                    }
                }

                @Override
                public void onError(ApiError error) {
                    String errorMessage = error.getMessage();
                    // showError also hides the uploading loader; the flag is then cleared so
                    // another pick is allowed.
                    showError(errorMessage);
                    uploading = false;
                }
            });
        }
    }
}

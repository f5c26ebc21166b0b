/*
 * Runs a form that creates a group or, when the launching intent carries a "group" JSON extra,
 * edits that group: the extra fills the fields and sets groupId, which turns on edit mode. The
 * form has a name, a description, open/private radios, a visibility spinner and one cover-photo
 * slot. A picked image is uploaded in onActivityResult, and the returned permalink is stored in
 * photoUrls against its slot. removePhoto deletes the photo on the server, and in edit mode both
 * photo paths save the group again without progress UI. saveGroup joins photoUrls with privacy and
 * visibleTo into one API call; a user submit finishes the activity on success.
 */
package com.apps.tetanggamu.ui.groups;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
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
import dialog.AlertDialogHelper;
import entity.GroupItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import app.network.ApiCallback;
import app.network.ApiError;
import picker.ImagePickerBuilder;
import app.util.AppUtils;
import model.ApiResponse;
import model.UserInfo;
import widget.SpinnerAdapter;
import widget.SpinnerItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.buffer.android.counterview.CounterView;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupActivity extends BaseActivity
{
    private PowerSpinnerView visibilitySpinner;
    private TextView visibleToError;
    /**
     * alertBuilder is reused for the yes/no delete confirmation; notificationBuilder shows the
     * error banners from showError.
     */
    private AlertDialogHelper.AlertDialogBuilder alertBuilder;
    private AlertDialogHelper.AlertDialogBuilder notificationBuilder;
    private AwesomeValidation validation;
    private Button addPhotoButton;
    private EditText nameInput;
    private EditText descriptionInput;
    /**
     * photoLayouts holds the fixed photo slots, and photoUrls maps each filled slot to its
     * uploaded permalink in insertion order, which saveGroup keeps when it joins them.
     */
    private RelativeLayout[] photoLayouts;
    private LinkedHashMap<RelativeLayout, String> photoUrls;

    /**
     * Empty means a new group is being created; it is set only from the intent extra in onCreate,
     * and a non-empty value also makes photo changes trigger a silent save.
     */
    private String groupId = "";
    private String privacy = "open";
    /**
     * Empty means nothing is chosen, which blocks saving; "0" is the "anyone" entry and any other
     * value is the user's village id.
     */
    private String visibleTo = "";

    /**
     * True while an upload is in flight; showImagePicker does nothing while it is set.
     */
    private boolean uploading = false;
    /**
     * The same code is passed to the picker's start and checked in onActivityResult, so only this
     * picker's results are handled.
     */
    private final int imageRequestCode;

    public CreateGroupActivity() {
        this.imageRequestCode = 811;
    }

    /**
     * Handler for the "No" button; the button index is not used.
     */
    private static void dismissDialog(final DialogInterface dialog, final int button) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Loading is hidden before the empty check, so every error path clears the progress UI even
     * when there is no message to show.
     */
    private void showError(final String message) {
        this.hideLoading();
        if (TextUtils.isEmpty(message)) {
            return;
        }
        this.notificationBuilder.setMessage(message).setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, this.context)).setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, this.context)).show();
    }

    /**
     * The tapped view sits inside a photo slot, so its parent RelativeLayout is the key into
     * photoUrls. The slot is cleared and the add button shown again before any server call, so the
     * local UI changes whatever the server later answers.
     */
    private void removePhoto(final View view, final DialogInterface dialog, final int button) {
        if (dialog != null) {
            dialog.dismiss();
        }
        final ViewParent parent = view.getParent();
        if (parent instanceof RelativeLayout) {
            final RelativeLayout key = (RelativeLayout) parent;
            final String url = this.photoUrls.get(key);
            this.photoUrls.remove((Object) key);
            // Each slot's first child is taken to be its ImageView; the upload and prefill code
            // load thumbnails into the same child.
            final ImageView imageView = (ImageView) key.getChildAt(0);
            imageView.setImageURI(null);
            key.setVisibility(View.GONE);
            this.addPhotoButton.setVisibility(View.VISIBLE);
            // Delete the uploaded file first, then its record; an existing group is saved again afterwards
            MyApplication.getInstance().apiClient.deleteImage(url, new ApiCallback() {
                @Override
                public void onSuccess(final ApiResponse apiResponse) {
                    // Runs only after deleteImage succeeds; an error from this second call is
                    // ignored.
                    MyApplication.getInstance().apiClient.deleteUserPhoto(url, new ApiCallback() {
                        @Override
                        public void onSuccess(final ApiResponse apiResponse) {
                            // In edit mode the group is saved again; the removed slot is no longer
                            // in photoUrls, so the save sends only the photos that remain.
                            if (!TextUtils.isEmpty(CreateGroupActivity.this.groupId)) {
                                CreateGroupActivity.this.saveGroup(false);
                            }
                        }

                        @Override
                        public void onError(final ApiError apiError) {
                        }
                    });
                }

                @Override
                public void onError(final ApiError apiError) {
                    CreateGroupActivity.this.showError(apiError.getMessage());
                }
            });
        }
    }

    /**
     * The shared alertBuilder is cleared first so buttons from an earlier dialog do not pile up.
     * "Yes" passes the same view to removePhoto and "No" only dismisses.
     */
    public void deletePhoto(final View view) {
        AppUtils.disableTemporarily(view);
        this.alertBuilder.clearButtons();
        final AlertDialogHelper.ButtonAlignment alignment = AlertDialogHelper.ButtonAlignment.JUSTIFIED;
        this.alertBuilder.addButton(this.getString(R.string.yes), -1, -1, AlertDialogHelper.ButtonType.POSITIVE, alignment, (dialog, which) -> this.removePhoto(view, dialog, which))
                .addButton(this.getString(R.string.no), -1, -1, AlertDialogHelper.ButtonType.NEGATIVE, alignment, (dialog, which) -> dismissDialog(dialog, which));
        this.alertBuilder.setMessage(this.getString(R.string.confirm_delete_photo)).show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == this.imageRequestCode) {
            this.uploading = true;
            this.showLoading(false, this.getString(R.string.uploading));
            // Builds a seconds-based name: 1700000000123 ms becomes 1700000000.123, floors to
            // 1700000000, and the name is "cover_1700000000".
            final double floor = Math.floor(System.currentTimeMillis() / 1000.0);
            final StringBuilder sb = new StringBuilder();
            sb.append("cover_");
            sb.append(String.format("%.0f", floor));
            // Sends the user id, the generated name and the local file path from the picker's
            // result URI.
            MyApplication.getInstance().apiClient.uploadImage("1", MyApplication.getInstance().userSettings.getId(), "group", sb.toString(), intent.getData().getPath(), new ApiCallback() {
                @Override
                public void onSuccess(final ApiResponse apiResponse) {
                    // Loading is hidden as soon as any response arrives. An empty body or a status
                    // other than 1 then returns with nothing shown, and uploading is cleared only
                    // if the body parses.
                    CreateGroupActivity.this.hideLoading();
                    try {
                        CreateGroupActivity.this.uploading = false;
                        final String string = apiResponse.getParsedData().toString();
                        if (string.length() == 0) {
                            return;
                        }
                        final JSONObject jsonObject = new JSONObject(string);
                        if (!jsonObject.has("status") || jsonObject.getInt("status") != 1) {
                            return;
                        }
                        final JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                        // The add button is hidden once status is 1, even when the data has no
                        // file_permalink.
                        CreateGroupActivity.this.addPhotoButton.setVisibility(View.GONE);
                        try {
                            if (jsonObject2.has("file_permalink")) {
                                // The first hidden slot takes the photo and the loop stops there;
                                // with the single slot in photoLayouts this is always slot 0.
                                for (final RelativeLayout relativeLayout : CreateGroupActivity.this.photoLayouts) {
                                    if (relativeLayout.getVisibility() == View.GONE) {
                                        CreateGroupActivity.this.photoUrls.put(relativeLayout, jsonObject2.getString("file_permalink"));
                                        Glide.with(CreateGroupActivity.this.context).load(AppUtils.toSizedImageUrl(jsonObject2.getString("file_permalink"), "thumbs")).apply(new RequestOptions()).into((ImageView) relativeLayout.getChildAt(0));
                                        relativeLayout.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                                // In edit mode the group is saved silently so the new photo is
                                // stored with it.
                                if (!TextUtils.isEmpty(CreateGroupActivity.this.groupId)) {
                                    CreateGroupActivity.this.saveGroup(false);
                                }
                            }
                        }
                        catch (JSONException ex) {}
                    }
                    catch (JSONException ex2) {
                        CreateGroupActivity.this.hideLoading();
                    }
                }

                @Override
                public void onError(final ApiError apiError) {
                    final String message = apiError.getMessage();
                    CreateGroupActivity.this.showError(message);
                    CreateGroupActivity.this.uploading = false;
                }
            });
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        // The dialogs, validation, spinner and inputs are set up before the intent prefill, and
        // the name rule and submit listener are added last.
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_create_group);
        AppUtils.applyWindowInsets(this);
        this.alertBuilder = new AlertDialogHelper.AlertDialogBuilder(this).setStyle(AlertDialogHelper.DialogStyle.ALERT).setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, this.context)).setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, this.context));
        this.notificationBuilder = new AlertDialogHelper.AlertDialogBuilder(this).setStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);
        this.validation = new AwesomeValidation(ValidationStyle.TEXT_INPUT_LAYOUT);
        this.validation.setTextInputLayoutErrorTextAppearance(R.style.TextInputLayoutErrorStyle);
        AwesomeValidation.disableAutoFocusOnFirstFailure();
        this.addPhotoButton = (Button) this.findViewById(R.id.btnAddPhoto);
        final UserInfo userSettings = MyApplication.getInstance().userSettings;
        final RelativeLayout relativeLayout = (RelativeLayout) this.findViewById(R.id.rl_visible_to);
        this.visibleToError = (TextView) this.findViewById(R.id.tv_visible_to_error);
        (this.visibilitySpinner = (PowerSpinnerView) this.findViewById(R.id.sv_visible_to)).setLifecycleOwner(this);
        this.visibilitySpinner.setSpinnerOutsideTouchListener((view, motionEvent) -> this.onSpinnerOutsideTouch(view, motionEvent));
        this.visibilitySpinner.setSpinnerAdapter(new SpinnerAdapter(this.visibilitySpinner));
        // Index 0 is a placeholder, 1 is "anyone" and 2 is the user's village; onVisibleToSelected
        // maps these same indexes to visibleTo.
        final List<SpinnerItem> list = new ArrayList<SpinnerItem>();
        list.add(new SpinnerItem(this.getString(R.string.select_one), null));
        list.add(new SpinnerItem(this.getString(R.string.anyone), null));
        list.add(new SpinnerItem(this.getString(R.string.region_only, userSettings.getVillage()), null));
        this.visibilitySpinner.setItems(list);
        this.visibilitySpinner.selectItemByIndex(0);
        this.visibilitySpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, this.context));
        // This runs before the intent prefill later in this method, so visibleTo still holds its
        // initial empty value here and index 0 stays selected.
        if (this.visibleTo.equals("0")) {
            this.visibilitySpinner.selectItemByIndex(1);
        } else if (this.visibleTo.equals(userSettings.getVillageId())) {
            this.visibilitySpinner.selectItemByIndex(2);
        }
        this.visibilitySpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, this.context));
        // userSettings is captured so index 2 can resolve to the current user's village id.
        this.visibilitySpinner.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> this.onVisibleToSelected(userSettings, oldIndex, oldItem, newIndex, newItem));
        (this.nameInput = (EditText) this.findViewById(R.id.et_group_name)).setImeOptions(EditorInfo.IME_ACTION_NEXT);
        this.nameInput.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        final CounterView counterView = (CounterView) this.findViewById(R.id.view_counter_group);
        // The counter is visible from the first character, with a minimum of 5 to match the name
        // validator added at the end of onCreate.
        counterView.setCharactersRemainingUntilCounterDisplay(0);
        counterView.setCounterMinLength(5);
        counterView.a(this.nameInput);
        (this.descriptionInput = (EditText) this.findViewById(R.id.et_description)).setImeOptions(EditorInfo.IME_ACTION_NEXT);
        this.descriptionInput.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        final RadioButton radioButton = (RadioButton) this.findViewById(R.id.radio_open);
        radioButton.setChecked(true);
        final RadioButton radioButton2 = (RadioButton) this.findViewById(R.id.radio_private);
        this.photoUrls = new LinkedHashMap<RelativeLayout, String>();
        // Only one photo slot exists, so showImagePicker's count can be at most 1.
        this.photoLayouts = new RelativeLayout[] { (RelativeLayout) this.findViewById(R.id.rl_photo1) };
        final Bundle extras = this.getIntent().getExtras();
        // A non-empty "group" extra means edit mode; the JSON is parsed into a GroupItem.
        if (extras != null && extras.getString("group", "").length() > 0) {
            final GroupItem groupItem = new Gson().fromJson(extras.getString("group"), GroupItem.class);
            this.groupId = groupItem.getId();
            this.privacy = groupItem.getPrivacy();
            // Any privacy value other than "private" leaves the open radio checked, though privacy
            // itself keeps the value from the group.
            if (groupItem.getPrivacy().equals("private")) {
                radioButton2.setChecked(true);
                radioButton.setChecked(false);
            }
            else {
                radioButton2.setChecked(false);
            }
            this.nameInput.setText(groupItem.getName());
            this.descriptionInput.setText(groupItem.getDescription());
            final String coverPhoto = groupItem.getCoverPhoto();
            if (!TextUtils.isEmpty(coverPhoto)) {
                this.addPhotoButton.setVisibility(View.GONE);
                // The existing cover is stored against slot 0, so a later save sends it again
                // unless it is removed.
                this.photoUrls.put(this.photoLayouts[0], coverPhoto);
                this.photoLayouts[0].setVisibility(View.VISIBLE);
                Glide.with(this.context).load(AppUtils.toSizedImageUrl(coverPhoto, "thumbs")).apply(new RequestOptions()).into((ImageView) this.photoLayouts[0].getChildAt(0));
            }
            this.visibleTo = groupItem.getVisibleTo();
            // In edit mode the visibility row is hidden and visibleTo comes from the group, so a
            // group with an empty value cannot pass saveGroup.
            relativeLayout.setVisibility(View.GONE);
        }
        // The name is trimmed before counting: "  Abc  " trims to 3 characters and fails with the
        // validator_min message for 5.
        this.validation.addValidation((TextInputLayout) this.findViewById(R.id.tl_group_name), text -> isNameLongEnough(5, text), this.getString(R.string.validator_min, 5));
        ((Button) this.findViewById(R.id.btnForm)).setOnClickListener(view2 -> this.onSubmitClicked(view2));
    }

    private static boolean isNameLongEnough(final int minLength, final String s) {
        return s.trim().length() >= minLength;
    }

    private void onSpinnerOutsideTouch(final View view, final MotionEvent motionEvent) {
        this.visibilitySpinner.dismiss();
    }

    /**
     * Index 0 resets visibleTo to "" and shows the error label, index 1 sets "0", and index 2 sets
     * the village id; for example, choosing the village entry with village id "17" stores "17" and
     * hides the label.
     */
    private void onVisibleToSelected(final UserInfo userInfo, final int oldIndex, final Object oldItem, final int newIndex, final Object newItem) {
        this.visibilitySpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, this.context));
        this.visibleTo = "";
        if (newIndex == 1) {
            this.visibleTo = "0";
        }
        else if (newIndex == 2) {
            this.visibleTo = userInfo.getVillageId();
        }
        this.visibleToError.setVisibility((this.visibleTo.length() > 0) ? View.GONE : View.VISIBLE);
    }

    private void onSubmitClicked(final View view) {
        // A submit always goes through saveGroup with progress on, so errors are shown and the
        // activity finishes on success.
        AppUtils.disableTemporarily(view);
        this.saveGroup(true);
    }

    /**
     * When showProgress is true, this is a user submit: it shows progress, reports errors and finishes on
     * success. When showProgress is false, it is a silent save after a photo change. If validation fails or
     * no visibility is chosen, nothing is sent, but the error labels still update.
     */
    private void saveGroup(final boolean showProgress) {
        this.visibilitySpinner.dismiss();
        this.visibleToError.setVisibility((this.visibleTo.length() > 0) ? View.GONE : View.VISIBLE);
        // The name rule and the visibility choice must both pass; the label update just above runs
        // even when this check fails.
        if (this.validation.validate() && this.visibleTo.length() != 0) {
            final String name = this.nameInput.getText().toString().trim();
            final String description = this.descriptionInput.getText().toString().trim();
            final ArrayList<String> list = new ArrayList<String>();
            // Values are read in photoUrls' insertion order: permalinks a and b become "a,b", and
            // no photos send "".
            final Iterator<RelativeLayout> iterator = this.photoUrls.keySet().iterator();
            while (iterator.hasNext()) {
                list.add(this.photoUrls.get(iterator.next()));
            }
            String joinedPhotos = "";
            if (list.size() > 0) {
                joinedPhotos = TextUtils.join(",", list);
            }
            if (showProgress) {
                this.showLoading(false, this.getString(R.string.process));
            }
            // An empty groupId is sent for a new group; otherwise the existing id is passed.
            MyApplication.getInstance().apiClient.saveGroup(this.groupId, name, description, joinedPhotos, this.privacy, this.visibleTo, new ApiCallback() {
                @Override
                public void onSuccess(final ApiResponse apiResponse) {
                    if (showProgress) {
                        CreateGroupActivity.this.hideLoading();
                    }
                    // Three refresh_* keys are stored as "true" on every success, silent saves
                    // included.
                    final LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
                    linkedHashMap.put("refresh_groups", Boolean.toString(true));
                    linkedHashMap.put("refresh_my_groups", Boolean.toString(true));
                    linkedHashMap.put("refresh_my_created_groups", Boolean.toString(true));
                    AppUtils.storeAll(linkedHashMap);
                    if (showProgress) {
                        CreateGroupActivity.this.finish();
                    }
                }

                @Override
                public void onError(final ApiError apiError) {
                    // Silent saves drop errors, so a failed background save after a photo change
                    // shows nothing.
                    if (showProgress) {
                        CreateGroupActivity.this.showError(apiError.getMessage());
                    }
                }
            });
        }
    }

    @SuppressLint({ "NonConstantResourceId" })
    public void onRadioButtonClicked(final View view) {
        final boolean checked = ((RadioButton) view).isChecked();
        final int id = view.getId();
        if ((id == R.id.radio_open || id == R.id.radio_private) && checked) {
            this.privacy = this.getResources().getResourceEntryName(view.getId()).replace("radio_", "");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The edit title is set only when groupId was filled from the intent; otherwise the
        // toolbar keeps its default.
        if (!TextUtils.isEmpty(this.groupId)) {
            this.setToolbarTitle(this.getString(R.string.title_edit_group));
        }
    }

    /**
     * While an upload is running the tap is ignored; otherwise visible slots are counted before
     * the picker can open.
     */
    public void showImagePicker(final View view) {
        AppUtils.disableTemporarily(view);
        if (!this.uploading) {
            int visibleCount = 0;
            final RelativeLayout[] photoLayouts = this.photoLayouts;
            for (int length = photoLayouts.length, i = 0; i < length; ++i) {
                if (photoLayouts[i].getVisibility() == View.VISIBLE) {
                    ++visibleCount;
                }
            }
            // The number of visible slots is compared with AppConfig.maxPhotos. At or above that
            // limit an error is shown instead of opening the picker.
            final int maxPhotos = AppConfig.maxPhotos;
            if (visibleCount >= maxPhotos) {
                this.showError(this.getString(R.string.maximum_nth_photos, Integer.toString(maxPhotos)));
                return;
            }
            // Only JPEG and PNG can be picked. The result comes back through onActivityResult with
            // imageRequestCode.
            ImagePickerBuilder.with(this).mimeTypes(new String[] { "image/jpeg", "image/jpg", "image/png" }).compress(200).crop(800.0f, 500.0f).maxResultSize(800, 800).start(this.imageRequestCode);
        }
    }
}

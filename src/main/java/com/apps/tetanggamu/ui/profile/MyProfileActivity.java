/*
 * Profile editing screen. It fills a form from getProfile, lets the user edit family members and
 * pets in two reusable dialogs, and sends everything back through saveProfile, with both lists
 * serialized by Gson. Each dialog's save handler overwrites the list entry at editingFamilyIndex
 * or editingPetIndex, or appends when that index is -1, then redraws its table. Each table starts
 * with a header row that is built once and re-added on every redraw. Spinner positions map to JSON
 * asset keys by counting keys in iteration order. Photo picks go through onActivityResult and the
 * two upload callbacks, which use currentUser, AVATAR_REQUEST_CODE and the message helpers.
 */
package com.apps.tetanggamu.ui.profile;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.skydoves.powerspinner.PowerSpinnerView;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import app.drawable.AvatarDrawable;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

import app.util.AppUtils;

import app.util.LanguageHelper;

import picker.ImagePickerBuilder;

import model.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import family.FamilyMember;
import family.Pet;

import app.network.ApiCallback;
import app.network.ApiError;
import model.ApiResponse;

import com.google.gson.Gson;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import widget.SpinnerAdapter;
import widget.SpinnerItem;

import dialog.AlertDialogHelper;

public class MyProfileActivity extends BaseActivity
{
    /**
     * Name field of the family dialog view, which is inflated once and reused for every add and
     * edit.
     */
    private EditText familyNameInput;
    /**
     * Relationship dropdown in the family dialog; its item order follows the key order of
     * familyRelationships.
     */
    private PowerSpinnerView relationshipSpinner;
    /**
     * Relationship entries keyed by id, each holding one label per language code from
     * LanguageHelper.getLanguage(). Spinner positions are counted over these keys in iteration
     * order. The spinner list and every position lookup must therefore walk the same order.
     */
    private JSONObject familyRelationships;
    /**
     * Family members in display order; each member's position is its index plus one, kept by
     * saveFamilyMember and removeFamilyMember.
     */
    private List<FamilyMember> familyMembers;
    /**
     * Built once in onCreate and shown again for every add or edit.
     */
    private AlertDialog familyDialog;
    /**
     * Gender key sent by saveProfile; it is set by the profile reply and by the radio buttons, and
     * stays empty until one of them sets it.
     */
    private String gender = "";
    /**
     * Pending relationship choice, filled by the spinner listener or by editFamilyMember;
     * saveFamilyMember reads these three fields and then clears them.
     */
    private String relationshipId = "";
    private String relationshipLabel = "";
    /**
     * Chosen relationship entry as JSON text; saveFamilyMember stores nothing while it is empty.
     */
    private String relationshipJson = "";
    private TableLayout familyTable;
    /**
     * Header row made by resetFamilyList; renderFamilyList puts this same row back on top after
     * clearing the table.
     */
    private TableRow familyHeaderRow;
    /**
     * -1 puts the family dialog in add mode; any other value is the list index of the member being
     * edited.
     */
    private int editingFamilyIndex = -1;
    private EditText petNameInput;
    private PowerSpinnerView petTypeSpinner;
    /**
     * Pet types keyed by id, with one label per language code, read the same way as
     * familyRelationships.
     */
    private JSONObject petTypes;
    private AlertDialog petDialog;
    /**
     * Pending pet type choice, with the same life cycle as the pending relationship fields.
     */
    private String petTypeId = "";
    private String petTypeLabel = "";
    private String petTypeJson = "";
    /**
     * Photo carried over from the pet being edited and written back on save; addPet and every save
     * reset it, so new pets get an empty photo.
     */
    private String petPhoto = "";
    private TableLayout petTable;
    /**
     * Header row of petTable, made by resetPetList and reused by renderPetList.
     */
    private TableRow petHeaderRow;
    /**
     * Shows the avatar from currentUser at start and the local file right after an avatar pick.
     */
    private ImageView avatarView;
    /**
     * Toolbar whose background shows the background photo, loaded from currentUser at start and
     * from a fresh pick.
     */
    private Toolbar toolbar3;
    /**
     * User object from MyApplication; package-visible so the upload callbacks can set the avatar
     * or background on it and cache it.
     */
    UserInfo currentUser;
    /** The upload callbacks tell avatar uploads from background uploads by this request code. */
    static final int AVATAR_REQUEST_CODE = 0x328;
    /**
     * Request code of the background picker; onActivityResult uploads this pick as "profile-bg".
     */
    private final int BG_REQUEST_CODE = 0x329;
    /**
     * One notification-style builder shared by the success and error helpers, which set its
     * message and colors on each use.
     */
    private AlertDialogHelper.AlertDialogBuilder alertBuilder;
    /**
     * -1 puts the pet dialog in add mode; any other value is the index of the pet being edited.
     */
    private int editingPetIndex = -1;
    /**
     * Pets in display order, numbered from 1 like familyMembers.
     */
    private List<Pet> pets;


    /**
     * Order matters here. The dialogs and tables are built first and loading is shown, then the
     * header and photos are filled from currentUser before the profile is requested. The save
     * button is wired last and reads its fields only when clicked.
     */
    @SuppressLint({"SetTextI18n", "CutPasteId"}) @Override public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        AppUtils.applyWindowInsets(this);

        alertBuilder = new AlertDialogHelper.AlertDialogBuilder(this).setStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);
        // Language code that picks each entry's label, both in the asset files and in the
        // relationship and pet_type objects of the profile reply.
        String language = LanguageHelper.getLanguage();

        familyMembers = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the view is handed to the dialog builder below.
        View familyView             = inflater.inflate(R.layout.dialog_edit_family_member, null);
        familyNameInput      = familyView.findViewById(R.id.name);

        relationshipSpinner = familyView.findViewById(R.id.relationship);
        relationshipSpinner.setSpinnerAdapter(new SpinnerAdapter(relationshipSpinner));
        relationshipSpinner.setLifecycleOwner(this);
        // Only a loaded asset gives the spinner its items and selection listener.
        familyRelationships = (JSONObject) AppUtils.readJsonAsset(context, "family-relationship.json");
        if (familyRelationships != null) {
            List<SpinnerItem> items = new ArrayList<>();
            // Keys are walked in the object's iteration order. An entry that is not an object, or
            // has no label for the current language, is left out of the list.
            for (Iterator<String> it = familyRelationships.keys(); it.hasNext(); ) {
                String key = it.next();
                try {
                    JSONObject relationship = familyRelationships.getJSONObject(key);

                    items.add(new SpinnerItem(relationship.getString(language), null));
                } catch (JSONException ignored) {}
            }
            relationshipSpinner.setItems(items);
            relationshipSpinner.setOnSpinnerItemSelectedListener(this::onFamilyRelationshipSelected);

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyCustomDialog);
        builder.setView(familyView);
        // Save passes the dialog to saveFamilyMember, which closes it and stores the pending
        // values.
        builder.setPositiveButton(getString(R.string.action_save), this::saveFamilyMember);
        builder.setNegativeButton(getString(R.string.action_cancel), MyProfileActivity::dismissFamilyDialog);
        familyDialog = builder.create();
        // The dialog closes only through its two buttons.
        familyDialog.setCanceledOnTouchOutside(false);

        // Pets input
        pets = new ArrayList<>();

        LayoutInflater petInflater  = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View petView                = petInflater.inflate(R.layout.dialog_edit_pet, null);
        petNameInput           = petView.findViewById(R.id.name);

        petTypeSpinner              = petView.findViewById(R.id.pet_type);
        petTypeSpinner.setSpinnerAdapter(new SpinnerAdapter(petTypeSpinner));
        petTypeSpinner.setLifecycleOwner(this);
        petTypes = (JSONObject) AppUtils.readJsonAsset(context, "family-pets.json");

        if (petTypes != null) {
            List<SpinnerItem> items = new ArrayList<>();
            for (Iterator<String> it = petTypes.keys(); it.hasNext(); ) {
                String key = it.next();
                try {
                    JSONObject pet = petTypes.getJSONObject(key);

                    items.add(new SpinnerItem(pet.getString(language), null));
                } catch (JSONException ignored) {}
            }
            petTypeSpinner.setItems(items);
            petTypeSpinner.setOnSpinnerItemSelectedListener(this::onPetTypeSelected);
        }

        // A touch outside an open dropdown closes just that dropdown, not the dialog under it.
        relationshipSpinner.setSpinnerOutsideTouchListener(this::onRelationshipOutsideTouch);
        petTypeSpinner.setSpinnerOutsideTouchListener(this::onPetTypeOutsideTouch);

        AlertDialog.Builder petBuilder = new AlertDialog.Builder(this, R.style.MyCustomDialog);
        petBuilder.setView(petView);
        petBuilder.setPositiveButton(getString(R.string.action_save), this::savePet);
        petBuilder.setNegativeButton(getString(R.string.action_cancel), MyProfileActivity::dismissPetDialog);
        petDialog = petBuilder.create();
        petDialog.setCanceledOnTouchOutside(false);

        // Loading stays until getProfile answers; hideLoading runs in its onSuccess, or through
        // showErrorMessage on failure.
        showLoading(false, "");

        currentUser     = MyApplication.getInstance().userSettings;

        String[] genderKeys = getResources().getStringArray(R.array.gender_keys);

        avatarView      = findViewById(R.id.my_avatar);
        // With no avatar URL, an initials drawable sized to avatar_medium is shown instead.
        String avatarURL = currentUser.getAvatar();
        if (TextUtils.isEmpty(avatarURL)) {
            int avatarMedium = getResources().getDimensionPixelSize(R.dimen.avatar_medium);
            AvatarDrawable avatarDrawable = AppUtils.createInitialsAvatar(context, currentUser.getDisplayName(), avatarMedium);
            avatarView.setImageDrawable(avatarDrawable);
        } else {
                Glide
                        .with(getApplicationContext())
                        .load(avatarURL)
                        .apply(new RequestOptions()).into(avatarView);
        }
        toolbar3        = findViewById(R.id.tb_toolbar);
        String bgPhotoURL = currentUser.getBgPhoto();
        // The background is decoded to a Bitmap and set on the toolbar; onLoadCleared leaves the
        // last background in place.
        if (!TextUtils.isEmpty(bgPhotoURL)) {
                Glide
                        .with(getApplicationContext())
                        .asBitmap()
                        .load(bgPhotoURL)
                        .apply(new RequestOptions())
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                toolbar3.setBackground(new BitmapDrawable(getResources(), resource));
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
        }

        final TextView displayNameView = findViewById(R.id.display_name);
        displayNameView.setText(currentUser.getDisplayName());
        final TextView memberSince = findViewById(R.id.member_since);
        // Shows the village, then the localized "member since" text with the registration date
        // formatted by formatDateOnly.
        memberSince.setText(currentUser.getVillage() + " · " + getString(R.string.member_since, AppUtils.formatDateOnly(currentUser.getUserRegistered())));

        final TextView lastModified = findViewById(R.id.last_modified);
        final EditText firstNameInput       = findViewById(R.id.firstname);
        final EditText lastNameInput    = findViewById(R.id.lastname);
        // Latest selectable birth date is 13 years before today
        Calendar currentDate = Calendar.getInstance();
        currentDate.add(Calendar.YEAR, -13);
        EditText birthDateInput = findViewById(R.id.birthdate);
        // The listener gets currentDate and moves it to each picked date; the initial selection is
        // the date 13 years back.
        final DatePickerDialog datePicker = new DatePickerDialog(context, R.style.DatePickerDialogTheme, (v, year, month, dayOfMonth) ->
                MyProfileActivity.updateBirthdateField(currentDate, birthDateInput, v, year, month, dayOfMonth),
                currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH)
        );
        // The limit is read once as milliseconds, so later picks that move currentDate do not move
        // it.
        datePicker.getDatePicker().setMaxDate(currentDate.getTimeInMillis());

        birthDateInput.setOnClickListener( view -> MyProfileActivity.showDatePicker(datePicker, view));

        final EditText yearStayHere = findViewById(R.id.year_stay_here);
        // Opens on the year and month of the 13-years-back calendar; only the picked year reaches
        // the field.
        final MonthPickerDialog monthPicker =
                new MonthPickerDialog.Builder(context, (selectedMonth, selectedYear) ->
                        MyProfileActivity.setYearStayHere(yearStayHere, selectedMonth, selectedYear),
                        currentDate.get(Calendar.YEAR),
                        currentDate.get(Calendar.MONTH)
                ).b().a();
        yearStayHere.setOnClickListener(view -> MyProfileActivity.showMonthPicker(monthPicker, view));

        final EditText growUpInInput   = findViewById(R.id.where_grow_up);
        final EditText aboutMeInput    = findViewById(R.id.about_me);

        familyTable = findViewById(R.id.family_members);
        familyTable.setStretchAllColumns(true);
        // resetFamilyList must run first because it creates familyHeaderRow, which
        // renderFamilyList re-adds.
        resetFamilyList();
        renderFamilyList(familyMembers);

        petTable = findViewById(R.id.my_pets);
        petTable.setStretchAllColumns(true);
        resetPetList();
        renderPetList(pets);

        final Button button         = findViewById(R.id.btnForm);
        AwesomeValidation validation = new AwesomeValidation(ValidationStyle.BASIC);
        // The pattern needs at least one non-whitespace character, so "   " fails with
        // validator_empty while " Ann" passes.
        validation.addValidation(this, R.id.firstname, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.validator_empty);
        validation.addValidation(this, R.id.where_grow_up, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.validator_empty);
        // Load user information
        MyApplication.getInstance().apiClient.getProfile(new ApiCallback()
        {
            @Override public void onSuccess (@NonNull ApiResponse response) {
                hideLoading();

                JSONObject result = (JSONObject) response.getParsedData();
                try {
                    // The stored key checks the radio button whose id is "radio_" plus that key; a
                    // key outside gender_keys still becomes gender but checks no button.
                    if (result.has("gender")) {
                        gender = result.getString("gender");
                        for (String genderKey : genderKeys) {
                            if (result.getString("gender").equals(genderKey)) {
                                int id = AppUtils.getResourceId(context, "radio_" + genderKey, "id");
                                final RadioButton radioButton = findViewById(id);
                                radioButton.setChecked(true);
                                break;
                            }
                        }
                    }
                    if (result.has("firstname")) {
                        firstNameInput.setText(result.getString("firstname"));
                    }
                    if (result.has("lastname")) {
                        lastNameInput.setText(result.getString("lastname"));
                    }
                    if (result.has("birthdate")) {
                        birthDateInput.setText(result.getString("birthdate"));
                        // Read as year-month-day: a value ending in "-07-05" gives month index 6,
                        // because DatePicker months start at 0, and day 5. Any other number of
                        // parts leaves the picker's date alone while the text is still shown.
                        String[] dates = result.getString("birthdate").split("-");
                        if (dates.length == 3) {
                            int y = Integer.parseInt(dates[0]);
                            int m = Integer.parseInt(AppUtils.removePrefixIgnoreCase(dates[1], "0")) - 1;
                            int d = Integer.parseInt(AppUtils.removePrefixIgnoreCase(dates[2], "0"));

                            // A null listener moves only the picker; the field text was already
                            // set above.
                            datePicker.getDatePicker().init(y, m, d, null);
                        }

                    }
                    if (result.has("year_stay_here")) {
                        yearStayHere.setText(result.getString("year_stay_here"));
                    }
                    if (result.has("grow_up_in")) {
                        growUpInInput.setText(result.getString("grow_up_in"));
                    }
                    if (result.has("description")) {
                        aboutMeInput.setText(result.getString("description"));
                    }
                    if (result.has("date_modified")) {
                        lastModified.setText(getString(R.string.last_modified, AppUtils.formatDateOnly(result.getString("date_modified"))));
                    }
                    // A malformed family entry ends this loop; members read before it stay in the
                    // list but are not rendered.
                    if (result.has("families")) {
                        try {
                            JSONArray familyArray = result.getJSONArray("families");
                            for (int i = 0; i < familyArray.length(); i++) {
                                JSONObject family = familyArray.getJSONObject(i);
                                JSONObject relationship = family.getJSONObject("relationship");
                                // The relationship object is kept as JSON text, because getString
                                // turns an object into its string form; the label is its entry for
                                // the current language.
                                familyMembers.add(new FamilyMember(
                                        family.getString("fullname"),
                                        family.getInt("family_position"),
                                        family.getString("relationship"),
                                        family.getString("relationship_id"),
                                        relationship.getString(language)
                                ));
                            }
                            renderFamilyList(familyMembers);
                        } catch (JSONException e) {
                        }
                    }
                    // A malformed pet entry falls through to the outer catch; pets read before it
                    // stay in the list without being rendered.
                    if (result.has("pets")) {
                        JSONArray petsArray = result.getJSONArray("pets");
                        for (int i = 0; i < petsArray.length(); i++) {
                            JSONObject family = petsArray.getJSONObject(i);
                            JSONObject relationship = family.getJSONObject("pet_type");
                            // Position is taken as sent in pet_position; pet_type is kept as JSON
                            // text, like relationship above.
                            pets.add(new Pet(
                                    family.getString("pet_name"),
                                    family.getInt("pet_position"),
                                    family.getString("pet_type"),
                                    family.getString("pet_type_id"),
                                    relationship.getString(language),
                                    family.getString("photo")
                            ));
                        }
                        renderPetList(pets);
                    }
                } catch (JSONException ignored) {}
            }

            @Override public void onError (@NonNull ApiError error) {
                String errorMessage = error.getMessage();
                showErrorMessage(errorMessage);
            }
        });
        // The fields are passed along so saveProfile reads their text only at click time.
        button.setOnClickListener(view -> saveProfile(validation, firstNameInput, lastNameInput, birthDateInput, yearStayHere, growUpInInput, aboutMeInput, displayNameView, view));
    }

    @SuppressLint("NonConstantResourceId")
    public void onRadioButtonClicked (View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // The gender key is the id's resource entry name without "radio_", so radio_female gives
        // "female"; an unchecked event leaves gender as it is.
        switch (view.getId()) {
            case R.id.radio_female:
            case R.id.radio_male:
                if (checked) {
                    gender = getResources().getResourceEntryName(view.getId()).replace("radio_", "");
                }
                break;
        }
    }

    /**
     * index is fixed when the row is built, so the table must be redrawn whenever the list shifts;
     * removeFamilyMember does this.
     */
    private void onFamilyEditClicked (int index, View view) {
        AppUtils.disableTemporarily(view);

        editFamilyMember(index);
    }

    private void onFamilyDeleteClicked (int index, View view) {
        AppUtils.disableTemporarily(view);

        removeFamilyMember(index);
    }

    /**
     * Maps the spinner position back to an asset key by walking familyRelationships in the order
     * the spinner was filled; newIndex 2 stops at the third key. The label is taken from the
     * selected item itself.
     */
    private void onFamilyRelationshipSelected (int oldIndex, Object oldItem, int newIndex, Object newItem) {
        relationshipSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        int k = 0;
        for (Iterator<String> it = familyRelationships.keys(); it.hasNext(); ) {
            String key = it.next();

            if (k != newIndex) {
                k++;
                continue;
            }
            relationshipId = key;
            try {
                // Stores the chosen entry as JSON text; without it saveFamilyMember keeps nothing.
                relationshipJson = familyRelationships.getJSONObject(key).toString();
            } catch (JSONException ignored){
            }
            break;
        }
        relationshipLabel = ((SpinnerItem) newItem).getText().toString();
    }

    /**
     * Setting -1 makes the next save append a member instead of overwriting one.
     */
    public void addFamilyMember (View view) {
        AppUtils.disableTemporarily(view);

        editingFamilyIndex = -1;
        familyDialog.show();
    }

    /**
     * Stores only when both a relationship and a non-blank name are present. In every case it then
     * clears the name, spinner and pending fields, so the next dialog starts empty.
     */
    private void saveFamilyMember (DialogInterface d, int i) {
        if (d != null) {
            d.dismiss();
        }

        String fullname = familyNameInput.getText().toString().trim();
        if (!TextUtils.isEmpty(relationshipJson) && !TextUtils.isEmpty(fullname)) {
            // With an empty list, a leftover edit index is ignored and the member is appended.
            if (familyMembers.size() > 0 && editingFamilyIndex > -1) {
                FamilyMember member = familyMembers.get(editingFamilyIndex);
                member.setFullname(fullname);
                // Positions are 1-based: editing index 1 writes position 2.
                member.setPosition(editingFamilyIndex + 1);
                member.setRelationship(relationshipJson);
                member.setRelationshipId(relationshipId);
                member.setRelationshipLabel(relationshipLabel);
            } else {
                // A new member goes last with position size plus one, so the third member gets 3.
                familyMembers.add(
                        new FamilyMember(fullname, familyMembers.size() + 1, relationshipJson, relationshipId, relationshipLabel)
                );
            }
            renderFamilyList(familyMembers);
        }

        // reset the data
        familyNameInput.setText("");
        relationshipSpinner.clearSelectedItem();
        relationshipJson = "";
        relationshipId = "";
        relationshipLabel = "";
        editingFamilyIndex = -1;
    }

    /**
     * Cancel only closes the dialog; the pending fields and edit index keep their values until the
     * next save or add.
     */
    private static void dismissFamilyDialog (DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Closes only the dropdown; the dialog under it stays open.
     */
    private void onRelationshipOutsideTouch (View view, MotionEvent motionEvent) {
        relationshipSpinner.dismiss();
    }

    private void onPetEditClicked (int index, View view) {
        editPet(index);
    }

    private void onPetDeleteClicked (int index, View view) {
        removePet(index);
    }

    /**
     * Also clears petPhoto, so a new pet does not take the photo of a pet that was opened for
     * editing and then cancelled.
     */
    public void addPet (View view) {
        AppUtils.disableTemporarily(view);

        editingPetIndex = -1;
        petPhoto = "";
        petDialog.show();
    }

    /**
     * Same key lookup as onFamilyRelationshipSelected, walking petTypes in the order the pet
     * spinner was filled.
     */
    private void onPetTypeSelected (int oldIndex, Object oldItem, int newIndex, Object newItem) {
        petTypeSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));
        int k = 0;
        for (Iterator<String> it = petTypes.keys(); it.hasNext(); ) {
            String key = it.next();

            if (k != newIndex) {
                k++;
                continue;
            }

            petTypeId = key;
            try {
                petTypeJson = petTypes.getJSONObject(key).toString();
            } catch (JSONException ignored){
            }
            break;
        }
        petTypeLabel = ((SpinnerItem) newItem).getText().toString();
    }

    /**
     * Follows the rules of saveFamilyMember and also writes petPhoto, which is the edited pet's
     * photo or empty.
     */
    private void savePet (DialogInterface d, int i) {
        if (d != null) {
            d.dismiss();
        }
        String petName = petNameInput.getText().toString().trim();
        if (!TextUtils.isEmpty(petTypeJson) && !TextUtils.isEmpty(petName)) {
            if (pets.size() > 0 && editingPetIndex > -1) {
                Pet member = pets.get(editingPetIndex);
                member.setName(petName);
                member.setPosition(editingPetIndex + 1);
                member.setPetType(petTypeJson);
                member.setPetTypeId(petTypeId);
                member.setPetTypeLabel(petTypeLabel);
                member.setPhoto(petPhoto);
            } else {
                pets.add(
                  new Pet(petName, pets.size() + 1, petTypeJson, petTypeId, petTypeLabel, petPhoto)
                );
            }
            renderPetList(pets);
        }

        // reset the data
        petNameInput.setText("");
        petTypeSpinner.clearSelectedItem();
        petTypeJson = "";
        petTypeId = "";
        petTypeLabel = "";
        petPhoto = "";
        editingPetIndex = -1;
    }

    private static void dismissPetDialog (DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void onPetTypeOutsideTouch (View view, MotionEvent motionEvent) {
        petTypeSpinner.dismiss();
    }

    /**
     * Writes year-month-day with the month and day zero-padded; the picker's month 0 becomes "01".
     * currentDate also moves to the picked date.
     */
    private static void updateBirthdateField (Calendar currentDate, EditText birthDateInput, DatePicker datePicker, int i, int i1, int i2) {
        currentDate.set(Calendar.YEAR, i);
        currentDate.set(Calendar.MONTH, i1);
        currentDate.set(Calendar.DAY_OF_MONTH, i2);
        birthDateInput.setText(
                i + "-" + String.format(Locale.US,"%02d", (i1 + 1)) + "-" + String.format(Locale.US,"%02d", i2)
        );
    }

    /**
     * Only the picked year is written to the field, as plain digits.
     */
    private static void setYearStayHere (EditText yearStayHere, int selectedMonth, int selectedYear) {
        yearStayHere.setText(selectedYear + "");
    }

    private static void showMonthPicker (MonthPickerDialog monthPicker, View view) {
        AppUtils.disableTemporarily(view);

        monthPicker.show();
    }

    private static void showDatePicker (DatePickerDialog datePicker, View view) {
        AppUtils.disableTemporarily(view);

        datePicker.show();
    }

    /**
     * A failed validation returns before loading is shown. All fields are trimmed, and gender is
     * whatever the radio buttons or the profile reply last set.
     */
    private void saveProfile (
            AwesomeValidation validation,
            EditText nameInput,
            EditText lastNameInput,
            EditText birthDateInput,
            EditText yearStayHere,
            EditText growUpInInput,
            EditText aboutMeInput,
            TextView displayNameView,
            View view
    ) {
        AppUtils.disableTemporarily(view);

        if (!validation.validate()) {
            return;
        }
        showLoading(false, getString(R.string.process));

        final String firstname  = nameInput.getText().toString().trim();
        final String lastname   = lastNameInput.getText().toString().trim();
        final String birthdate  = birthDateInput.getText().toString().trim();
        final String yearSH     = yearStayHere.getText().toString().trim();
        final String growUpIn   = growUpInInput.getText().toString().trim();
        final String description   = aboutMeInput.getText().toString().trim();

        Gson jsonMapper = new Gson();
        // Gson writes each object's own fields, so those field names become the JSON keys the
        // server receives.
        String families = jsonMapper.toJson(familyMembers);
        String myPets = jsonMapper.toJson(pets);

        MyApplication.getInstance().apiClient.saveProfile(firstname, lastname, description, birthdate, yearSH, growUpIn, gender, families, myPets, new ApiCallback()
        {
            // The display name is read again from the fields when the reply arrives. Trimming
            // drops the joining space when the last name is empty, so "Ann" + " " + "" becomes
            // "Ann". The cached user is rewritten only when the name changed.
            @Override public void onSuccess (@NonNull ApiResponse response) {
                showSuccessMessage(response.getMessage());
                String displayName = nameInput.getText().toString().trim() + " " + lastNameInput.getText().toString().trim();
                displayName = displayName.trim();
                if (!currentUser.getDisplayName().equals(displayName)) {
                    displayNameView.setText(displayName);
                    currentUser.setDisplayName(displayName);
                    MyApplication.getInstance().apiClient.cacheUser(currentUser);
                }
            }

            @Override public void onError (@NonNull ApiError error) {
                String errorMessage = error.getMessage();
                showErrorMessage(errorMessage);
            }
        });
    }


    /**
     * Square crop capped at 640 by 640; the result returns to onActivityResult under
     * AVATAR_REQUEST_CODE.
     */
    public void showAvatarImagePicker (View view) {
        AppUtils.disableTemporarily(view);
        ImagePickerBuilder.with(this)
                .cropSquare()
                .galleryMimeTypes(new String[]{"image/jpeg", "image/jpg", "image/png"})
                .compress(150)
                .maxResultSize(640, 640)
                .start(AVATAR_REQUEST_CODE);
    }
    /**
     * Free crop capped at 800 by 800; the result returns under BG_REQUEST_CODE.
     */
    public void showBgProfileImagePicker (View view) {
        AppUtils.disableTemporarily(view);
        ImagePickerBuilder.with(this)
                .crop()
                .galleryMimeTypes(new String[]{"image/jpeg", "image/jpg", "image/png"})
                .compress(150)
                .maxResultSize(800, 800)
                .start(BG_REQUEST_CODE);
    }
    /**
     * A successful pick is uploaded and also shown at once from the local file, whatever the
     * upload outcome.
     */
    @Override protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks change nothing.
        if(resultCode == RESULT_OK) {
            // upload the picked image
            if ((requestCode == AVATAR_REQUEST_CODE || requestCode == BG_REQUEST_CODE)) {
                showLoading(false, getString(R.string.uploading));
                // The kind is "avatar" or "profile-bg", and the fourth argument is AppUtils.md5 of
                // the user id. ImageUploadCallback carries the request code on to the save step.
                MyApplication.getInstance().apiClient.uploadImage(
                        "1",
                        currentUser.getId(),
                        (requestCode == AVATAR_REQUEST_CODE ? "avatar" : "profile-bg"),
                        AppUtils.md5(currentUser.getId()), data.getData().getPath(),
                        new ImageUploadCallback(this, requestCode)
                );
            }
            if (requestCode == AVATAR_REQUEST_CODE) {
                avatarView.setImageURI(data.getData());
            } else if (requestCode == BG_REQUEST_CODE) {
                // Same Bitmap-to-toolbar loading as at start, fed with the picked file's URI
                // string.
                Glide
                        .with(getApplicationContext())
                        .asBitmap()
                        .load(data.getDataString())
                        .apply(new RequestOptions())
                        .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady (@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            toolbar3.setBackground(new BitmapDrawable(getResources(), resource));
                        }

                        @Override
                        public void onLoadCleared (Drawable placeholder) {
                        }
                    });
            }
        }
    }

    /**
     * Clears the table, re-adds the stored header, then adds one row per member with its list
     * index, so edit and delete buttons match the current indexes.
     */
    private void renderFamilyList (List<FamilyMember> familyMembers) {
        familyTable.removeAllViews();
        familyTable.addView(familyHeaderRow);
        for (int i = 0; i < familyMembers.size(); i++) {
            addFamilyRow(familyMembers.get(i).getFullname(), familyMembers.get(i).getRelationshipLabel(), i);
        }
    }

    /**
     * addFamilyRow with index -1 stores the row as familyHeaderRow and inserts it as child 0.
     */
    private void resetFamilyList () {
        familyTable.removeAllViews();
        addFamilyRow(getString(R.string.prompt_name), getString(R.string.prompt_relationship), -1);
    }

    private void resetPetList () {
        petTable.removeAllViews();
        addPetRow(getString(R.string.prompt_name), getString(R.string.prompt_pet_type), -1);
    }

    /**
     * Pet version of renderFamilyList, drawing names and type labels into petTable.
     */
    private void renderPetList (List<Pet> familyMembers) {
        petTable.removeAllViews();
        petTable.addView(petHeaderRow);
        for (int i = 0; i < familyMembers.size(); i++) {
            addPetRow(familyMembers.get(i).getName(), familyMembers.get(i).getPetTypeLabel(), i);
        }
    }

    /**
     * With index -1 the row is a bold header without action cells. Any other index adds Edit and
     * Delete cells bound to that index. The row is inserted at index + 1, after the header, so
     * rows must be added in ascending order.
     */
    private void addFamilyRow (
            String fullname,
            String relationship,
            int index
    ) {
        TableRow row               = new TableRow(this);
        TableRow.LayoutParams lp   = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(lp);

        TextView name       = new TextView(this);
        TextView relation   = new TextView(this);
        TextView edit       = new TextView(this);
        TextView delete     = new TextView(this);

        name.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 0));
        relation.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 0.3f));
        edit.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 0.1f));
        delete.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 0.1f));

        name.setGravity(Gravity.START);
        relation.setGravity(Gravity.START);
        edit.setGravity(Gravity.END);
        delete.setGravity(Gravity.END);

        // Names wrap to at most three lines; the relationship label keeps to one.
        name.setMaxLines(3);
        relation.setMaxLines(1);
        name.setPadding(5, 15, 5, 15);
        relation.setPadding(5, 15, 5, 15);
        edit.setPadding(5, 15, 5, 15);
        delete.setPadding(5, 15, 5, 15);

        name.setText(fullname);
        relation.setText(relationship);
        edit.setText(getString(R.string.action_edit));
        delete.setText(getString(R.string.action_delete));

        row.addView(name);
        row.addView(relation);
        if (index == -1) {
            familyHeaderRow = row;
            name.setTypeface(name.getTypeface(), Typeface.BOLD);
            relation.setTypeface(relation.getTypeface(), Typeface.BOLD);

        } else {
            row.addView(edit);
            row.addView(delete);
            edit.setOnClickListener(view -> onFamilyEditClicked(index, view));
            delete.setOnClickListener(view -> onFamilyDeleteClicked(index, view));
        }
        name.setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context));
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_content_small));
        relation.setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context));
        relation.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_content_small));
        edit.setTextColor(AppUtils.resolveThemeColor(R.attr.link_color, context));
        edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_content_small));
        delete.setTextColor(AppUtils.resolveThemeColor(R.attr.link_color, context));
        delete.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_content_small));

        // Member 0 lands at child 1, right below the header at child 0.
        familyTable.addView(row, index + 1);
    }

    /**
     * Same layout and insertion rule as addFamilyRow, applied to petTable with the pet actions.
     */
    private void addPetRow (
            String petName,
            String petType,
            int index
    ) {
        TableRow row               = new TableRow(this);
        TableRow.LayoutParams lp   = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(lp);

        TextView name       = new TextView(this);
        TextView relation   = new TextView(this);
        TextView edit       = new TextView(this);
        TextView delete     = new TextView(this);

        name.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 0));
        relation.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 0.3f));
        edit.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 0.1f));
        delete.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 0.1f));

        name.setGravity(Gravity.START);
        relation.setGravity(Gravity.START);
        edit.setGravity(Gravity.END);
        delete.setGravity(Gravity.END);

        name.setMaxLines(3);
        relation.setMaxLines(1);
        name.setPadding(5, 15, 5, 15);
        relation.setPadding(5, 15, 5, 15);
        edit.setPadding(5, 15, 5, 15);
        delete.setPadding(5, 15, 5, 15);

        name.setText(petName);
        relation.setText(petType);
        edit.setText(getString(R.string.action_edit));
        delete.setText(getString(R.string.action_delete));

        row.addView(name);
        row.addView(relation);
        if (index == -1) {
            petHeaderRow = row;
            name.setTypeface(name.getTypeface(), Typeface.BOLD);
            relation.setTypeface(relation.getTypeface(), Typeface.BOLD);

        } else {
            row.addView(edit);
            row.addView(delete);
            edit.setOnClickListener(view -> onPetEditClicked(index, view));
            delete.setOnClickListener(view -> onPetDeleteClicked(index, view));
        }
        name.setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context));
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_content_small));
        relation.setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context));
        relation.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_content_small));
        edit.setTextColor(AppUtils.resolveThemeColor(R.attr.link_color, context));
        edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_content_small));
        delete.setTextColor(AppUtils.resolveThemeColor(R.attr.link_color, context));
        delete.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_content_small));

        petTable.addView(row, index + 1);
    }

    /**
     * Renumbers positions from 1 so they stay contiguous: deleting the 2nd of 3 members leaves
     * positions 1 and 2. The redraw binds the buttons to the shifted indexes.
     */
    private void removeFamilyMember (int index) {
        familyMembers.remove(index);
        for (int i = 0; i < familyMembers.size(); i++) {
            familyMembers.get(i).setPosition(i + 1);
        }
        renderFamilyList(familyMembers);
    }

    private void removePet (int index) {
        pets.remove(index);
        for (int i = 0; i < pets.size(); i++) {
            pets.get(i).setPosition(i + 1);
        }
        renderPetList(pets);
    }

    /**
     * Loads the member into the pending fields, so saving without changes writes back the same
     * relationship. The spinner moves to the key's position; an id missing from the asset leaves
     * the spinner alone but keeps the stored values.
     */
    private void editFamilyMember (int index) {
        editingFamilyIndex = index;
        FamilyMember member = familyMembers.get(index);
        familyNameInput.setText(member.getFullname());

        relationshipJson = member.getRelationship();
        relationshipId = member.getRelationshipId();
        relationshipLabel = member.getRelationshipLabel();

        // position of the relationship in the spinner, -1 when not found
        int position = -1;
        int k = 0;
        for (Iterator<String> it = familyRelationships.keys(); it.hasNext(); ) {
            String key = it.next();

            if (relationshipId.equals(key)) {
                position = k;
                break;
            }
            k++;
        }
        if (position > -1) {
            relationshipSpinner.selectItemByIndex(position);
        }

        familyDialog.show();
    }

    /**
     * Like editFamilyMember, and also keeps the pet's photo so the save writes it back.
     */
    private void editPet (int index) {
        editingPetIndex = index;
        Pet member = pets.get(index);
        petNameInput.setText(member.getName());

        petTypeJson = member.getPetType();
        petTypeId = member.getPetTypeId();
        petTypeLabel = member.getPetTypeLabel();
        petPhoto = member.getPhoto();

        // position of the pet type in the spinner, -1 when not found
        int position = -1;
        int k = 0;
        for (Iterator<String> it = petTypes.keys(); it.hasNext(); ) {
            String key = it.next();

            if (petTypeId.equals(key)) {
                position = k;
                break;
            }
            k++;
        }
        if (position > -1) {
            petTypeSpinner.selectItemByIndex(position);
        }

        petDialog.show();
    }

    /**
     * Always hides loading first; an empty message ends there without a dialog. Package-visible so
     * the upload callbacks can use it.
     */
    final void showSuccessMessage (String message) {
        hideLoading();
        if (TextUtils.isEmpty(message)) {
            return;
        }

        alertBuilder
                .setMessage(message)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.success_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.success_bg_color, context))
                .show();
    }

    /**
     * Same flow as showSuccessMessage, with the theme's danger colors.
     */
    final void showErrorMessage (String message) {
        hideLoading();
        if (TextUtils.isEmpty(message)) {
            return;
        }

        alertBuilder
                .setMessage(message)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, context))
                .show();
    }
}

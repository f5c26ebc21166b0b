/*
 * Builds and submits a form for creating or editing an obituary: personal fields, a death date
 * with time and zone, one uploaded photo, and two editable lists (family members and events) shown
 * as tables. onCreate wires the inputs, the date and time pickers and two reusable AlertDialogs.
 * When an "obituary" extra is present, onCreate prefills everything and keeps its id so later
 * saves update that record. Adding or editing a list item goes through its dialog, which writes
 * into the in-memory list and then rebuilds the table from that list. Photo upload and removal
 * call the API client and, when editing, re-save silently; submitObituary serializes the lists
 * with Gson and sends all fields through saveObituary.
 */
package com.apps.tetanggamu.ui.obituary;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.skydoves.powerspinner.PowerSpinnerView;

import app.base.BaseActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import model.ObituaryData;
import entity.ObituaryEvent;

import app.util.AppUtils;
import app.util.LanguageHelper;

import app.config.AppConfig;

import app.network.ApiCallback;
import app.network.ApiError;

import model.ApiResponse;

import family.FamilyMember;

import dialog.AlertDialogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two lists are the source of truth for the tables: rows are only ever created by the header
 * methods and the refresh methods, which rebuild each table from its list instead of editing rows
 * in place.
 */
public class CreateObituaryActivity extends BaseActivity {

    /**
     * Checks the five required text inputs registered at the end of onCreate; submitObituary runs
     * it first, so a failing field stops the save before any request is sent.
     */
    private AwesomeValidation validation;

    private EditText fullNameInput;
    private EditText nicknameInput;
    private EditText birthDateInput;
    private EditText deathDateInput;
    private EditText restingPlaceInput;
    private EditText addressInput;
    private EditText cityInput;
    private EditText eventNameInput;
    private EditText eventTimeInput;
    private EditText familyNameInput;
    private TableLayout familyTable;
    private TableRow familyHeaderRow;
    private TableLayout eventsTable;
    private TableRow eventsHeaderRow;
    private Button addPhotoButton;

    private PowerSpinnerView relationshipSpinner;
    /**
     * Relationship catalogue read from the family-relationship.json asset. Its key iteration order
     * is also the order in which spinner items were added, and onRelationshipSelected and
     * editFamilyMember rely on that to map a spinner index back to a key.
     */
    private JSONObject relationshipsJson;

    /**
     * Pending selection of the family dialog: the chosen relationship's key, its label in the
     * current language and its whole JSON object as a string. onFamilyMemberSaved requires
     * relationshipJson to be non-empty, so a member cannot be stored without a relationship.
     */
    private String relationshipKey = "";
    private String relationshipText = "";
    private String relationshipJson = "";

    /**
     * Row being edited in each dialog; -1 means the next save appends a new entry. clearFamilyForm
     * and clearEventForm set them back to -1.
     */
    private int selectedFamilyIndex = -1;
    private int selectedEventIndex = -1;
    /**
     * Empty while creating; set from the "obituary" extra when editing. It goes with every save.
     * When non-empty it also makes photo changes trigger an automatic re-save and makes onStart
     * switch the toolbar title.
     */
    private String obituaryId = "";
    /**
     * Sent unchanged as the status of every save; nothing in this class assigns it again.
     */
    private String status = "pending";

    private NestedScrollView scrollView;
    private AlertDialogHelper.AlertDialogBuilder deleteDialogBuilder;
    private AlertDialogHelper.AlertDialogBuilder notificationBuilder;
    /**
     * Request code passed to the image picker and matched in onActivityResult to recognise that
     * result.
     */
    private final int photoRequestCode = 1011;

    /**
     * Photo slots, each a RelativeLayout whose first child is the ImageView; a slot counts as used
     * while it is visible. onCreate fills this with a single slot.
     */
    private RelativeLayout[] photoLayouts;
    /**
     * Maps each used slot to the permalink of its uploaded photo. Insertion order is kept, so the
     * comma-joined photo list in submitObituary follows upload order.
     */
    private LinkedHashMap<RelativeLayout, String> photoUrls;

    /**
     * Events in display order; each event's order is its 1-based position, kept in step by
     * removeEvent and onEventSaved.
     */
    private List<ObituaryEvent> events;
    /**
     * Built once in onCreate and reused for both adding and editing; which of the two happens
     * depends only on selectedEventIndex when Save is pressed.
     */
    private AlertDialog eventDialog;

    private List<FamilyMember> familyMembers;
    private AlertDialog familyDialog;

    /**
     * Checked by showImagePicker so a second pick cannot start before the first upload has
     * answered.
     */
    private boolean uploadingPhoto = false; // true while a photo upload is in progress


    /**
     * Rebuilds the events table from scratch: the header row at index 0, then one row per event.
     * It reuses eventsHeaderRow after removeAllViews, so showEventHeader must already have created
     * that row.
     */
    private void refreshEventsTable(List<ObituaryEvent> events) {
        // clear current data rows
        eventsTable.removeAllViews();
        // first add header row
        eventsTable.addView(eventsHeaderRow);

        // Rows go in ascending order because addEventRow inserts at position+1, and that index
        // must not exceed the table's current child count; event i lands at index i+1 right after
        // the header.
        for (int i = 0; i < events.size(); i++) {
            addEventRow(events.get(i).getName(), events.get(i).getTime(), i);
        }
    }

    /**
     * Same rebuild for the family table, reusing familyHeaderRow, which showFamilyHeader must have
     * created first.
     */
    private void refreshFamilyTable(List<FamilyMember> data) {
        // clear current data rows
        familyTable.removeAllViews();
        // first add header row
        familyTable.addView(familyHeaderRow);

        for (int i = 0; i < data.size(); i++) {
            addFamilyRow(data.get(i).getName(), data.get(i).getRelationshipText(), i);
        }
    }

    /**
     * Creates the header row: position -1 makes addEventRow store the row in eventsHeaderRow and
     * insert it at index 0. onCreate calls this right before the first refreshEventsTable.
     */
    private void showEventHeader () {
        // clear current data rows
        eventsTable.removeAllViews();
        addEventRow(getString(R.string.prompt_event), getString(R.string.prompt_time), -1);
    }

    /**
     * Family counterpart of showEventHeader; position -1 stores the row in familyHeaderRow.
     */
    private void showFamilyHeader () {
        // clear current data rows
        familyTable.removeAllViews();
        addFamilyRow(getString(R.string.prompt_name), getString(R.string.prompt_relationship), -1);
    }

    /**
     * Builds one row as a vertical stack: the name (up to three lines), the time (one line) and,
     * for body rows, a horizontal pair of Edit and Delete links. position -1 produces the header,
     * whose time cell is hidden so only the bold event label shows.
     */
    private void addEventRow(String name, String time, int position) {
        TableRow eventRow = new TableRow(this);
        eventRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        LinearLayout eventLayout = new LinearLayout(this);
        TableRow.LayoutParams eventLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
        eventLayout.setLayoutParams(eventLayoutParams);
        eventLayout.setOrientation(LinearLayout.VERTICAL);

        TextView eventNameTextView = new TextView(this);
        TextView eventTimeTextView = new TextView(this);

        int textviewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int textviewHeight = ViewGroup.LayoutParams.MATCH_PARENT;

        eventNameTextView.setLayoutParams(new LinearLayout.LayoutParams(textviewWidth, textviewHeight));
        eventTimeTextView.setLayoutParams(new LinearLayout.LayoutParams(textviewWidth, textviewHeight));

        eventNameTextView.setGravity(Gravity.START);
        eventTimeTextView.setGravity(Gravity.START);

        eventNameTextView.setMaxLines(3);
        eventTimeTextView.setMaxLines(1);
        eventNameTextView.setEllipsize(TextUtils.TruncateAt.END);
        eventTimeTextView.setEllipsize(TextUtils.TruncateAt.END);

        eventNameTextView.setText(name);
        eventTimeTextView.setText(time);

        eventLayout.addView(eventNameTextView);
        eventLayout.addView(eventTimeTextView);

        if (position == -1) {
            // header row
            eventsHeaderRow = eventRow;
            eventNameTextView.setTypeface(eventNameTextView.getTypeface(), Typeface.BOLD);
            eventTimeTextView.setTypeface(eventTimeTextView.getTypeface(), Typeface.BOLD);
            eventTimeTextView.setVisibility(View.GONE);
        } else {
            // body rows
            TextView editTextView = new TextView(this);
            TextView deleteTextView = new TextView(this);

            // Equal weights of 0.5 split the action line evenly between Edit and Delete.
            editTextView.setLayoutParams(new LinearLayout.LayoutParams(textviewWidth, textviewHeight, 0.5f));
            deleteTextView.setLayoutParams(new LinearLayout.LayoutParams(textviewWidth, textviewHeight, 0.5f));

            editTextView.setGravity(Gravity.START);
            deleteTextView.setGravity(Gravity.START);

            editTextView.setText(getString(R.string.action_edit));
            deleteTextView.setText(getString(R.string.action_delete));

            LinearLayout actionLayout = new LinearLayout(this);
            actionLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
            actionLayout.setOrientation(LinearLayout.HORIZONTAL);
            actionLayout.addView(editTextView);
            actionLayout.addView(deleteTextView);

            // The listeners capture this row's index; it stays correct because every removal or
            // save rebuilds the whole table with fresh indices.
            editTextView.setOnClickListener((view) -> onEditEventClick(position, view));
            deleteTextView.setOnClickListener((view) -> onDeleteEventClick(position, view));

            editTextView.setTextColor(AppUtils.resolveThemeColor(R.attr.link_color, context));
            editTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_content_small));

            deleteTextView.setTextColor(AppUtils.resolveThemeColor(R.attr.link_color, context));
            deleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_content_small));

            eventLayout.addView(actionLayout);
        }

        eventRow.addView(eventLayout);

        // add the row to the table
        eventsTable.addView(eventRow, position+1);


        // Colours come from theme attributes resolved against the activity context, and sizes from
        // a dimension in pixels.
        eventNameTextView.setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context));
        eventNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_content_small));

        eventTimeTextView.setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context));
        eventTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_content_small));
    }

    /**
     * Builds one family row with four cells in the stretched table: name, relationship, Edit and
     * Delete. The header (position -1) gets only the first two cells, in bold, and is stored in
     * familyHeaderRow for reuse; body rows get both links wired to this row's index.
     */
    private void addFamilyRow(String name, String relationship, int position) {
        TableRow familyRow = new TableRow(this);
        familyRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        TextView nameTextView = new TextView(this);
        TextView relationshipTextView = new TextView(this);
        TextView editTextView = new TextView(this);
        TextView deleteTextView = new TextView(this);

        // Weights share the spare width: name 0, relationship 0.3, each link 0.1;
        // setStretchAllColumns in onCreate also widens columns to fill the table.
        nameTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 0));
        relationshipTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 0.3f));
        editTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 0.1f));
        deleteTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 0.1f));

        nameTextView.setGravity( Gravity.START );
        relationshipTextView.setGravity( Gravity.START );
        editTextView.setGravity( Gravity.END );
        deleteTextView.setGravity( Gravity.END );

        nameTextView.setMaxLines(1);
        relationshipTextView.setMaxLines(1);

        nameTextView.setPadding(5, 15, 5, 15);
        relationshipTextView.setPadding(5, 15, 5, 15);
        editTextView.setPadding(5, 15, 5, 15);
        deleteTextView.setPadding(5, 15, 5, 15);

        nameTextView.setText(name);
        relationshipTextView.setText(relationship);

        editTextView.setText(getString(R.string.action_edit));
        deleteTextView.setText(getString(R.string.action_delete));

        // Add data cells to the TabelRow
        familyRow.addView(nameTextView);
        familyRow.addView(relationshipTextView);

        if (position == -1) {
            // header row
            familyHeaderRow = familyRow;
            nameTextView.setTypeface(nameTextView.getTypeface(), Typeface.BOLD);
            relationshipTextView.setTypeface(relationshipTextView.getTypeface(), Typeface.BOLD);
        } else {
            // body rows
            familyRow.addView(editTextView);
            familyRow.addView(deleteTextView);

            // The captured index stays valid because any change to the list rebuilds the table.
            editTextView.setOnClickListener((view) -> onEditFamilyClick(position, view));

            deleteTextView.setOnClickListener((view) -> onDeleteFamilyClick(position, view));
        }

        nameTextView.setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context));
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_content_small));

        relationshipTextView.setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context));
        relationshipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_content_small));

        editTextView.setTextColor(AppUtils.resolveThemeColor(R.attr.link_color, context));
        editTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_content_small));

        deleteTextView.setTextColor(AppUtils.resolveThemeColor(R.attr.link_color, context));
        deleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_content_small));

        // add the row to the table
        familyTable.addView(familyRow, position+1);
    }

    /**
     * Removes the event, renumbers the rest so order stays 1-based with no gaps, and rebuilds the
     * table so the row listeners get new indices. Example: removing index 1 of three events leaves
     * orders 1 and 2.
     */
    private void removeEvent(int position) {
        events.remove(position);
        for (int i = 0; i < events.size(); i++) {
            events.get(i).setOrder(i + 1);
        }
        refreshEventsTable(events);
    }

    /**
     * Same as removeEvent for family members: remove, renumber from 1, rebuild.
     */
    private void removeFamilyMember(int position) {
        familyMembers.remove(position);
        for (int i = 0; i < familyMembers.size(); i++) {
            familyMembers.get(i).setOrder(i + 1);
        }
        refreshFamilyTable(familyMembers);
    }

    /**
     * Prefills the event dialog from the chosen event and records its index, so onEventSaved
     * overwrites that event instead of appending.
     */
    private void editEvent(int position) {
        selectedEventIndex = position;

        ObituaryEvent event = events.get(position);

        eventNameInput.setText(event.getName());
        eventTimeInput.setText(event.getTime());

        eventDialog.show();
    }

    /**
     * Prefills the family dialog and its pending relationship values from the member. The spinner
     * index is found by walking the relationship keys until the stored key matches; for example,
     * the third key selects index 2. When no key matches, the spinner keeps whatever it showed
     * before, while the stored relationship values still come from the member.
     */
    private void editFamilyMember(int position) {
        selectedFamilyIndex = position;

        FamilyMember familyMember = familyMembers.get(position);

        familyNameInput.setText(familyMember.getName());
        relationshipJson = familyMember.getRelationshipJson();
        relationshipKey = familyMember.getRelationshipKey();
        relationshipText = familyMember.getRelationshipText();

        int relationshipIndex = -1;
        Iterator<String> keysIterator = relationshipsJson.keys();

        int i = 0;
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            if (relationshipKey.equals(key)) {
                relationshipIndex = i;
                break;
            }
            i++;
        }

        if (relationshipIndex > -1) {
            relationshipSpinner.selectItemByIndex(relationshipIndex);
        }

        familyDialog.show();
    }

    /**
     * Hides any loading indicator first, so even an empty message ends the busy state; a non-empty
     * message is shown in the danger colours through the shared notification builder.
     */
    private void showError(String message) {
        hideLoading();

        if (TextUtils.isEmpty(message)) {
            return;
        }

        notificationBuilder.setMessage(message)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, context))
                .show();
    }

    private void onEditFamilyClick(int position, View view) {
        AppUtils.disableTemporarily(view);
        editFamilyMember(position);
    }

    /**
     * Deletion is immediate, with no confirmation dialog, unlike photo removal.
     */
    private void onDeleteFamilyClick(int position, View view) {
        AppUtils.disableTemporarily(view);
        removeFamilyMember(position);
    }

    /**
     * Yes handler of the photo confirmation. The tapped view's parent is the photo slot. The slot
     * is emptied and hidden locally first, then the image is deleted on the server, then the user
     * photo record. Only after both calls succeed is an existing obituary re-saved, with no
     * loading indicator and no error display.
     */
    private void removePhotoConfirmed(View view, DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }

        ViewParent parent = view.getParent();

        if (parent instanceof RelativeLayout) {
            RelativeLayout photoLayout = (RelativeLayout) parent;
            // Read before the entry is removed because both server calls below need the permalink.
            String photoUrl = photoUrls.get(photoLayout);

            photoUrls.remove(photoLayout);

            ImageView image = (ImageView) photoLayout.getChildAt(0);
            image.setImageURI(null);
            photoLayout.setVisibility(View.GONE);

            // With the slot hidden again, a new photo can be added.
            addPhotoButton.setVisibility(View.VISIBLE);

            MyApplication.getInstance().apiClient.deleteImage(photoUrl, new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    MyApplication.getInstance().apiClient.deleteUserPhoto(photoUrl, new ApiCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            if (!TextUtils.isEmpty(obituaryId)) {
                                submitObituary(false);
                            }
                        }

                        // A failure of this second call is silent and skips the re-save.
                        @Override
                        public void onError(ApiError error) {
                            // stop operation
                        }
                    });
                }

                @Override
                public void onError(ApiError error) {
                    // Only the image deletion reports its error to the user.
                    showError(error.getMessage());
                }
            });
        }
    }

    /**
     * Spinner callback. Maps newIndex to the key at that position in relationshipsJson's iteration
     * order. It stores the key and that key's JSON object as a string, and takes the label from
     * the selected IconSpinnerItem. If reading the object throws, relationshipJson keeps its
     * previous value.
     */
    private void onRelationshipSelected(
            int oldIndex,
            Object oldItem,
            int newIndex,
            Object newItem) {

        // Sets the arrow tint to the normal text colour once a choice is made.
        relationshipSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, context));

        Iterator<String> keysIterator = relationshipsJson.keys();

        int i = 0;
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();

            if (i != newIndex) {
                i++;
                continue;
            }

            relationshipKey = key;

            try {
                relationshipJson = relationshipsJson.getJSONObject(key).toString();
            } catch (JSONException ex) {
                // ignore the error
            }
            break;
        }

        relationshipText = ((com.skydoves.powerspinner.IconSpinnerItem) newItem).getText().toString();
    }

    /**
     * Writes the picked date as zero-padded yyyy-MM-dd. DatePicker months are zero-based, so month
     * 0 becomes "01" and day 7 becomes "07".
     */
    private void onBirthDateSet(Calendar calendar, DatePicker datePicker, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        String dateString = year + "-" + String.format(Locale.US, "%02d", (month + 1)) + "-" + String.format(Locale.US, "%02d", day);
        birthDateInput.setText(dateString);
    }

    /**
     * Static so the click lambda in onCreate needs only the dialog and the tapped view.
     */
    private static void showBirthDatePicker(DatePickerDialog birthDateDialog, View view) {
        AppUtils.disableTemporarily(view);

        birthDateDialog.show();
    }

    /**
     * Second step of the death date. Builds "yyyy-MM-dd HH:mm ZONE", and submitObituary splits
     * these three space-separated tokens into date, time and time zone, so the zone abbreviation
     * must contain no space. Example: month 11, day 3, hour 9, minute 5 gives "-12-03 09:05" after
     * the year, followed by the zone.
     */
    private void onDeathTimeSet(Calendar calendar, int year, int month, int day, TimePicker timePicker, int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        String dateString = year + "-" + String.format(Locale.US, "%02d", (month + 1))
                + "-" + String.format(Locale.US, "%02d", day)
                + " " + String.format(Locale.US, "%02d", hour)
                + ":" + String.format(Locale.US, "%02d", minute)
                + " " + AppUtils.getTimeZoneAbbreviation();
        deathDateInput.setText(dateString);
    }

    /**
     * First step of the death date: stores the date in the calendar and opens a 24-hour
     * TimePickerDialog preset to the calendar's hour and minute. The lambda carries year, month
     * and day on to onDeathTimeSet.
     */
    private void onDeathDateSet(Calendar calendar, DatePicker datePicker, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                (view, hour, minute) -> onDeathTimeSet(calendar, year, month, day, view, hour,minute),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true);
        timePickerDialog.show();
    }

    private static void showDeathDatePicker(DatePickerDialog deathDateDialog, View view) {
        AppUtils.disableTemporarily(view);

        deathDateDialog.show();
    }

    /**
     * A manual save: true makes submitObituary show a loading indicator and report errors.
     */
    private void onSaveObituaryClick(View view) {
        AppUtils.disableTemporarily(view);

        submitObituary(true);
    }

    /**
     * Save handler of the family dialog. A member is stored only when both a name and a
     * relationship are present; otherwise the input is dropped without a message. With an edit
     * index, the member is updated in place and keeps its 1-based order; otherwise it is appended
     * with order size+1. The form is always cleared so the next opening adds.
     */
    private void onFamilyMemberSaved(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }

        String name = familyNameInput.getText().toString().trim();

        if (!TextUtils.isEmpty(relationshipJson) && !TextUtils.isEmpty(name)) {
            if (familyMembers.size() > 0 && selectedFamilyIndex > -1) {
                FamilyMember family = familyMembers.get(selectedFamilyIndex);
                family.setName(name);
                family.setOrder(selectedFamilyIndex + 1);
                family.setRelationshipJson(relationshipJson);
                family.setRelationshipKey(relationshipKey);
                family.setRelationshipText(relationshipText);
            } else {
                familyMembers.add(new FamilyMember(name, familyMembers.size() + 1, relationshipJson, relationshipKey, relationshipText));
            }

            refreshFamilyTable(familyMembers);
        }

        clearFamilyForm();

        // Posted to the view's queue so the scroll runs after the rebuilt rows have been added.
        scrollView.post(this::scrollToBottom);
    }

    /**
     * Builds the event time label: the date part goes through AppUtils.formatDateOnly, then ",
     * HH:mm ZONE" is appended. Unlike the death date, this text is stored on the event as it
     * stands and sent inside the events JSON.
     */
    private void onEventTimeSet(Calendar calendar, int year, int month, int day, TimePicker timePicker, int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        String dateString = AppUtils.formatDateOnly(year + "-" + String.format(Locale.US, "%02d", (month + 1)) + "-" + String.format(Locale.US, "%02d", day))
                + ", " + String.format(Locale.US, "%02d", hour)
                + ":" + String.format(Locale.US, "%02d", minute)
                + " " + AppUtils.getTimeZoneAbbreviation();
        eventTimeInput.setText(dateString);
    }

    /**
     * Same two-step flow as the death date: stores the date, then opens a 24-hour time picker that
     * feeds onEventTimeSet.
     */
    private void onEventDateSet(Calendar calendar, DatePicker datePicker, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                (view, hour, minute) -> onEventTimeSet(calendar, year, month, day, view, hour,minute),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true);
        timePickerDialog.show();
    }

    private static void showEventDatePicker(DatePickerDialog eventDateDialog, View view) {
        AppUtils.disableTemporarily(view);

        eventDateDialog.show();
    }

    /**
     * Save handler of the event dialog. Both name and time must be non-empty, otherwise nothing is
     * stored. Update or append is chosen by selectedEventIndex exactly as in onFamilyMemberSaved,
     * and the form is cleared either way.
     */
    private void onEventSaved(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }

        String name = eventNameInput.getText().toString().trim();
        String time = eventTimeInput.getText().toString().trim();

        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(time)) {
            if (events.size() > 0 && selectedEventIndex > -1) {
                ObituaryEvent event = events.get(selectedEventIndex);
                event.setName(name);
                event.setOrder(selectedEventIndex + 1);
                event.setTime(time);
            } else {
                events.add(new ObituaryEvent(name, events.size() + 1, time));
            }

            refreshEventsTable(events);
        }

        clearEventForm();

        scrollView.post(this::scrollToBottomAfterEvent);
    }

    /**
     * Builds and sends the save request: validation first, then at least one photo, then the field
     * values are collected. manualSubmission controls only the loading indicator and the error
     * display; automatic re-saves after photo changes pass false. Each list is sent as an empty
     * string when it has no entries.
     */
    private void submitObituary(boolean manualSubmission) {
        if (validation.validate()) {
            if (photoUrls.size() == 0) {
                showError(getString(R.string.photo_is_required));

                return;
            }

            String fullName = fullNameInput.getText().toString().trim();
            String nickname = nicknameInput.getText().toString().trim();
            String birthDate = birthDateInput.getText().toString().trim();
            String deathDate = deathDateInput.getText().toString().trim();
            String restingPlace = restingPlaceInput.getText().toString().trim();
            String address = addressInput.getText().toString().trim();
            String city = cityInput.getText().toString().trim();
            String photosJson = "";
            String deathTime = "";
            String deathTimeZone = "";

            // the death date field holds "date time timezone"
            String[] tokens = deathDate.split(" ");

            // Only a value with exactly three tokens is split. Example: "yyyy-MM-dd HH:mm ZONE"
            // gives date, time and zone in order. Any other count sends an empty death date with
            // empty time and zone.
            if (tokens.length == 3) {
                deathDate = tokens[0];
                deathTime = tokens[1];
                deathTimeZone = tokens[2];
            } else {
                deathDate = "";
            }

            List<String> photos = new ArrayList<>();

            // Photos are sent as permalinks joined by commas, not as a JSON array.
            for (RelativeLayout photoLayout : photoUrls.keySet()) {
                photos.add(photoUrls.get(photoLayout));
            }

            if (photos.size() > 0) {
                photosJson = TextUtils.join(",", photos);
            }

            String familyMembersJson = "";

            if (familyMembers != null && familyMembers.size() > 0) {
                // Gson writes each model object using its own field names, so the payload shape
                // follows those classes.
                familyMembersJson = new com.google.gson.Gson().toJson(familyMembers);
            }

            String eventsJson = "";

            if (events != null && events.size() > 0) {
                eventsJson = new com.google.gson.Gson().toJson(events);
            }

            if (manualSubmission) {
                showLoading(false, getString(R.string.process));
            }

            MyApplication.getInstance().apiClient.saveObituary(
                obituaryId,
                fullName,
                nickname,
                birthDate,
                deathDate,
                deathTime,
                deathTimeZone,
                restingPlace,
                address,
                city,
                familyMembersJson,
                eventsJson,
                photosJson,
                status,
                new ApiCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        // showSuccess also hides the loading indicator, whichever kind of
                        // submission this was.
                        showSuccess(response.getMessage());
                        // Recorded as the string "true" under "refresh_obituary" through
                        // AppUtils.putStoredValue.
                        AppUtils.putStoredValue("refresh_obituary", Boolean.toString(true));

                        // clear the form
                        fullNameInput.setText("");
                        nicknameInput.setText("");
                        birthDateInput.setText("");
                        deathDateInput.setText("");
                        restingPlaceInput.setText("");
                        addressInput.setText("");
                        cityInput.setText("");

                        // Every slot is emptied and hidden and its map entry removed, leaving the
                        // add-photo button as the only photo control.
                        for (RelativeLayout photoLayout : photoLayouts) {
                            photoUrls.remove(photoLayout);

                            ImageView image = (ImageView) photoLayout.getChildAt(0);
                            image.setImageURI(null);
                            photoLayout.setVisibility(View.GONE);
                        }

                        addPhotoButton.setVisibility(View.VISIBLE);

                        // Lists are cleared in place; the tables keep their headers because the
                        // refresh methods re-add them.
                        events.clear();
                        refreshEventsTable(events);

                        familyMembers.clear();
                        refreshFamilyTable(familyMembers);

                        scrollView.post(this::scrollToTop);
                    }

                    // Lives in the callback so the posted method reference can scroll the form
                    // back to its top.
                    private void scrollToTop() {
                        scrollView.fullScroll(NestedScrollView.FOCUS_UP);
                    }

                    @Override
                    public void onError(ApiError error) {
                        // Automatic saves fail without any message.
                        if (manualSubmission) {
                            showError(error.getMessage());
                        }
                    }
                }
            );
        }
    }

    /**
     * Counterpart of showError in the success colours; "<br>" in the server message becomes a line
     * break.
     */
    private void showSuccess(String message) {
        hideLoading();

        if (TextUtils.isEmpty(message)) {
            return;
        }

        notificationBuilder.setMessage(message.replace("<br>", "\n"))
                .setTextColor(AppUtils.resolveThemeColor(R.attr.success_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.success_bg_color, context))
                .show();
    }

    /** Empties the family dialog, so its next save adds a member. */
    private void clearFamilyForm() {
        familyNameInput.setText("");
        relationshipSpinner.clearSelectedItem();
        relationshipJson = "";
        relationshipKey = "";
        relationshipText = "";
        selectedFamilyIndex = -1;
    }

    /** Empties the event dialog, so its next save adds an event. */
    private void clearEventForm() {
        eventNameInput.setText("");
        eventTimeInput.setText("");
        selectedEventIndex = -1;
    }

    /**
     * Clears the form first so the dialog opens in add mode even after a cancelled edit, since
     * Cancel only dismisses.
     */
    public void addEvent(View view) {
        AppUtils.disableTemporarily(view);
        clearEventForm();
        eventDialog.show();
    }

    /**
     * Same as addEvent: the form is cleared first so the shared dialog adds rather than edits.
     */
    public void addFamilyMember(View view) {
        AppUtils.disableTemporarily(view);
        clearFamilyForm();
        familyDialog.show();
    }

    /**
     * Asks for confirmation before removing a photo. The builder is shared, so its buttons are
     * cleared and added again on each call; this lets the Yes handler capture this tapped view. No
     * only dismisses.
     */
    public void deletePhoto(View view) {
        AppUtils.disableTemporarily(view);
        deleteDialogBuilder.clearButtons();
        deleteDialogBuilder
            .addButton(
                getString(R.string.yes),
                -1,
                -1,
                AlertDialogHelper.ButtonType.POSITIVE,
                AlertDialogHelper.DialogAlignment.JUSTIFIED,
                (dialog, which) -> removePhotoConfirmed(view, dialog, which)
            )
            .addButton(
                getString(R.string.no),
                -1,
                -1,
                AlertDialogHelper.ButtonType.NEGATIVE,
                AlertDialogHelper.DialogAlignment.JUSTIFIED,
                CreateObituaryActivity::dismissAndIgnore
            );
        deleteDialogBuilder
            .setMessage(getString(R.string.confirm_delete_photo))
            .show();
    }

    /**
     * Handles only the image picker's result. The photo id is "cover_" plus whole seconds since
     * the epoch; for example 12,345 ms gives "cover_12". The picked file path is uploaded. A
     * success needs status 1 and data.file_permalink, which goes into the first hidden slot with a
     * thumbnail, and an existing obituary is then re-saved silently.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == photoRequestCode) {
            uploadingPhoto = true;
            showLoading(false, getString(R.string.uploading));

            long timestamp = System.currentTimeMillis();
            String photoId = "cover_" + String.format("%.0f", Math.floor(timestamp / 1000.0));
            String filepath = data.getData().getPath();

            MyApplication.getInstance().apiClient.uploadImage("1", MyApplication.getInstance().userSettings.getId(), "obituary", photoId, filepath, new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    hideLoading();

                    try {
                        // Reset before parsing so every return path below lets the user pick
                        // again.
                        uploadingPhoto = false;

                        String json = response.getParsedData().toString();

                        // An empty body, a missing status or a status other than 1 stops here with
                        // the loading hidden and no message shown.
                        if (json.length() == 0) {
                            return;
                        }

                        JSONObject resp = new JSONObject(json);

                        if (!resp.has("status") || resp.getInt("status") != 1) {
                            return;
                        }

                        JSONObject data = resp.getJSONObject("data");

                        // Hidden as soon as the response is accepted, before a slot is filled.
                        addPhotoButton.setVisibility(View.GONE);

                        try {
                            if (data.has("file_permalink")) {
                                // The first hidden slot takes the permalink and its thumbnail; if
                                // no slot is hidden, nothing is stored.
                                for (RelativeLayout photoLayout : photoLayouts) {
                                    if (photoLayout.getVisibility() == View.GONE) {
                                        photoUrls.put(photoLayout, data.getString("file_permalink"));

                                        // show the thumbnail of the uploaded photo
                                        com.bumptech.glide.Glide.with(context)
                                                .load(AppUtils.toSizedImageUrl(data.getString("file_permalink"), "thumbs"))
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into((ImageView) photoLayout.getChildAt(0));
                                        photoLayout.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }

                                if (!TextUtils.isEmpty(obituaryId)) {
                                    submitObituary(false);
                                }
                            }
                        } catch (JSONException ex) {
                            // stop operation
                        }
                    } catch (JSONException e) {
                        hideLoading();
                    }
                }

                @Override
                public void onError(ApiError error) {
                    String message = error.getMessage();
                    showError(message);
                    // Cleared so another pick is possible after a failed upload.
                    uploadingPhoto = false;
                }
            });
        }
    }

    /**
     * Setup order matters: the message builders and validation exist before anything can show
     * messages, and the dialogs and tables exist before the intent extra is read. The extra is
     * read after both lists are created and before the header and refresh calls at the end, so
     * prefilled items appear in the tables.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_obituary);
        AppUtils.applyWindowInsets(this);

        deleteDialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this)
            .setStyle(AlertDialogHelper.DialogStyle.ALERT)
            .setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context))
            .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, context));

        notificationBuilder = new AlertDialogHelper.AlertDialogBuilder(this)
            .setStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);

        validation = new AwesomeValidation(ValidationStyle.TEXT_INPUT_LAYOUT);
        validation.setTextInputLayoutErrorTextAppearance(R.style.TextInputLayoutErrorStyle);
        AwesomeValidation.disableAutoFocusOnFirstFailure();

        scrollView = findViewById(R.id.sv);

        String langCode = LanguageHelper.getLanguageCode();
        JSONObject relationshipInfo;

        /// start family members switch form
        familyMembers = new ArrayList<>();

        LayoutInflater familyInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the view becomes the AlertDialog's content.
        View familyView = familyInflater.inflate(R.layout.dialog_edit_family_member, null);
        familyNameInput = familyView.findViewById(R.id.name);

        relationshipSpinner = familyView.findViewById(R.id.relationship);
        relationshipSpinner.setSpinnerAdapter(new com.skydoves.powerspinner.IconSpinnerAdapter(relationshipSpinner));
        relationshipSpinner.setLifecycleOwner(this);

        relationshipsJson = (JSONObject) AppUtils.readJsonAsset(context, "family-relationship.json");

        if (relationshipsJson != null) {
            List<com.skydoves.powerspinner.IconSpinnerItem> relationshipItems = new ArrayList<>();
            Iterator<String> keysIterator = relationshipsJson.keys();

            while (keysIterator.hasNext()) {
                String key = keysIterator.next();

                try {
                    relationshipInfo = relationshipsJson.getJSONObject(key);
                    // Each spinner label is the entry's value under the current language code; an
                    // entry without it is left out of the spinner.
                    relationshipItems.add(new com.skydoves.powerspinner.IconSpinnerItem(relationshipInfo.getString(langCode), null));
                } catch (JSONException e) {
                    // ignore the error
                }
            }

            relationshipSpinner.setItems(relationshipItems);
            relationshipSpinner.setOnSpinnerItemSelectedListener(this::onRelationshipSelected);
        }

        AlertDialog.Builder familyBuilder = new AlertDialog.Builder(this, R.style.MyCustomDialog);
        familyBuilder.setView(familyView);

        familyBuilder.setPositiveButton(getString(R.string.action_save), this::onFamilyMemberSaved);
        // Cancel only dismisses; the inputs keep their contents until the next add or save clears
        // them.
        familyBuilder.setNegativeButton(getString(R.string.action_cancel), CreateObituaryActivity::dismissDialogCancel);

        familyDialog = familyBuilder.create();
        // Outside touches do not close the dialog, so only Save or Cancel end it.
        familyDialog.setCanceledOnTouchOutside(false);

        familyTable = findViewById(R.id.family_members);
        familyTable.setStretchAllColumns(true);

        /// end family members switch form

        /// start events switch form
        events = new ArrayList<>();

        LayoutInflater eventInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View eventView = eventInflater.inflate(R.layout.dialog_edit_event, null);
        eventNameInput = eventView.findViewById(R.id.event_name);
        eventNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        eventNameInput.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        eventTimeInput = eventView.findViewById(R.id.event_time);

        // Calendar shared with the event picker callbacks; each pick updates it, and the time
        // dialog starts from its hour and minute.
        Calendar eventTime = Calendar.getInstance();
        eventTime.add(Calendar.YEAR, 0);
        DatePickerDialog eventDateDialog = new DatePickerDialog(context,
                com.apps.tetanggamu.R.style.DatePickerDialogTheme,
                (datePicker, year, month, day) -> onEventDateSet(eventTime, datePicker, year, month, day),
                eventTime.get(Calendar.YEAR),
                eventTime.get(Calendar.MONTH),
                eventTime.get(Calendar.DAY_OF_MONTH));
        eventTimeInput.setOnClickListener((view) -> {
            showEventDatePicker(eventDateDialog, view);
        });

        AlertDialog.Builder eventBuilder = new AlertDialog.Builder(this, R.style.MyCustomDialog);
        eventBuilder.setView(eventView);

        eventBuilder.setPositiveButton(getString(R.string.action_save), this::onEventSaved);
        eventBuilder.setNegativeButton(getString(R.string.action_cancel), CreateObituaryActivity::dismissEventCancel);

        eventDialog = eventBuilder.create();
        eventDialog.setCanceledOnTouchOutside(false);

        eventsTable = findViewById(R.id.events);
        eventsTable.setStretchAllColumns(true);
        /// end events switch form

        addPhotoButton = findViewById(R.id.btnAddPhoto);
        fullNameInput = findViewById(R.id.et_fullname);
        fullNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        fullNameInput.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        nicknameInput = findViewById(R.id.et_nickname);
        nicknameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        nicknameInput.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        restingPlaceInput = findViewById(R.id.et_resting_place);
        restingPlaceInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        restingPlaceInput.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        addressInput = findViewById(R.id.et_address);
        addressInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        addressInput.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        cityInput = findViewById(R.id.et_city);
        cityInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        cityInput.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        Calendar birthDate = Calendar.getInstance();
        birthDateInput = findViewById(R.id.et_birthdate);
        DatePickerDialog birthDateDialog = new DatePickerDialog(
                context,
                com.apps.tetanggamu.R.style.DatePickerDialogTheme,
                (datePicker, year, month, day) -> onBirthDateSet(birthDate, datePicker, year, month, day),
                birthDate.get(Calendar.YEAR),
                birthDate.get(Calendar.MONTH),
                birthDate.get(Calendar.DAY_OF_MONTH));
        birthDateInput.setOnClickListener((view) -> {
            showBirthDatePicker(birthDateDialog, view);
        });

        Calendar deathDate = Calendar.getInstance();
        deathDate.add(Calendar.YEAR, 0);
        deathDateInput = findViewById(R.id.et_death_date);
        DatePickerDialog deathDateDialog = new DatePickerDialog(
                context,
                com.apps.tetanggamu.R.style.DatePickerDialogTheme,
                (datePicker, year, month, day) -> onDeathDateSet(deathDate, datePicker, year, month, day),
                deathDate.get(Calendar.YEAR),
                deathDate.get(Calendar.MONTH),
                deathDate.get(Calendar.DAY_OF_MONTH));
        // Death dates after the moment the screen was created cannot be picked.
        deathDateDialog.getDatePicker().setMaxDate(deathDate.getTimeInMillis());
        deathDateInput.setOnClickListener((view) -> {
            showDeathDatePicker(deathDateDialog, view);
        });

        photoUrls = new LinkedHashMap<>();
        // A single photo slot; showImagePicker compares the visible slots with
        // AppConfig.maxPhotos.
        photoLayouts = new RelativeLayout[]{
            findViewById(R.id.rl_photo1)
        };

        // An existing obituary arrives as a serialized string under the "obituary" extra. A
        // non-empty value switches the form to editing: obituaryId is set, and every field the
        // form sends is prefilled in the form's own formats.
        Bundle b = getIntent().getExtras();

        if (b != null) {
            String serializedObituary = b.getString("obituary", "");

            if (serializedObituary.length() > 0) {
                com.google.gson.Gson om = new com.google.gson.Gson();
                ObituaryData obituary = om.fromJson(b.getString("obituary"), ObituaryData.class);

                obituaryId = obituary.getId();
                fullNameInput.setText(obituary.getFullName());
                nicknameInput.setText(obituary.getNickname());
                birthDateInput.setText(obituary.getBirthDate());
                // the list gives "yyyy-MM-dd HH:mm" and the zone apart
                deathDateInput.setText((obituary.getDeathDate() + " " + obituary.getDeathTime()).trim());
                restingPlaceInput.setText(obituary.getPlace());
                addressInput.setText(obituary.getAddress());
                cityInput.setText(obituary.getCity());

                JSONArray family = obituary.getFamily();

                // Members without a relationship object are skipped; the rest get order i+1 and
                // the relationship label in the current language.
                for (int i = 0; family != null && i < family.length(); i++) {
                    JSONObject member = family.optJSONObject(i);
                    JSONObject relationship = member.optJSONObject("relationship");

                    if (relationship != null) {
                        familyMembers.add(new FamilyMember(member.optString("fullname"), i + 1, relationship.toString(),
                                member.optString("relationship_id"), relationship.optString(langCode)));
                    }
                }

                JSONArray savedEvents = obituary.getEvents();

                for (int i = 0; savedEvents != null && i < savedEvents.length(); i++) {
                    JSONObject event = savedEvents.optJSONObject(i);
                    // Restored events keep their saved time text and get order i+1 from their
                    // position.
                    events.add(new ObituaryEvent(event.optString("event_name"), i + 1, event.optString("event_time")));
                }

                String url = obituary.getPhotoUrl();

                // The stored photo goes into slot 0 with its thumbnail, and the add button is
                // hidden because that slot is in use.
                if (!TextUtils.isEmpty(url)) {
                    addPhotoButton.setVisibility(View.GONE);

                    photoUrls.put(photoLayouts[0], url);
                    photoLayouts[0].setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(context).load(AppUtils.toSizedImageUrl(url, "thumbs")).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) photoLayouts[0].getChildAt(0));
                }
            }
        }

        // The pattern needs at least one non-whitespace character, so empty or spaces-only input
        // fails; nickname and birth date are not checked.
        validation.addValidation(this, R.id.tl_fullname, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.validator_empty);
        validation.addValidation(this, R.id.tl_death_date, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.validator_empty);
        validation.addValidation(this, R.id.tl_resting_place, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.validator_empty);
        validation.addValidation(this, R.id.tl_address, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.validator_empty);
        validation.addValidation(this, R.id.tl_city, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.validator_empty);

        Button btnSubmission = (Button) findViewById(R.id.btnForm);
        btnSubmission.setOnClickListener((view) -> {
            onSaveObituaryClick(view);
        });

        // Headers are created first because the refresh calls reuse the stored header rows.
        showFamilyHeader();
        refreshFamilyTable(familyMembers);
        showEventHeader();
        refreshEventsTable(events);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only an edit changes the title; a new obituary keeps the layout's default.
        if (!TextUtils.isEmpty(obituaryId)) {
            // edit existing obituary
            setToolbarTitle(getString(R.string.title_edit_obituary));
        }
    }

    /**
     * Ignored while an upload is running. Otherwise the picker opens only while fewer photo slots
     * are visible than AppConfig.maxPhotos.
     */
    public void showImagePicker(View view) {
        AppUtils.disableTemporarily(view);

        if (uploadingPhoto) {
            return;
        }

        int availablePhotos = 0;

        // Visible slots are the ones holding a photo.
        for (RelativeLayout photoLayout : photoLayouts) {
            if (photoLayout.getVisibility() == View.VISIBLE) {
                availablePhotos++;
            }
        }

        if (availablePhotos >= AppConfig.maxPhotos) {
            showError(getString(R.string.maximum_nth_photos, Integer.toString(AppConfig.maxPhotos)));
            return;
        }

        // Gallery only, limited to JPEG and PNG, with the compression, crop and size limits passed
        // to the picker; the result comes back to onActivityResult under photoRequestCode.
        picker.ImagePickerBuilder.with(this)
            .galleryOnly()
            .galleryMimeTypes(new String[]{"image/jpeg", "image/jpg", "image/png"})
            .compress(200)
            .crop(600.0F, 600.0F)
            .maxResultSize(600, 600)
            .start(photoRequestCode);
    }

    private void onEditEventClick(int position, View view) {
        editEvent(position);
    }

    private void onDeleteEventClick(int position, View view) {
        removeEvent(position);
    }

    /**
     * Dismiss with a null check, used as the No handler of the photo confirmation.
     */
    private static void dismissAndIgnore(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Posted after a family save so the form ends at its bottom.
     */
    private void scrollToBottom() {
        scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
    }

    /**
     * Cancel handler of the family dialog; it leaves the form as it is.
     */
    private static void dismissDialogCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void scrollToBottomAfterEvent() {
        scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
    }

    /**
     * Cancel handler of the event dialog; it leaves selectedEventIndex and the inputs as they are
     * until addEvent clears them.
     */
    private static void dismissEventCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

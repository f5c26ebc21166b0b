/*
 * Shows one message or a compose form, depending on what the starting intent carries. onCreate
 * locks every text field, then loadMessage picks one of three modes. A stored message is
 * read-only, with a reply option. A named contact gets a prefilled, editable form. With neither,
 * the neighbours fetched from the server become the recipient list. The form button and the reply
 * button both end in sendMessage, which checks the fields, posts the message and closes the screen
 * on success. The fields recipientIds, parentId and message carry the state between these steps.
 */
package com.apps.tetanggamu.ui.messages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.google.android.material.textfield.TextInputLayout;
import com.materialchips.ChipsInput;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import data.Message;
import data.Neighbor;

import app.media.MediaItem;

import app.network.ApiCallback;
import app.network.ApiError;

import model.ApiResponse;
import model.UserInfo;

import app.util.AppUtils;

import com.google.gson.Gson;

import dialog.AlertDialogHelper;

/**
 * UI class for composing and viewing a message.
 * This class displays the recipient, subject, and message content.
 * It allows users to reply to messages or send new ones.
 */
@SuppressLint("SetTextI18n")
public class MessageActivity extends BaseActivity {

    /**
     * Message parsed from the "message" extra; it stays null in both compose modes, and
     * sendMessage and onReplyClick check for that.
     */
    private Message message;
    private UserInfo userSession;

    /**
     * Its visibility doubles as the mode flag: once it is shown, the reply button sends instead of
     * opening a reply.
     */
    private Button formButton;
    private ImageButton replyButton;
    private EditText messageInput;
    private EditText subjectInput;
    private EditText dateInput;
    private EditText userInput;
    private ChipsInput recipientsInput;

    /**
     * Ids of the chosen recipients; when non-empty they replace the loaded message's sender as the
     * recipient in sendMessage.
     */
    private ArrayList<String> recipientIds;
    /**
     * Stays empty for new messages and takes the loaded message's id only when a reply is started.
     */
    private String parentId;
    private TextView toLabel;
    private TextInputLayout dateLayout;
    /**
     * Index from the "position" extra, defaulting to -1; it is only reported back when it is 0 or
     * more.
     */
    private Integer position;

    private AlertDialogHelper.AlertDialogBuilder notifier;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        AppUtils.applyWindowInsets(this);

        notifier = new AlertDialogHelper.AlertDialogBuilder(this).setStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);

        parentId = "";
        recipientIds = new ArrayList<>();
        userSession = MyApplication.getInstance().userSettings;
        userInput = findViewById(R.id.et_user);
        recipientsInput = findViewById(R.id.ci_to);
        toLabel = findViewById(R.id.tv_from_or_to);
        subjectInput = findViewById(R.id.et_subject);
        subjectInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        subjectInput.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        dateLayout = findViewById(R.id.tl_date);
        dateInput = findViewById(R.id.et_date);
        messageInput = findViewById(R.id.et_message);

        formButton = findViewById(R.id.btnForm);
        formButton.setOnClickListener(this::onFormClick);
        replyButton = findViewById(R.id.btnReply);
        replyButton.setOnClickListener(this::onReplyClick);

        // Every field starts read-only; only the compose branches of loadMessage and onReplyClick
        // unlock subject or body.
        AppUtils.setEditTextLocked(true, userInput);
        AppUtils.setEditTextLocked(true, subjectInput);
        AppUtils.setEditTextLocked(true, dateInput);
        AppUtils.setEditTextLocked(true, messageInput);
        // Runs last because it fills and toggles the views looked up above.
        loadMessage(getIntent());
    }

    /**
     * Handles tapping on the form button when sending a new message.
     *
     * @param view The view that was tapped.
     */
    private void onFormClick(final View view) {
        AppUtils.disableTemporarily(view);
        sendMessage();
    }

    /**
     * Handles tapping on the reply button: starts a reply, or sends it when the form is already shown.
     *
     * @param view The button that was tapped.
     */
    private void onReplyClick(final View view) {
        AppUtils.disableTemporarily(view);

        // A visible form button means the reply is already being written, so this tap sends it.
        if (formButton.getVisibility() == View.VISIBLE) {
            sendMessage();
            return;
        }

        AppUtils.setEditTextLocked(false, messageInput);

        // The check looks for the prefix anywhere in the subject, so "Meeting" becomes "RE:
        // Meeting" while "RE: Meeting" is left as it is.
        if (!subjectInput.getText().toString().contains("RE:")) {
            subjectInput.setText("RE: " + subjectInput.getText());
        }

        messageInput.setText("");

        if (message != null) {
            // Links the reply to the message being answered; sendMessage passes it as the parent
            // id.
            parentId = message.getId();
        }

        AppUtils.focusKeyboardDelayed(messageInput, context);

        formButton.setVisibility(View.VISIBLE);
        replyButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_glyph_solid_reply));
    }

    /**
     * Sends a new or reply message to the server.
     * Prepares the message with its recipients, subject, and content, then handles the server response.
     */
    private void sendMessage() {
        // Defaults to the loaded message's sender, which is the reply target.
        var recipient = "";

        if (message != null) {
            recipient = message.getSenderId();
        }

        var subject = subjectInput.getText().toString().trim();
        var content = messageInput.getText().toString().trim();

        // Chosen or preset recipients win over the sender; for example ids "12" and "34" are
        // joined to "12,34".
        if (recipientIds.size() > 0) {
            recipient = TextUtils.join(",", recipientIds);
        }

        // Checks run in the order recipient, subject, body, and only the first empty one gets
        // focus; the values are trimmed, so spaces alone count as empty.
        if (TextUtils.isEmpty(recipient)) {
            if (userInput.getVisibility() == View.VISIBLE)
                AppUtils.focusKeyboardDelayed(userInput, context);
            else
                AppUtils.focusKeyboardDelayed(recipientsInput.getEditText(), context);
        } else if (TextUtils.isEmpty(subject)) {
            AppUtils.focusKeyboardDelayed(subjectInput, context);
        } else if (TextUtils.isEmpty(content)) {
            AppUtils.focusKeyboardDelayed(messageInput, context);
        } else {
            showLoading(false, getString(R.string.process));

            // The first two arguments are blank here, unlike the mark-as-read call in loadMessage,
            // which fills in the status and id.
            MyApplication.getInstance().apiClient.saveMessage("", "",
                userSession.getId(), subject, content, recipient, "sent", parentId, new ApiCallback() {
                @Override
                public void onSuccess(final ApiResponse response) {
                    hideLoading();

                    var data = new LinkedHashMap<String, String>();
                    // Leaves a "refresh_sent" flag in storage before the screen closes.
                    data.put("refresh_sent", Boolean.toString(true));
                    AppUtils.storeAll(data);

                    finishWithTransition("");
                }

                @Override
                public void onError(final ApiError error) {
                    // The server's reason is shown; the form stays filled so the user can retry.
                    hideLoading();
                    showError(error.getMessage());
                }
            });
        }
    }

    /**
     * Loads and displays the message and its information either as a reply or a new message.
     *
     * @param intent The intent that started the activity.
     *               It can contain an existing message, a recipient
     *               to write to, or nothing for a new message.
     */
    private void loadMessage(final Intent intent) {
        var extras = intent.getExtras();

        // An empty "message" extra counts as absent, so the intent falls through to the contact or
        // neighbour branches.
        if (extras != null && extras.getString("message", "").length() > 0) {
            message = new Gson().fromJson(extras.getString("message"), Message.class);
            position = extras.getInt("position", -1);
        }

        if (message != null) {
            // A non-empty sender name marks a received message, which gets a reply option;
            // otherwise it is treated as one this user sent.
            if (!TextUtils.isEmpty(message.getSenderName())) {
                userInput.setText(message.getSenderName());
                replyButton.setVisibility(View.VISIBLE);
                replyButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_glyph_solid_reply));

                // Unread messages are reported to the server with their status and id; failures
                // are ignored and the message still shows.
                if (message.getStatus().equals("unread")) {
                    MyApplication.getInstance().apiClient.saveMessage(
                            message.getStatus(), message.getId(), "", "", "",
                            "", "", "", new ApiCallback() {
                        @Override
                        public void onSuccess(final ApiResponse response) {
                            // The inbox index is stored only when the caller supplied one, so the
                            // default of -1 stores nothing.
                            if (position > -1) {
                                var data = new LinkedHashMap<String, String>();
                                data.put("position_inbox", Integer.toString(position));
                                AppUtils.storeAll(data);
                            }
                        }

                        @Override
                        public void onError(final ApiError error) {

                        }
                    });
                }
            } else {
                // Sent messages list their recipients under "to" and cannot be replied to.
                toLabel.setText(getString(R.string.to));

                replyButton.setVisibility(View.GONE);
                var recipients = message.getRecipients();

                if (recipients != null) {
                    var contacts = new StringBuilder();

                    try {
                        // Each recipient is serialized with Gson and parsed again to read
                        // display_name from its nameValuePairs object; two recipients "A" and "B"
                        // give "A, B".
                        for (var i = 0; i < recipients.length(); i++) {
                            contacts.append(
                                    new JSONObject(
                                            new Gson().toJson(recipients.get(i))
                                            )
                                            .getJSONObject("nameValuePairs")
                                            .getString("display_name")
                            );

                            // The separator is skipped after the last name, so there is no
                            // trailing comma.
                            if (i < recipients.length() - 1) {
                                contacts.append(", ");
                            }
                        }
                    } catch (final JSONException e) {
                        // do nothing
                    }

                    userInput.setText(contacts.toString());
                }
            }

            subjectInput.setText(message.getSubject());
            messageInput.setText(message.getBody());
            dateInput.setText(AppUtils.formatDateTime(message.getDate()));
        } else if (extras != null && extras.getString("to_user_id", "").length() > 0 &&
                extras.getString("to_display_name", "").length() > 0) {
            // New message from contact.
            toLabel.setText(getString(R.string.to));
            // A new message has no date, so the date field is hidden.
            dateLayout.setVisibility(View.GONE);
            formButton.setVisibility(View.VISIBLE);
            replyButton.setVisibility(View.VISIBLE);
            userInput.setText(extras.getString("to_display_name"));
            // The contact's id is added up front, so sendMessage has a recipient without the chips
            // input ever being shown.
            recipientIds.add(extras.getString("to_user_id"));

            if (extras.getString("subject", "").length() > 0) {
                subjectInput.setText(extras.getString("subject"));
            }

            if (extras.getString("body", "").length() > 0) {
                messageInput.setText(extras.getString("body"));
            }

            AppUtils.setEditTextLocked(false, subjectInput);
            AppUtils.setEditTextLocked(false, messageInput);
            // Focus goes to the subject, since the recipient is already fixed.
            AppUtils.focusKeyboardDelayed(subjectInput, context);
        } else {
            // This block is for a new message and loads the local users
            // that the current user can send messages to.
            // The recipients are displayed as chips on the UI.
            toLabel.setText(getString(R.string.to));
            dateLayout.setVisibility(View.GONE);
            // The listener keeps recipientIds in step with the chips input: the callback given
            // b(...) removes the item's id, and the one given c(...) adds it, both as strings.
            recipientsInput.b(new ChipsInput.b_2() {
                @Override
                public void a(CharSequence newText) {
                    // No implementation
                }

                @Override
                public void b(MediaItem item, int position) {
                    // Removal matches by string value, so an id that was never added leaves the
                    // list unchanged.
                    recipientIds.remove(item.getId().toString());
                }

                @Override
                public void c(MediaItem item, int position) {
                    recipientIds.add(item.getId().toString());
                }
            });

            // The compose controls stay hidden until this request returns at least one entry.
            MyApplication.getInstance().apiClient.getNeighborsSuggestion("", new ApiCallback() {
                @Override
                public void onSuccess(final ApiResponse response) {
                    var isFound = false;

                    try {
                        var filterableList = new ArrayList<Neighbor>();
                        JSONArray data = (JSONArray) response.getParsedData();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            // Each entry needs value, name and address; the value becomes the
                            // neighbour's id, which the chips callbacks later record.
                            filterableList.add(new Neighbor(
                                    item.getString("value"),
                                    null,
                                    item.getString("name"),
                                    item.getString("address")
                            ));
                            // Any single parsed entry is enough to show the form, so an empty
                            // array leads to the not-found error.
                            isFound = true;
                        }

                        recipientsInput.setFilterableList(filterableList);
                    } catch (JSONException e) {
                        // A malformed entry shows the error and leaves the form hidden
                        isFound = false;
                    }

                    if (!isFound) {
                        showError(getString(R.string.no_neighbors_found));
                    } else {
                        formButton.setVisibility(View.VISIBLE);
                        replyButton.setVisibility(View.VISIBLE);
                        // The read-only user field gives way to the chips input for choosing
                        // recipients.
                        userInput.setVisibility(View.GONE);
                        recipientsInput.setVisibility(View.VISIBLE);
                        AppUtils.focusKeyboardDelayed(recipientsInput.getEditText(), context);
                        AppUtils.setEditTextLocked(false, subjectInput);
                        AppUtils.setEditTextLocked(false, messageInput);
                    }
                }

                @Override
                public void onError(final ApiError error) {
                    showError(getString(R.string.no_neighbors_found));
                }
            });
        }
    }

    /**
     * Shows an error message to the user.
     *
     * @param errorMessage The message to show.
     */
    private void showError(final String errorMessage) {
        // Clears any loading indicator first, so an error from sendMessage never leaves the
        // spinner running.
        hideLoading();
        notifier.setMessage(errorMessage)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, context))
                .show();
    }
}

/*
 * Shows messages in a RecyclerView: each row has recipient or author names as HTML links, a
 * subject, a body, a date and a checkbox. Each view holder sends row taps, checkbox changes and
 * link taps back to the adapter through MessageListener. The adapter keeps the ticked messages in
 * one list and reports every selection change to a registered CompoundButton listener.
 * onCreateViewHolder must run before any selection call, since it creates that list and stores the
 * context. setCheckedListener must be called before any checkbox is toggled. deleteSelected sends
 * the selected ids to the API and removes them locally only on success.
 */
package app.messages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import data.Message;
import app.base.BaseActivity;
import app.network.ApiCallback;
import app.network.ApiError;
import app.util.AppUtils;
import model.ApiResponse;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> implements MessageListener {
    /**
     * The constructor keeps the caller's list object, so additions, clears and removals here
     * change that same list.
     */
    private final List<Message> messages;
    /**
     * Taken from an inflated row in onCreateViewHolder; used for strings and cast to BaseActivity
     * for navigation.
     */
    private Context context;

    /**
     * Set to View.VISIBLE or View.GONE by selection changes and read by the host through
     * getActionVisibility.
     */
    private int actionVisibility;
    /**
     * Called after every selection change; removeSelected calls it with a null button and false,
     * so it must accept a null view.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;

    /**
     * Starts at construction time, so clicks within 500 ms of creating the adapter are ignored as
     * well.
     */
    private long lastClickTime = System.currentTimeMillis();
    /**
     * Passed as the type argument to deleteMessages.
     */
    private String messageType;

    public MessageAdapter(List<Message> messages) {
        this.messages = messages;
    }

    /**
     * Messages the user has ticked. It stays null until the first row is inflated. It is matched
     * against rows with equals, both in onBindViewHolder and in List.remove.
     */
    private ArrayList<Message> selected;
    /** True while onBindViewHolder sets a row's checkbox, so that setting leaves the selection alone. */
    private boolean binding;

    @Override
    public void onItemChecked(CompoundButton buttonView, int position, boolean isChecked) {
        // setChecked during binding also fires the checkbox listener; returning here keeps
        // rebinding from adding or removing messages.
        if (binding) return;
        if (isChecked) {
            selected.add(messages.get(position));
        } else {
            selected.remove(messages.get(position));
        }
        if (selected.size() > 0) {
            this.actionVisibility = View.VISIBLE;
        } else {
            this.actionVisibility = View.GONE;
        }

        // Runs after actionVisibility is updated, so the listener reads the new value.
        checkedListener.onCheckedChanged(buttonView, isChecked);
    }


    /**
     * Appends items and notifies from the old size onward. For example, with 10 messages and 5
     * added, prev is 10 and the change starts at position 10.
     */
    public void addMessages(List<Message> items){
        int prev = messages.size();
        this.messages.addAll(items);
        if (prev < messages.size()) {
            notifyItemRangeChanged(prev, messages.size());
        } else {
            notifyItemChanged(messages.size());
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void removeSelected(){
        // With nothing selected, the method returns before the listener is notified.
        if (selected.size() == 0) return;

        // Each message is removed by equals; a full refresh follows because the removed rows can
        // be anywhere in the list.
        for (int i=0;i<selected.size();i++) {
            Message item = selected.get(i);
            this.messages.remove(item);
        }

        selected.clear();
        notifyDataSetChanged();

        this.actionVisibility = View.GONE;
        checkedListener.onCheckedChanged(null, false);
    }

    public void deleteSelected(){

        if (selected.size() == 0) return;

        ArrayList<Object> ids = new ArrayList<>();

        for (int i=0;i<selected.size();i++) {
            Message item = selected.get(i);
            ids.add(item.getId());
        }

        // Ids are joined with commas, so ids 4, 9 and 12 become "4,9,12".
        String idstr = TextUtils.join(",", ids);

        // The local list changes only in onSuccess; on error, the selection and the list stay as
        // they were.
        MyApplication.getInstance().apiClient.deleteMessages(messageType, idstr, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                removeSelected();
            }
            @Override
            public void onError(ApiError error) {

            }
        });

    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        Message message = messages.get(position);

        binding = true;
        // Cleared first because a recycled holder keeps the checked state of the row it showed
        // before.
        holder.checkBox.setChecked(false);
        if (selected.size()>0){
            for (int i=0;i<selected.size();i++) {
                Message findItem = selected.get(i);
                if (message.equals(findItem)) {
                    holder.checkBox.setChecked(true);
                }
            }
        }
        binding = false;

        // The tag holds the id of the message whose names were last rendered into this holder, so
        // rebinding the same message skips rebuilding the HTML.
        if (holder.displayName.getTag() == null || !holder.displayName.getTag().equals(message.getId())) {
            // With a recipients array, each recipient becomes a link whose href is the nicename.
            // Without one, the author is shown as a single link.
            JSONArray jsonArray = message.getRecipients();
            if (jsonArray != null){
                StringBuilder html = new StringBuilder();
                try {
                    for (int i = 0; i < jsonArray.length() ; i++){
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // Both values are HTML-encoded before they go into the markup; the href is
                        // what onNameClick later receives.
                        html.append("<a href=\"").append(TextUtils.htmlEncode(obj.getString("user_nicename"))).append("\">").append(TextUtils.htmlEncode(obj.getString("display_name"))).append("</a>");
                        // A comma goes only between entries, so three recipients give "A, B, C".
                        if (i < (jsonArray.length() - 1)) {
                            html.append(", ");
                        }
                    }
                } catch (JSONException ignored) {}

                // A JSON error stops the loop and keeps the links built so far. An empty array, or
                // a failure on the first entry, leaves html empty, so the unknown-user string is
                // shown.
                if (TextUtils.isEmpty(html)) {
                    holder.displayName.setHtml(context.getString(R.string.unknown_user));
                } else {
                    holder.displayName.setHtml(html.toString());
                }
            } else {
                // String.valueOf turns a null slug or name into the text "null" instead of
                // throwing.
                String html = "<a href=\"" + TextUtils.htmlEncode(String.valueOf(message.getAuthorSlug())) + "\">" + TextUtils.htmlEncode(String.valueOf(message.getAuthorName())) + "</a>";
                holder.displayName.setHtml(html);
            }
            holder.displayName.setTag(message.getId());
        }

        holder.subject.setText(message.getSubject());
        // Only the status "unread" is shown bold; a null or any other status gets normal weight.
        if (!TextUtils.isEmpty(message.getStatus())  && message.getStatus().equals("unread")) {
            holder.subject.setTypeface(holder.subject.getTypeface(), Typeface.BOLD);
        } else {
            // Recycled rows may still carry the bold style of an unread message
            holder.subject.setTypeface(Typeface.create(holder.subject.getTypeface(), Typeface.NORMAL));
        }

        holder.body.setText(message.getBody());
        holder.date.setText(AppUtils.formatDateTime(message.getDate()));

        // Hides the separator when the message's stored position is positive and equals the row
        // position plus one. For example, a stored 5 hides it on row 4.
        if (message.getPosition() > 0 && message.getPosition() == position+1) {
            holder.separator.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_messages, parent, false);
        // Context and the selection list are set here, the first adapter callback that has a view.
        this.context = view.getContext();
        if (this.selected == null) {
            this.selected = new ArrayList<>();
        }
        return new MessageViewHolder(view, this);
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    /**
     * Sets the status to read and rebinds the row, so the subject loses its bold style.
     */
    public void markAsRead(int position){
        Message message = messages.get(position);
        message.setStatus("read");
        messages.set(position, message);

        notifyItemChanged(position);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignore clicks within 500 ms of the previous one
        long nowTime = System.currentTimeMillis();
        if ((nowTime - lastClickTime) < 500) return;
        lastClickTime = nowTime;

        Message message = messages.get(position);

        Map<String, Object> params = new HashMap<>();
        // The whole message goes to the next screen as a Gson JSON string, along with its row
        // position.
        params.put("message",  new Gson().toJson(message));

        params.put("position", position);
        ((BaseActivity) context).navigateTo(".ui.messages.MessageActivity", false, false, params, "left2right");
    }

    @Override
    public void onNameClick(String nicename) {
        // Shares lastClickTime with onItemClick, so a name tap right after a row tap is also
        // ignored.
        long nowTime = System.currentTimeMillis();
        if ((nowTime - lastClickTime) < 500) return;
        lastClickTime = nowTime;

        Map<String, Object> params = new HashMap<>();
        params.put("user_nicename",  nicename);
        ((BaseActivity) context).navigateTo(".ui.profile.ProfileActivity", false, false, params, "left2right");
    }

    /**
     * Looks up the row views once and forwards each event with the holder's current binding
     * adapter position.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        HtmlTextView displayName;
        TextView subject;
        TextView body;
        TextView date;
        CheckBox checkBox;
        View separator;

        public MessageViewHolder(@NonNull View itemView, MessageListener listener) {
            super(itemView);

            displayName = itemView.findViewById(R.id.row_display_name);
            subject = itemView.findViewById(R.id.row_subject);
            body = itemView.findViewById(R.id.row_message);
            date = itemView.findViewById(R.id.row_message_date);
            checkBox = itemView.findViewById(R.id.row_checkbox);
            separator = itemView.findViewById(R.id.sep);

            itemView.setOnClickListener(view -> onRowClick(listener, view));
            checkBox.setOnCheckedChangeListener((compoundButton, b) -> onCheckChanged(listener, compoundButton, b));
            displayName.setOnClickATagListener((widget, spannedText, href) -> onLinkClick(listener, widget, spannedText, href));

        }

        private void onRowClick(MessageListener listener, View view) {
            if (listener != null) {
                listener.onItemClick(view, getBindingAdapterPosition());
            }
        }

        private void onCheckChanged(MessageListener listener, CompoundButton compoundButton, boolean b) {
            if (listener != null) {
                listener.onItemChecked(compoundButton, getBindingAdapterPosition(), b);
            }
        }

        private static boolean onLinkClick(MessageListener listener, View widget, String spannedText, String href) {
            if (listener != null) {
                // The link's href, the recipient or author nicename, is used as the profile key.
                listener.onNameClick(href);
            }
            return false;
        }
    }

    /**
     * Holds the value set by the latest selection change, so it is current when the checked
     * listener fires.
     */
    public int getActionVisibility() {
        return actionVisibility;
    }


    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }
}

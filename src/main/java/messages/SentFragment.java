/*
 * Shows the messages the user has sent, fetched page by page from the API client while Paginate
 * polls the callbacks below. fetchMessages() parses each page into Message objects that carry the
 * recipients array in place of the sender fields, then appends them to the adapter. A
 * swipe-to-refresh or a stored refresh flag resets the list and paginator through
 * setupPaginator(true). Creating the view resets the counters as well. Both paths raise
 * requestGeneration, so responses to earlier requests are discarded.
 */
package messages;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.helpers.TargetedSwipeRefreshLayout;
import com.apps.tetanggamu.ui.messages.MessagesActivity;

import java.util.ArrayList;
import java.util.List;

import app.messages.MessageAdapter;
import app.network.ApiCallback;
import app.network.ApiError;
import app.util.AppUtils;
import data.Message;
import model.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.paginate.Paginate;
import com.paginate.recycler.LoadingListItemCreator;

/**
 * Sent list loaded page by page. isLoading(), hasLoadedAllItems() and onLoadMore() below hand the paginator the loading flag, the
 * end-of-list test and the fetch trigger.
 */
public class SentFragment extends Fragment implements Paginate.Callbacks {
    private TargetedSwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private Paginate paginator;
    private TextView emptyView;

    private boolean loading = false;
    private int page = 0;
    private int totalPages = 0;
    /**
     * Incremented on each refresh and each view creation. Callbacks compare it with the value
     * captured when their request was sent.
     */
    private int requestGeneration = 0;

    public SentFragment() {
        // Required empty public constructor
    }
    /**
     * Read on every resume. Only a stored "true", in any letter case, under refresh_sent clears
     * the list and restarts from page 1. Otherwise the current paginator is kept, or a new one is
     * built after onCreateView().
     */
    private void restoreState() {
        String sentRefreshVal = AppUtils.popStoredValue("refresh_sent");
        boolean sentRefresh = false;
        if(!TextUtils .isEmpty(sentRefreshVal)) {
            sentRefresh = Boolean.parseBoolean(sentRefreshVal);
        }
        setupPaginator(sentRefresh);
    }
    private void reloadList() {
        setupPaginator(true);
        swipeRefresh.setRefreshing(false);
    }
    private void onDeleteClicked(View v) {
        AppUtils.disableTemporarily(v);
        adapter.deleteSelected();
    }

    private void fetchMessages() {
        // Set before the request so onLoadMore() ignores further triggers until this request finishes.
        loading = true;
        emptyView.setVisibility(View.GONE);
        page++;
        // A request sent while requestGeneration is 4 keeps gen 4. A swipe refresh or a new view
        // then raises the field to 5, and the late callback returns early.
        final int gen = requestGeneration;
        MyApplication.getInstance().apiClient.getMessages(page, "sent", new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (gen != requestGeneration) return;
                try {
                    JSONObject data = (JSONObject) response.getParsedData();
                    int total = 0;
                    if(data.has("total")) {
                        total = data.getInt("total");
                    }

                    // The page count is only computed once per refresh
                    if(totalPages == 0) {
                        int page_size = 0;
                        if(data.has("page_size")) {
                            page_size = data.getInt("page_size");
                        }
                        if (total > 0 && page_size > 0) {
                            // For example, total 23 with page_size 10 gives 3 pages. A missing or
                            // zero value leaves totalPages at 0, so hasLoadedAllItems() never reports the end.
                            totalPages = (int) Math.ceil((double) total / page_size);
                        }
                    }

                    if(data.has("items")) {
                        JSONArray items = data.getJSONArray("items");
                        List<Message> messages = new ArrayList<>();
                        for(int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            // to_users must be present and an array, or a JSONException is thrown.
                            // The catch then drops the entire page, because messages are added
                            // only after the loop.
                            JSONArray toUsers = item.getJSONArray("to_users");

                            // Sent rows leave the four sender and status fields empty and carry
                            // the recipients array instead.
                            messages.add(new Message(item.getString("id"), "", "",
                                    "", "", toUsers, item.getString("message_date"),
                                    item.getString("subject"), item.getString("message"),
                                    item.getString("parent_id"), total));
                        }
                        adapter.addMessages(messages);
                    }
                }catch (JSONException ignored) {

                }
                // A failed parse of the first page also ends here with zero items, so the empty
                // text appears and the paginator stays unbound until a refresh.
                if(adapter.getItemCount() == 0) {
                    paginator.unbind();
                    emptyView.setText(R.string.no_messages_found);
                    emptyView.setVisibility(View.VISIBLE);
                }
                loading = false;
            }

            @Override
            public void onError(ApiError error) {
                if (gen != requestGeneration) return;
                String errorMessage = error.getMessage();
                // Unbinding without setting the field to null keeps setupPaginator(false) from
                // rebuilding it, so loading resumes only after a refresh.
                paginator.unbind();
                loading = false;

                // isAdded() guards requireActivity(), which throws once the fragment is detached.
                // The host must be a MessagesActivity for the cast.
                if (isAdded()) {
                    ((MessagesActivity) requireActivity()).showError(errorMessage);
                }
            }
        });
    }
    private static int firstPage() {
        return 1;
    }
    /**
     * Without refresh, this only builds a paginator when the field is null.
     */
    private void setupPaginator(boolean refresh) {
        // A refresh resets the counters before the new paginator is built, because hasLoadedAllItems() and onLoadMore()
        // read them.
        if(refresh) {
            if(paginator != null) {
                paginator.unbind();
                paginator = null;
            }
            loading = false;
            requestGeneration++;
            adapter.clearMessages();
            page = 0;
            totalPages = 0;
        }
        if(paginator == null) {
            // A last visible row within five of the end triggers onLoadMore(). The loading row
            // comes from LoadingAdapter and takes one span.
            paginator = Paginate.with(recyclerView, this)
                    .setLoadingTriggerThreshold(5)
                    .addLoadingListItem(true)
                    .setLoadingListItemCreator(new LoadingAdapter())
                    .setLoadingListItemSpanSizeLookup(SentFragment::firstPage)
                    .build();
        }
    }
    /**
     * Waits one second on the main thread before reloading, and does nothing if the fragment has
     * been detached.
     */
    private void scheduleReload() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> { if (isAdded()) reloadList(); }, 1000);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.fragment_messages_sent, container, false);
        emptyView = mRoot.findViewById(R.id.tv_not_found);

        swipeRefresh = mRoot.findViewById(R.id.swipe_container);
        // Both the trigger distance and the spinner's end offset are 350 pixels.
        swipeRefresh.setDistanceToTriggerSync(350);
        swipeRefresh.setProgressViewOffset(false, 0, 350);
        swipeRefresh.setOnRefreshListener(this::scheduleReload);

        Button delete = mRoot.findViewById(R.id.btnDelete);

        recyclerView = mRoot.findViewById(R.id.recycler_view);
        // Keeps a second finger from acting on another row while one is touched.
        recyclerView.setMotionEventSplittingEnabled(false);

        // The old paginator belongs to the previous RecyclerView and is released. The counters and
        // generation reset here too, so the new view starts at page 1 and callbacks for the old
        // view are ignored.
        if(paginator != null) {
            paginator.unbind();
            paginator = null;
        }
        loading = false;
        page = 0;
        totalPages = 0;
        requestGeneration++;

        adapter = new MessageAdapter(new ArrayList<>());
        adapter.setMessageType("sent");
        // Each checkbox change recomputes whether the delete button is shown.
        adapter.setCheckedListener((buttonView, isChecked) -> updateDeleteButton(delete, buttonView, isChecked));
        delete.setOnClickListener(this::onDeleteClicked);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(MyApplication.getInstance(), LinearLayoutManager.VERTICAL, false);
        ((LinearLayoutManager) layoutManager).setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        return mRoot;
    }
    private void updateDeleteButton(Button delete, CompoundButton buttonView, boolean isChecked) {
        // Only VISIBLE from the adapter shows the button; INVISIBLE and GONE both hide it.
        delete.setVisibility(adapter.getActionVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreState();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // With total 23 and page_size 10, totalPages is 3. Once the third request is sent, page is
        // 3 and this returns true, so no fourth page is requested.
        return totalPages > 0 && page >= totalPages;
    }

    @Override
    public void onLoadMore() {
        // Repeat triggers while a request is in flight are ignored.
        if(loading) return;
        fetchMessages();
    }

    /**
     * Creates and binds the loading row that Paginate shows at the end of the list.
     */
    private class LoadingAdapter implements LoadingListItemCreator {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.custom_loading_list_item, parent, false);
            return new LoadingViewHolder(view);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LoadingViewHolder loadingHolder = (LoadingViewHolder) holder;
            loadingHolder.loadingText.setText(getString(R.string.loading));
        }
    }

    /**
     * Caches the loading row's text view for binding.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        TextView loadingText;
        public LoadingViewHolder(View v) {
            super(v);
            loadingText = v.findViewById(R.id.tv_loading_text);
        }
    }
}

/*
 * Shows the groups the current user created in a RecyclerView. Pages are fetched through
 * apiClient.getGroups, parsed into GroupItem objects and appended to a GroupAdapter. onCreateView
 * builds the views and adapter and drops any old Paginator; onResume then calls reloadIfRequested,
 * which builds a new Paginator, or does a full reset when a stored refresh flag asks for one. Each
 * request captures a generation counter, so callbacks from before a reset discard themselves.
 * Pulling to refresh runs the same full reset one second later.
 */
package app.groups;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.groups2.GroupAdapter;
import app.network.ApiCallback;
import app.network.ApiError;
import app.util.AppUtils;
import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.helpers.TargetedSwipeRefreshLayout;
import decor.ShadowDecoration;
import entity.GroupItem;
import model.ApiResponse;
import paging.Paginator;
import loading.ItemViewFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the groups the current user created, one page per request. Paginator drives loading
 * through onLoadMore and asks isLoading and hasLoadedAllItems before each load.
 */
public class MyCreatedGroupsFragment extends Fragment  implements Paginator.LoadListener {
 	private TextView title;
    private TextView notFound;
	private TargetedSwipeRefreshLayout swipeRefresh;
  	private boolean isLoading = false;
	private boolean isLastPage = false;
	private RecyclerView recyclerView;
    private GroupAdapter groupsAdapter;
    private Paginator paging;
	/**
	 * The last page number requested. loadNextPage increments it before each request, so after a
	 * reset the first request asks for page 1.
	 */
	private int page = 0;
	/**
	 * Bumped on every forced reset. A callback whose captured value differs returns without
	 * touching any state.
	 */
	private int generation = 0;

    /**
     * Casts the context to MainActivity. The stored "refresh_my_created_groups" value is read only
     * while MainActivity reports this fragment as current, and only a value that parses as true
     * forces a reset. Otherwise setupPaging just builds a Paginator when none exists, as is the
     * case after onCreateView.
     */
    private void reloadIfRequested() {
   	  Fragment fragment = ((MainActivity) requireContext()).getCurrentFragment();
	  boolean shouldReload = false;
  	  if(fragment instanceof MyCreatedGroupsFragment) {
		String val = AppUtils.popStoredValue("refresh_my_created_groups");
		if(!TextUtils.isEmpty(val)) {
         	shouldReload = Boolean.parseBoolean(val);	
		}	
   	} 	 
	setupPaging(shouldReload);
   }
  
     /**
      * Resets the list and paging, then stops the pull-to-refresh spinner.
      */
     private void reloadGroups() {
   		setupPaging(true);
		swipeRefresh.setRefreshing(false);

   }

    private void loadNextPage() {
   	// Set before the request so that onLoadMore, and the Paginator's isLoading check, ignore
   	// further triggers until a callback clears it.
   	isLoading = true;
	title.setVisibility(View.GONE);
	notFound.setVisibility(View.GONE);
 	page++;
	final int requestGeneration = generation;
    MyApplication.getInstance().apiClient.getGroups(page, false, true, new ApiCallback() {
			@Override
			public void onSuccess(ApiResponse response) {
				// A reset since this request started makes the response stale.
				if (requestGeneration != generation) return;
				try {
					JSONObject result = (JSONObject) response.getParsedData();
					// A response without "items" adds nothing. my_groups and my_requests are read
					// before the items, so if either is missing the JSONException skips the rest
					// of the page.
					if(result.has("items")) {

                    groupsAdapter.setMyGroups(result.getJSONObject("my_groups"));
					groupsAdapter.setMyRequests(result.getJSONObject("my_requests"));

					int lastPosition = 0;
 					if(result.has("total")) {
 						lastPosition = result.getInt("total");
					    
					}
					groupsAdapter.setLastPosition(lastPosition);
					
					int limit = 0;
 					if(result.has("page_size")) {
 						limit = result.getInt("page_size");
 					}
					JSONArray array = result.getJSONArray("items");
					// A page ends the list when it is empty or shorter than page_size; for
					// example, page_size 20 with 12 items ends it. Without page_size, limit stays
					// 0 and only an empty page ends the list.
					if (array.length() == 0 || (limit > 0  &&  array.length() < limit)) isLastPage = true;
				 	
					// Groups are collected first and added in one call, so a JSONException on any
					// item, such as a missing required field, drops the whole page. The exception
					// is swallowed.
					List<GroupItem> groups = new ArrayList<>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						 GroupItem group = new GroupItem(
 												obj.getString("id"),
												obj.getString("encrypted_id"),
												obj.getString("group_name"),
 												obj.has("group_description") ? obj.getString("group_description") : "",
												obj.has("photo")  ? obj.getString("photo") : "",
    											obj.getString("admin_user_id"),
												obj.getString("is_published"),
												obj.getString("privacy"),
												obj.getString("date_created"),
												obj.has("date_joined")   ? obj.getString("date_joined") : "",
												obj.getInt("total_member"),
												obj.has("total_requests") ? obj.getString("total_requests") : "",
												obj.getString("village_id"),
												obj.getString("visible_village_id"),
											  obj.getString("village"),
											  obj.getJSONObject("user")
										);

						groups.add(group);
					}
 					groupsAdapter.addGroups(groups);	
					}
				} catch (JSONException ignore) {
				} 
				// While the adapter is still empty, paging stops and the title and no-groups
				// message are shown in place of the list.
				if (groupsAdapter.getItemCount() == 0) {
                    paging.unbind();
					title.setText(title.getContext().getString(R.string.my_created_groups));
					notFound.setText(notFound.getContext().getString(R.string.no_groups_found));
					title.setVisibility(View.VISIBLE);
					notFound.setVisibility(View.VISIBLE);
 				} 
				// Cleared after every non-stale success, including one that failed to parse.
				isLoading = false;
			}

			@Override
			public void onError(ApiError error) {
				if (requestGeneration != generation) return;
				String message = error.getMessage();
				// Unbinding stops further loads after a failure until a reset builds a new
				// Paginator. The message is shown only while the fragment is attached.
				paging.unbind();
				isLoading = false;
				if (isAdded()) {
					((MainActivity)requireActivity()).showErrorMessage(message);
 				} 
			}
		});
	}

	/**
	 * A forced reload unbinds the old Paginator, clears the flags and the adapter, restarts at
	 * page 0 and bumps generation so that requests still in flight are ignored. Forced or not, a
	 * Paginator is built only when none exists, with a trigger threshold of 5 and a loading row
	 * made by LoadingAdapter.
	 */
	private void setupPaging(boolean forceReload) {
		if (forceReload) {
			if(paging != null) {
			 	paging.unbind();	
				paging = null;
			}
			isLoading = false;
		    isLastPage = false;
			groupsAdapter.clearGroups();
			page = 0;
			generation++;
		}
		if(paging == null) {
		paging = Paginator.with(recyclerView, this)
				.setLoadingTriggerThreshold(5)
				.addLoadingListItem(true)
			.setLoadingListItemCreator(new LoadingAdapter())
				.build();
		}
 	}
   	@Override
	public void onLoadMore() {
 		// Ignores calls while a request is in flight, so the same page is not fetched twice.
 		if (isLoading)
			return;
  	   loadNextPage();  
 	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		 
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_groups, container, false);
	   
	   // A new view means a new RecyclerView, so the state is cleared and the old Paginator is
	   // unbound here. onResume builds the next one.
	   isLoading = false;
	   isLastPage = false;
	   page = 0;
	   if (paging != null) {
		   paging.unbind();
		   paging = null;
	   }
       title = view.findViewById(R.id.tv_title);
	   notFound = view.findViewById(R.id.tv_not_found);
	   swipeRefresh = view.findViewById(R.id.swipe_container);
	    // A refresh needs a 350 px pull, and the spinner travels from 0 to 350 px.
	    swipeRefresh.setDistanceToTriggerSync(350);
		swipeRefresh.setProgressViewOffset(false, 0, 350);
        swipeRefresh.setOnRefreshListener(MyCreatedGroupsFragment.this::scheduleReload);
		recyclerView = view.findViewById(R.id.recycler_view);
		// With motion event splitting off, a multi-touch gesture cannot reach two rows at once.
		recyclerView.setMotionEventSplittingEnabled(false);

		groupsAdapter = new GroupAdapter(new ArrayList<>(), false , true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(MyApplication.getInstance(), LinearLayoutManager.VERTICAL, false);
 		layoutManager.setReverseLayout(false);
		recyclerView.setLayoutManager(layoutManager);
		LayoutInflater inflater2 = LayoutInflater.from(getContext());
		View header = inflater2.inflate(R.layout.header_recyclerview_posts, recyclerView, false);
		TextView tvHeader = header.findViewById(R.id.tv_header);
		tvHeader.setText(getString(R.string.my_created_groups));
 		// The header, with the title text set, is handed to ShadowDecoration rather than to the
 		// adapter, so it adds no adapter item.
 		ShadowDecoration shadowDecoration = new ShadowDecoration(header, false, 0.2f, 0f, 1);
		recyclerView.addItemDecoration(shadowDecoration);
 		recyclerView.setAdapter(groupsAdapter);


		return view;
	
	   
	  	 }

	@Override
		  public void onResume() {
			  super.onResume();
			  reloadIfRequested();
	  }
  	 /**
  	  * Waits 1000 ms, then resets only if the fragment is still attached, since reloadGroups uses
  	  * its views.
  	  */
  	 private void scheduleReload() {
		new Handler(Looper.getMainLooper()).postDelayed(() -> { if (isAdded()) reloadGroups(); },
				1000L);
	}
	  
   @Override
	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * Mirrors isLastPage, which loadNextPage sets from the page-size check and every reset clears.
	 */
	@Override
	public boolean hasLoadedAllItems() {
		return isLastPage;
	}

  

   /**
    * Builds the loading row that the Paginator shows while a page is fetched. Binding only sets
    * the loading text.
    */
   private class LoadingAdapter implements ItemViewFactory {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View loadingView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.custom_loading_list_item, parent, false);
			
			return new LoadingHolder(loadingView);
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			LoadingHolder loadingHolder = (LoadingHolder) holder;
			loadingHolder.loadingText.setText(getString(R.string.loading));
		 
		}
	}

	/**
	 * Holds the text view of the loading row.
	 */
	static class LoadingHolder extends RecyclerView.ViewHolder {

		TextView loadingText;

		public LoadingHolder(View itemView) {
			super(itemView);

			loadingText = itemView.findViewById(R.id.tv_loading_text);
		}
	}
 
}

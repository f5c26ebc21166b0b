/*
 * Shows one business profile above a grid of that business's product posts, with a dialog for
 * claiming the business and an action sheet for messaging the owner or toggling a bookmark.
 * onCreate builds the claim dialog and its validation, then wires a RecyclerView whose
 * ConcatAdapter puts the business header before the posts and attaches a Paginator to it.
 * loadFromIntent fills `business` either from a JSON extra or by fetching it by id. The Paginator
 * then calls onLoadMore, which runs loadPosts, and reads the shared `loading` and `endReached`
 * flags through isLoading and hasLoadedAllItems. `business` is null until it is bound, so the
 * claim submit, the action sheet and loadPosts each check it first.
 */
package com.apps.tetanggamu.ui.business;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

import app.comment.ui.PlaceholderFactory;
import app.comment.ui.ProductAdapter;

import app.util.AppUtils;
import app.util.AssetPathResolver;
import app.util.LanguageHelper;

import app.config.AppConfig;

import app.network.ApiCallback;
import app.network.ApiError;

import model.ApiResponse;
import model.UserInfo;

import app.base.BaseActivity;

import business.BusinessAdapter2;

import app.business2.Business;

import paging.Paginator;

import dialog.AlertDialogHelper;

import app.entity.Post;

import app.action.ActionItem;

import com.skydoves.transformationlayout.TransformationCompat;

import app.dialog.ActionSheet;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessActivity extends BaseActivity implements Paginator.LoadListener {
    /**
     * Set from the "position" extra (default -1) only when the business arrives as JSON; it stays
     * null when the business is fetched by id.
     */
    public Integer position;
    public AlertDialogHelper claimDialog;
    private Paginator pager;
    /**
     * `loading` is true while a business or post request is pending, and `endReached` turns true
     * once a page comes back empty or short; the Paginator reads both.
     */
    private boolean loading = false, endReached = false;
    /**
     * Incremented before each post request, so the first request asks for page 1.
     */
    private int page = 0;

    private UserInfo userSession;
    private BusinessAdapter2 businessAdapter;
    private ProductAdapter postAdapter;
    private ImageButton actionsButton;

    private Business business;
    /**
     * Becomes true when the bookmark lookup succeeds and flips only after a bookmark add or remove
     * succeeds; the action sheet picks its bookmark title from it.
     */
    private boolean bookmarked = false;
    /**
     * One builder is shared by showSuccess and showError, which is why each call sets the message
     * and both colours again.
     */
    private AlertDialogHelper.AlertDialogBuilder messageBuilder;
    /**
     * Ids given to the action sheet items; they are widened to long when set and cast back to int
     * in onMenuItemSelected.
     */
    private final int privateMessageId = 10002, bookmarkId = 10003;

    @Override
    public void onLoadMore() {
        // Skips the call while a request is pending, so a second scroll trigger cannot increment
        // `page` and request the next page early.
        if (loading) return;
        loadPosts();
    }

    @Override
    public void finishAfterTransition() {
        // Calls plain finish rather than the default, so the shared-element return transition does
        // not run.
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finishWithTransition("no");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TransformationLayout needs this before super.onCreate so the container transition is set
        // up before the content view exists.
        TransformationCompat.onTransformationStartContainer(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);

        String language = LanguageHelper.getLanguage();
        userSession = MyApplication.getInstance().userSettings;

        messageBuilder = new AlertDialogHelper.AlertDialogBuilder(this)
                .setStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);

        // Inflated with no parent because it becomes the claim dialog's footer view, not part of
        // the activity layout.
        View claimDialogFooterLayout = getLayoutInflater().inflate(R.layout.dialog_claim_footer_layout, null);
        Button submitButton = claimDialogFooterLayout.findViewById(R.id.btn_claim);
        Button cancelButton = claimDialogFooterLayout.findViewById(R.id.btn_cancel);

        TextInputLayout tilEmail = claimDialogFooterLayout.findViewById(R.id.tl_email);
        EditText etEmail = claimDialogFooterLayout.findViewById(R.id.et_email);
        EditText etPhone = claimDialogFooterLayout.findViewById(R.id.et_phone);
        TextView tvPhoneError = claimDialogFooterLayout.findViewById(R.id.tv_phone_error);
        CountryCodePicker countryCodePicker = claimDialogFooterLayout.findViewById(R.id.ccp);
        // The picker follows the app language: "id" selects Indonesian and any other value selects
        // English.
        if(language.equals("id")){
            countryCodePicker.changeDefaultLanguage(CountryCodePicker.Language.INDONESIA);
        }else{
            countryCodePicker.changeDefaultLanguage(CountryCodePicker.Language.ENGLISH);
        }
        // Registering the phone field lets the picker validate the typed number against the
        // selected country and build the full number from both.
        countryCodePicker.registerCarrierNumberEditText(etPhone);
        // The stored phone is prefilled only when present; setFullNumber lets the picker separate
        // the country code from the rest.
        if(!TextUtils.isEmpty(userSession.getUserPhone())){
            countryCodePicker.setFullNumber(userSession.getUserPhone());
        }
        etEmail.setText(userSession.getUserEmail());

        claimDialog = new AlertDialogHelper.AlertDialogBuilder(this)
                .setCancelable(false)
                .setTitle(R.string.business_claim)
                .setStyle(AlertDialogHelper.DialogStyle.ALERT)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, context))
                .setFooterView(claimDialogFooterLayout)
                .create();

        // Errors are shown on the TextInputLayout under the email field, while the phone error
        // uses its own TextView further below.
        AwesomeValidation awesomeValidation = new AwesomeValidation(ValidationStyle.TEXT_INPUT_LAYOUT);
        awesomeValidation.setTextInputLayoutErrorTextAppearance(R.style.TextInputLayoutErrorStyle);
        awesomeValidation.addValidation(tilEmail, Patterns.EMAIL_ADDRESS, getString(R.string.validator_email));

        AppUtils.applyDecorInsets(claimDialog.getWindow());

        cancelButton.setOnClickListener(this::dismissClaimDialog);
        submitButton.setOnClickListener(view -> {
            // The business may still be loading when the dialog is used, and the request needs its
            // id.
            if(business == null){
                return;
            }
            AppUtils.disableTemporarily(view);

            // Email is validated before the phone check and its result is held, so both errors can
            // appear on the same tap.
            boolean emailIsValid = awesomeValidation.validate();

            // An empty field shows the "empty" message, a non-empty but invalid number shows the
            // phone message, and only a valid full number passes and hides the error.
            boolean phoneIsValid = false;
            if(etPhone.getText().toString().length() > 0){
                if(countryCodePicker.isValidFullNumber()){
                    phoneIsValid = true;
                    tvPhoneError.setVisibility(View.GONE);
                }else{
                    tvPhoneError.setVisibility(View.VISIBLE);
                    tvPhoneError.setText(getString(R.string.validator_phone));
                }
            }else{
                tvPhoneError.setVisibility(View.VISIBLE);
                tvPhoneError.setText(getString(R.string.validator_empty));
            }

            if(phoneIsValid && emailIsValid){
                // Non-digits are stripped from the typed part and joined with a hyphen, e.g.
                // country +62 and "812-3456 789" give "+62-8123456789".
                String phone = countryCodePicker.getSelectedCountryCodeWithPlus() + "-" + etPhone.getText().toString().replaceAll("[^\\d]", "");
                String email = etEmail.getText().toString().trim();

                // The loading indicator is cleared by the hideLoading call in showSuccess or
                // showError.
                showLoading(false, "");
                MyApplication.getInstance().apiClient.claimBusiness(business.getId(), email, phone, new ApiCallback(){

                    @Override
                    public void onSuccess(ApiResponse result) {
                        // On success showSuccess also dismisses the claim dialog; on error the
                        // dialog stays open so the input can be corrected.
                        showSuccess(result.getMessage());
                    }

                    @Override
                    public void onError(ApiError error) {
                        showError(error.getMessage());
                    }
                });
            }

        });

        actionsButton = findViewById(R.id.btnActions);
        actionsButton.setOnClickListener(view -> onActionsClicked(view));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Stops one touch gesture from being split across two items, so two grid items cannot be
        // tapped at once.
        recyclerView.setMotionEventSplittingEnabled(false);

        if(pager != null){
            pager.unbind();
        }

        // Both adapters start empty; in the ConcatAdapter the business header comes first and the
        // posts follow it.
        businessAdapter = new BusinessAdapter2(new ArrayList<>());
        postAdapter = new ProductAdapter(new ArrayList<>(), true);

        // The column count comes from a resource, so it can vary with the screen configuration.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(getResources().getInteger(R.integer.grid_column), StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setReverseLayout(false);

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setAdapter(new ConcatAdapter(businessAdapter, postAdapter));

        // A threshold of 5 asks for more posts when the end of the list is 5 items away; the
        // loading placeholder from PlaceholderFactory fills one column through
        // loadingItemSpanSize.
        pager = Paginator.with(recyclerView, this)
                .setLoadingTriggerThreshold(5)
                .addLoadingListItem(true)
                .setLoadingListItemCreator(new PlaceholderFactory())
                .setLoadingListItemSpanSizeLookup(() -> loadingItemSpanSize())
                .build();

        // Parsing intent
        loadFromIntent(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        // The toolbar home button goes through onBackPressed, so both ways out close the screen
        // the same way.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        return endReached;
    }

    /**
     * A span size of 1 keeps the loading placeholder to a single column instead of the full row.
     */
    private static int loadingItemSpanSize() {
        return 1;
    }

    /**
     * Takes a View so it can serve as the Cancel button's click listener by method reference.
     */
    private void dismissClaimDialog(View view){
        claimDialog.dismiss();
    }

    /**
     * The claim dialog is closed even when the message is empty, but the notification only appears
     * for a non-empty message.
     */
    private void showSuccess(String message) {
        hideLoading();

        if(claimDialog != null){
            if(claimDialog.isShowing()){
                claimDialog.dismiss();
            }
        }

        if(TextUtils.isEmpty(message)){
            return;
        }

        messageBuilder
                .setMessage(message)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.success_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.success_bg_color, context))
                .show();
    }

    private void showError(String message) {
        hideLoading();

        if(TextUtils.isEmpty(message)){
            return;
        }

        messageBuilder
                .setMessage(message)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, context))
                .show();
    }

    private void onActionsClicked(View view) {
        AppUtils.disableTemporarily(view);
        showActionsMenu();
    }

    private void showActionsMenu() {
        // Nothing is shown while the business is still being fetched or was never bound.
        if(business == null) return;

        ActionSheet.show(this, buildMenuItems(), item -> onMenuItemSelected(item));
    }

    private List<ActionItem> buildMenuItems() {
        List<ActionItem> actionItems = new ArrayList<>();

        // Private message is offered only when the owner id is non-empty and not "0", so a
        // business whose id is "0" gets only the bookmark item.
        if(!TextUtils.isEmpty(business.getUserId()) && !business.getUserId().equals("0")) {
            actionItems.add(new ActionItem()
                    .setId((long) privateMessageId)
                    .setTitle(getString(R.string.action_private_message))
                    .setIcon(R.drawable.ic_glyph_regular_envelope));
        }

        // The bookmark item is always present, and its title reflects the current `bookmarked`
        // state.
        actionItems.add(new ActionItem()
                .setId((long) bookmarkId)
                .setTitle(getString(bookmarked ? R.string.action_remove_bookmark : R.string.action_add_bookmark))
                .setIcon(R.drawable.ic_glyph_regular_bookmark));
        return actionItems;
    }

    private void onMenuItemSelected(ActionItem item) {
        int actionId = (int) item.getId();
        if (actionId == privateMessageId) {

            // The empty-id check repeats the build-time rule; "0" is not checked here because that
            // item is never offered then.
            if(TextUtils.isEmpty(business.getUserId())){
                showError(getString(R.string.the_business_does_not_have_owner));
                return;
            }

            Map<String, Object> args = new HashMap<>();
            args.put("to_user_id", business.getUserId());
            args.put("to_display_name", business.getDisplayName());
            args.put("subject", business.getBusinessName());
            AssetPathResolver pathResolver = new AssetPathResolver();
            // The message body is a link to the business, built as baseUrl + "business/" +
            // resolved name + "-" + id + "/" with two newlines after it; for id 42 it ends in
            // "-42/".
            args.put("body", AppConfig.baseUrl + "business/" + pathResolver.resolve(business.getBusinessName()) + "-" + business.getId() + "/\n\n");

            // MessageActivity opens with the recipient, subject and prefilled body set above.
            navigateTo(".ui.messages.MessageActivity", false, false, args, "left2right");

        } else if (actionId == bookmarkId) {

            // The flag and the item title flip only once the server confirms the change.
            if (bookmarked) {
                // Remove if already bookmarked, otherwise add; both paths store the
                // refresh_biz_bookmarks flag as "true" on success.
                MyApplication.getInstance().apiClient.deleteBusinessBookmark(business.getId(), new ApiCallback() {
                    @Override
                    public void onSuccess(ApiResponse result) {
                        LinkedHashMap<String, String> extras = new LinkedHashMap<>();
                        extras.put("refresh_biz_bookmarks", Boolean.toString(true));
                        AppUtils.storeAll(extras);

                        // show success toast
                        Toast.makeText(context, getString(R.string.bookmark_removed), Toast.LENGTH_SHORT).show();
                        bookmarked = false;
                        // Updates the selected item as well; the next sheet is rebuilt from
                        // `bookmarked` anyway.
                        item.setTitle(getString(R.string.action_add_bookmark));
                    }

                    @Override
                    public void onError(ApiError error) {
                        showError(error.getMessage());
                    }
                });
            } else {
                MyApplication.getInstance().apiClient.saveBusinessBookmark(business.getId(), new ApiCallback() {
                    @Override
                    public void onSuccess(ApiResponse result) {
                        LinkedHashMap<String, String> extras = new LinkedHashMap<>();
                        extras.put("refresh_biz_bookmarks", Boolean.toString(true));
                        AppUtils.storeAll(extras);

                        // show success toast
                        Toast.makeText(context, getString(R.string.bookmark_added), Toast.LENGTH_SHORT).show();
                        bookmarked = true;
                        item.setTitle(getString(R.string.action_remove_bookmark));
                    }

                    @Override
                    public void onError(ApiError error) {
                        showError(error.getMessage());
                    }
                });
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void loadFromIntent(Intent data) {

        // If the header is already bound, the intent is ignored so the business is not added a
        // second time.
        if(businessAdapter.getItemCount() > 0) return;

        Bundle extras = data.getExtras();

        if (extras == null) return;

        // Goes on only when the intent carries a non-empty "business" JSON string or a positive
        // "business_id".
        if (!(extras.getString("business", "").length() > 0 || extras.getInt("business_id", 0) > 0)) {
            return;
        }

        String businessId = "";
        // A positive id takes precedence over the JSON extra when both are present.
        if (extras.getInt("business_id", 0) > 0){
            // `loading` blocks onLoadMore during the fetch; without it loadPosts would see a null
            // business and unbind the pager.
            loading = true;
            showLoading(false, "");
            businessId = Integer.toString(extras.getInt("business_id"));
            MyApplication.getInstance().apiClient.getBusiness("", businessId, new ApiCallback(){

                @Override
                public void onSuccess(ApiResponse result) {
                    loading = false;
                    hideLoading();

                    // The parsed response is turned back into a JSON string so Gson can map it
                    // onto Business.
                    business = new Gson().fromJson(result.getParsedData().toString(), Business.class);
                    bindBusiness();
                }

                @Override
                public void onError(ApiError error) {
                    showError(error.getMessage());
                }
            });
        }else{
            business = new Gson().fromJson(extras.getString("business"), Business.class);
            position = extras.getInt("position", -1);
            businessId = business.getId();
            bindBusiness();
        }

        // The bookmark lookup runs for both paths and alongside any business fetch; success marks
        // it bookmarked, and an error leaves `bookmarked` false.
        MyApplication.getInstance().apiClient.getBusinessBookmark(businessId, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                bookmarked = true;
            }

            @Override
            public void onError(ApiError error) {
            }
        });
    }

    private void bindBusiness(){
        if(business == null) return;

        // The owner viewing their own business gets no actions button, so they cannot message or
        // bookmark themselves from here.
        if(business.getUserId().equals(userSession.getId())){
            actionsButton.setVisibility(View.GONE);
        }

        List<Business> list = new ArrayList<>();
        list.add(business);

        // The adapter receives a one-item list; the guard in loadFromIntent keeps it at one
        // business.
        businessAdapter.addBusinesses(list);
    }

    private void loadPosts(){
        // Without an owner id there are no posts to list, so the pager is unbound and stops
        // asking.
        if(business == null || TextUtils.isEmpty(business.getUserId())){
            if(pager != null){
                pager.unbind();
            }
            return;
        }

        // Posts are listed only when the business status is "publish"; any other status also
        // unbinds the pager.
        if(!business.getBusinessStatus().equals("publish")){
            if(pager != null){
                pager.unbind();
            }
            return;
        }

        loading = true;
        // The page is advanced before the request and is not rolled back if the request fails.
        page++;

        // Asks for "product" posts for this owner and business, one page at a time.
        MyApplication.getInstance().apiClient.getUserPosts("", page, "product", "", "", false, false, false, false, "", business.getUserId(), business.getId(), "", new ApiCallback(){

            @Override
            public void onSuccess(ApiResponse result) {
                try {
                    JSONArray userLikes = new JSONArray();

                    JSONObject responseData = (JSONObject) result.getParsedData();
                    // The user's likes are optional in the response; the same array, empty when
                    // absent, is given to every Post on the page.
                    if (responseData.has("user_likes")) {
                        userLikes = responseData.getJSONArray("user_likes");
                    }

                    if (responseData.has("items")) {
                        int pageSize = 0;
                        if (responseData.has("page_size")) {
                            pageSize = responseData.getInt("page_size");
                        }
                        JSONArray arrayPosts = responseData.getJSONArray("items");

                        // End of list is an empty page or one shorter than page_size, e.g.
                        // page_size 20 with 12 items; if page_size is absent only an empty page
                        // ends it.
                        if (arrayPosts.length() == 0 || (pageSize > 0 && arrayPosts.length() < pageSize)) {
                            endReached = true;
                        }

                        List<Post> listPosts = new ArrayList<>();
                        Post newPost;

                        for (int i = 0; i < arrayPosts.length(); i++) {
                            JSONObject dataPost = arrayPosts.getJSONObject(i);

                            // Required keys are read with getString or getInt, which throw
                            // JSONException when missing and abort the whole page; optional keys
                            // fall back to "" or null.
                            listPosts.add(newPost = new Post(
                                    dataPost.getString("id"),
                                    dataPost.getString("encrypted_id"),
                                    dataPost.getInt("village_id"),
                                    dataPost.getString("village"),
                                    dataPost.getInt("group_id"),
                                    dataPost.getInt("business_id"),
                                    dataPost.getString("post_status"),
                                    dataPost.getString("post_title"),
                                    dataPost.getString("post_type"),
                                    dataPost.getInt("main_category_id"),
                                    dataPost.getString("main_category"),
                                    dataPost.getString("main_category_permalink"),
                                    dataPost.getInt("category_id"),
                                    dataPost.has("category") ? dataPost.getString("category") : "",
                                    dataPost.getString("post_description"),
                                    dataPost.getString("files"),
                                    dataPost.getString("post_date"),
                                    dataPost.getInt("post_timestamp"),
                                    dataPost.getInt("expired_timestamp"),
                                    dataPost.getInt("last_timestamp"),
                                    dataPost.getString("user_id"),
                                    dataPost.getString("display_name"),
                                    dataPost.getString("user_nicename"),
                                    dataPost.getString("avatar"),
                                    dataPost.getInt("user_status"),
                                    dataPost.getString("user_village"),
                                    dataPost.getInt("comments"),
                                    dataPost.getString("comment_closed"),
                                    dataPost.getInt("likes"),
                                    userLikes,
                                    dataPost.has("price") ? dataPost.getString("price") : "",
                                    dataPost.getString("product_sold"),
                                    dataPost.has("event_start_date") ? dataPost.getString("event_start_date") : "",
                                    dataPost.has("event_end_date") ? dataPost.getString("event_end_date") : "",
                                    dataPost.has("additional_info") ? dataPost.getString("additional_info") : null,
                                    dataPost.has("group") ? dataPost.getJSONObject("group") : null,
                                    dataPost.has("business") ? dataPost.getJSONObject("business") : null,
                                    dataPost.getString("is_edit")
                            ));
                        }

                        // New posts go after those already shown, so pages build up in request
                        // order.
                        postAdapter.appendPosts(listPosts);
                    }

                } catch (JSONException e) {
                }
                // If no posts exist after a response, including a failed parse, the pager is
                // unbound so no loading placeholder stays on screen.
                if (postAdapter.getItemCount() == 0) {
                    pager.unbind();
                }

                // Cleared after parsing succeeds or fails, so the Paginator can ask for the next
                // page.
                loading = false;
            }

            @Override
            public void onError(ApiError error) {
                // Any request error unbinds the pager, which stops further pages from loading.
                pager.unbind();
                loading = false;
            }
        });
    }
}

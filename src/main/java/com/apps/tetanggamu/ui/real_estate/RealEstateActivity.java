/*
 * Shows one real-estate listing and its agency, and lets the user share it, call or message the
 * agent, open its map location, report it or claim the agency. onCreate builds the notification,
 * report and claim dialogs, looks up views, wires click handlers and then calls loadProperty with
 * the launching intent. An "id" extra fetches the listing and agency fields in one request; a
 * serialized "realestate" extra is decoded and bound at once while the agency is fetched
 * separately. bindProperty and bindAgent fill the screen from the shared property and agent
 * fields, which stay null until loading succeeds, so most handlers check them first. Report and
 * claim requests end in showSuccess or showError, which close any open dialog and show a coloured
 * notification.
 */
package com.apps.tetanggamu.ui.real_estate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.applovin.mediation.ads.MaxAdView;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.safedk.android.utils.Logger;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import app.util.AppUtils;
import app.util.LanguageHelper;
import app.config.AppConfig;
import app.base.BaseActivity;
import app.network.ApiCallback;
import app.network.ApiError;
import model.ApiResponse;
import model.UserInfo;

import app.action.ActionItem;
import app.dialog.ActionSheet;
import app.slider.ImageSliderAdapter;
import app.photo.PhotoItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import data.AgentInfo;
import model.RealEstate;

import dialog.AlertDialogHelper;

public class RealEstateActivity extends BaseActivity {
    /**
     * Ids given to ActionSheet items in buildActions and matched again in onActionSelected, so the
     * two values must stay distinct.
     */
    private final int reportActionId = 10002;
    private final int messageAgentActionId = 10003;

    /**
     * One builder is reused for every success and error notice, and each use sets its own message
     * and colours before showing it.
     */
    private AlertDialogHelper.AlertDialogBuilder notificationBuilder;
    private AlertDialogHelper reportDialog;
    private AlertDialogHelper claimDialog;

    private ShimmerFrameLayout loadingLayout;
    private NestedScrollView scrollView;
    private LinearLayout agencyLayout;
    private TextView agencyUsernameView;
    private TextView agencyNameView;
    private TextView phoneNumberView;
    private TextView phoneNumber2View;
    private TextView phoneNumberOfficeView;
    private TextView subtitleView;
    private TextView addressView;
    private ConstraintLayout mediaLayout;
    private SliderView photoSlider;
    private HtmlTextView overviewView;
    private HtmlTextView descriptionView;
    private HtmlTextView roomFacilitiesView;
    private TextView facilitiesCaptionView;
    private HtmlTextView facilitiesView;
    private HtmlTextView environmentView;
    private TextView priceView;
    private Button viewLocationButton;
    private TextView kostTypeView;
    private TextView bedroomsView;
    private TextView bathroomsView;
    private TextView buildingAreaView;
    private TextView landAreaView;
    private TextView shareButton;
    private Button claimButton;
    private FrameLayout adAdView;

    /**
     * Filled by the loadProperty callbacks, so it is null until a listing or agency request
     * succeeds and stays null if parsing fails.
     */
    private AgentInfo agent;
    private RealEstate property;
    /**
     * Preset in onCreate to the first reason, which matches the list's initially checked item,
     * then replaced on each selection; submitReport refuses to send an empty value.
     */
    private String reportReason = "";
    /**
     * Read from the "show_report" extra; when true, bindProperty opens the report dialog as soon
     * as the listing is bound.
     */
    private boolean showReport = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup would return null.
        setContentView(R.layout.activity_realestate);
        String languageCode = LanguageHelper.getLanguageCode();
        UserInfo userSettings = MyApplication.getInstance().userSettings;

        // setup notification dialog
        notificationBuilder = new AlertDialogHelper.AlertDialogBuilder(this)
                .setStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);

        // setup report dialog
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because the builder attaches it as the dialog footer; the
        // reason field, report button and cancel button are looked up inside this footer, not in
        // the activity layout.
        View reportDialogView = inflater.inflate(R.layout.dialog_report_footer_layout, null);
        EditText reasonDetailField = reportDialogView.findViewById(R.id.et_reason_detail);
        reasonDetailField.setHint(R.string.please_explain_why_property_reported);
        Button reportButton = reportDialogView.findViewById(R.id.btn_report);
        Button cancelReportButton = reportDialogView.findViewById(R.id.btn_cancel);

        // The same array is both shown as the single-choice list and indexed by onReasonSelected,
        // so the checked position always maps to one of these strings.
        final String[] reportReasonValues = getResources().getStringArray(R.array.report_realestate_values);
        // Index 0 matches the checked item 0 given to setSingleChoiceItems, so a report sent
        // without touching the list carries the first reason.
        reportReason = reportReasonValues[0];

        AlertDialogHelper.AlertDialogBuilder reportDialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this)
                .setCancelable(false)
                .setTitle(R.string.report_this_property)
                .setStyle(AlertDialogHelper.DialogStyle.ALERT)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, context))
                .setSingleChoiceItems(reportReasonValues, 0,
                        (dialog, which) -> RealEstateActivity.this.onReasonSelected(reportReasonValues, dialog, which))
                .setFooterView(reportDialogView);
        // The dialog is built once and reused; submitReport and the action menu only show or
        // dismiss it.
        reportDialog = reportDialogBuilder.build();

        // setup claim dialog
        View claimDialogView = inflater.inflate(R.layout.dialog_claim_footer_layout, null);
        // This local button sits in the claim dialog footer and submits the claim; the claimButton
        // field assigned later is a different view in the activity layout that only opens the
        // dialog.
        Button claimButton = claimDialogView.findViewById(R.id.btn_claim);
        Button cancelClaimButton = claimDialogView.findViewById(R.id.btn_cancel);
        TextInputLayout emailLayout = claimDialogView.findViewById(R.id.tl_email);
        EditText emailField = claimDialogView.findViewById(R.id.et_email);
        EditText phoneNumberField = claimDialogView.findViewById(R.id.et_phone);
        TextView countryPhoneError = claimDialogView.findViewById(R.id.tv_phone_error);
        CountryCodePicker phoneNumberPicker = claimDialogView.findViewById(R.id.ccp);

        // Only the language code "id" selects the Indonesian picker; every other code falls back
        // to English.
        if (languageCode.equals("id")) {
            phoneNumberPicker.changeDefaultLanguage(CountryCodePicker.Language.INDONESIA);
        }
        else {
            phoneNumberPicker.changeDefaultLanguage(CountryCodePicker.Language.ENGLISH);
        }
        // Linking the phone field lets the picker judge the typed number against the selected
        // country, which submitClaim relies on through isValidFullNumber.
        phoneNumberPicker.registerCarrierNumberEditText(phoneNumberField);
        // The stored phone number is pushed into the picker only when non-empty, so an empty
        // setting leaves the default country and a blank field.
        if (!TextUtils.isEmpty(userSettings.getUserPhone())) {
            phoneNumberPicker.setFullNumber(userSettings.getUserPhone());
        }
        // The email field is prefilled from the user's settings so the claim form starts with the
        // account email.
        emailField.setText(userSettings.getUserEmail());

        AlertDialogHelper.AlertDialogBuilder claimDialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this)
                .setCancelable(false)
                .setTitle(R.string.property_agency_claim)
                .setStyle(AlertDialogHelper.DialogStyle.ALERT)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, context))
                .setFooterView(claimDialogView);
        claimDialog = claimDialogBuilder.build();

        // Errors appear on the TextInputLayout itself; only the email pattern is registered here,
        // while the phone number is checked by hand in submitClaim.
        AwesomeValidation claimValidation = new AwesomeValidation(ValidationStyle.TEXT_INPUT_LAYOUT);
        claimValidation.setTextInputLayoutErrorTextAppearance(R.style.TextInputLayoutErrorStyle);
        claimValidation.addValidation(emailLayout, Patterns.EMAIL_ADDRESS, getString(R.string.validator_email));

        // Window insets are applied to the report dialog's window only; the claim dialog is left
        // as built.
        AppUtils.applyDecorInsets(reportDialog.getWindow());

        // The lambdas capture the local footer views and pass them as parameters, so the submit
        // and dismiss methods need no fields for them.
        cancelReportButton.setOnClickListener(v -> RealEstateActivity.this.dismissReport(v));
        reportButton.setOnClickListener(v -> RealEstateActivity.this.submitReport(reasonDetailField, v));

        cancelClaimButton.setOnClickListener(v -> RealEstateActivity.this.dismissClaim(v));
        claimButton.setOnClickListener(v -> RealEstateActivity.this.submitClaim(claimValidation, phoneNumberField, phoneNumberPicker, countryPhoneError, emailField, v));

        // initialize views
        loadingLayout = findViewById(R.id.sfl_loading);
        scrollView = findViewById(R.id.nested_scrollview);

        agencyLayout = findViewById(R.id.ll_agency);
        agencyUsernameView = findViewById(R.id.tv_agency_username);
        agencyNameView = findViewById(R.id.tv_agency_name);
        phoneNumberView = findViewById(R.id.tv_phone_number);
        phoneNumber2View = findViewById(R.id.tv_phone_number_2);
        phoneNumberOfficeView = findViewById(R.id.tv_phone_number_office);
        subtitleView = findViewById(R.id.tv_subtitle);
        addressView = findViewById(R.id.tv_address);
        mediaLayout = findViewById(R.id.rl_media);
        photoSlider = findViewById(R.id.sv_photos);
        overviewView = findViewById(R.id.tv_overview);
        descriptionView = findViewById(R.id.tv_description);
        roomFacilitiesView = findViewById(R.id.tv_room_facilities);
        facilitiesCaptionView = findViewById(R.id.tv_caption_facilities);
        facilitiesView = findViewById(R.id.tv_facilities);
        environmentView = findViewById(R.id.tv_environment);
        priceView = findViewById(R.id.tv_price);
        viewLocationButton = findViewById(R.id.btnViewLocation);
        kostTypeView = findViewById(R.id.tv_kost_type);
        // Each icon row gets its compound drawables tinted with the theme text colour right after
        // lookup, so the icons follow the current theme.
        AppUtils.tintCompoundDrawables(kostTypeView, R.attr.text_color, -1);
        bedroomsView = findViewById(R.id.tv_bedrooms);
        AppUtils.tintCompoundDrawables(bedroomsView, R.attr.text_color, -1);
        bathroomsView = findViewById(R.id.tv_bathrooms);
        AppUtils.tintCompoundDrawables(bathroomsView, R.attr.text_color, -1);
        buildingAreaView = findViewById(R.id.tv_building_area);
        AppUtils.tintCompoundDrawables(buildingAreaView, R.attr.text_color, -1);
        landAreaView = findViewById(R.id.tv_land_area);
        AppUtils.tintCompoundDrawables(landAreaView, R.attr.text_color, -1);
        shareButton = findViewById(R.id.tv_share);
        AppUtils.tintCompoundDrawables(shareButton, R.attr.text_color, -1);
        // Assigned through this because a local variable of the same name, the dialog's submit
        // button, is still in scope.
        this.claimButton = findViewById(R.id.btn_claim);
        this.claimButton.setOnClickListener(view -> showClaimDialog(view));

        ImageButton actionButton = findViewById(R.id.btnActions);
        // The overflow button opens the action sheet, which does nothing until a listing has been
        // loaded.
        actionButton.setOnClickListener(view -> showActions(view));

        viewLocationButton.setOnClickListener(view -> openMap(view));
        shareButton.setOnClickListener(view -> shareProperty(view));
        // The three phone views each dial their own number; they stay tappable, but each handler
        // returns early while agent is null.
        phoneNumberView.setOnClickListener(view -> callPhone(view));
        phoneNumber2View.setOnClickListener(view -> callSecondPhone(view));
        phoneNumberOfficeView.setOnClickListener(view -> callOfficePhone(view));

        adAdView = findViewById(R.id.fl_ad);

        // load real estate data and populate views
        loadProperty(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        // The toolbar home arrow is routed through onBackPressed so it closes the screen with the
        // same transition as the back key.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * which is the position tapped in the single-choice list and indexes the same array the list
     * was built from.
     */
    private void onReasonSelected(final String[] reportReasons, DialogInterface dialog, int which) {
        reportReason = reportReasons[which];
    }

    private void dismissReport(View view) {
        reportDialog.dismiss();
    }

    private void dismissClaim(View view) {
        claimDialog.dismiss();
    }

    /**
     * Returns a fresh list each time the menu opens, so it reflects whatever agent and property
     * hold at that moment.
     */
    private List<ActionItem> buildActions() {
        List<ActionItem> actions = new ArrayList<>();

        // The report entry is added unconditionally, so the menu always has at least one item.
        actions.add(new ActionItem()
                .setId((long) reportActionId)
                .setTitle(getString(R.string.report_this_property))
                .setIconResource(R.drawable.ic_glyph_solid_bullhorn));

        // Messaging is offered only when the agency uses WhatsApp and the listing status is
        // "publish"; for example a listing with status "sold" gets just the report entry.
        if (agent != null && agent.isWhatsApp() && property != null && property.getStatus().equals("publish")) {
            actions.add(new ActionItem()
                    .setId((long) messageAgentActionId)
                    .setTitle(getString(R.string.action_message_agent))
                    .setIconResource(R.drawable.ic_glyph_brands_whatsapp));
        }

        return actions;
    }

    /**
     * Clears the loading indicator and closes whichever of the report and claim dialogs is open;
     * an empty server message closes them silently without a notice.
     */
    private void showSuccess(String message) {
        hideLoading();
        if (reportDialog != null && reportDialog.isShowing()) {
            reportDialog.dismiss();
        }
        if (claimDialog != null && claimDialog.isShowing()) {
            claimDialog.dismiss();
        }

        if (TextUtils.isEmpty(message)) {
            return;
        }
        notificationBuilder.setMessage(message)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.success_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.success_bg_color, context))
                .show();
    }

    /**
     * Unlike showSuccess, this also stops and hides the shimmer placeholder, because an error
     * during the first listing fetch would otherwise leave it running.
     */
    private void showError(String message) {
        hideLoading();
        loadingLayout.stopShimmer();
        loadingLayout.setVisibility(View.GONE);
        if (reportDialog != null && reportDialog.isShowing()) {
            reportDialog.dismiss();
        }
        if (claimDialog != null && claimDialog.isShowing()) {
            claimDialog.dismiss();
        }

        // Skipping the notice on an empty message means a failed request with no text only closes
        // dialogs and loading views.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        notificationBuilder.setMessage(message)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, context))
                .show();
    }

    /**
     * Chooses one of two loading paths from the intent extras; without a bundle, or with both
     * "realestate" and "id" empty, it returns and the screen is left as the layout defines it.
     */
    @SuppressLint("SetTextI18n")
    private void loadProperty(final Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        if (bundle.getString("realestate", "").length() <= 0 && bundle.getString("id", "").length() <= 0) {
            return;
        }

        // Read before either path so bindProperty can open the report dialog in both cases.
        showReport = bundle.getBoolean("show_report", false);
        // A non-empty "id" wins even when a serialized listing is also present.
        if (bundle.getString("id", "").length() > 0) {
            // get property from id param
            loadingLayout.startShimmer();
            // The request is made with this "id" value; its response holds the listing plus agency
            // fields.
            String agency_id = bundle.getString("id");
            MyApplication.getInstance().apiClient.getRealEstate(agency_id, new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    // The placeholder is replaced by the content before parsing, so the content
                    // becomes visible even if parsing fails below.
                    loadingLayout.stopShimmer();
                    loadingLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);

                    // The parsed response is assumed to be a JSON object holding the listing
                    // fields.
                    JSONObject jsonData = (JSONObject) response.getParsedData();
                    try {
                        // Fields read with getString are required: any one missing throws
                        // JSONException, which skips the rest of this block, so neither object is
                        // bound. Fields guarded by has() fall back to null, or to "" for photos.
                        property = new RealEstate(jsonData.getString("id"),
                                jsonData.getString("encrypted_id"),
                                jsonData.getString("agency_id"),
                                jsonData.getString("status"),
                                jsonData.getString("property_type"),
                                jsonData.getString("price"),
                                jsonData.getString("address"),
                                jsonData.getString("village_id"),
                                jsonData.getString("district"),
                                jsonData.getString("subdistrict"),
                                jsonData.getString("province"),
                                jsonData.getString("subtitle"),
                                jsonData.getString("description"),
                                jsonData.has("room_facilities") ? jsonData.getString("room_facilities") : null,
                                jsonData.has("facilities") ? jsonData.getString("facilities") : null,
                                jsonData.has("environment") ? jsonData.getString("environment") : null,
                                jsonData.getString("lon"),
                                jsonData.getString("lat"),
                                jsonData.getString("parks"),
                                jsonData.getString("bedrooms"),
                                jsonData.getString("bathrooms"),
                                jsonData.getString("floors"),
                                jsonData.getString("building_sqm"),
                                jsonData.getString("land_sqm"),
                                jsonData.has("overview") ? jsonData.getString("overview") : null,
                                jsonData.has("kost_type") ? jsonData.getString("kost_type") : null,
                                jsonData.has("photos") ? jsonData.getString("photos") : "",
                                jsonData.getString("date_added"));

                        // The agency is built from the same response, with its id taken from the
                        // listing's agency_id; missing fields become "", except is_verified, which
                        // defaults to "N".
                        agent = new AgentInfo(jsonData.getString("agency_id"),
                                jsonData.has("agency_username") ? jsonData.getString("agency_username") : "",
                                jsonData.has("agency_name") ? jsonData.getString("agency_name") : "",
                                jsonData.has("avatar") ? jsonData.getString("avatar") : "",
                                jsonData.has("phone_number") ? jsonData.getString("phone_number") : "",
                                jsonData.has("phone_number_2") ? jsonData.getString("phone_number_2") : "",
                                jsonData.has("phone_number_office") ? jsonData.getString("phone_number_office") : "",
                                jsonData.has("member_since") ? jsonData.getString("member_since") : "",
                                jsonData.has("is_wa") ? jsonData.getString("is_wa") : "",
                                jsonData.has("is_verified") ? jsonData.getString("is_verified") : "N",
                                jsonData.has("user") ? jsonData.getJSONObject("user") : null);

                        // The listing is bound first because bindAgent checks the listing's status
                        // before showing any contact details.
                        bindProperty();
                        bindAgent();
                    }
                    catch (JSONException e) {
                        // malformed data is ignored
                    }
                }

                @Override
                public void onError(ApiError error) {
                    showError(error.getMessage());
                }
            });
        }
        else {
            // get property from realestate param
            loadingLayout.startShimmer();
            Gson jsonMapper = new Gson();
            property = jsonMapper.fromJson(bundle.getString("realestate"), RealEstate.class);

            // The agency is requested by the id stored on the decoded listing, so this path
            // depends on the extra carrying that field.
            MyApplication.getInstance().apiClient.getPropertyAgency(property.getAgencyId(), new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    loadingLayout.stopShimmer();
                    loadingLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);

                    JSONObject jsonData = (JSONObject) response.getParsedData();
                    try {
                        // Here every agency field is required; member-since is taken from
                        // date_added, and only the linked "user" object is optional.
                        agent = new AgentInfo(jsonData.getString("id"),
                                jsonData.getString("agency_username"),
                                jsonData.getString("agency_name"),
                                jsonData.getString("avatar"),
                                jsonData.getString("phone_number"),
                                jsonData.getString("phone_number_2"),
                                jsonData.getString("phone_number_office"),
                                jsonData.getString("date_added"),
                                jsonData.getString("is_wa"),
                                jsonData.getString("is_verified"),
                                jsonData.has("user") ? jsonData.getJSONObject("user") : null);

                        // Only the agency is bound here; the listing was already bound when the
                        // request was started.
                        bindAgent();
                    }
                    catch (JSONException e) {
                        // malformed data is ignored
                    }
                }

                @Override
                public void onError(ApiError error) {
                    // A failed agency fetch only swaps the placeholder for the content and shows
                    // no message, leaving the agency section and claim button hidden.
                    loadingLayout.stopShimmer();
                    loadingLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }
            });

            // Runs right after the agency request is started, without waiting for it, because
            // property is already set from the extra.
            bindProperty();
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindAgent() {
        // Does nothing until an agency is loaded; contact views keep their layout visibility in
        // that case.
        if (agent == null) {
            return;
        }

        // check property status
        if (property != null && !property.getStatus().equals("publish")) {
            return;
        }

        // Only a username reveals the whole agency block; name and phone views are then shown one
        // by one, each only when its value is non-empty.
        if (!TextUtils.isEmpty(agent.getUsername())) {
            agencyLayout.setVisibility(View.VISIBLE);
            agencyUsernameView.setVisibility(View.VISIBLE);
            agencyUsernameView.setText(agent.getUsername());
        }

        if (!TextUtils.isEmpty(agent.getName())) {
            agencyNameView.setVisibility(View.VISIBLE);
            agencyNameView.setText(agent.getName());
        }

        if (!TextUtils.isEmpty(agent.getPhoneNumber())) {
            phoneNumberView.setVisibility(View.VISIBLE);
            phoneNumberView.setText(agent.getPhoneNumber());
        }

        if (!TextUtils.isEmpty(agent.getPhoneNumber2())) {
            phoneNumber2View.setVisibility(View.VISIBLE);
            phoneNumber2View.setText(agent.getPhoneNumber2());
        }

        if (!TextUtils.isEmpty(agent.getOfficePhoneNumber())) {
            phoneNumberOfficeView.setVisibility(View.VISIBLE);
            // The office number is labelled with a localized suffix; callOfficePhone dials the raw
            // number, not this text.
            phoneNumberOfficeView.setText(agent.getOfficePhoneNumber() + " (" + getString(R.string.office) + ")");
        }

        // The claim button appears only when the agency has no linked user object.
        if (agent.getUser() == null) {
            claimButton.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindProperty() {
        // Needs a loaded listing; each optional section below is hidden first and shown again only
        // when its data is present and rendered.
        if (property == null) {
            return;
        }

        priceView.setVisibility(View.VISIBLE);

        // setup subtitle
        subtitleView.setText(property.getSubtitle());

        // bind price, if any
        if (property.getPrice() != null) {
            // Price rules: null shows "contact agent"; a non-published listing shows "sold"
            // whatever the amount; a published listing shows the formatted amount only above zero,
            // so a price of 0 also shows "contact agent".
            if (property.getStatus().equals("publish")) {
                if (property.getPrice() > 0) {
                    priceView.setText(AppUtils.formatCurrency(property.getPrice()));
                }
                else {
                    priceView.setText(getString(R.string.contact_agent_for_price));
                }
            }
            else {
                priceView.setText(getString(R.string.this_property_has_been_sold));
            }
        }
        else {
            priceView.setText(getString(R.string.contact_agent_for_price));
        }

        // setup address + subdistric/district
        String fullAddress = property.getAddress();
        // Each area part is appended only if the address does not already contain it, ignoring
        // case; for example "Jl. Mawar 5, Sleman" with district "Sleman" and province "Yogyakarta"
        // becomes "Jl. Mawar 5, Sleman, Yogyakarta".
        if (!TextUtils.isEmpty(property.getSubdistrict()) && !fullAddress.toLowerCase(Locale.US).contains(property.getSubdistrict().toLowerCase(Locale.US))) {
            fullAddress += ", " + property.getSubdistrict();
        }
        if (!TextUtils.isEmpty(property.getDistrict()) && !fullAddress.toLowerCase(Locale.US).contains(property.getDistrict().toLowerCase(Locale.US))) {
            fullAddress += ", " + property.getDistrict();
        }
        if (!TextUtils.isEmpty(property.getProvince()) && !fullAddress.toLowerCase(Locale.US).contains(property.getProvince().toLowerCase(Locale.US))) {
            fullAddress += ", " + property.getProvince();
        }
        addressView.setText(fullAddress);

        // setup overview, if any
        ((View)overviewView.getParent()).setVisibility(View.GONE);
        // The overview map becomes an HTML list with one "key: value" item per entry, in the map's
        // own iteration order; its parent container is shown only after the HTML is set.
        if (property.getOverview() != null) {
            StringBuilder sb = new StringBuilder("<ul>");
            for (Map.Entry<String, String> entry : property.getOverview().entrySet()) {
                sb.append("<li>");
                sb.append(entry.getKey());
                sb.append(": ");
                sb.append(entry.getValue());
                sb.append("</li>");
            }
            sb.append("</ul>");
            overviewView.setHtml(sb.toString());

            ((View)overviewView.getParent()).setVisibility(View.VISIBLE);
        }

        // setup description, if any
        ((View)descriptionView.getParent()).setVisibility(View.GONE);
        // The description is rendered as HTML only when non-empty, so an empty text keeps its
        // whole container hidden.
        if (!TextUtils.isEmpty(property.getDescription())) {
            descriptionView.setHtml(property.getDescription());
            ((View)descriptionView.getParent()).setVisibility(View.VISIBLE);
        }

        // setup room facilities, if any
        ((View)roomFacilitiesView.getParent()).setVisibility(View.GONE);
        // Room facilities are read as a JSON array of strings; a bad element throws before the
        // container is made visible, so the section stays hidden.
        if (property.getRoomFacilities() != null) {
            try {
                StringBuilder sb = new StringBuilder("<ul>");
                for (int i = 0; i < property.getRoomFacilities().length(); i++) {
                    sb.append("<li>");
                    sb.append(property.getRoomFacilities().getString(i));
                    sb.append("</li>");
                }
                sb.append("</ul>");
                roomFacilitiesView.setHtml(sb.toString());

                ((View)roomFacilitiesView.getParent()).setVisibility(View.VISIBLE);
            }
            catch (JSONException e) {
                // malformed data is ignored
            }
        }

        // setup facilities, if any
        ((View)facilitiesView.getParent()).setVisibility(View.GONE);
        if (property.getFacilities() != null) {
            // Listings of type "kost" caption the list as shared facilities; every other type uses
            // the plain caption.
            if (property.getPropertyType().equals("kost")) {
                facilitiesCaptionView.setText(getString(R.string.shared_facilities));
            }
            else {
                facilitiesCaptionView.setText(getString(R.string.facilities));
            }

            try {
                StringBuilder sb = new StringBuilder("<ul>");
                // Each array element becomes one list item; an empty array still renders an empty
                // list and shows the section.
                for (int i = 0; i < property.getFacilities().length(); i++) {
                    sb.append("<li>");
                    sb.append(property.getFacilities().getString(i));
                    sb.append("</li>");
                }
                sb.append("</ul>");
                facilitiesView.setHtml(sb.toString());

                ((View)facilitiesView.getParent()).setVisibility(View.VISIBLE);
            }
            catch (JSONException e) {
                // malformed data is ignored
            }
        }

        // setup environment, if any
        ((View)environmentView.getParent()).setVisibility(View.GONE);
        // The environment list follows the same array-to-list pattern, hiding the section when the
        // data is absent or malformed.
        if (property.getEnvironment() != null) {
            try {
                StringBuilder sb = new StringBuilder("<ul>");
                for (int i = 0; i < property.getEnvironment().length(); i++) {
                    sb.append("<li>");
                    sb.append(property.getEnvironment().getString(i));
                    sb.append("</li>");
                }
                sb.append("</ul>");
                environmentView.setHtml(sb.toString());

                ((View)environmentView.getParent()).setVisibility(View.VISIBLE);
            }
            catch (JSONException e) {
                // malformed data is ignored
            }
        }

        // bind photos to photo slider, if any
        String postPhotos = property.getPhotos();
        // The slider area is hidden up front and shown only if at least one usable image URL
        // survives the filter.
        mediaLayout.setVisibility(View.GONE);
        if (postPhotos.length() > 0) {
            // Photos come as one comma-separated string; for example "a.jpg,b.jpg" yields two
            // entries, each checked with AppUtils.isImageFile before being added.
            String[] imageUrl = postPhotos.split(",");
            ImageSliderAdapter adapter = new ImageSliderAdapter(this, false, false);
            for (String url : imageUrl) {
                if (AppUtils.isImageFile(url)) {
                    adapter.addItem(new PhotoItem(url));
                }
            }
            // Checking the adapter count rather than the split length keeps the area hidden when
            // no entry passes the image check.
            if (adapter.getCount() > 0) {
                mediaLayout.setVisibility(View.VISIBLE);

                photoSlider.setSliderAdapter(adapter, false);
                photoSlider.setIndicatorAnimation(IndicatorAnimationType.NONE);
                photoSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
            }
        }

        // hide some components first
        viewLocationButton.setVisibility(View.GONE);
        // These rows are reset to hidden before the checks below, so a row appears only when its
        // value is non-empty.
        kostTypeView.setVisibility(View.GONE);
        bedroomsView.setVisibility(View.GONE);
        bathroomsView.setVisibility(View.GONE);
        buildingAreaView.setVisibility(View.GONE);
        // Sharing is always offered once a listing is bound.
        shareButton.setVisibility(View.VISIBLE);

        // bind location on map
        if (!TextUtils.isEmpty(property.getLatitude()) && !TextUtils.isEmpty(property.getLongitude())) {
            // The map button needs both latitude and longitude; either one empty keeps it hidden.
            viewLocationButton.setVisibility(View.VISIBLE);
        }

        // bind kost type
        if (!TextUtils.isEmpty(property.getKostType())) {
            kostTypeView.setText(property.getKostType());
            kostTypeView.setVisibility(View.VISIBLE);
        }

        // bind number of bedrooms, if any
        if (!TextUtils.isEmpty(property.getBedrooms())) {
            bedroomsView.setText(property.getBedrooms());
            bedroomsView.setVisibility(View.VISIBLE);
        }

        // bind number of bathrooms, if any
        if (!TextUtils.isEmpty(property.getBathrooms())) {
            bathroomsView.setText(property.getBathrooms());
            bathroomsView.setVisibility(View.VISIBLE);
        }

        // bind building sqm
        if (!TextUtils.isEmpty(property.getBuildingSqm())) {
            // Areas are shown as the raw value followed by a square-metre suffix, so "120" becomes
            // "120m²".
            buildingAreaView.setText(property.getBuildingSqm() + "m\u00B2");
            buildingAreaView.setVisibility(View.VISIBLE);
        }

        // bind land sqm
        if (!TextUtils.isEmpty(property.getLandSqm())) {
            landAreaView.setText(property.getLandSqm() + "m\u00B2");
            landAreaView.setVisibility(View.VISIBLE);
        }

        // In the serialized-listing path this opens the dialog right away; in the id path it waits
        // until the fetch succeeds.
        if (showReport) {
            reportDialog.show();
        }

        // show ad if any
        if (AppConfig.adsEnabled) {
            // When ads are enabled, a banner for the post ad unit is created and added to the ad
            // frame each time this method runs.
            adAdView.setVisibility(View.VISIBLE);

            MaxAdView bannerAd = loadBannerAd(getString(R.string.applovin_banner_on_post));
            adAdView.addView(bannerAd);
        }
    }

    /**
     * Like the other click handlers, the tapped view goes through AppUtils.disableTemporarily
     * before the action runs.
     */
    private void showClaimDialog(View view) {
        AppUtils.disableTemporarily(view);
        claimDialog.show();
    }

    /**
     * Validates the claim form and sends it for the loaded agency; it returns without doing
     * anything while agent is null.
     */
    private void submitClaim(AwesomeValidation claimValidation,
                               EditText phoneNumberField,
                               CountryCodePicker phoneNumberPicker,
                               TextView countryPhoneError,
                               EditText emailField,
                               View view) {
        if (agent == null) {
            return;
        }

        AppUtils.disableTemporarily(view);
        // Email validation runs before the phone check and both results are kept, so errors for
        // both fields can show in one tap.
        boolean validCheck = claimValidation.validate();
        boolean validPhoneNumber = true;
        // An empty phone field shows the "empty" message; a non-empty one that the picker rejects
        // for the chosen country shows the phone-format message.
        if (phoneNumberField.getText().toString().length() > 0) {
            if (phoneNumberPicker.isValidFullNumber()) {
                countryPhoneError.setVisibility(View.GONE);
            } else {
                countryPhoneError.setVisibility(View.VISIBLE);
                countryPhoneError.setText(getString(R.string.validator_phone));
                validPhoneNumber = false;
            }
        } else {
            validPhoneNumber = false;
            countryPhoneError.setVisibility(View.VISIBLE);
            countryPhoneError.setText(getString(R.string.validator_empty));
        }

        if (validPhoneNumber && validCheck) {
            // The number is sent as country code with plus, a dash, then only the typed digits;
            // for example +62 with "812 3456-789" becomes "+62-8123456789".
            String selectedPhoneNumber = phoneNumberPicker.getSelectedCountryCodeWithPlus() + "-" + phoneNumberField.getText().toString().replaceAll("[^\\d]", "");
            String selectedEmail = emailField.getText().toString().trim();

            // The loading state set here is cleared by showSuccess or showError, which also close
            // the claim dialog.
            showLoading(false, "");
            MyApplication.getInstance().apiClient.claimRealEstate(agent.getId(),
                    selectedEmail,
                    selectedPhoneNumber,
                    new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    showSuccess(response.getMessage());
                }

                @Override
                public void onError(ApiError error) {
                    showError(error.getMessage());
                }
            });
        }
    }

    /**
     * Sends the selected reason with a required free-text detail; the tapped button is passed to
     * disableTemporarily before either check.
     */
    private void submitReport(EditText reasonDetailField, View view) {
        AppUtils.disableTemporarily(view);
        if (reportReason.equals("")) {
            return;
        }

        String reasonDetail = reasonDetailField.getText().toString().trim();
        // A blank or whitespace-only detail sends nothing and moves keyboard focus to the field
        // instead.
        if (reasonDetail.equals("")) {
            AppUtils.focusKeyboardDelayed(reasonDetailField, context);
            return;
        }

        MyApplication.getInstance().apiClient.reportRealEstate(property.getId(), reportReason, reasonDetail, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // Clearing the detail only on success lets the user retry a failed report without
                // retyping; the selected reason is kept either way.
                reasonDetailField.setText("");
                showSuccess(response.getMessage());
            }

            @Override
            public void onError(ApiError error) {
                showError(error.getMessage());
            }
        });
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call; the
     * value comes straight from the agency data.
     */
    private void callPhone(View view) {
        if (agent == null) {
            return;
        }

        AppUtils.disableTemporarily(view);
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:" + agent.getPhoneNumber()));
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(RealEstateActivity.this, dialIntent);
    }

    /**
     * Same as callPhone, but dials the agency's second number.
     */
    private void callSecondPhone(View view) {
        if (agent == null) {
            return;
        }

        AppUtils.disableTemporarily(view);
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:" + agent.getPhoneNumber2()));
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(RealEstateActivity.this, dialIntent);
    }

    /**
     * Same as callPhone, but dials the office number without the label shown on screen.
     */
    private void callOfficePhone(View view) {
        if (agent == null) {
            return;
        }

        AppUtils.disableTemporarily(view);
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:" + agent.getOfficePhoneNumber()));
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(RealEstateActivity.this, dialIntent);
    }

    /**
     * Builds a plain-text share of the listing's share link and subtitle and lets the user pick
     * the target app from a chooser.
     */
    private void shareProperty(View view) {
        if (property == null) {
            return;
        }

        AppUtils.disableTemporarily(view);
        String postPrice = "";
        // The price sentence is added only for a positive price; for example a null or zero price
        // leaves the body as just the link and subtitle.
        if (property.getPrice() != null && property.getPrice() > 0) {
            postPrice = getString(R.string.price) + ": " + AppUtils.formatCurrency(property.getPrice()) + ". ";
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The share link is the configured base URL plus "share/" and the listing's encrypted id,
        // followed by a blank line and the text.
        String shareBody = AppConfig.baseUrl + "share/" + property.getEncryptedId() + "/\n\n" +
                property.getSubtitle() + ". " + postPrice;
        String shareSubject = property.getSubtitle();
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(RealEstateActivity.this, Intent.createChooser(sharingIntent, getString(R.string.share_via)));
    }


    /**
     * Opens a map place page for the listing's coordinates, with latitude before longitude and
     * zoom level 17.
     */
    private void openMap(View view) {
        if (property == null) {
            return;
        }

        AppUtils.disableTemporarily(view);
        String mapUrl = "https://www.google.com/maps/place/" + property.getLatitude() + "," + property.getLongitude() + "/@" + property.getLatitude() + "," + property.getLongitude() + ",17z";
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(RealEstateActivity.this, viewIntent);
    }

    /**
     * The tapped button is passed to disableTemporarily before the menu opens.
     */
    private void showActions(View view) {
        AppUtils.disableTemporarily(view);
        showActionsMenu();
    }

    /**
     * Nothing opens before the listing has loaded, because buildActions reads both property and
     * agent.
     */
    private void showActionsMenu() {
        if (property == null) {
            return;
        }

        ActionSheet.show(this,
                buildActions(),
                actionItem -> onActionSelected(actionItem));
    }

    private void onActionSelected(ActionItem actionItem) {
        // The long item id is cast back to int so it can be compared with the int action
        // constants.
        int actionId = (int) actionItem.getId();

        if (actionId == reportActionId) {
            // Reopens the same report dialog, which keeps the last selected reason.
            reportDialog.show();
            return;
        }
        else if (actionId == messageAgentActionId)
        {
            // The mobile number is preferred; an empty one falls back to the office number.
            String phoneNumber = agent.getPhoneNumber(); // Mobile
            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = agent.getOfficePhoneNumber(); // Office
            }

            // The message is a localized template filled with the listing's share link.
            String message = getString(R.string.wa_property_message,
                    AppConfig.baseUrl + "share/" + property.getEncryptedId() + "/");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The message is encoded with Uri.encode so spaces and symbols survive as one query
            // parameter of the send link.
            intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + phoneNumber + "&text=" + Uri.encode(message)));
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, intent);
        }
    }

    /**
     * Shared launch helper for every intent in this screen: it writes a fixed debug line through
     * Logger, then starts the intent, and a null intent is ignored.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back always finishes this screen through finishWithTransition with the argument "no", in
        // place of the default back handling.
        finishWithTransition("no");
    }
}

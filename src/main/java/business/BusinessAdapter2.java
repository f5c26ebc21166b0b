/*
 * Shows a list of Business records as full-width RecyclerView cards. Each card has the name,
 * address, description, HTML contact, extra-info and category lists, a photo slider, tag chips,
 * action links and an optional banner ad. The view holder sends share, map, call and claim taps to
 * the adapter itself, passed in as its BusinessItemListener, which opens a map URL, the dialer, a
 * share chooser or the claim dialog for the tapped position. Category links and tag chips instead
 * update the saved business filter, store a refresh flag and finish the host activity. The context
 * field is set in onCreateViewHolder, and binding and the click handlers read it afterwards.
 */
package business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.base.BaseActivity;
import app.business2.Business;
import app.config.AppConfig;
import app.util.AppUtils;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.ui.business.BusinessActivity;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import model.ContactInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import app.slider.ImageSliderAdapter;

import app.photo.PhotoItem;

public class BusinessAdapter2 extends RecyclerView.Adapter<BusinessAdapter2.BusinessViewHolder> implements BusinessItemListener {

    /**
     * Held by reference, so addBusinesses appends into the caller's list, which must therefore be
     * mutable; getItemCount and every position lookup read it directly.
     */
    private final List<Business> businesses;
    /**
     * Null until the first onCreateViewHolder call, which overwrites it with the inflated view's
     * context; binding and click handlers later cast it to BaseActivity or BusinessActivity.
     */
    private Context context;

    public BusinessAdapter2(List<Business> businesses) {
        this.businesses = businesses;
    }

    /**
     * Looks up every child view once per inflated layout so binding only sets values and
     * visibility on cached references.
     */
    public static class BusinessViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, addressView, directionsView, phoneView, shareView;
        HtmlTextView contactView, addInfoView, categoryView;
        SliderView photoSlider;
        ConstraintLayout mediaLayout;
        FrameLayout mediaContainer, adContainer;
        ChipGroup tagGroup;
        RelativeLayout actionsLayout;
        LinearLayout claimLayout;
        Button claimButton;
        TextView descriptionView;

        /**
         * The listener is the adapter itself; each click lambda captures it and forwards the tap
         * together with the holder's current position.
         */
        public BusinessViewHolder(View itemView, BusinessItemListener businessItemListener) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_business_name);
            addressView = itemView.findViewById(R.id.tv_address);
            contactView = itemView.findViewById(R.id.tv_contact); // html
            mediaLayout = itemView.findViewById(R.id.rl_media);
            mediaContainer = itemView.findViewById(R.id.fl_media_container);
            photoSlider = itemView.findViewById(R.id.sv_photos);
            descriptionView = itemView.findViewById(R.id.tv_description);
            tagGroup = itemView.findViewById(R.id.cg_tags);
            addInfoView = itemView.findViewById(R.id.tv_add_info); // html
            categoryView = itemView.findViewById(R.id.tv_category); // html
            actionsLayout = itemView.findViewById(R.id.rl_actions);

            directionsView = itemView.findViewById(R.id.tv_get_directions);
            AppUtils.tintCompoundDrawables(directionsView, R.attr.text_color, -1);
            phoneView = itemView.findViewById(R.id.tv_phone);
            AppUtils.tintCompoundDrawables(phoneView, R.attr.text_color, -1);
            shareView = itemView.findViewById(R.id.tv_share);
            AppUtils.tintCompoundDrawables(shareView, R.attr.text_color, -1);

            adContainer = itemView.findViewById(R.id.fl_ad);

            claimLayout = itemView.findViewById(R.id.ll_claim);
            claimButton = itemView.findViewById(R.id.btn_claim);

            // Positions are read when the tap happens rather than captured at bind time, so a
            // recycled or moved holder still reports the item it currently shows.
            shareView.setOnClickListener(view -> shareClicked(businessItemListener, view));
            directionsView.setOnClickListener(view -> mapClicked(businessItemListener, view));
            phoneView.setOnClickListener(view -> callClicked(businessItemListener, view));
            claimButton.setOnClickListener(view -> moreClicked(businessItemListener, view));
            // The third callback argument is what reaches openLink as text, and that is the string
            // parsed into the URI.
            contactView.setOnClickATagListener((textView, url, label) -> openLink(itemView, textView, url, label));
            // Category anchors carry hrefs of the form cat<id> or cat<id>_sub<id>, built in
            // onBindViewHolder; the third callback argument arrives in filterByCategory as text.
            categoryView.setOnClickATagListener((textView, url, label) -> filterByCategory(itemView, textView, url, label));
            tagGroup.setOnCheckedStateChangeListener((group, checkedIds) -> filterByTag(itemView, group, checkedIds));
        }

        private void shareClicked(BusinessItemListener businessItemListener, View view) {
            if (businessItemListener != null) {
                final int position = getAbsoluteAdapterPosition();
                businessItemListener.onShareClick(view, position);
            }
        }

        private void mapClicked(BusinessItemListener businessItemListener, View view) {
            if (businessItemListener != null) {
                final int position = getAbsoluteAdapterPosition();
                businessItemListener.onMapClick(view, position);
            }
        }

        private void callClicked(BusinessItemListener businessItemListener, View view) {
            if (businessItemListener != null) {
                final int position = getAbsoluteAdapterPosition();
                businessItemListener.onCallClick(view, position);
            }
        }

        private void moreClicked(BusinessItemListener businessItemListener, View view) {
            if (businessItemListener != null) {
                final int position = getAbsoluteAdapterPosition();
                businessItemListener.onMoreClick(view, position);
            }
        }

        /**
         * Starts an ACTION_VIEW intent from the item view's context for any non-empty text; null
         * or empty text does nothing. It returns false on every path.
         */
        private static boolean openLink(View itemView, final View widget, String id, String text) {

            if (!TextUtils.isEmpty(text)) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
                itemView.getContext().startActivity(viewIntent);
            }

            return false;
        }

        /**
         * Splits text into category and subcategory ids. "cat12_sub34" splits into "cat12" and
         * "34", giving categoryId "12" and subCategoryId "34"; "cat12" gives "12" and "".
         * "cat12_sub" splits into one part, since split drops the trailing empty string, so both
         * ids stay empty.
         */
        private static boolean filterByCategory(View itemView, final View widget, String id, String text) {

            if (text != null && !TextUtils.isEmpty(text)) {
                ContactInfo item = MyApplication.getInstance().apiClient.getSavedBusinessFilter();
                // With no saved filter, a fresh ContactInfo is used whose fourth argument is
                // "Indonesia" and whose other arguments are empty.
                if (item == null) {
                    item = new ContactInfo("", "", "", "Indonesia",
                            "", "", "");
                }
                String categoryId = "";
                String subCategoryId = "";
                if (text.contains("_sub")) {
                    String[] parts = text.split("_sub");
                    if (parts.length == 2) {
                        // replace removes every occurrence of "cat" in the string, not only the
                        // prefix.
                        categoryId = parts[0].replace("cat", "").trim();
                        subCategoryId = parts[1].trim();
                    }
                } else {
                    categoryId = text.replace("cat", "").trim();
                }
                // The ids are stored in the avatar and nickname slots of the saved filter; an
                // empty subCategoryId overwrites any earlier value.
                item.setAvatar(categoryId);
                item.setNickname(subCategoryId);
                MyApplication.getInstance().apiClient.saveBusinessFilter(item);

                LinkedHashMap<String, String> extras = new LinkedHashMap<>();
                // The flag is stored as the string "true" through AppUtils.storeAll before the
                // activity finishes.
                extras.put("refresh_business", Boolean.toString(true));
                AppUtils.storeAll(extras);

                // Assumes the item view's context is a BaseActivity; any other context throws
                // ClassCastException here.
                BaseActivity baseActivity = (BaseActivity) itemView.getContext();
                baseActivity.finishWithTransition("right2left");
            }

            return false;
        }

        /**
         * group.getCheckedChipId() is View.NO_ID when no chip is checked, and findViewById then
         * returns null, so unchecking a chip leaves the filter unchanged.
         */
        private void filterByTag(View itemView, ChipGroup group, List<Integer> checkedIds) {

            final Chip chip = tagGroup.findViewById(group.getCheckedChipId());
            if (chip != null) {
                final String tagName = chip.getText().toString();

                ContactInfo item = MyApplication.getInstance().apiClient.getSavedBusinessFilter();
                if (item == null) {
                    item = new ContactInfo("", "", "", "Indonesia",
                            "", "", "");
                }
                // The chip's text becomes the address slot of the saved filter, keeping the other
                // fields of any saved filter.
                item.setAddress(tagName);
                MyApplication.getInstance().apiClient.saveBusinessFilter(item);

                LinkedHashMap<String, String> extras = new LinkedHashMap<>();
                extras.put("refresh_business", Boolean.toString(true));
                AppUtils.storeAll(extras);

                BaseActivity baseActivity = (BaseActivity) itemView.getContext();
                baseActivity.finishWithTransition("right2left");
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Left empty; no view in the holder invokes this callback.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onMapClick(View view, int position) {
        AppUtils.disableTemporarily(view);

        Business item = businesses.get(position);
        final String geoString = "https://www.google.com/maps/place/" + item.getLat() + "," + item.getLon() + "/@" + item.getLat() + "," + item.getLon() + ",17z";
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoString));

        context.startActivity(intent);
    }

    @Override
    public void onCallClick(View view, int position) {
        AppUtils.disableTemporarily(view);

        Business item = businesses.get(position);
        // ACTION_DIAL only opens the dialer with "tel:" plus the main phone filled in; it places
        // no call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + item.getMainPhone()));

        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {

        return businesses.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void addBusinesses(List<Business> payload) {
        // Appends to the shared list and redraws every row, because no range-specific notify is
        // used.
        businesses.addAll(payload);
        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull BusinessViewHolder holder, final int position) {

        Business data = businesses.get(position);

        holder.nameView.setText(data.getBusinessName());
        // Only the "publish" status shows an address; every other status shows the
        // inactive-business string.
        if (data.getBusinessStatus().equals("publish")) {

            String value1 = data.getAddressLine1();
            if (!TextUtils.isEmpty(data.getAddressLine2())) {
                value1 += ", " + data.getAddressLine2();
            }
            if (!TextUtils.isEmpty(data.getUserId())) {
                value1 += ", " + data.getVillage();
                value1 += ", " + data.getSubdistrict();
                value1 += ", " + data.getDistrict();
            } else {
                if (!TextUtils.isEmpty(data.getVillage()) && !value1.contains(data.getVillage())) {
                    value1 += ", " + data.getVillage();
                }
                if (!TextUtils.isEmpty(data.getSubdistrict()) && !value1.contains(data.getSubdistrict())) {
                    value1 += ", " + data.getSubdistrict();
                }
                if (!TextUtils.isEmpty(data.getDistrict()) && !value1.contains(data.getDistrict())) {
                    value1 += ", " + data.getDistrict();
                }
            }
            // The distance follows a middle dot, e.g. "Jl. Mawar, Kemang · 1.2 km".
            if (!TextUtils.isEmpty(data.getDistance())) {
                value1 += " · " + data.getDistance();
            }

            holder.addressView.setText(value1);


        } else {
            holder.addressView.setText(context.getString(R.string.this_business_is_not_active));

        }

        holder.descriptionView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(data.getDescription())) {
            String text = data.getDescription();
            // Encoding first makes any markup in the description display as literal text; line
            // breaks and URL anchors are then added by AppUtils before fromHtml.
            text = TextUtils.htmlEncode("" + text);

            text = AppUtils.toHtmlBreaks(text);
            // Check for contain url
            List<String> urls = AppUtils.extractUrls(text);

            text = AppUtils.linkUrls(text, urls);
            holder.descriptionView.setText(AppUtils.fromHtml(text));
            holder.descriptionView.setClickable(true);
            // LinkMovementMethod is what lets the anchors inside the spanned text receive taps.
            holder.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.descriptionView.setVisibility(View.VISIBLE);
        }

        holder.contactView.setVisibility(View.GONE);
        // The list is shown when there is either a contacts map or a main phone; the phone, if
        // any, is the first list item.
        if (data.parseContacts() != null || !TextUtils.isEmpty(data.getMainPhone())) {
            holder.contactView.setVisibility(View.VISIBLE);
            StringBuilder value = new StringBuilder();

            value.append("<ul>");
            if (!TextUtils.isEmpty(data.getMainPhone())) {
                value.append("<li>");
                value.append(context.getString(R.string.prompt_phone));
                value.append(": ");
                value.append(TextUtils.htmlEncode(data.getMainPhone()));
                value.append("</li>");
            }
            if (data.parseContacts() != null) {
                LinkedHashMap<String, String> contacts = data.parseContacts();
                for (String key : contacts.keySet()) {
                    String v = contacts.get(key);
                    if (v != null) {
                        // Only values starting with "http" at index 0 become anchors, labelled
                        // with the host from AppUtils.getHost2; other values are encoded plain
                        // text, and null values are skipped.
                        if (v.indexOf("http") == 0) {
                            String host = AppUtils.getHost2(v);
                            v = "<a href=\"" + TextUtils.htmlEncode(v) + "\">" + TextUtils.htmlEncode(String.valueOf(host)) + "</a>";
                        } else {
                            v = TextUtils.htmlEncode(v);
                        }
                        value.append("<li>");
                        value.append(TextUtils.htmlEncode(key));
                        value.append(": ");
                        value.append(v);
                        value.append("</li>");
                    }
                }

            }
            value.append("</ul>");
            holder.contactView.setHtml(value.toString());
        }

        holder.addInfoView.setVisibility(View.GONE);
        // Each String value becomes one div. Any other non-null value is cast to JSONObject and
        // rendered as a nested list of its keys.
        if (data.parseAdditionalInfo() != null) {
            holder.addInfoView.setVisibility(View.VISIBLE);

            LinkedHashMap<String, Object> addInfo = data.parseAdditionalInfo();

            StringBuilder value = new StringBuilder();

            for (String key : addInfo.keySet()) {
                Object v = addInfo.get(key);
                if (v != null) {
                    if (v instanceof String) {
                        value.append("<div>");
                        value.append(TextUtils.htmlEncode(key));
                        value.append(": ");
                        value.append(TextUtils.htmlEncode((String) v));
                        value.append("</div>");
                    } else {
                        JSONObject jo = (JSONObject) v;
                        value.append("<div>");
                        value.append(TextUtils.htmlEncode(key));
                        value.append(": ");
                        value.append("<ul>");

                        Iterator<String> ito = jo.keys();
                        while (ito.hasNext()) {
                            String key2 = ito.next();
                            // A key whose value getString cannot read is skipped, leaving the rest
                            // of the nested list intact.
                            try {
                                String item = jo.getString(key2);
                                value.append("<li>");
                                value.append(TextUtils.htmlEncode(key2));
                                value.append(": ");
                                value.append(TextUtils.htmlEncode(item));
                                value.append("</li>");
                            } catch (JSONException e) {
                                // Something went wrong!
                            }

                        }

                        value.append("</ul>");
                        value.append("</div>");
                    }
                }
            }

            holder.addInfoView.setHtml(value.toString());
        }


        // Builds category anchors. Main id 5 and sub id 9 give hrefs "cat5" and "cat5_sub9"; the
        // sub link repeats the main id so filterByCategory can split both back out. An empty main
        // category with a present category leaves a leading ", ".
        String value1 = "";
        if (!TextUtils.isEmpty(data.getMainCategory())) {
            value1 += "<a href=\"cat" + TextUtils.htmlEncode(String.valueOf(data.getMainCategoryId())) + "\">" + TextUtils.htmlEncode(data.getMainCategory()) + "</a>";
        }
        if (!TextUtils.isEmpty(data.getCategory())) {
            value1 += ", <a href=\"cat" + TextUtils.htmlEncode(String.valueOf(data.getMainCategoryId())) + "_sub" + TextUtils.htmlEncode(String.valueOf(data.getCategoryId())) + "\">" + TextUtils.htmlEncode(data.getCategory()) + "</a>";
        }
        if (!TextUtils.isEmpty(value1)) {
            holder.categoryView.setVisibility(View.VISIBLE);
            String textToCopy = context.getString(R.string.category)
                    + ": " + value1;
            holder.categoryView.setHtml(textToCopy);
        } else {
            holder.categoryView.setVisibility(View.GONE);
        }

        // Photos are a comma-separated string; only entries accepted by AppUtils.isImageFile go
        // into the slider, and the media layout stays hidden unless at least one does.
        String photos = data.getPhotos();
        holder.mediaLayout.setVisibility(View.GONE);
        if (photos.length() > 0) {
            String[] images = photos.split(",");

            final ImageSliderAdapter adapter = new ImageSliderAdapter(context, true, true);

            for (String pUrl : images) {
                if (AppUtils.isImageFile(pUrl)) {
                    adapter.addItem(new PhotoItem(pUrl));
                }
            }

            if (adapter.getCount() > 0) {
                holder.mediaLayout.setVisibility(View.VISIBLE);
                holder.photoSlider.setSliderAdapter(adapter, false);
                holder.photoSlider.setIndicatorAnimation(IndicatorAnimationType.NONE);
                holder.photoSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
            }
        }

        holder.tagGroup.setVisibility(View.GONE);
        // Recycled holders keep chips from the previous item, so the group is cleared before it is
        // refilled. The group becomes visible once the loop finishes, even if every tag was blank.
        holder.tagGroup.removeAllViews();
        if (data.getTagsArray() != null) {
            try {

                JSONArray jsonArray = data.getTagsArray();
                for (int i = 0; i < jsonArray.length(); i++) {

                    String tagName = jsonArray.getString(i).trim();
                    if (tagName.length() > 0) {
                        Chip chip = new Chip(context);
                        chip.setEnsureMinTouchTargetSize(false);
                        chip.setCheckedIconVisible(false);
                        chip.setTextAppearance(R.style.TextAppearance_FontRegularSmall);
                        chip.setEllipsize(TextUtils.TruncateAt.END);
                        // Chips must be checkable for the group's checked-state listener, and so
                        // filterByTag, to fire.
                        chip.setCheckable(true);
                        chip.setText(tagName);
                        holder.tagGroup.addView(chip);
                    }

                }

                holder.tagGroup.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
            }
        }

        // Visibility is reset on every bind because holders are reused across items.
        holder.directionsView.setVisibility(View.GONE);
        holder.phoneView.setVisibility(View.GONE);
        holder.shareView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(data.getLat()) && !TextUtils.isEmpty(data.getLon())) {
            holder.directionsView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(data.getMainPhone())) {
            holder.phoneView.setVisibility(View.VISIBLE);
            holder.phoneView.setText(data.getMainPhone());
        }

        // Show claim
        holder.claimLayout.setVisibility(View.GONE);
        // The claim row appears only for unclaimed businesses whose main category permalink lacks
        // "bank" and whose category permalink lacks "gas-station".
        if (!data.isClaimed() && !data.getMainCategoryPermalink().contains("bank") && !data.getCategoryPermalink().contains("gas-station"))
            holder.claimLayout.setVisibility(View.VISIBLE);

        // When ads are on and there are no photos, the media layout is shown anyway with its media
        // container hidden.
        if (AppConfig.adsEnabled) {
            holder.mediaContainer.setVisibility(View.VISIBLE);
            if (holder.mediaLayout.getVisibility() == View.GONE) {
                holder.mediaLayout.setVisibility(View.VISIBLE);
                holder.mediaContainer.setVisibility(View.GONE);
            }

            holder.adContainer.setVisibility(View.VISIBLE);
            // Removing the previous child keeps a rebound holder from stacking banners from
            // earlier items.
            if (holder.adContainer.getChildCount() > 0) {
                holder.adContainer.removeAllViews();
            }

            BaseActivity baseActivity = (BaseActivity) context;

            // The returned banner may still belong to another card's container; Android throws
            // IllegalStateException when a view with a parent is added elsewhere, so it is
            // detached first.
            RelativeLayout relativeLayout = baseActivity.loadBannerAd(context.getString(R.string.applovin_banner_on_business));
            if (relativeLayout.getParent() != null) {
                ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
            }
            holder.adContainer.addView(relativeLayout);
        }
    }

    @NonNull
    @Override
    public BusinessViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Each row uses header_business and, in a staggered grid, spans every column.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_business, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
            sglp.setFullSpan(true);
        }

        // Refreshes the shared context from every new view; binding and click handlers use
        // whichever value was set last.
        context = view.getContext();
        return new BusinessViewHolder(view, this);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {

        // Only the holder at layout position 0 is checked for the top ad, and only if that holder
        // is still laid out.
        // While only the loading row is laid out, position 0 holds that row, not the header.
        RecyclerView.ViewHolder first = recyclerView.findViewHolderForLayoutPosition(0);
        BusinessViewHolder header = first instanceof BusinessViewHolder ? (BusinessViewHolder) first : null;
        if (header != null && header.adContainer != null) {
            BaseActivity baseActivity = (BaseActivity) context;

            // The top ad view is taken out of the header's ad container before the activity
            // releases its ads.
            if (baseActivity.getTopAd() != null) {
                header.adContainer.removeView(baseActivity.getTopAd());
                baseActivity.releaseAds();
            }
        }

        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onShareClick(View view, int position) {
        AppUtils.disableTemporarily(view);

        Business item = businesses.get(position);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String text = AppConfig.baseUrl + "share/" + item.getEncryptedId() + "/\n\n";
        text += item.getBusinessName()
                + ". " + item.getAddressLine1() + " " + item.getAddressLine2()
                + ", " + item.getVillage()
                + ", " + item.getDistrict();

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, item.getBusinessName());
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_via)));
    }

    @Override
    public void onMoreClick(View view, int position) {
        // The position is not used; the cast requires the host to be a BusinessActivity whose
        // claimDialog is already built.
        AppUtils.disableTemporarily(view);

        ((BusinessActivity) context).claimDialog.show();
    }
}

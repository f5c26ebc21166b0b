/*
 * Shows a list of business records in rows of the row_business layout and turns taps on a row into
 * navigation, dialing, map, share and filter actions. While binding, each row's text is built from
 * the record: the address line, the plain-text description, the category links, the first photo,
 * the tag chips and the visible action buttons. The holder sends taps back to this adapter as a
 * BusinessItemListener, with a row position. The adapter maps that position through the optional
 * ad adapter before it reads items. Taps on a category link or a tag skip the adapter: they
 * rewrite the filter saved through apiClient, set a refresh flag and open the business section.
 * The context saved when the first holder is created is used later by both binding and the click
 * handlers.
 */
package business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;
import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

import app.util.AppUtils;

import app.config.AppConfig;

import app.business2.Business;

import model.ContactInfo;

import app.base.BaseActivity;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * The adapter is also the listener that its holders report to, so every row action comes back into
 * this class with a position.
 */
public class BusinessAdapter extends RecyclerView.Adapter<BusinessAdapter.BusinessViewHolder> implements BusinessItemListener {

    /**
     * The list is kept by reference, so addItems and clearItems change the caller's list in place.
     * Every position lookup indexes into it.
     */
    private final List<Business> items;
    /**
     * Handed to every holder, which subtracts it from the absolute adapter position when the
     * binding position is unavailable.
     */
    private final int layoutMode;
    /**
     * Optional. When set, click positions are translated with getOriginalPosition before indexing
     * items, because its positions count the inserted ad rows too.
     */
    private MaxRecyclerAdapter adAdapter;

    /**
     * Taken from the first inflated row and then used for strings, Glide, chips and starting
     * activities. It stays null until a holder has been created.
     */
    private Context context;

    public BusinessAdapter(List<Business> items, int layoutMode) {
        this.items = items;
        this.layoutMode = layoutMode;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row index, so an id follows the slot and not the business that is in it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so the RecyclerView pool only reuses a holder for
        // that same position.
        return position;
    }

    @NonNull
    @Override
    public BusinessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same row layout, so the type plays no part in choosing a
        // layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_business, parent, false);
        context = v.getContext();
        return new BusinessViewHolder(v, layoutMode, this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(BusinessViewHolder holder, final int position) {
        final Business v = items.get(position);

        holder.nameView.setText(v.getBusinessName());

        // Only a status of exactly "publish" gets an address line. Any other status shows the
        // inactive message instead.
        if(v.getBusinessStatus().equals("publish")) {
            String address = v.getAddressLine1();
            if (!TextUtils.isEmpty(v.getAddressLine2())) {
                address += ", " + v.getAddressLine2();
            }
            if (!TextUtils.isEmpty(v.getUserId())) {
                address += ", " + v.getVillage();
                address += ", " + v.getSubdistrict();

            } else {
                if (!TextUtils.isEmpty(v.getVillage())) {
                    if (!address.contains(v.getVillage())) {
                        address += ", " + v.getVillage();
                    }
                }
                if (!TextUtils.isEmpty(v.getSubdistrict())) {
                    if (!address.contains(v.getSubdistrict())) {
                        address += ", " + v.getSubdistrict();
                    }
                }
                if (!TextUtils.isEmpty(v.getDistrict())) {
                    if (!address.contains(v.getDistrict())) {
                        address += ", " + v.getDistrict();
                    }
                }
            }

            // Distance goes last, after a middle dot, e.g. "Main St 5, Oak · 1.2 km".
            if (!TextUtils.isEmpty(v.getDistance())) {
                address += " · " + v.getDistance();
            }
            holder.addressView.setText(address);
        } else {
            holder.addressView.setText(context.getString(R.string.this_business_is_not_active));
        }

        // Description, media, tags and buttons are first reset to hidden and shown again only when
        // there is data, so a rebound holder does not keep the previous content.
        holder.descriptionView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(v.getDescription())) {

            String description = AppUtils.stripHtml(v.getDescription());
            holder.descriptionView.setText("" + description);
            holder.descriptionView.setVisibility(View.VISIBLE);
        }

        String categoryText = "";
        if (!TextUtils.isEmpty(v.getMainCategory())) {
            // The href holds ids rather than a web address: "cat" plus the main category id, e.g.
            // "cat12". onCategoryLinkClick parses it back.
            String mainCatLink = "<a href=\"cat" + v.getMainCategoryId() + "\">" + v.getMainCategory() + "</a>";
            categoryText += mainCatLink;
        }
        if (!TextUtils.isEmpty(v.getCategory())) {
            // The subcategory href adds "_sub" and the sub id to the main id, e.g. "cat12_sub34".
            // Its leading comma means the text starts with ", " when there is no main category.
            String subCatLink = ", <a href=\"cat" + v.getMainCategoryId() + "_sub" + v.getCategoryId() + "\">" + v.getCategory() + "</a>";
            categoryText += subCatLink;
        }

        if (!TextUtils.isEmpty(categoryText)) {
            holder.categoryView.setVisibility(View.VISIBLE);
            holder.categoryView.setHtml(context.getString(R.string.category) + ": " + categoryText);
        } else {
            holder.categoryView.setVisibility(View.GONE);
        }

        String photos = v.getPhotos();
        holder.mediaLayout.setVisibility(View.GONE);
        // photos is a comma-separated list and must be non-null. Only the first URL is shown, with
        // its "smalls" variant loaded as the thumbnail while the full image arrives.
        if (photos.length() > 0) {
            String[] images = photos.split(",");
            Glide.with(context)
                    .load(images[0])
                    .thumbnail(Glide.with(context).load(AppUtils.toSizedImageUrl(images[0], "smalls")))
                    .apply(new RequestOptions())
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.photoView);

            holder.mediaLayout.setVisibility(View.VISIBLE);
        }


        holder.tagsGroup.setVisibility(View.GONE);
        // Chips from the previous bind are removed before the tags are rebuilt.
        holder.tagsGroup.removeAllViews();
        if (v.getTagsArray() != null) {
            try {
                JSONArray tags = v.getTagsArray();

                for (int j = 0; j < tags.length(); j++) {
                    // Blank entries are skipped after trimming. A JSON error ends the loop,
                    // leaving the chips added so far in place and the group hidden.
                    String tag = tags.getString(j).trim();
                    if (tag.length() > 0) {
                        Chip chip = new Chip(context);
                        chip.setEnsureMinTouchTargetSize(false);
                        chip.setCheckedIconVisible(false);
                        chip.setTextAppearance(R.style.TextAppearance_FontRegularSmall);
                        chip.setEllipsize(TextUtils.TruncateAt.END);
                        // Chips are checkable so that tapping one fires the group's checked-state
                        // listener set in the holder, which applies the tag as a filter.
                        chip.setCheckable(true);
                        chip.setText(tag);

                        holder.tagsGroup.addView(chip);
                    }
                }
                holder.tagsGroup.setVisibility(View.VISIBLE);
            } catch (JSONException ignored) {
            }
        }


        // Share is always shown. Directions needs both coordinates, and the phone button needs a
        // main phone, which also becomes its label.
        holder.directionsButton.setVisibility(View.GONE);
        holder.phoneButton.setVisibility(View.GONE);
        holder.shareButton.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(v.getLat()) && !TextUtils.isEmpty(v.getLon())) {
            holder.directionsButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(v.getMainPhone())) {
            holder.phoneButton.setVisibility(View.VISIBLE);
            holder.phoneButton.setText(v.getMainPhone());
        }

        // The separator is hidden only under the last item.
        if (position == (items.size() - 1)) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemClick(View view, int position) {
        AppUtils.disableTemporarily(view);

        // With ads mixed in, the holder's position counts ad rows, so it is mapped back to the
        // index in items.
        if (adAdapter != null) {
            position = adAdapter.getOriginalPosition(position);
        }
        final Business e = items.get(position);

        Map<String, Object> m = new HashMap<>();
        // The business goes over as a Gson JSON string under "business", with its index under
        // "position". The context must be a BaseActivity for the cast below.
        m.put("business", new Gson().toJson(e));
        m.put("position", position);
        ((BaseActivity) context).navigateTo(".ui.business.BusinessActivity", false, false, m, "no");
    }

    @Override
    public void onCallClick(View view, int position) {
        AppUtils.disableTemporarily(view);

        if (adAdapter != null) {
            position = adAdapter.getOriginalPosition(position);
        }
        final Business e = items.get(position);

        // ACTION_DIAL opens the dialer with the number filled in. It does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + e.getMainPhone()));
        context.startActivity(intent);
    }

    @Override
    public void onMapClick(View view, int position) {
        AppUtils.disableTemporarily(view);

        if (adAdapter != null) {
            position = adAdapter.getOriginalPosition(position);
        }
        final Business e = items.get(position);

        // The coordinates are used twice, as the place and as the map center at zoom 17. Example:
        // lat -6.2, lon 106.8 gives ".../place/-6.2,106.8/@-6.2,106.8,17z".
        String geoLink = "https://www.google.com/maps/place/" + e.getLat() + "," + e.getLon() + "/@" + e.getLat() + "," + e.getLon() + ",17z";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(geoLink));
        context.startActivity(i);
    }

    @Override
    public void onMoreClick(View view, int position) {
    }

    @Override
    public void onShareClick(View view, int position) {
        AppUtils.disableTemporarily(view);

        if (adAdapter != null) {
            position = adAdapter.getOriginalPosition(position);
        }
        final Business e = items.get(position);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The share text is the base URL plus "share/", the encrypted id and a trailing slash,
        // then a blank line, the name and the address parts.
        String url = AppConfig.baseUrl + "share/" + e.getEncryptedId() + "/";
        String shareText = url + "\n\n";
        shareText += e.getBusinessName() + ". ";
        shareText += e.getAddressLine1() + " ";
        shareText += e.getAddressLine2() + ", ";
        shareText += e.getVillage() + ", ";
        shareText += e.getDistrict();
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, e.getBusinessName());
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // A chooser titled with the share_via string is shown each time.
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_via)));
    }

    /**
     * Add Native Ads Adapter
     *
     * @param adAdapter ad adapter
     */
    public void setAdAdapter(MaxRecyclerAdapter adAdapter) {
        this.adAdapter = adAdapter;
    }

    public void addItems(List<Business> items) {
        // Adds to the shared list and notifies starting from the old size. When nothing was added,
        // it notifies the slot at the current size.
        int prevSize = this.items.size();

        this.items.addAll(items);
        if (prevSize < this.items.size()) {
            notifyItemRangeChanged(prevSize, this.items.size());
        } else {
            notifyItemChanged(this.items.size());
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearItems() {
        // Every row is gone, so the whole data set is reported as changed.
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Looks up the row's views once. Each tap then goes either to the listener with a position or,
     * for category links and tags, straight into the saved business filter.
     */
    public static class BusinessViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView addressView;
        ConstraintLayout mediaLayout;
        FrameLayout mediaContainer;
        ImageView photoView;
        TextView descriptionView;
        HtmlTextView categoryView;
        ChipGroup tagsGroup;
        RelativeLayout actionsLayout;
        TextView directionsButton;
        TextView phoneButton;
        TextView shareButton;
        View separator;

        public BusinessViewHolder(View itemView, int layoutMode, BusinessItemListener listener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_business_name);
            addressView = itemView.findViewById(R.id.tv_address);
            mediaLayout = itemView.findViewById(R.id.rl_media);
            mediaContainer = itemView.findViewById(R.id.fl_media_container);
            photoView = itemView.findViewById(R.id.iv_photo);
            descriptionView = itemView.findViewById(R.id.tv_description);
            categoryView = itemView.findViewById(R.id.tv_category);
            tagsGroup = itemView.findViewById(R.id.cg_tags);
            actionsLayout = itemView.findViewById(R.id.rl_actions);
            directionsButton = itemView.findViewById(R.id.tv_get_directions);
            // The compound drawables of the three action buttons are tinted with the theme's
            // text_color attribute.
            AppUtils.tintCompoundDrawables(directionsButton, R.attr.text_color, -1);
            phoneButton = itemView.findViewById(R.id.tv_phone);
            AppUtils.tintCompoundDrawables(phoneButton, R.attr.text_color, -1);
            shareButton = itemView.findViewById(R.id.tv_share);
            AppUtils.tintCompoundDrawables(shareButton, R.attr.text_color, -1);

            separator = itemView.findViewById(R.id.sep);

            // Name, description, address and photo all open the business. Share, directions and
            // phone each call their own listener method.
            nameView.setOnClickListener(v -> onNameClick(layoutMode, listener, v));
            descriptionView.setOnClickListener(v -> onDescriptionClick(layoutMode, listener, v));
            addressView.setOnClickListener(v -> onAddressClick(layoutMode, listener, v));
            photoView.setOnClickListener(v -> onPhotoClick(layoutMode, listener, v));
            shareButton.setOnClickListener(v -> onShareClick(listener, layoutMode, v));
            directionsButton.setOnClickListener(v -> onDirectionsClick(listener, layoutMode, v));
            phoneButton.setOnClickListener(v -> onPhoneClick(listener, layoutMode, v));
            categoryView.setOnClickATagListener((widget, spannedText, href) -> onCategoryLinkClick(itemView, widget, spannedText, href));
            tagsGroup.setOnCheckedStateChangeListener((group, checkedIds) -> onTagCheckedChange(itemView, group, checkedIds));
        }

        private void onNameClick(int layoutMode, BusinessItemListener listener, View v) {
            int pos = getBindingAdapterPosition();
            // A negative binding position means it is unknown. Example: absolute position 3 with
            // layoutMode 1 falls back to 2.
            if (pos < 0) {
                // fall back to the absolute position, offset by the layout mode
                pos = getAbsoluteAdapterPosition() - layoutMode;
            }

            // A position still negative after the fallback is dropped, so the listener never gets
            // a negative index.
            if (listener != null && pos > -1) {
                listener.onItemClick(v, pos);
            }
        }

        private void onDescriptionClick(int layoutMode, BusinessItemListener listener, View v) {
            int pos = getBindingAdapterPosition();
            if (pos < 0) {
                // fall back to the absolute position, offset by the layout mode
                pos = getAbsoluteAdapterPosition() - layoutMode;
            }

            if (listener != null && pos > -1) {
                listener.onItemClick(v, pos);
            }
        }

        private void onAddressClick(int layoutMode, BusinessItemListener listener, View v) {
            int pos = getBindingAdapterPosition();
            if (pos < 0) {
                // fall back to the absolute position, offset by the layout mode
                pos = getAbsoluteAdapterPosition() - layoutMode;
            }

            if (listener != null && pos > -1) {
                listener.onItemClick(v, pos);
            }
        }

        private void onPhotoClick(int layoutMode, BusinessItemListener listener, View v) {
            int pos = getBindingAdapterPosition();
            if (pos < 0) {
                // fall back to the absolute position, offset by the layout mode
                pos = getAbsoluteAdapterPosition() - layoutMode;
            }

            if (listener != null && pos > -1) {
                listener.onItemClick(v, pos);
            }
        }

        /**
         * Same position rules as the tap handlers above, except that the listener is checked
         * before the position is worked out.
         */
        private void onShareClick(BusinessItemListener listener, int layoutMode, View v) {
            if (listener != null) {
                int pos = getBindingAdapterPosition();
                if (pos < 0) {
                    // fall back to the absolute position, offset by the layout mode
                    pos = getAbsoluteAdapterPosition() - layoutMode;
                }
                if (pos > -1) {
                    listener.onShareClick(v, pos);
                }
            }
        }

        private void onDirectionsClick(BusinessItemListener listener, int layoutMode, View v) {
            if (listener != null) {
                int pos = getBindingAdapterPosition();
                if (pos < 0) {
                    // fall back to the absolute position, offset by the layout mode
                    pos = getAbsoluteAdapterPosition() - layoutMode;
                }
                if (pos > -1) {
                    listener.onMapClick(v, pos);
                }
            }
        }

        private void onPhoneClick(BusinessItemListener listener, int layoutMode, View v) {
            if (listener != null) {
                int pos = getBindingAdapterPosition();
                if (pos < 0) {
                    // fall back to the absolute position, offset by the layout mode
                    pos = getAbsoluteAdapterPosition() - layoutMode;
                }
                if (pos > -1) {
                    listener.onCallClick(v, pos);
                }
            }
        }

        /**
         * Parses the href built while binding. "cat12_sub34" splits on "_sub" into "cat12" and
         * "34", giving category "12" and subcategory "34". "cat12" alone gives category "12" and
         * an empty subcategory, and a href with two "_sub" parts leaves both empty.
         */
        private static boolean onCategoryLinkClick(View itemView, View widget, String spannedText, String href) {
            if (href != null && !TextUtils.isEmpty(href)) {
                ContactInfo info = MyApplication.getInstance().apiClient.getSavedBusinessFilter();
                // With no saved filter, a new one starts from empty fields, with "Indonesia" as
                // the fourth argument.
                if (info == null) {
                    info = new ContactInfo(
                            "",
                            "",
                            "",
                            "Indonesia",
                            "",
                            "",
                            ""
                    );
                }

                String category = "";
                String subcategory = "";

                if (href.contains("_sub")) {
                    String[] split = href.split("_sub");
                    if (split.length == 2) {
                        category = split[0].replace("cat", "").trim();
                        subcategory = split[1].trim();
                    }
                } else {
                    category = href.replace("cat", "").trim();
                }

                // The category id goes into the filter's avatar field and the subcategory id into
                // its nickname field, and the filter is then saved back through apiClient.
                info.setAvatar(category);
                info.setNickname(subcategory);
                MyApplication.getInstance().apiClient.saveBusinessFilter(info);

                LinkedHashMap<String, String> m = new LinkedHashMap<>();
                // refresh_business is stored as "true" before the business section of MainActivity
                // opens. The row's context must be that activity for the cast.
                m.put("refresh_business", Boolean.toString(true));
                AppUtils.storeAll(m);
                ((MainActivity) itemView.getContext()).openSection("business");
            }
            // Returns false for every href.
            return false;
        }

        /**
         * Reads the chip through the group's single checked id rather than checkedIds. When
         * nothing is checked, no chip is found and the filter is left alone.
         */
        private void onTagCheckedChange(View itemView, ChipGroup group, List<Integer> checkedIds) {
            Chip chip = tagsGroup.findViewById(group.getCheckedChipId());
            if (chip != null) {
                String tag = chip.getText().toString();
                ContactInfo info = MyApplication.getInstance().apiClient.getSavedBusinessFilter();
                if (info == null) {
                    info = new ContactInfo(
                            "",
                            "",
                            "",
                            "Indonesia",
                            "",
                            "",
                            ""
                    );
                }
                // The tag text goes into the filter's address field. The same refresh flag and
                // section switch as for a category link follow.
                info.setAddress(tag);
                MyApplication.getInstance().apiClient.saveBusinessFilter(info);

                LinkedHashMap<String, String> m = new LinkedHashMap<>();
                m.put("refresh_business", Boolean.toString(true));
                AppUtils.storeAll(m);
                ((MainActivity) itemView.getContext()).openSection("business");
            }
        }
    }
}

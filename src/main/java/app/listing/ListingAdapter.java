/*
 * Binds a list of RealEstate records to inflated row views in a RecyclerView and acts on taps in
 * those rows. Each ListingViewHolder looks up its views once and wires clicks to actions. Title,
 * photo, description and address lead to detail navigation; share and directions lead to their
 * matching actions. All of these go back through the adapter as its ItemActionListener. The
 * adapter keeps the caller's list and mutates it in addItems and clearItems. It gets its Context
 * only when a view holder is created, and once an ad adapter is set, click positions are mapped
 * back through it before the list is indexed.
 */
package app.listing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;
import com.apps.tetanggamu.R;
import com.safedk.android.utils.Logger;

import app.base.BaseActivity;
import app.config.AppConfig;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model.RealEstate;

import com.google.gson.Gson;

import app.util.AppUtils;

public class ListingAdapter extends RecyclerView.Adapter<ListingAdapter.ListingViewHolder> implements ItemActionListener {

    /**
     * Optional; when set, click positions are translated through getOriginalPosition, so a
     * position counted with inserted ad rows maps back to an index in items.
     */
    private MaxRecyclerAdapter adAdapter;
    /**
     * Handed to every view holder, which subtracts it from the absolute adapter position when no
     * binding position is available.
     */
    private final int positionOffset;
    /**
     * The caller's list itself rather than a copy; it must be mutable for addItems and clearItems.
     */
    private final List<RealEstate> items;
    /**
     * Set from the inflated view in onCreateViewHolder and used for binding, Glide loads and every
     * click handler, so it is null until a holder exists; onDetailClick casts it to BaseActivity.
     */
    private Context context;

    /**
     * Initialize the dataset of the Adapter.
     */
    public ListingAdapter(List<RealEstate> products, int positionsOffset) {
        items = products;
        positionOffset = positionsOffset;
    }

    public void addItems(List<RealEstate> newItems) {
        // The old size marks where the appended rows start, and notification begins there.
        int lastSize = items.size();
        items.addAll(newItems);
        if (lastSize < items.size()) {
            notifyItemRangeChanged(lastSize, items.size());
        } else {
            notifyItemChanged(items.size());
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearItems() {
        // Empties the shared list and redraws everything, because no removed range is tracked.
        items.clear();
        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ListingViewHolder viewHolder, final int position) {
        // The bind position is used directly as an index into items.
        RealEstate productItem = items.get(position);

        // Each view starts hidden and is shown only when there is data for it, so a reused holder
        // does not keep a value from an earlier row.
        viewHolder.priceView.setVisibility(View.GONE);
        viewHolder.titleView.setText(productItem.getTitle());
        if (productItem.getPrice() != null && productItem.getPrice() > 0) {
            viewHolder.priceView.setText(AppUtils.formatCurrency(productItem.getPrice()));
            viewHolder.priceView.setVisibility(View.VISIBLE);
        }

        // The location is the address plus district, city and province, each appended only when it
        // is not already contained, compared in lowercase with Locale.US. For example, the address
        // "A Road, Northtown" with city "northtown" leaves the city out, while province "West" is
        // added as ", West".
        String location = productItem.getAddress();
        if (!TextUtils.isEmpty(productItem.getDistrict())
                && !location.toLowerCase(Locale.US).contains(productItem.getDistrict().toLowerCase(Locale.US)))
            location += ", " + productItem.getDistrict();
        if (!TextUtils.isEmpty(productItem.getCity())
                && !location.toLowerCase(Locale.US).contains(productItem.getCity().toLowerCase(Locale.US)))
            location += ", " + productItem.getCity();
        if (!TextUtils.isEmpty(productItem.getProvince())
                && !location.toLowerCase(Locale.US).contains(productItem.getProvince().toLowerCase(Locale.US)))
            location += ", " + productItem.getProvince();
        viewHolder.addressView.setText(location);
        viewHolder.descriptionView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(productItem.getDescription())) {
            String description = "" + productItem.getDescription();
            // Parsed twice: the first pass turns escaped markup into tags, the second renders
            // them, e.g. "&lt;b&gt;" becomes "<b>" and then bold text. An empty description leaves
            // the view hidden.
            viewHolder.descriptionView.setText(HtmlCompat.fromHtml(
                    HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY).toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
            viewHolder.descriptionView.setVisibility(View.VISIBLE);
        }
        // Photos arrive as one comma-separated string. Only the first entry is loaded, with a
        // "smalls" sized URL from AppUtils.toSizedImageUrl as the thumbnail, and an empty string
        // keeps the media block hidden.
        String photoUrl = productItem.getPhotos();
        viewHolder.mediaLayout.setVisibility(View.GONE);
        if (photoUrl.length() > 0) {
            String[] photoUrls = photoUrl.split(",");
            // DiskCacheStrategy.ALL caches both the source and the transformed image, and
            // dontAnimate skips the transition when the image arrives.
            Glide.with(context).load(photoUrls[0])
                    .thumbnail(Glide.with(context).load(AppUtils.toSizedImageUrl(photoUrls[0], "smalls")))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop().dontAnimate().into(viewHolder.photoView);
            viewHolder.mediaLayout.setVisibility(View.VISIBLE);
        }

        // The optional detail views start hidden and are shown one by one below; the share view is
        // always shown.
        viewHolder.directionsView.setVisibility(View.GONE);
        viewHolder.kostTypeView.setVisibility(View.GONE);
        viewHolder.bedroomsView.setVisibility(View.GONE);
        viewHolder.bathroomsView.setVisibility(View.GONE);
        viewHolder.buildingAreaView.setVisibility(View.GONE);
        viewHolder.landAreaView.setVisibility(View.GONE);
        viewHolder.shareView.setVisibility(View.VISIBLE);

        // Directions need both coordinates; if either one is empty, the link stays hidden.
        if (!TextUtils.isEmpty(productItem.getLatitude())
                && !TextUtils.isEmpty(productItem.getLongitude()))
            viewHolder.directionsView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(productItem.getKostType())) {
            viewHolder.kostTypeView.setText(productItem.getKostType());
            viewHolder.kostTypeView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(productItem.getBedrooms())) {
            viewHolder.bedroomsView.setText(productItem.getBedrooms());
            viewHolder.bedroomsView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(productItem.getBathrooms())) {
            viewHolder.bathroomsView.setText(productItem.getBathrooms());
            viewHolder.bathroomsView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(productItem.getBuildingArea())){
            // Areas get a square-metre suffix, e.g. "120" shows as "120m²"; land area below does
            // the same.
            viewHolder.buildingAreaView.setText(productItem.getBuildingArea() + "m\u00B2");
            viewHolder.buildingAreaView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(productItem.getLandArea())) {
            viewHolder.landAreaView.setText(productItem.getLandArea() + "m\u00B2");
            viewHolder.landAreaView.setVisibility(View.VISIBLE);
        }

        // The last row hides its separator, so no line sits below the final item.
        if (position == items.size() - 1)
            viewHolder.separatorView.setVisibility(View.GONE);
        else
            viewHolder.separatorView.setVisibility(View.VISIBLE);
    }

    @NonNull
    @Override
    public ListingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_realestate, viewGroup, false);
        // Each holder creation overwrites context with the context of that holder's view.
        context = view.getContext();
        // The adapter passes itself as the listener, so every row tap comes back to this adapter's
        // handlers.
        return new ListingViewHolder(view, positionOffset, this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids and view types both equal the position.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position; onCreateViewHolder ignores viewType and always inflates the same row layout.
        return position;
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
     * Holds the row's views, found once per holder, and turns clicks into ItemActionListener calls
     * with a list position.
     */
    public static class ListingViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView addressView;
        ConstraintLayout mediaLayout;
        FrameLayout mediaContainer;
        ImageView photoView;
        TextView descriptionView;
        TextView priceView;
        TextView directionsView;
        TextView kostTypeView;
        TextView bedroomsView;
        TextView bathroomsView;
        TextView buildingAreaView;
        TextView landAreaView;
        TextView shareView;
        View separatorView;

        public ListingViewHolder(View itemView, final int positionOffset, final ItemActionListener listener) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_subtitle);
            addressView = itemView.findViewById(R.id.tv_address);
            mediaLayout = itemView.findViewById(R.id.rl_media);
            mediaContainer = itemView.findViewById(R.id.fl_media_container);
            photoView = itemView.findViewById(R.id.iv_photo);
            descriptionView = itemView.findViewById(R.id.tv_description);
            priceView = itemView.findViewById(R.id.tv_price);
            directionsView = itemView.findViewById(R.id.tv_get_directions);
            // Each icon-bearing text view has its compound drawables passed to
            // AppUtils.tintCompoundDrawables with R.attr.text_color and Color.WHITE.
            AppUtils.tintCompoundDrawables(directionsView, R.attr.text_color, Color.WHITE);
            kostTypeView = itemView.findViewById(R.id.tv_kost_type);
            AppUtils.tintCompoundDrawables(kostTypeView, R.attr.text_color, Color.WHITE);
            bedroomsView = itemView.findViewById(R.id.tv_bedrooms);
            AppUtils.tintCompoundDrawables(bedroomsView, R.attr.text_color, Color.WHITE);
            bathroomsView = itemView.findViewById(R.id.tv_bathrooms);
            AppUtils.tintCompoundDrawables(bathroomsView, R.attr.text_color, Color.WHITE);
            buildingAreaView = itemView.findViewById(R.id.tv_building_area);
            AppUtils.tintCompoundDrawables(buildingAreaView, R.attr.text_color, Color.WHITE);
            landAreaView = itemView.findViewById(R.id.tv_land_area);
            AppUtils.tintCompoundDrawables(landAreaView, R.attr.text_color, Color.WHITE);
            shareView = itemView.findViewById(R.id.tv_share);
            AppUtils.tintCompoundDrawables(shareView, R.attr.text_color, Color.WHITE);
            separatorView = itemView.findViewById(R.id.sep);

            // Define click listener for the ViewHolder's View
            titleView.setOnClickListener(v -> onTitleClick(positionOffset, listener, v));

            photoView.setOnClickListener(v -> onPhotoClick(positionOffset, listener, v));

            descriptionView.setOnClickListener(v -> onDescriptionClick(positionOffset, listener, v));

            addressView.setOnClickListener(v -> onAddressClick(positionOffset, listener, v));

            shareView.setOnClickListener(v -> onShareClick(listener, positionOffset, v));

            directionsView.setOnClickListener(v -> onDirectionsClick(listener, positionOffset, v));

        }

        private void onTitleClick(int positionOffset, final ItemActionListener listener, View v) {
            int position;
            // Position rule shared by every handler: use the binding position when it is 0 or
            // more, otherwise the absolute position minus the offset, so absolute 7 with offset 2
            // gives 5. Results of -1 or less are dropped, and a holder without a position sends
            // nothing.
            if (this.getBindingAdapterPosition() < 0) {
                // no binding position: use the absolute position minus the offset
                position = this.getAbsoluteAdapterPosition() - positionOffset;
            } else {
                position = this.getBindingAdapterPosition();
            }
            if (listener != null && position > -1) {
                listener.onDetailClick(v, position);
            }
        }

        private void onPhotoClick(int positionOffset, final ItemActionListener listener, View v) {
            int position;
            if (this.getBindingAdapterPosition() < 0) {
                // no binding position: use the absolute position minus the offset
                position = this.getAbsoluteAdapterPosition() - positionOffset;
            } else {
                position = this.getBindingAdapterPosition();
            }
            if (listener != null && position > -1) {
                listener.onDetailClick(v, position);
            }
        }

        private void onDescriptionClick(int positionOffset, final ItemActionListener listener, View v) {
            int position;
            if (this.getBindingAdapterPosition() < 0) {
                // no binding position: use the absolute position minus the offset
                position = this.getAbsoluteAdapterPosition() - positionOffset;
            } else {
                position = this.getBindingAdapterPosition();
            }
            if (listener != null && position > -1) {
                listener.onDetailClick(v, position);
            }
        }

        private void onAddressClick(int positionOffset, final ItemActionListener listener, View v) {
            int position;
            if (this.getBindingAdapterPosition() < 0) {
                // no binding position: use the absolute position minus the offset
                position = this.getAbsoluteAdapterPosition() - positionOffset;
            } else {
                position = this.getBindingAdapterPosition();
            }
            if (listener != null && position > -1) {
                listener.onDetailClick(v, position);
            }
        }

        /**
         * Unlike the detail handlers, this checks the listener before working out the position;
         * the outcome is the same.
         */
        private void onShareClick(final ItemActionListener listener, int positionOffset, View v) {
            if (listener != null) {
                int position;
                if (this.getBindingAdapterPosition() < 0) {
                    // no binding position: use the absolute position minus the offset
                    position = this.getAbsoluteAdapterPosition() - positionOffset;
                } else {
                    position = this.getBindingAdapterPosition();
                }
                if (position > -1) {
                    listener.onShareClick(v, position);
                }
            }
        }

        private void onDirectionsClick(final ItemActionListener listener, int positionOffset, View v) {
            if (listener != null) {
                int position;
                if (this.getBindingAdapterPosition() < 0) {
                    // no binding position: use the absolute position minus the offset
                    position = this.getAbsoluteAdapterPosition() - positionOffset;
                } else {
                    position = this.getBindingAdapterPosition();
                }
                if (position > -1) {
                    listener.onDirectionsClick(v, position);
                }
            }
        }
    }

    @Override
    public void onDirectionsClick(View view, int position) {
        AppUtils.disableTemporarily(view);
        // if we have an ad adapter -> get the original position
        if (adAdapter != null) {
            position = adAdapter.getOriginalPosition(position);
        }
        // The mapped position must be a valid index into items, or get throws
        // IndexOutOfBoundsException.
        RealEstate item = items.get(position);
        // The coordinates appear twice, as the place and as the map centre with zoom 17: latitude
        // 1.5 and longitude 2.5 give .../place/1.5,2.5/@1.5,2.5,17z.
        String url = "https://www.google.com/maps/place/" + item.getLatitude() +
                "," + item.getLongitude() +
                "/@" + item.getLatitude() +
                "," + item.getLongitude() +
                ",17z";
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        startActivitySafely(context, i);
    }

    @Override
    public void onShareClick(View view, int position) {
        AppUtils.disableTemporarily(view);
        // if we have an ad adapter -> get the original position
        if (adAdapter != null) {
            position = adAdapter.getOriginalPosition(position);
        }
        RealEstate item = items.get(position);
        // The price sentence is the price string resource, ": ", the formatted amount and ". ",
        // added only for a positive price; otherwise it is empty.
        String priceStr = item.getPrice() != null && item.getPrice() > 0 ?
                context.getString(R.string.price) + ": " + AppUtils.formatCurrency(item.getPrice()) + ". " :
                "";
        Intent whatsIntent = new Intent(Intent.ACTION_SEND);
        whatsIntent.setType("text/plain");
        // The share link is AppConfig.baseUrl, then "share/", the id and "/"; id 42 gives the base
        // URL followed by share/42/.
        String productShareUrl = AppConfig.baseUrl + "share/" + item.getId() + "/";
        // Body layout is the link, a blank line, the title, ". " and then the price sentence, so
        // the title "Flat" with no price ends as "Flat. ".
        String shareBody = productShareUrl +
                "\n\n" + item.getTitle() +
                ". " + priceStr;
        whatsIntent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
        whatsIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        // The send intent is wrapped in a chooser titled with R.string.share_via, so the user
        // picks the target app.
        startActivitySafely(context, Intent.createChooser(whatsIntent, context.getString(R.string.share_via)));
    }

    @Override
    public void onDetailClick(View view, int position) {
        AppUtils.disableTemporarily(view);
        // if we have an ad adapter -> get the original position
        if (adAdapter != null) {
            position = adAdapter.getOriginalPosition(position);
        }
        RealEstate item = items.get(position);
        // navigate to the RealEstateActivity
        Map<String, Object> bundle = new HashMap<>();
        // The whole record is serialised by Gson into one JSON string under "realestate" and
        // passed in the map to navigateTo, along with the target path.
        bundle.put("realestate", new Gson().toJson(item));
        ((BaseActivity) context).navigateTo(".ui.real_estate.RealEstateActivity",
                false, false,
                bundle, "no");
    }

    /**
     * Returns without action for a null intent; otherwise it writes one fixed log line and starts
     * the intent from c.
     */
    public static void startActivitySafely(Context c, Intent i) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (i == null) {
            return;
        }
        c.startActivity(i);
    }

    /**
     * Until this is set, click positions index items directly.
     */
    public void setAdAdapter(MaxRecyclerAdapter adAdapter) {
        this.adAdapter = adAdapter;
    }
}

/*
 * Binds the ProductDetail entries of a shared list to row_product cells, showing the name, a price
 * line built from the low and high prices, and the first photo. When the list is wrapped by an
 * AppLovin MaxRecyclerAdapter, setAdAdapter must be called. A tapped position then counts ad rows
 * and is turned back into a list index before the product id is read. Navigation goes through the
 * hosting BaseActivity.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;
import com.apps.tetanggamu.R;

import app.base.BaseActivity;
import com.bumptech.glide.Glide;
import app.util.AppUtils;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import product.ProductDetail;

/**
 * Grid of price-list products: first photo, name and price range. A tap opens ProductPriceActivity
 * with the product's "id".
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    private final List<ProductDetail> items;
    /**
     * Stays null unless set; once set, click positions include the ad adapter's rows.
     */
    private MaxRecyclerAdapter adAdapter;

    public ProductAdapter(List<ProductDetail> items) {
        this.items = items;
    }

    public void addItems(List<ProductDetail> newItems) {
        int size = items.size();
        items.addAll(newItems);
        // The old size is the first new position and newItems' count is the range; for example, 12
        // rows plus 12 new ones give positions 12 to 23.
        notifyItemRangeInserted(size, newItems.size());
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Set when rows are wrapped by an ad adapter, so click positions map back to list indices. */
    public void setAdAdapter(MaxRecyclerAdapter adAdapter) {
        this.adAdapter = adAdapter;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        ProductDetail product = items.get(position);
        Context context = holder.itemView.getContext();
        holder.title.setText(product.getProductName());

        // Same price text as ProductPriceActivity: "starting from" or a low-high range.
        holder.price.setVisibility(View.GONE);
        if (product.getLowPrice() != null) {
            // A low of 10000 with a high that is null or also 10000 shows the starting-from text.
            // A low of 10000 with a high of 25000 fills both formatted prices into the range text.
            holder.price.setText(product.getHighPrice() == null || Objects.equals(product.getLowPrice(), product.getHighPrice())
                    ? context.getString(R.string.price_starting_from, AppUtils.formatCurrency(product.getLowPrice()))
                    : context.getString(R.string.prices_start_from_to, AppUtils.formatCurrency(product.getLowPrice()), AppUtils.formatCurrency(product.getHighPrice())));
            // The price is hidden just above, so a recycled cell never keeps an earlier product's
            // price when this product has no low price.
            holder.price.setVisibility(View.VISIBLE);
        }

        // The first photo, at the "smalls" size the fragment preloads.
        String photo = TextUtils.isEmpty(product.getPhotos()) ? "" : product.getPhotos().split(",")[0];
        // The photo is the text before the first comma, for example "a.jpg,b.jpg" gives "a.jpg",
        // and it is "" when photos is empty. Anything without ".jpg" gets the spacer drawable,
        // which also replaces an image left by a recycled cell.
        if (photo.contains(".jpg")) {
            Glide.with(context.getApplicationContext())
                    .load(AppUtils.toSizedImageUrl(photo, "smalls"))
                    .apply(new RequestOptions())
                    .into(holder.photo);
        } else {
            holder.photo.setImageResource(R.drawable.spacer);
        }

        holder.itemView.setOnClickListener(v -> openProduct(v, holder.getBindingAdapterPosition()));
    }

    private void openProduct(View view, int position) {
        if (position < 0) return;
        AppUtils.disableTemporarily(view);
        if (adAdapter != null) {
            // Maps the position seen by the ad-wrapped RecyclerView back to this list's index,
            // skipping the ad rows in front of it.
            position = adAdapter.getOriginalPosition(position);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("id", items.get(position).getId());
        ((BaseActivity) view.getContext()).navigateTo(".ui.products.ProductPriceActivity", false, false, data, "no");
    }

    @Override
    public long getItemId(int position) {
        // The product id's hashCode, widened to long.
        return items.get(position).getId().hashCode();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView title, price;

        public ProductViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.iv_photo);
            title = itemView.findViewById(R.id.tv_title);
            price = itemView.findViewById(R.id.tv_price);
            // row_product's seller line is not used here, so it is hidden once per holder.
            itemView.findViewById(R.id.tv_seller).setVisibility(View.GONE);
        }
    }
}

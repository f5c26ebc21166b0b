package app.comment.ui;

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
import app.entity.Post;
import com.bumptech.glide.Glide;
import app.util.AppUtils;
import com.google.gson.Gson;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of product / for-sale posts: first photo, title, price and, outside a business page, where
 * it is sold. A tap opens the post (or the group page of a group post, as in PostAdapter2).
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    private final List<Post> posts;
    /** true on a business page, where the seller line is left out and the business row sits above the posts. */
    private final boolean businessPage;
    private JSONObject groupJoinStatus;
    private MaxRecyclerAdapter adAdapter;

    public ProductAdapter(List<Post> posts, boolean businessPage) {
        this.posts = posts;
        this.businessPage = businessPage;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearPosts() {
        posts.clear();
        notifyDataSetChanged();
    }

    public void appendPosts(List<Post> more) {
        int size = posts.size();
        posts.addAll(more);
        // A first page inserted above the paginator's loading row would keep that row in view, scrolled to the end.
        if (size == 0) notifyDataSetChanged();
        else notifyItemRangeInserted(size, more.size());
    }

    /** Ignored when the position is past the end or now holds another post. */
    public void replacePost(int position, Post post) {
        if (position > posts.size() - 1 || !posts.get(position).getId().equals(post.getId())) return;
        posts.set(position, post);
        notifyItemChanged(position);
    }

    public void insertProduct(int position, Post post) {
        posts.add(position, post);
        notifyItemInserted(position);
    }

    public void setGroupJoinStatus(JSONObject groupJoinStatus) {
        this.groupJoinStatus = groupJoinStatus;
    }

    public void setAdRecyclerAdapter(MaxRecyclerAdapter adAdapter) {
        this.adAdapter = adAdapter;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        Post post = posts.get(position);
        Context context = holder.itemView.getContext();
        holder.title.setText(post.getTitle());

        holder.price.setVisibility(View.GONE);
        if (post.getPrice() != null) {
            String sold = post.isOutOfStock() ? " (" + context.getString(R.string.out_of_stock) + ")" : "";
            holder.price.setText((post.getPrice() > 0 ? AppUtils.formatCurrency(post.getPrice()) : context.getString(R.string.free)) + sold);
            holder.price.setVisibility(View.VISIBLE);
        }

        holder.seller.setVisibility(businessPage ? View.GONE : View.VISIBLE);
        holder.seller.setText((TextUtils.isEmpty(post.getBusinessName()) ? post.getDisplayName() : post.getBusinessName())
                + (TextUtils.isEmpty(post.getVillage()) ? "" : " · " + post.getVillage()));

        // The first photo, at the "smalls" size the lists preload.
        String photo = TextUtils.isEmpty(post.getPhotos()) ? "" : post.getPhotos().split(",")[0];
        if (AppUtils.isImageFile(photo)) {
            Glide.with(context.getApplicationContext())
                    .load(AppUtils.toSizedImageUrl(photo, "smalls"))
                    .apply(new RequestOptions())
                    .into(holder.photo);
        } else {
            holder.photo.setImageResource(R.drawable.spacer);
        }

        // Inside Paginate's wrapper there is no binding position: as in BusinessAdapter, the absolute position is taken,
        // less the business row above the posts on a business page.
        holder.itemView.setOnClickListener(v -> openPost(v, holder.getBindingAdapterPosition() < 0
                ? holder.getAbsoluteAdapterPosition() - (businessPage ? 1 : 0) : holder.getBindingAdapterPosition()));
    }

    /** Like PostAdapter2.onFollowClick: a post of a group in the join map opens that group. */
    private void openPost(View view, int position) {
        if (position < 0) return;
        AppUtils.disableTemporarily(view);
        if (adAdapter != null) {
            position = adAdapter.getOriginalPosition(position);
        }
        Post post = posts.get(position);
        if (post.getDisabled() != 0) return;
        BaseActivity activity = (BaseActivity) view.getContext();
        Map<String, Object> data = new HashMap<>();
        String groupId = Integer.toString(post.getGroupId());
        if (post.getGroupId() > 0 && groupJoinStatus != null) {
            try {
                if (!groupJoinStatus.has(groupId) || groupJoinStatus.getString(groupId).equals("Y")) {
                    data.put("group_id", groupId);
                    activity.navigateTo(".ui.groups.GroupActivity", false, false, data, "left2right");
                    return;
                }
            } catch (JSONException ignored) {
            }
        }
        data.put("post", new Gson().toJson(post));
        data.put("position", position);
        activity.navigateTo(".ui.posts.UserPostActivity", false, false, data, "no");
    }

    @Override
    public long getItemId(int position) {
        return posts.get(position).getId().hashCode();
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView title, price, seller;

        public ProductViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.iv_photo);
            title = itemView.findViewById(R.id.tv_title);
            price = itemView.findViewById(R.id.tv_price);
            seller = itemView.findViewById(R.id.tv_seller);
        }
    }
}

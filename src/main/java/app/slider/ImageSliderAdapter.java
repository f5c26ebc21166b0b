/*
 * Feeds an image slider from a list of PhotoItems that only grows. Each page is a full-size
 * ImageView whose scale type is fixed when the page is created. Glide loads the page's URL on
 * bind. When opening is enabled, a tap passes every URL plus the tapped one to PhotoActivity.
 */
package app.slider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

import app.photo.PhotoItem;

/**
 * Slider pages of PhotoItems, loaded with Glide. Cropped pages fill the slider, the others fit in
 * it; a clickable page opens all the photos in PhotoActivity at the tapped one.
 */
public class ImageSliderAdapter extends SliderViewAdapter<ImageSliderAdapter.Holder> {
    private final List<PhotoItem> items = new ArrayList<>();
    /**
     * Both flags are fixed for the adapter's lifetime and apply to every page.
     */
    private final boolean crop;
    private final boolean openOnClick;

    public ImageSliderAdapter(Context context, boolean crop, boolean openOnClick) {
        this.crop = crop;
        this.openOnClick = openOnClick;
    }

    /**
     * Each add refreshes every page, so adding five photos triggers five full refreshes.
     */
    public void addItem(PhotoItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void add(PhotoItem item) {
        addItem(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * A hook for a subclass to supply its own ImageView; its scale type and layout params are set
     * by the caller.
     */
    protected ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent) {
        ImageView image = createImageView(parent.getContext());
        image.setScaleType(crop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String url = items.get(position).getUrl();
        Glide.with(holder.image).load(url).into(holder.image);
        // Each bind replaces the listener, so a reused page opens its current URL.
        if (openOnClick) {
            holder.image.setOnClickListener(v -> openPhotos(v.getContext(), url));
        }
    }

    private void openPhotos(Context context, String url) {
        List<String> urls = new ArrayList<>();
        for (PhotoItem item : items) {
            urls.add(item.getUrl());
        }
        // PhotoActivity is started by class name under the app's package. The URLs are joined with
        // commas, for example "a.jpg" and "b.jpg" give "a.jpg,b.jpg", in slider order.
        Intent intent = new Intent()
                .setClassName(context, context.getPackageName() + ".ui.media.PhotoActivity")
                .putExtra("photo_urls", TextUtils.join(",", urls))
                .putExtra("photo_url", url);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static class Holder extends SliderViewAdapter.ViewHolder {
        final ImageView image;

        Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}

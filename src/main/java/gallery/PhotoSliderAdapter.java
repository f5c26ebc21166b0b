package gallery;

import android.content.Context;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;

import app.slider.ImageSliderAdapter;

/**
 * Full-screen slider pages: whole photos in zoomable PhotoViews, not clickable.
 */
public class PhotoSliderAdapter extends ImageSliderAdapter {

    public PhotoSliderAdapter() {
        super(null, false, false);
    }

    @Override
    protected ImageView createImageView(Context context) {
        return new PhotoView(context);
    }
}

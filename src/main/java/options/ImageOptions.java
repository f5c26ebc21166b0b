package options;

import com.bumptech.glide.request.BaseRequestOptions;

/** Options of an image load (Glide request options), with the app's default set. */
public class ImageOptions extends BaseRequestOptions<ImageOptions> {
    /** Shared defaults; changing them gives a copy. */
    public static final ImageOptions DEFAULT = new ImageOptions().autoClone();

    public static ImageOptions circleCropTransform() {
        return new ImageOptions().circleCrop();
    }
}

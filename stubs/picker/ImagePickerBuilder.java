// Stand-in for Dhaval2404 ImagePicker (not served): the builder, under the name the app's callers import.
package picker;

import android.content.Intent;
import androidx.activity.ComponentActivity;

/**
 * Image picker launcher (the Dhaval2404 ImagePicker builder shape). start(requestCode) starts the picker screen
 * (ImagePickerActivity) for the caller's request code; it returns the picked image, scaled to the max size and
 * compressed to about the given KB as a JPEG file in the cache, as a file Uri in getData() (RESULT_OK), which
 * reaches the caller's onActivityResult. Cropping is not done.
 */
public class ImagePickerBuilder {
    private final ComponentActivity activity;
    private String[] mimeTypes = {"image/*"};
    private int maxKb, maxWidth, maxHeight;

    private ImagePickerBuilder(ComponentActivity activity) {
        this.activity = activity;
    }

    public static ImagePickerBuilder with(ComponentActivity activity) {
        return new ImagePickerBuilder(activity);
    }

    public ImagePickerBuilder galleryMimeTypes(String[] mimeTypes) { this.mimeTypes = mimeTypes; return this; }
    public ImagePickerBuilder mimeTypes(String[] mimeTypes) { return galleryMimeTypes(mimeTypes); }
    public ImagePickerBuilder setMimeTypes(String[] mimeTypes) { return galleryMimeTypes(mimeTypes); }
    public ImagePickerBuilder galleryOnly() { return this; }
    public ImagePickerBuilder setSingleSelection() { return this; }
    public ImagePickerBuilder crop(float x, float y) { return this; }
    public ImagePickerBuilder crop() { return this; }
    public ImagePickerBuilder cropSquare() { return this; }
    public ImagePickerBuilder compress(int maxKb) { this.maxKb = maxKb; return this; }
    public ImagePickerBuilder setQuality(int maxKb) { return compress(maxKb); }
    public ImagePickerBuilder maxResultSize(int width, int height) { maxWidth = width; maxHeight = height; return this; }
    public ImagePickerBuilder setMaxSize(int width, int height) { return maxResultSize(width, height); }

    public void start(int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class)
                .putExtra(ImagePickerActivity.MIME_TYPES, mimeTypes).putExtra(ImagePickerActivity.MAX_KB, maxKb)
                .putExtra(ImagePickerActivity.MAX_WIDTH, maxWidth).putExtra(ImagePickerActivity.MAX_HEIGHT, maxHeight),
                requestCode);
    }
}

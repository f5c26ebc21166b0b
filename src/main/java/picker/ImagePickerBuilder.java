package picker;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Image picker launcher (the Dhaval2404 ImagePicker builder shape). start(requestCode) opens the
 * system picker through the activity's result registry; the picked image is scaled to the max size,
 * compressed to about the given KB as a JPEG file in the cache, and its file Uri is handed to the
 * activity's onActivityResult under requestCode (RESULT_OK, in getData()). Cropping is not done.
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
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("image_picker_" + requestCode,
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    Intent data = result.getData();
                    if (result.getResultCode() != Activity.RESULT_OK || data == null || data.getData() == null) return;
                    try {
                        Uri file = save(data.getData());
                        activity.createPendingResult(requestCode, new Intent().setData(file),
                                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE).send(Activity.RESULT_OK);
                    } catch (Exception ignored) {
                        // An unreadable pick is treated like a cancelled one.
                    }
                });
        launcher[0].launch(Intent.createChooser(intent, null));
    }

    /** Copies the picked image into a cache JPEG within the size and KB limits. */
    private Uri save(Uri source) throws Exception {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, opts);
        }
        int w = maxWidth > 0 ? maxWidth : Integer.MAX_VALUE, h = maxHeight > 0 ? maxHeight : Integer.MAX_VALUE;
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= w || opts.outHeight / (sample * 2) >= h) sample *= 2;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, opts);
        }
        float scale = Math.min(1f, Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        do {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (maxKb > 0 && out.size() > maxKb * 1024 && quality > 10);
        File file = new File(activity.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        }
        return Uri.fromFile(file);
    }
}

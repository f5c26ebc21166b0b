// Stand-in for Dhaval2404 ImagePicker (not served): its picker screen. It opens the system chooser, writes the
// picked image as a scaled JPEG in the cache and returns that file's Uri to the screen that started it.
package picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImagePickerActivity extends Activity {
    static final String MIME_TYPES = "picker.mime_types", MAX_KB = "picker.max_kb",
            MAX_WIDTH = "picker.max_width", MAX_HEIGHT = "picker.max_height";
    private static final int CHOOSER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        // Only the system chooser opens here. It has no camera option, which the library also
        // offers unless galleryOnly() is called.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, getIntent().getStringArrayExtra(MIME_TYPES));
        startActivityForResult(Intent.createChooser(intent, null), CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CHOOSER) return;
        // A failed read falls through as RESULT_CANCELED, where the library returns
        // ImagePicker.RESULT_ERROR (64) with an error message.
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                setResult(RESULT_OK, new Intent().setData(save(data.getData())));
            } catch (Exception ignored) {
                // An unreadable pick is treated like a cancelled one.
            }
        }
        finish();
    }

    /** Copies the picked image into a cache JPEG within the size and KB limits. */
    private Uri save(Uri source) throws Exception {
        int maxKb = getIntent().getIntExtra(MAX_KB, 0), maxWidth = getIntent().getIntExtra(MAX_WIDTH, 0),
                maxHeight = getIntent().getIntExtra(MAX_HEIGHT, 0);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, opts);
        }
        int w = maxWidth > 0 ? maxWidth : Integer.MAX_VALUE, h = maxHeight > 0 ? maxHeight : Integer.MAX_VALUE;
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= w || opts.outHeight / (sample * 2) >= h) sample *= 2;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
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
        File file = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        }
        return Uri.fromFile(file);
    }
}

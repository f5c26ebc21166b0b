/*
 * Shows one or more photos full screen, taken from a comma-separated photo_urls extra. loadPhotos
 * runs on creation and on each new intent: a single URL goes to the zoomable preview, and several
 * go to a slider that starts at the page of the photo_url extra. The share button appears only
 * when its target package is installed, and it runs ShareImageTask. That task picks the current
 * photo's URL, downloads it through Glide, copies it to a cache file and offers it through a
 * FileProvider URI in a chooser limited to that package. photoUrls is the state shared between
 * loading and sharing.
 */
package com.apps.tetanggamu.ui.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.FileProvider;

import app.base.BaseActivity;
import app.util.AppUtils;

import com.apps.tetanggamu.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import gallery.PhotoSliderAdapter;

import gf.d_2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import app.photo.PhotoItem;

import rc.e_2;

public class PhotoActivity extends BaseActivity {

    private PhotoView imagePreview;
    private SliderView photoSlider;
    /**
     * Stays null until loadPhotos sees a non-empty photo_urls; ShareImageTask checks for that
     * case.
     */
    private String[] photoUrls = null;

    private void loadPhotos(Intent intent) {
        Bundle bundle = intent.getExtras();
        // An absent or empty photo_urls leaves both views and photoUrls exactly as they were.
        if(bundle != null && bundle.getString("photo_urls", "").length() > 0) {
            photoSlider.setVisibility(View.VISIBLE);
            imagePreview.setVisibility(View.GONE);

            // split keeps empty pieces between commas but drops trailing ones, so "a,,b" gives 3
            // entries and "a,b," gives 2.
            photoUrls = bundle.getString("photo_urls", "").split(",");

            // With two or more entries, the slider stays visible; if none of them is an image
            // file, the adapter stays empty and the slider is left unconfigured.
            if(photoUrls.length > 1) {
                int pagePosition = 0;
                int index = 0;
                String photoUrl = bundle.getString("photo_url", "");

                PhotoSliderAdapter adapter = new PhotoSliderAdapter();
                // Only image URLs become slider pages; the opened photo decides the start page
                for(String url : photoUrls) {
                    if(AppUtils.isImageFile(url)) {
                        // index counts image URLs only, so it equals the slider page. If the first
                        // of three URLs is not an image and the third equals photo_url,
                        // pagePosition is 1. When nothing matches, the slider starts at page 0.
                        if(url.equals(photoUrl)) { pagePosition = index; }
                        index++;
                        adapter.addItem(new PhotoItem(url));
                    }
                }

                if(adapter.getCount() > 0) {
                    photoSlider.f(adapter, true);
                    photoSlider.setCurrentPagePosition(pagePosition);
                    photoSlider.setIndicatorAnimation(e_2.SLIDE);
                    photoSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
                }
            }
            else if(photoUrls.length == 1) {
                photoSlider.setVisibility(View.GONE);
                imagePreview.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(context).load(photoUrls[0]).diskCacheStrategy(DiskCacheStrategy.ALL).into(imagePreview);
            }
        }
    }

    /**
     * Reads photoUrls and the slider's current page when d runs, so it sees whatever loadPhotos
     * last set.
     */
    private class ShareImageTask extends d_2<String, Void, Void> {
        @Override
        protected void k() {
        }

        @Override
        protected Void d(String appPackage) {
            Log.e("test123", appPackage);

            // With one URL that URL is shared; otherwise the slider's current page picks among
            // the image URLs in photoUrls.
            String packageName = getApplicationContext().getPackageName();
            String photoUrl = "";
            if(photoUrls != null) {
                if(photoUrls.length == 1) {
                    photoUrl = photoUrls[0];
                }
                else {
                    int page = photoSlider.getCurrentPagePosition();
                    for(String url : photoUrls) {
                        // The post-decrement tests the old value, so for page 1 the first image
                        // URL is skipped and the second is taken. If no URL matches, photoUrl
                        // stays empty.
                        if(AppUtils.isImageFile(url) && page-- == 0) { photoUrl = url; break; }
                    }
                }
            }

            File cacheFile = null;
            // submit().get() blocks until Glide has the file on disk and then returns it. A
            // failure is logged and leaves cacheFile null, so nothing is shared.
            try {
                cacheFile = com.bumptech.glide.Glide.with(context)
                .downloadOnly()
                .load(photoUrl)
                .submit()
                .get();
            } catch (ExecutionException | InterruptedException e) {
                Log.e("PhotoActivity", "Photo download for sharing failed", e);
            }

            if(cacheFile != null) {
                // Every share overwrites the same out.jpg in getCacheDir, and the URI below points
                // at this copy.
                final File photoFile = new File(getCacheDir(), "out.jpg");
                try {
                    AppUtils.copyFile(cacheFile, photoFile);
                    // The authority is built from the activity's local class name, so a provider
                    // must be declared under exactly that authority; otherwise getUriForFile
                    // throws IllegalArgumentException, which is caught below.
                    Uri photoUri = FileProvider.getUriForFile(context, "com.apps.tetanggamu." + getLocalClassName() + ".provider", photoFile);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // setPackage limits the chooser to the single package passed in, and
                    // source_application carries this app's own package name.
                    shareIntent.setPackage(appPackage);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra("source_application",packageName);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
                } catch (IllegalArgumentException | IOException e) {
                    Log.e("PhotoActivity", "Preparing photo for sharing failed", e);
                }
            }

            return null;
        }

        @Override
        protected void i(Exception e) {
        }
    }

    private void shareToInstagram(View btn) {
        AppUtils.disableTemporarily(btn);
        // The package string given here is the same one the share button's visibility was checked
        // against in onCreate.
        new ShareImageTask().e("com.instagram.android");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        setContentView(R.layout.activity_media_photo);

        imagePreview = findViewById(R.id.image_preview);
        photoSlider = findViewById(R.id.sv_photos);

        ImageButton btnClosePreview = findViewById(R.id.btnClosePreview);
        btnClosePreview.setOnClickListener(this::closePreview);

        ImageButton btnShareInstagram = findViewById(R.id.btnShareInstagram);
        // The check runs once, at creation; the button stays hidden for the life of this activity
        // if the package is missing at that point.
        if(AppUtils.isPackageInstalled(context, "com.instagram.android") == false) {
            btnShareInstagram.setVisibility(View.GONE);
        }
        else {
            btnShareInstagram.setVisibility(View.VISIBLE);
        }
        btnShareInstagram.setOnClickListener(this::shareToInstagram);

        loadPhotos(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reuses this activity, but only a non-empty photo_urls replaces what is
        // shown.
        loadPhotos(intent);
    }

    @Override
    public void onBackPressed() {
        // Back goes through closePreview, so it uses the same "no" transition as the close button.
        closePreview(null);
    }

    private void closePreview(View btn) {
        finishWithTransition("no");
    }
}

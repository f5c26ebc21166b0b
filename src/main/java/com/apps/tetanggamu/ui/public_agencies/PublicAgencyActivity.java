/*
 * Shows one agency's profile screen from an agency passed as JSON under the "agency" intent extra.
 * onCreate decodes it, fills in the name, address, phone, email, avatar and banner, and requests a
 * profile description from the API in the background. The map is built only when latitude and
 * longitude are both non-empty, and only once WRITE_EXTERNAL_STORAGE is granted, either at once in
 * onCreate or later in onRequestPermissionsResult. The agency field set in onCreate is read by the
 * click handlers and setupMap, so all of them depend on onCreate having decoded it first.
 */
package com.apps.tetanggamu.ui.public_agencies;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import app.users.Agency;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;
import app.base.BaseActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.flaviofaria.kenburnsview.KenBurnsView;
import org.osmdroid.config.Configuration;
import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import org.osmdroid.views.overlay.Marker;
import app.network.ApiCallback;
import app.network.ApiError;
import com.bumptech.glide.request.RequestOptions;
import model.ApiResponse;
import com.bumptech.glide.request.target.CustomTarget;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import com.bumptech.glide.request.transition.Transition;
import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.views.MapView;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class PublicAgencyActivity extends BaseActivity {

    private Agency agency;
    private MapView map;
    /**
     * Compared in onRequestPermissionsResult so that only the result of this screen's storage
     * request triggers map setup.
     */
    private final int permissionRequestCode = 999;
    private KenBurnsView bgPhoto;

    /**
     * Only reachable through the phone row's listener, which onCreate attaches only when the phone
     * number is non-empty.
     */
    private void callAgency(View view) {
        AppUtils.disableTemporarily(view);
        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse("tel:"+ agency.getPhone()));
        startActivity(i);
    }

    private void sendEmail(View view) {
        AppUtils.disableTemporarily(view);
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"+ agency.getEmail()));

        // If no installed app handles mailto links, the email tap does nothing instead of starting
        // an activity nobody can receive.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
    /**
     * Builds the URL from the agency's stored coordinates, used both as the place and as the @
     * view center at zoom 17. For example, "-6.2" and "106.8" give
     * place/-6.2,106.8/@-6.2,106.8,17z. Returning false reports the tap to osmdroid as not
     * consumed.
     */
    private boolean openInMaps(Marker marker, MapView mapView) {
        String url = "https://www.google.com/maps/place/"+agency.getLatitude()+","+agency.getLongitude()+"/@"+agency.getLatitude()+","+agency.getLongitude()+",17z";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return false;
    }

    private void setupMap() {
        // The osmdroid configuration is loaded from the default shared preferences before any tile
        // source is set, so the settings below apply to this map.
        Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));

        // sets the user agent used when downloading tiles
        Configuration.getInstance().setUserAgentValue("org.osmdroid.library");
        //set the tile source
        map.setVisibility(View.VISIBLE);
        // The arguments are the name, zoom range 0 to 19, tile size 128, the ".png" extension,
        // three OpenStreetMap tile servers and the attribution text.
        XYTileSource tileSource = new XYTileSource(
                "HttpMapnik",
                0,
                19,
                128,
                ".png",
                new String[] {
                        "https://a.tile.openstreetmap.org/",
                        "https://b.tile.openstreetmap.org/",
                        "https://c.tile.openstreetmap.org/"
                },
                "© OpenStreetMap contributors"
        );

        map.setTileSource(tileSource);

        map.setUseDataConnection(true); //allows the mapView to load online tiles using network connection.
        map.setTilesScaledToDpi(true);
        // Allows zooming one level past the tile source's highest level of 19.
        map.setMaxZoomLevel(20d);
        map.setMultiTouchControls(true);
        map.setFlingEnabled(true);
        IMapController controller = map.getController();
        controller.setZoom(17d);
        // Double.parseDouble throws on text that is not a number, and the callers only check that
        // the coordinates are non-empty.
        GeoPoint centerPointSearchRadius = new GeoPoint(Double.parseDouble(agency.getLatitude()), Double.parseDouble(agency.getLongitude()));

        controller.setCenter(centerPointSearchRadius);

        // add marker at the agency location
        Marker m = new Marker(map);
        // Dragging moves the marker, but openInMaps still uses the agency's own coordinates, not
        // the marker's new position.
        m.setDraggable(true);
        m.setFlat(false);

        m.setPosition(centerPointSearchRadius);
        // Anchoring at (0.5, 1.0) puts the bottom center of the icon on the point, so the pin's
        // tip marks the location.
        m.setAnchor(0.5f, 1.0f);
        map.getOverlays().add(m);
        m.setOnMarkerClickListener((marker, mapView) -> openInMaps(marker, mapView));

    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_agency);

        TextView address = findViewById(R.id.tv_address);
        final TextView callOption = findViewById(R.id.tv_phone);
        final TextView emailOption = findViewById(R.id.tv_email);
        final ImageView avatar = findViewById(R.id.avatar);
        final HtmlTextView description = findViewById(R.id.tv_description);

        bgPhoto = findViewById(R.id.bg_photo);
        // Each Ken Burns pan and zoom over the banner lasts 5000 ms with ease-in and ease-out.
        RandomTransitionGenerator transitionGenerator =new RandomTransitionGenerator(5000L, new AccelerateDecelerateInterpolator());
        bgPhoto.setTransitionGenerator(transitionGenerator);


        TextView titleText = findViewById(R.id.textView_title);

        Bundle bundle = getIntent().getExtras();


        // The "" default turns a missing extra into an empty string, so a missing or empty
        // "agency" extra reaches finish() instead of the Gson decode.
        if (bundle != null && bundle.getString("agency", "").length() > 0) {
            agency = new Gson().fromJson(bundle.getString("agency"), Agency.class);

            // The description view is shown only when the response has a non-empty
            // profile.description. A JSON exception or an API error leaves it hidden.
            MyApplication.getInstance().apiClient.getUserProfile(agency.getId(), new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse result) {
                    JSONObject jsonData = (JSONObject) result.getParsedData();
                    try {
                        if (jsonData.has("profile")) {
                            jsonData = jsonData.getJSONObject("profile");

                            if (jsonData.has("description")) {
                                String descriptionStr = jsonData.getString("description");
                                if (!TextUtils.isEmpty(descriptionStr)) {
                                    description.setHtml(AppUtils.toHtmlBreaks(descriptionStr));
                                    description.setVisibility(View.VISIBLE);

                                }
                            }
                        }
                    } catch (JSONException ex) {

                    }
                }

                @Override
                public void onError(ApiError error) {

                }
            });

            // With type "Police", street "Jl. A", district "Menteng" and postal code "10310", the
            // text is "Police · Jl. A, Menteng 10310". With an empty district it is "Police · Jl.
            // A 10310".
            String fullAddress = agency.getStreet();
            if (!TextUtils.isEmpty(agency.getDistrict())) {
                fullAddress += ", " + agency.getDistrict();
            }

            fullAddress += " " + agency.getPostalCode();
            address.setText(agency.getType() + " · " + fullAddress);

            titleText.setText(agency.getName());
            if (!TextUtils.isEmpty(agency.getPhone())) {
                callOption.setText(agency.getPhone());
                callOption.setVisibility(View.VISIBLE);
                callOption.setOnClickListener(view -> callAgency(view));
            }
            if(!TextUtils.isEmpty(agency.getEmail())){
                emailOption.setText(agency.getEmail());
                emailOption.setVisibility(View.VISIBLE);
                emailOption.setOnClickListener(view -> sendEmail(view));
            }

            // Without an image URL, the avatar is an initials drawable drawn at the avatar_medium
            // dimension.
            if(TextUtils.isEmpty(agency.getImageUrl())){
                int size = getResources().getDimensionPixelSize(R.dimen.avatar_medium);
                avatar.setImageDrawable(AppUtils.createInitialsAvatar(context , agency.getName(), size));
            }else{
                Glide.with(context)
                        .load(agency.getImageUrl())
                        .apply(new RequestOptions())
                        .into(avatar);
            }

            if(!TextUtils.isEmpty(agency.getBannerUrl())){
                // The banner is loaded as a Bitmap into a custom target so it can be wrapped for
                // the KenBurnsView. restart() then starts the animation on the new image.
                Glide.with(context)
                        .asBitmap()
                        .load(agency.getBannerUrl())
                        .apply(new RequestOptions())
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, Transition<? super Bitmap> transition) {
                                bgPhoto.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                                bgPhoto.restart();
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });
            }

            // map is assigned only on this path. setupMap runs only after this assignment, either
            // just below or from the permission callback.
            map = findViewById(R.id.map);


            if(!TextUtils.isEmpty(agency.getLatitude()) && !TextUtils.isEmpty(agency.getLongitude())){
                // Map setup waits for this permission: if it is missing, setupMap is deferred to
                // onRequestPermissionsResult.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            permissionRequestCode);
                }else{
                    setupMap();
                }
            }

        }else{
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled request arrives with no GRANTED first entry, so the map is never
        // set up. setVisibility(VISIBLE) happens only inside setupMap.
        if (requestCode == permissionRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Rechecks the coordinates because this callback runs separately from the check made
            // in onCreate.
            if(!TextUtils.isEmpty(agency.getLatitude()) && !TextUtils.isEmpty(agency.getLongitude())) {
                setupMap();
            }
        }
    }
}

/*
 * Shows a product's price comparison screen. onCreate binds the views and sets up the description
 * WebView, then loadProduct requests the product named by the intent's "id" extra. On success it
 * builds a ProductDetail, which renderProduct turns into the name, price range, offer count,
 * variant list, styled description, first photo, an optional native ad and one row per seller
 * offer. Tapping a row's button opens the offer link in an external viewer, either at once or
 * after a ready interstitial is closed, with the link parked in pendingUrl between onPriceClicked
 * and onAdHidden. onDestroy releases the ad objects.
 */
package com.apps.tetanggamu.ui.products;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.facebook.shimmer.ShimmerFrameLayout;

import dialog.AlertDialogHelper;

import app.base.BaseActivity;

import app.config.AppConfig;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import model.ApiResponse;

import app.network.ApiCallback;
import app.network.ApiError;

import com.bumptech.glide.request.RequestOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import product.ProductDetail;
import product.ProductSummary;

import app.util.AppUtils;

public class ProductPriceActivity extends BaseActivity implements MaxAdListener {
    private NestedScrollView scrollView;
    private ShimmerFrameLayout loadingShimmer;
    private TextView productNameView;
    private TextView offerView;
    private TextView priceView;
    private ImageView noPhotoView;
    private ImageView photoView;
    private WebView descriptionView;
    private HtmlTextView variantView;
    private LinearLayout priceCompareContainer;
    /**
     * Filled only by a successful loadProduct response; renderProduct returns early while it is
     * still null.
     */
    private ProductDetail product;
    private AlertDialogHelper.AlertDialogBuilder notifier;
    /**
     * Checked for null and readiness in onPriceClicked; without a ready interstitial, links open
     * immediately instead of waiting for onAdHidden.
     */
    private MaxInterstitialAd interstitialAd;
    private MaxNativeAdLoader nativeAdLoader;
    /**
     * The native ad currently shown, kept so it can be destroyed when a newer one loads and in
     * onDestroy.
     */
    private MaxAd nativeAd;
    private FrameLayout adContainer;

    /**
     * Link of the tapped offer, held while the interstitial is on screen; set in onPriceClicked,
     * then consumed and cleared in onAdHidden.
     */
    private String pendingUrl;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_price);

        notifier = new AlertDialogHelper.AlertDialogBuilder(this).setStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);
        loadingShimmer = findViewById(R.id.sfl_loading);
        scrollView = findViewById(R.id.nested_scrollview);
        productNameView = findViewById(R.id.tv_product_name);
        offerView = findViewById(R.id.tv_offer);
        priceView = findViewById(R.id.tv_price);
        photoView = findViewById(R.id.iv_photo);
        noPhotoView = findViewById(R.id.iv_no_photo);
        variantView = findViewById(R.id.tv_product_variant);
        priceCompareContainer = findViewById(R.id.ll_price_compares);
        descriptionView = findViewById(R.id.wv_product_description);

        WebSettings webSettings = descriptionView.getSettings();
        // JavaScript stays off because this view only renders the description HTML built in
        // renderProduct; the transparent background and hidden scrollbars let it sit inside the
        // outer scroll view.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        descriptionView.setBackgroundColor(Color.TRANSPARENT);
        descriptionView.setVerticalScrollBarEnabled(false);
        descriptionView.setHorizontalScrollBarEnabled(false);

        adContainer = findViewById(R.id.fl_ad);

        // The request starts from onCreate, so each new instance of the activity fetches the
        // product once.
        loadProduct(getIntent());
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {}

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {}

    @Override
    public void onAdDisplayed(final MaxAd ad) {}

    @Override
    public void onAdClicked(final MaxAd ad) {}

    @Override
    public void onAdHidden(MaxAd ad) {
        // Open the offer link that was deferred until the interstitial closed
        if (!TextUtils.isEmpty(pendingUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(pendingUrl));
            startActivity(intent);
        }

        // Cleared whether or not a link was opened, so the next interstitial close cannot reopen
        // an old link.
        pendingUrl = null;
    }

    @Override
    public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {}

    /**
     * Ends the loading state first, so even an empty message leaves the shimmer stopped and
     * hidden; only a non-empty message shows the danger-styled notification.
     */
    private void showError(String error) {
        hideLoading();
        loadingShimmer.stopShimmer();
        loadingShimmer.setVisibility(View.GONE);

        if (TextUtils.isEmpty(error)) {
            return;
        }

        notifier.setMessage(error)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, context))
                .show();
    }

    @SuppressLint("SetTextI18n")
    private void loadProduct(Intent intent) {
        Bundle bundle = intent.getExtras();

        // Without an id there is nothing to request: the method returns before the shimmer starts,
        // and the screen keeps its layout state.
        if (bundle == null || bundle.getString("id", "").length() <= 0) {
            return;
        }

        loadingShimmer.startShimmer();
        final String productId = bundle.getString("id");
        MyApplication.getInstance().apiClient.getProductPrice(productId, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                loadingShimmer.stopShimmer();
                loadingShimmer.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                // The payload is treated as a single product object; the cast assumes the client
                // parsed the body into a JSONObject.
                JSONObject map = (JSONObject) response.getParsedData();

                try {
                    // Keys read with plain getString or getInt are required and throw
                    // JSONException when absent, which skips rendering. The has() checks give
                    // brand an empty-string default, and the prices, description, variants and
                    // offers default to null, which renderProduct treats as absent.
                    product = new ProductDetail(
                            map.getString("id"),
                            map.getString("encrypted_id"),
                            map.getString("main_category_id"),
                            map.getString("category_id"),
                            map.getString("sub_category_id"),
                            map.getString("product_name"),
                            map.has("brand") ? map.getString("brand") : "",
                            map.has("low_price") ? map.getString("low_price") : null,
                            map.has("high_price") ? map.getString("high_price") : null,
                            map.getString("photos"),
                            map.getString("date_added"),
                            map.getInt("product_expired"),
                            map.has("product_description") ? map.getString("product_description") : null,
                            map.has("product_variants") ? map.getJSONObject("product_variants") : null,
                            map.has("prices") ? map.getJSONArray("prices") : null
                    );

                    // Rendering runs only once the ProductDetail is built; the shimmer is already
                    // hidden and the scroll view shown, so a parse failure leaves an empty visible
                    // page.
                    renderProduct();
                } catch (JSONException ignored) {}
            }

            @Override
            public void onError(ApiError error) {
                // Failures go through showError, which also ends the loading shimmer.
                showError(error.getMessage());
            }
        });
    }

    private void onPriceClicked(ProductSummary detail, View view) {
        AppUtils.disableTemporarily(view);

        // With no interstitial, or one not yet ready, the link opens straight away; an empty link
        // does nothing, and the return skips the ad path.
        if (interstitialAd == null || !interstitialAd.isReady()) {
            if (!TextUtils.isEmpty(detail.getLink())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(detail.getLink()));
                startActivity(intent);
            }

            return;
        }

        // Stored before showAd because the link is opened later from onAdHidden, once the user
        // closes the ad.
        pendingUrl = detail.getLink();
        interstitialAd.showAd();
    }

    @SuppressLint("DiscouragedApi")
    private void renderProduct() {
        if (product == null) {
            return;
        }

        productNameView.setText(product.getProductName());

        String rangePriceText = "";

        // The range text needs a low price. A low of 10000 with the high null or also 10000 gives
        // the starting-from string with one amount; a low of 10000 with a high of 25000 gives the
        // from-to string with both. Without a low price the text stays empty and the price view is
        // hidden.
        if (product.getLowPrice() != null) {
            if (product.getHighPrice() == null || Objects.equals(product.getLowPrice(), product.getHighPrice())) {
                rangePriceText = getString(R.string.price_starting_from, AppUtils.formatCurrency(product.getLowPrice()));
            } else {
                rangePriceText = getString(R.string.prices_start_from_to, AppUtils.formatCurrency(product.getLowPrice()), AppUtils.formatCurrency(product.getHighPrice()));
            }
        }

        if (!TextUtils.isEmpty(rangePriceText)) {
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(rangePriceText);
        } else {
            priceView.setVisibility(View.GONE);
        }

        if (product.getPrices() != null && product.getPrices().length() > 0) {
            // The count is the raw length of the prices array, taken before any entry is parsed,
            // so it includes entries that may later fail to become rows.
            offerView.setText(getString(R.string.there_are_offers_for_this_product, Integer.toString(product.getPrices().length())));
        } else {
            offerView.setText(getString(R.string.there_are_no_offers_for_this_product));
        }

        ((View) variantView.getParent()).setVisibility(View.GONE);

        // Builds an HTML bullet list with one item per variant key, joining array values with
        // commas; for example, a "color" array of red and blue plus a "size" of M gives the items
        // "color: red, blue" and "size: M". The card stays hidden when there are no variants.
        if (product.getProductVariantsMap() != null) {
            StringBuilder map = new StringBuilder("<ul>");

            for (Map.Entry<String, Object> entry : product.getProductVariantsMap().entrySet()) {
                StringBuilder variantValue = new StringBuilder();
                if (entry.getValue() instanceof JSONArray) {
                    JSONArray array = (JSONArray)entry.getValue();
                    try {
                        for (int i = 0; i < array.length(); i++) {
                            variantValue.append(array.getString(i));

                            // Adds the separator after every element except the last, so the
                            // values a, b and c give "a, b, c".
                            if (i < array.length() - 1) {
                                variantValue.append(", ");
                            }
                        }
                    } catch (JSONException ignore) {}
                } else {
                    variantValue = new StringBuilder(entry.getValue().toString());
                }

                map.append("<li>");
                map.append(entry.getKey());
                map.append(": ");
                map.append(variantValue);
                map.append("</li>");
            }

            map.append("</ul>");
            variantView.setHtml(map.toString());
            ((View) variantView.getParent()).setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(product.getProductDescription())) {
            String fontSize;
            String titleFontSize;

            // isTablet comes from the base class; tablets get 16px body and 19px headings instead
            // of 13px and 16px.
            if (isTablet) {
                fontSize = "16px";
                titleFontSize = "19px";
            } else {
                fontSize = "13px";
                titleFontSize = "16px";
            }

            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getTheme();
            // Resolves the theme's text colour attribute so the description text uses the same
            // colour as the rest of the screen.
            theme.resolveAttribute(R.attr.text_color, typedValue, true);
            String textColor = typedValue.coerceToString().toString();

            // An unresolved colour falls back to black. A nine-character value is # plus eight hex
            // digits with alpha first, and dropping a leading ff turns an opaque #ff333333 into
            // #333333 for CSS; other alpha values keep all nine characters.
            if (TextUtils.isEmpty(textColor)) {
                textColor = "#000000";
            } else if (textColor.length() == 9) {
                textColor = textColor.replace("#ff", "#");
            }

            // The CSS fixes body font size and colour, makes backgrounds transparent, hides
            // overflow and tightens the spacing of headings, tables and lists so that arbitrary
            // description HTML fits the card.
            String cssStyle = "<style type=\"text/css\">" + "body{color:" + textColor + ";text-align:left;font-size:" + fontSize + "!important;margin:0;padding:0;" + "width:100%;overflow:hidden;background:transparent;}" + "div,span{font-size:" + fontSize + "!important;background-color:transparent!important}" + "ul li div{display:inline}" + "div table{width:100%;margin-bottom:20px}" + "div table tr{}" + "div table tr td{vertical-align:top;padding-bottom:5px;padding-top:5px}" + "div table tr th{padding-top:8px;padding-bottom:8px;margin:0}" + "div table tr th{vertical-align:top}" + "h2,h1,h3,h4,h5{font-size:" + titleFontSize + "!important;padding-top:8px!important;padding-bottom:0!important;margin:0!important}" + "div,p{margin-bottom:5px!important}" + "ul{margin-top:5px;padding:8px 0 0 15px!important}" + "ul li{margin-bottom:6px}" + "</style>";

            String html = "<!DOCTYPE HTML><html><head>" + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1;maximum-scale=1.0\">" + cssStyle + "</head><body>" + product.getProductDescription() + "</body></html>";
            // Loaded with no base URL, so the page is rendered from this string alone; with
            // JavaScript off, any scripts in the description do not run.
            descriptionView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "utf8", null);
        } else {
            ((View) descriptionView.getParent()).setVisibility(View.GONE);
        }

        String photo = product.getPhotos();
        if (photo != null && photo.length() > 0) {
            // Photos arrive as one comma-separated string and only the first is shown; for
            // example, "a.jpg,b.jpg" loads a.jpg. Without photos the placeholder image takes the
            // photo view's place.
            String[] photoList = photo.split(",");
            Glide.with(context)
                    .load(photoList[0])
                    .apply(new RequestOptions())
                    .into(photoView);
        } else {
            photoView.setVisibility(View.GONE);
            noPhotoView.setVisibility(View.VISIBLE);
        }

        // The native ad slot is filled only when AppConfig.adsEnabled is true; otherwise
        // adContainer keeps its layout visibility.
        if (AppConfig.adsEnabled) {
            adContainer.setVisibility(View.VISIBLE);
            // The ad unit id comes from a string resource; the listener is attached before loadAd
            // so that the loaded view can be placed in adContainer.
            nativeAdLoader = new MaxNativeAdLoader(getString(R.string.applovin_native_small_on_product), this);
            nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {

                    // Cleanup any pre-existing native ad to prevent memory leaks.
                    if (nativeAd != null) {
                        nativeAdLoader.destroy(nativeAd);
                    }

                    // Save ad for cleanup.
                    nativeAd = ad;

                    // Add ad view to view.
                    adContainer.removeAllViews();
                    adContainer.addView(nativeAdView);
                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {

                }

                @Override
                public void onNativeAdClicked(final MaxAd ad) {

                    // Optional click callback
                }
            });

            nativeAdLoader.loadAd();
        }

        JSONArray sellerArray = product.getPrices();
        List<ProductSummary> prices = new ArrayList<>();
        // Each offer needs product_id, shop_id, product_name and product_condition, and other
        // fields default to empty strings. The first entry missing a required key throws and ends
        // the loop, so only the entries before it are kept.
        if (sellerArray != null && sellerArray.length() > 0) {
            try {
                for (int i = 0; i < sellerArray.length(); i++) {
                    JSONObject item = sellerArray.getJSONObject(i);
                    ProductSummary detail = new ProductSummary(
                            item.getString("product_id"),
                            item.getString("shop_id"),
                            item.getString("product_name"),
                            item.getString("product_condition"),
                            item.has("link") ? item.getString("link") : "",
                            item.has("rating") ? item.getString("rating") : "",
                    item.has("max_rating") ? item.getString("max_rating") : "",
                    item.has("price") ? item.getString("price") : "",
                    item.has("logo") ? item.getString("logo") : "",
                    item.has("shop_name") ? item.getString("shop_name") : "",
                    item.has("shop_location") ? item.getString("shop_location") : "",
                    item.has("shop_rating") ? item.getString("shop_rating") : "",
                    item.has("shop_max_rating") ? item.getString("shop_max_rating") : "",
                            item.has("shop_link") ? item.getString("shop_link") : ""
                    );

                    prices.add(detail);
                }
            } catch (JSONException ignore) {}

            // If no entry parsed, the whole comparison section is hidden, as it is when the array
            // is absent or empty.
            if (prices.size() == 0) {
                ((View) priceCompareContainer.getParent()).setVisibility(View.GONE);
            } else {
                for (int i = 0; i < prices.size(); i++) {
                    ProductSummary item = prices.get(i);
                    View row = getLayoutInflater().inflate(R.layout.row_price, priceCompareContainer, false);

                    if (!TextUtils.isEmpty(item.getLogo())) {
                        // The logo field names a bundled drawable: a logo value x resolves to the
                        // drawable named logo_x in this package, and getIdentifier returns 0 when
                        // no such drawable exists.
                        int marketplaceLogoResID = getResources().getIdentifier("logo_" + item.getLogo(), "drawable", getPackageName());
                        Glide.with(context)
                                .load(marketplaceLogoResID)
                                .apply(new RequestOptions())
                                .into((ImageView) row.findViewById(R.id.iv_logo));
                    }

                    String displayName = item.getProductName();

                    // A positive rating is appended to the name; for example, name "Phone", rating
                    // 4.5 and max 5 give "Phone ✩4.5/5", while a rating of 0 or an empty one
                    // leaves the name unchanged.
                    if (!TextUtils.isEmpty(item.getRating()) && Float.parseFloat(item.getRating()) > 0) {
                        displayName += " ✩" + item.getRating() + "/" + item.getMaxRating();
                    }

                    ((TextView)row.findViewById(R.id.tv_product_name)).setText(displayName);

                    // The condition label is only ever made visible here, so rows for other offers
                    // keep the visibility set in the row layout.
                    if (item.isUsed()) {
                        row.findViewById(R.id.tv_condition).setVisibility(View.VISIBLE);
                    }

                    if (item.getPriceValue() != null) {
                        ((TextView)row.findViewById(R.id.tv_price)).setText(AppUtils.formatCurrency(item.getPriceValue()));
                    }

                    TextView shopNameView = row.findViewById(R.id.tv_shop_name);
                    TextView shopLocationView = row.findViewById(R.id.tv_shop_location);

                    // displayName is reused for the shop line, built the same way from the shop
                    // name and shop rating; rows without a shop name hide that line.
                    if (!TextUtils.isEmpty(item.getShopName())) {
                        displayName = item.getShopName();

                        if (!TextUtils.isEmpty(item.getShopRating()) && Float.parseFloat(item.getShopRating()) > 0) {
                            displayName += " ✩" + item.getShopRating() + "/" + item.getShopMaxRating();
                        }

                        shopNameView.setText(displayName);
                    } else {
                        shopNameView.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(item.getShopLocation())) {
                        shopLocationView.setText(item.getShopLocation());
                    } else {
                        shopLocationView.setVisibility(View.GONE);
                    }

                    Button checkPriceButton = row.findViewById(R.id.btn_check);
                    // Each listener captures its own row's item, so a tap opens that offer's link
                    // through onPriceClicked.
                    checkPriceButton.setOnClickListener(view -> onPriceClicked(item, view));

                    priceCompareContainer.addView(row);
                }
            }
        } else {
            ((View) priceCompareContainer.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithTransition("no");
    }

    /**
     * Calls finish directly, so no exit transition is played.
     */
    @Override
    public void finishAfterTransition() {
        Log.e("test123", "====finish after");
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home button follows the same route as the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The native ad loader is released whenever it exists, with any loaded ad. The interstitial is destroyed
     * and nulled before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (nativeAdLoader != null) {
            if (nativeAd != null) {
                nativeAdLoader.destroy(nativeAd);
            }
            nativeAdLoader.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        super.onDestroy();
    }
}

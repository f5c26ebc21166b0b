/*
 * Full product record, declared with Gson key names and also built directly by its constructor,
 * which turns the two price strings into Doubles. Prices, photos text, description and the raw
 * prices array are available through getters. getProductVariantsMap copies the variants JSON
 * object into an ordered map for callers that prefer Java collections.
 */
package product;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail {
    @SerializedName("id")
    private String id;

    @SerializedName("encrypted_id")
    private String encryptedId;

    @SerializedName("main_category_id")
    private String mainCategoryId;

    @SerializedName("category_id")
    private String categoryId;

    @SerializedName("sub_category_id")
    private String subCategoryId;

    @SerializedName("product_name")
    private String productName;

    @SerializedName("brand")
    private String brand;

    /**
     * Prices are Double, and null means the source string was null or empty rather than zero.
     */
    @SerializedName("low_price")
    private Double lowPrice;

    @SerializedName("high_price")
    private Double highPrice;

    @SerializedName("photos")
    private String photos;

    @SerializedName("date_added")
    private String dateAdded;

    @SerializedName("product_expired")
    private Integer productExpired;

    @SerializedName("product_description")
    private String productDescription;

    /**
     * Variants and prices use org.json types, so callers read them with that library's get and opt
     * methods.
     */
    @SerializedName("product_variants")
    private JSONObject productVariants;

    @SerializedName("prices")
    private JSONArray prices;

    public ProductDetail(String id, String encryptedId, String mainCategoryId, String categoryId, String subCategoryId, String productName, String brand, String lowPrice, String highPrice, String photos, String dateAdded, Integer productExpired, String productDescription, JSONObject productVariants, JSONArray prices) {
        this.id = id;
        this.encryptedId = encryptedId;
        this.mainCategoryId = mainCategoryId;
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
        this.productName = productName;
        this.brand = brand;
        // Empty or null text leaves the price null; otherwise Double.parseDouble runs. So "12500"
        // becomes 12500.0, and non-numeric text such as "abc" throws NumberFormatException out of
        // the constructor.
        if(!TextUtils.isEmpty(lowPrice)) {
            this.lowPrice = Double.parseDouble(lowPrice);
        }else{
            this.lowPrice = null;
        }
        if(!TextUtils.isEmpty(highPrice)) {
            this.highPrice = Double.parseDouble(highPrice);
        }else{
            this.highPrice = null;
        }
        this.photos = photos;
        this.dateAdded = dateAdded;
        this.productExpired = productExpired;
        this.productDescription = productDescription;
        this.productVariants = productVariants;
        this.prices = prices;
    }

    // Copies the variants into an ordered map, or returns null when absent or unreadable
    public LinkedHashMap<String, Object> getProductVariantsMap() {
        if(productVariants != null) {
            try {
                // LinkedHashMap keeps the keys in the order keys() returned them. The values are
                // the same objects, so nested JSONObject or JSONArray entries are shared, not
                // converted.
                LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

                Iterator<String> iter = productVariants.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    Object value = productVariants.get(key);
                    map.put(key, value);
                }
                return map;
            }catch (JSONException ex) {
                return null;
            }
        }
        return null;
    }

    public Double getHighPrice() {
        return highPrice;
    }

    public String getId() {
        return id;
    }

    public Double getLowPrice() {
        return lowPrice;
    }

    public String getPhotos() {
        return photos;
    }

    public JSONArray getPrices() {
        return prices;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getProductName() {
        return productName;
    }
}

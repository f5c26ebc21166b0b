/*
 * Compact product listing row with shop details, carrying Gson key names and a positional
 * constructor. Every value, including price and ratings, is stored as text. Only getPriceValue
 * converts a value, and isUsed turns the condition text into a flag.
 */
package product;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ProductSummary {

    @SerializedName("product_id")
    private String productId;

    @SerializedName("shop_id")
    private String shopId;

    @SerializedName("product_name")
    private String productName;

    @SerializedName("product_condition")
    private String productCondition;

    @SerializedName("link")
    private String link;

    /**
     * Price is kept as text and converted only on demand by getPriceValue.
     */
    @SerializedName("price")
    private String price;

    /**
     * Ratings and their maximums are strings, so any ratio or star count must be computed by the
     * caller after parsing.
     */
    @SerializedName("rating")
    private String rating;

    @SerializedName("max_rating")
    private String maxRating;

    @SerializedName("logo")
    private String logo;

    @SerializedName("shop_name")
    private String shopName;

    @SerializedName("shop_location")
    private String shopLocation;

    @SerializedName("shop_rating")
    private String shopRating;

    @SerializedName("shop_max_rating")
    private String shopMaxRating;

    @SerializedName("shop_link")
    private String shopLink;


    /**
     * The positional order puts rating and maxRating before price, unlike the field order, so a
     * caller who swaps them stores a rating as the price without any error.
     */
    public ProductSummary(String productId, String shopId, String productName, String productCondition, String link, String rating, String maxRating, String price, String logo, String shopName, String shopLocation, String shopRating, String shopMaxRating, String shopLink) {
        this.productId = productId;
        this.shopId = shopId;
        this.productName = productName;
        this.productCondition = productCondition;
        this.link = link;
        this.price = price;
        this.rating = rating;
        this.maxRating = maxRating;
        this.logo = logo;
        this.shopName = shopName;
        this.shopLocation = shopLocation;
        this.shopRating = shopRating;
        this.shopMaxRating = shopMaxRating;
        this.shopLink = shopLink;
    }

    public Double getPriceValue() {
        // Null and "" both give null; otherwise "19999.5" parses to 19999.5. Text that
        // Double.parseDouble rejects throws NumberFormatException on every call, since nothing is
        // cached.
        if(TextUtils.isEmpty(price)) {
            return null;
        }
        return Double.parseDouble(price);
    }

    public String getLink() {
        return link;
    }

    public String getLogo() {
        return logo;
    }

    public String getMaxRating() {
        return maxRating;
    }

    public String getProductName() {
        return productName;
    }

    public String getRating() {
        return rating;
    }

    public String getShopLocation() {
        return shopLocation;
    }

    public String getShopMaxRating() {
        return shopMaxRating;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopRating() {
        return shopRating;
    }

    public Boolean isUsed() {
        // This is an exact, case-sensitive comparison: only "used" gives true, so "Used" or "new"
        // give false. productCondition must be non-null before calling.
        return productCondition.equals("used");
    }
}

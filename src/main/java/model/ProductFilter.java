/*
 * Mutable bag of product search criteria (keyword, brand, location, condition, price bounds,
 * rating, category, subcategory, shop and sort order), all kept as raw strings without parsing or
 * range checks. Callers read it through getters, and getSortOrder is the one getter that fills in
 * a default.
 */
package model;

import android.text.TextUtils;

public class ProductFilter  {
    private String category;
    private String rating;
    private String subcategory;
    private String brand;
    private String shopId;
    private String minPrice;
    private String maxPrice;
    private String condition;
    private String keyword;
    private String sortOrder;
    private String location;

    /**
     * The positional order is keyword, brand, location, condition, maxPrice, minPrice, rating,
     * category, subcategory, shopId, sortOrder. The maximum price comes before the minimum, so
     * swapping them inverts the range without any error.
     */
    public ProductFilter(String keyword, String brand, String location, String condition, String maxPrice, String minPrice, String rating, String category, String subcategory, String shopId, String sortOrder) {
        this.keyword = keyword;
        this.brand = brand;
        this.location = location;
        this.condition = condition;
        this.maxPrice = maxPrice;
        this.minPrice = minPrice;
        this.rating = rating;
        this.category = category;
        this.subcategory = subcategory;
        this.shopId = shopId;
        this.sortOrder = sortOrder;
    }

    public String getSortOrder() {
        // TextUtils.isEmpty treats null and "" alike, so either is replaced by "date_added desc"
        // and written back to the field. After the first call the field stays non-empty until
        // setSortOrder stores an empty value again.
        if(TextUtils.isEmpty(sortOrder)) {
            sortOrder = "date_added desc";
        }
        return sortOrder;
    }

    public String getCategory() {
        return category;
    }

    public String getRating() {
        return rating;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public String getBrand() {
        return brand;
    }

    public String getShopId() {
        return shopId;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public String getCondition() {
        return condition;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getLocation() {
        return location;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Passing null or "" here only defers the default, because the next getSortOrder call restores
     * "date_added desc".
     */
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}

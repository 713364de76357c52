package fr.alvatix.aviation;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * If the JSON has no products array, getProducts returns null.
 */
class SDVfrApiShopProductsResponse {
    @SerializedName("products")
    private final List<SDVfrApiShopProduct> products;

    public SDVfrApiShopProductsResponse(List<SDVfrApiShopProduct> products) {
        this.products = products;
    }

    public List<SDVfrApiShopProduct> getProducts() {
        return products;
    }
}

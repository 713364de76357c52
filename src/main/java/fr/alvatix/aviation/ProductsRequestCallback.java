/*
 * Callback for a shop products request: an error message or the product list.
 */
package fr.alvatix.aviation;

import java.util.List;

public interface ProductsRequestCallback {
    void onProductsRequestError(String str);

    void onProductsRequestSuccess(List<SDVfrApiShopProduct> list);
}

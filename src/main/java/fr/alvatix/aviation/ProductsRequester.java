/*
 * Starts the shop products request and routes its outcome, through ProductsCallback, to the
 * ProductsRequestCallback given at construction.
 */
package fr.alvatix.aviation;

import android.content.ContextWrapper;

import retrofit2.Call;

public final class ProductsRequester {
    // Local callback
    public final ProductsRequestCallback callback;

    public ProductsRequester(ProductsRequestCallback callback)
    {
        this.callback = callback;
    }

    public final void fetchProducts(ContextWrapper context) {
        Call<SDVfrApiShopProductsResponse> call;

        // We check if the internet is available
        if (!FileUtils.isNetworkAvailable(context))
        {
            // Without a network the error is reported synchronously and no request is made.
            this.callback.onProductsRequestError("Aucune connexion disponible");
            return;
        }


        // If mode is secured
        if (EncryptedStore.getInstance().loaded)
        {

                // When the encrypted store is loaded, the secured endpoint is used with its
                // authorization header; otherwise the public endpoint is used. Both calls pass the
                // build hash.
                call = SDVfrApiBuilder.getInstance().api().products_secured(EncryptedStore.getInstance().authorizationHeader(), AppSettings.getInstance().buildHash);

        }
        else
        {
            call = SDVfrApiBuilder.getInstance().api().products(AppSettings.getInstance().buildHash);
        }

        call.enqueue(new ProductsCallback(this));
    }

}

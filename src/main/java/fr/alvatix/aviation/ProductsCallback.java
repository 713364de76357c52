/*
 * Serves two unrelated roles depending on the object held in target. Built with a
 * ProductsRequester, it is the Retrofit callback for the shop products request and forwards
 * success or an error message to that requester's callback. Built with no argument, target is a
 * HashMap keyed by ICAO address that caches traffic records, filled by the two update methods and
 * pruned by removeExpiredEntries. Each method casts target to the type its role needs.
 */
package fr.alvatix.aviation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.nmea.RelativeTrafficMessage;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import avionics.adsb.TrafficReportMessage;

public final class ProductsCallback implements Callback {
    public final Object target;


    public ProductsCallback(Object instance)
    {
        this.target = instance;
    }

    public ProductsCallback()
    {
        this.target = new HashMap<>();
    }

    /**
     * Entries whose timestamp is more than 60000 ms old are dropped: one stamped at t = 0 survives
     * a check at t = 60000 and is removed at t = 60001. Keys are gathered first and removed after
     * the loop, because removing through the map while iterating its entrySet would throw
     * ConcurrentModificationException.
     */
    public void removeExpiredEntries() {
        final ArrayList<String> keysToRemove = new ArrayList<>();
        HashMap<String, RecordInfo> instance = (HashMap<String, RecordInfo>) this.target;

        for (Map.Entry<String, RecordInfo> entry : instance.entrySet()) {
            long timestamp = entry.getValue().timestamp;

            if (System.currentTimeMillis() - timestamp > 60000) {
                keysToRemove.add(entry.getKey());
            }
        }

        instance.keySet().removeAll(keysToRemove);
    }

    public RecordInfo updateCacheFromProduct(RelativeTrafficMessage product) {
        HashMap<String, RecordInfo> instance = (HashMap<String, RecordInfo>) this.target;
        RecordInfo cacheEntry;

        // We check for an existing entry
        if (instance.containsKey(product.icaoAddress))
        {
            // A key mapped to null is treated as unusable: the method returns null and leaves that
            // key in place.
            cacheEntry = instance.get(product.icaoAddress);
            if (cacheEntry == null)
                return null;
        }
        else
        {
            cacheEntry = new RecordInfo();

            // The new entry is put in the map before its fields are filled. Since the map holds
            // this same object, the assignments below still show up in the cache.
            instance.put(product.icaoAddress, cacheEntry);
        }


        cacheEntry.title = product.icaoAddress;
        cacheEntry.description = product.callsign;

        cacheEntry.latitude = product.latitude;
        cacheEntry.longitude = product.longitude;
        cacheEntry.count = product.relativeVertical;

        cacheEntry.distance = product.heading;
        cacheEntry.level = product.speed;
        cacheEntry.index = product.verticalSpeed;

        // Refreshing the timestamp keeps the record for another 60 s against removeExpiredEntries.
        cacheEntry.timestamp = System.currentTimeMillis();

        cacheEntry.enabled = product.bearingless;

        return cacheEntry;
    }

    public RecordInfo updateCacheFromOffer(TrafficReportMessage offer) {
        // Flagged entries are skipped unless their address is 000000
        if (offer.isModeS && !offer.icaoAddress.equals("000000"))
            return null;
        HashMap<String, RecordInfo> instance = (HashMap<String, RecordInfo>) this.target;
        RecordInfo cacheEntry;

        // We check for an existing entry
        if (instance.containsKey(offer.icaoAddress))
        {
            cacheEntry = instance.get(offer.icaoAddress);
            if (cacheEntry == null)
            {
                return null;
            }
        }
        else
        {
            cacheEntry = new RecordInfo();

            instance.put(offer.icaoAddress, cacheEntry);
        }


        cacheEntry.title = offer.icaoAddress;
        cacheEntry.description = offer.callsign;

        cacheEntry.latitude = offer.lat;
        cacheEntry.longitude = offer.lon;
        cacheEntry.count = offer.relativeVertical;

        cacheEntry.distance = offer.heading;
        cacheEntry.level = offer.horizVelocity;
        cacheEntry.index = offer.vertVelocity;

        cacheEntry.timestamp = System.currentTimeMillis();

        // Because of the early return above, only offers with address "000000" can reach here with
        // isModeS true. So enabled is true for those and false for every other stored offer.
        cacheEntry.enabled = offer.isModeS;

        return cacheEntry;
    }


    @Override
    public void onFailure(Call call, Throwable t) {
        ProductsRequester instance = (ProductsRequester) this.target;
        instance.callback.onProductsRequestError("Erreur inattendue (code = 1)");
    }

    @Override
    public void onResponse(Call call, Response response) {

        ProductsRequester instance = (ProductsRequester) this.target;
        // On success
        if (response.code() == 200) {
            // We grab the products
            SDVfrApiShopProductsResponse products = (SDVfrApiShopProductsResponse) response.body();

            if (products != null)
            {
                // We sort the products
                List listProducts = products.getProducts();
                // The list returned by getProducts is sorted in place with SortComparator(0)
                // before the requester's callback is notified.
                Collections.sort(listProducts, new SortComparator(0));

                instance.callback.onProductsRequestSuccess(products.getProducts());
            }
            else
            {
                instance.callback.onProductsRequestError("Erreur : Liste des produits vide");
            }
        } else {
            // Non-200 replies use the parsed server message and code when an error body is
            // present. Otherwise they report just the HTTP status, e.g. "Erreur inattendue (code =
            // 503)".
            if (response.errorBody() != null)
            {

                // We grab and display the error message
                SDVfrApiError error = SDVfrApiErrorUtils.parseError(response);
                instance.callback.onProductsRequestError("Erreur : " + error.getMessage() + " (code = " + error.getCode() + ")");
            }
            else
            {
                instance.callback.onProductsRequestError("Erreur inattendue (code = " + response.code() + ")");
            }
        }
    }



}

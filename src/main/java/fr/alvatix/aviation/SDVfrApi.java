/*
 * Retrofit interface that declares the HTTP endpoints for products, login and logout,
 * synchronization and traces, relative to the base URL used when the interface is built. Each
 * method returns a Call that the caller executes or enqueues. Most endpoints pass a token in the
 * Authorization header, and most send a secret, either as a query parameter or inside the JSON
 * body.
 */
package fr.alvatix.aviation;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SDVfrApi {


    @GET("product/products-secured")
     Call<SDVfrApiShopProductsResponse> products_secured(@Header("Authorization") String token, @Query("secret") String secret);

    @GET("product/products")
     Call<SDVfrApiShopProductsResponse> products(@Query("secret") String secret);

    @POST("security/login")
     Call<SDVfrApiLoginResponse> login(@Body SDVfrApiLoginRequest request);

    @POST("security/logout")
     Call<SDVfrApiLogoutResponse> logout(@Header("Authorization") String token, @Body SDVfrApiLogoutRequest request);

    @POST("synchronization/sync")
     Call<SDVfrApiSyncResponse> sync(@Header("Authorization")  String token, @Body SDVfrApiSyncRequest request);

    @POST("trace/save")
     Call<SDVfrApiAddTraceResponse> trave_save(@Header("Authorization") String token, @Body SDVfrApiAddTraceRequest request);

    /**
     * With encoded = true, crc is inserted into the path as given, without percent-encoding, so
     * the caller must pass text that is already valid in a URL path.
     */
    @GET("trace/{crc}")
     Call<SDVfrApiTrace> trace(@Header("Authorization") String token, @Path(value = "crc", encoded = true) String crc, @Query("secret") String secret);

    @GET("trace/traces")
    Call<SDVfrApiTracesResponse> traces(@Header("Authorization") String token, @Query("secret") String secret);
}

/*
 * Builds one shared Retrofit instance and its SDVfrApi proxy on an OkHttp client with fixed
 * timeouts, a network interceptor and a logging interceptor. getInstance creates the instance
 * lazily, and later callers reuse the same api() and retrofit(). retrofit() is also used to get a
 * Gson converter for error bodies. interceptWithJsonHeader sets a JSON Content-Type on a request
 * and lets I/O failures through unchecked.
 */
package fr.alvatix.aviation;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class SDVfrApiBuilder {
    private final SDVfrApi api;
    private final Retrofit retrofit;
    private volatile static SDVfrApiBuilder ourInstance;

    private SDVfrApiBuilder() {

        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // A read may wait up to 30 seconds and a connect up to 15; a slower server makes the call
        // fail with an I/O timeout.
        httpClientBuilder.readTimeout(30, TimeUnit.SECONDS).connectTimeout(15, TimeUnit.SECONDS);

        // As a network interceptor it runs for each actual network request, including each
        // redirect or retry, and not once per logical call.
        httpClientBuilder.addNetworkInterceptor(new ApiInterceptor());

        // request logging (disabled)
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        httpClientBuilder.addInterceptor(logging);

        final OkHttpClient httpClient = httpClientBuilder.build();
        // The base URL is read only here, so later changes to AppSettings.apiBaseUrl do not reach
        // the built instance; Retrofit rejects a base URL whose path does not end in a slash.
        retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(AppSettings.getInstance().apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // Replies are handled on the main thread, as Retrofit does on Android.
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .build();
        api = retrofit.create(SDVfrApi.class);
    }

    public SDVfrApi api() {
        return api;
    }
    public Retrofit retrofit() { return retrofit; }

    /**
     * The static synchronized method locks the class object, so only one thread at a time runs the
     * null check and a single instance is built; the inner block takes that same lock again.
     */
    public synchronized static SDVfrApiBuilder getInstance() {
        if (ourInstance == null)
            synchronized (SDVfrApiBuilder.class) {
                ourInstance = new SDVfrApiBuilder();
            }
        return ourInstance;
    }

    /**
     * Copies the incoming request, replaces any existing Content-Type header with
     * application/json, and sends the copy on down the chain.
     */
    private static Response addJsonHeader(final Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain
                .request()
                .newBuilder()
                .header("Content-Type", "application/json");

        return chain.proceed(requestBuilder.build());
    }

    /**
     * Wrapper around addJsonHeader that declares no checked exception; an IOException from the
     * chain still reaches the caller unchanged through sneakyThrow.
     */
    public static Response interceptWithJsonHeader(Interceptor.Chain chain) {
        try {
            return addJsonHeader(chain);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception object is thrown as it
        // is; the RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}

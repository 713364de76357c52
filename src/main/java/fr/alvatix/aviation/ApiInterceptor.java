/*
 * OkHttp interceptor that passes each request chain to SDVfrApiBuilder.interceptWithJsonHeader and
 * returns its response.
 */
package fr.alvatix.aviation;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class ApiInterceptor implements Interceptor {

    @Override
    public final Response intercept(Chain chain) {
        return SDVfrApiBuilder.interceptWithJsonHeader(chain);
    }
}

/*
 * Turns the error body of a failed Retrofit response into an SDVfrApiError, using the Gson
 * converter of the shared builder.
 */
package fr.alvatix.aviation;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

class SDVfrApiErrorUtils {
    public static SDVfrApiError parseError(Response<?> response) {
        SDVfrApiError error;
        Converter<ResponseBody, SDVfrApiError> converter =
                SDVfrApiBuilder.getInstance().retrofit()
                        .responseBodyConverter(SDVfrApiError.class, new Annotation[0]);

        // Any exception here, such as a missing or unparsable body, yields code "999" instead of
        // reaching the caller.
        try {
            error = converter.convert(response.errorBody());
        } catch (Exception e) {
            error = new SDVfrApiError("999", "Unable to parse error");
        }

        return error;
    }
}

/*
 * Supplies a TypeAdapter for a given type within a Gson context.
 */
package serial;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public interface TypeAdapterFactory {
    TypeAdapter create(Gson context, TypeToken type);
}

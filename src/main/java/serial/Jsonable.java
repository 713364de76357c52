/*
 * Base of the JSON element types; toString renders any element as JSON text via Streams.write into
 * a lenient JsonWriter.
 */
package serial;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;

public abstract class Jsonable {
    public final String toString() {
        try {
            StringWriter stringWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            jsonWriter.setLenient(true);
            Streams.write(jsonWriter, this);
            return stringWriter.toString();
        } catch (IOException e) {
            // A StringWriter does not fail on write, so an IOException here is treated as
            // impossible.
            throw new AssertionError(e);
        }
    }
}

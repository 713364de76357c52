/*
 * Serialises a Jsonable tree recursively through Gson's streaming JsonWriter, choosing the writer
 * call by the runtime type of each node. Java null and JsonNull both become JSON null, and any
 * node that is neither null, a primitive nor an array is cast to JsonObject.
 */
package serial;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

/**
 * Writes a Jsonable tree to a JsonWriter (what Gson's Streams.write does for its own tree).
 */
final class Streams {
    private Streams() {
    }

    static void write(JsonWriter writer, Jsonable element) throws IOException {
        if (element == null || element instanceof JsonNull) {
            writer.nullValue();
        } else if (element instanceof JsonPrimitive) {
            JsonPrimitive primitive = (JsonPrimitive) element;
            // The primitive's stored value decides the form: numbers stay numeric, booleans become
            // true or false, anything else is written as a quoted string.
            if (primitive.value instanceof Number) {
                writer.value(primitive.getAsNumber());
            } else if (primitive.value instanceof Boolean) {
                writer.value((Boolean) primitive.value);
            } else {
                writer.value(primitive.getAsString());
            }
        } else if (element instanceof JsonArray) {
            writer.beginArray();
            for (Jsonable item : (JsonArray) element) {
                write(writer, item);
            }
            writer.endArray();
        } else {
            writer.beginObject();
            // Members come out in the map's iteration order, each name written before its value.
            for (Map.Entry<String, Jsonable> entry : ((JsonObject) element).members.entrySet()) {
                writer.name(entry.getKey());
                write(writer, entry.getValue());
            }
            writer.endObject();
        }
    }
}

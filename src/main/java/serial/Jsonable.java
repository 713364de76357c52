package serial;

import config.GsonConfig;
import config.GsonConfigs;

import stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;

public abstract class Jsonable {
    public final String toString() {
        try {
            StringWriter stringWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            jsonWriter.lenient = true;
            // The default configuration is read here but its value is not used.
            GsonConfig gson = GsonConfigs.DEFAULT;
            Streams.write(jsonWriter, this);
            return stringWriter.toString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}

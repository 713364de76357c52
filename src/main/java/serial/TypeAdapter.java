/*
 * Converts objects to and from JSON streams: read pulls one value from a JsonReader, and write
 * emits one to a JsonWriter.
 */
package serial;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

public abstract class TypeAdapter {
    public abstract Object read(JsonReader reader) throws MalformedJsonException, MalformedURLException, UnknownHostException;

    public abstract void write(JsonWriter writer, Object obj) throws IOException;
}

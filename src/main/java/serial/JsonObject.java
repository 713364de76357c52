/*
 * JSON object mapping member names to elements; Gson's LinkedTreeMap iterates in insertion order,
 * while equality and hash come from the map and ignore that order.
 */
package serial;

import com.google.gson.internal.LinkedTreeMap;

public final class JsonObject extends Jsonable {
    public final LinkedTreeMap<String, Jsonable> members = new LinkedTreeMap<>();

    public final boolean equals(Object obj) {
        return obj == this || ((obj instanceof JsonObject) && ((JsonObject) obj).members.equals(this.members));
    }

    public final int hashCode() {
        return this.members.hashCode();
    }
}

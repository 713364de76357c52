/*
 * JSON null element with a shared INSTANCE; every JsonNull equals every other and hashes to one
 * class-based constant.
 */
package serial;

public final class JsonNull extends Jsonable {
    public static final JsonNull INSTANCE = new JsonNull();

    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof JsonNull);
    }

    public final int hashCode() {
        return JsonNull.class.hashCode();
    }
}

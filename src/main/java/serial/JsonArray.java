/*
 * Ordered list of JSON elements whose equality, hash and iteration all come straight from the
 * backing ArrayList.
 */
package serial;

import java.util.ArrayList;
import java.util.Iterator;

public final class JsonArray extends Jsonable implements Iterable<Jsonable> {
    public final ArrayList elements = new ArrayList();

    /**
     * Two arrays are equal when they hold equal elements in the same order.
     */
    public final boolean equals(Object obj) {
        return obj == this || ((obj instanceof JsonArray) && ((JsonArray) obj).elements.equals(this.elements));
    }

    public final int hashCode() {
        return this.elements.hashCode();
    }

    public final Iterator<Jsonable> iterator() {
        return this.elements.iterator();
    }
}

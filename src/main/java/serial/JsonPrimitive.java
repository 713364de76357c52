/*
 * Holds one JSON scalar (a number, string or boolean) in value and compares by meaning rather than
 * by Java type. setValue filters what may be stored, the getters convert between forms, and equals
 * and hashCode share the isIntegral test.
 */
package serial;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.LazilyParsedNumber;

import java.io.Serializable;
import java.math.BigInteger;

public final class JsonPrimitive extends Jsonable {
    /**
     * Primitive and boxed types that setValue accepts beyond Number and String; its 16 entries
     * match the loop bound there.
     */
    public static final Class[] TYPE_CLASSES = {Integer.TYPE, Long.TYPE, Short.TYPE, Float.TYPE, Double.TYPE, Byte.TYPE, Boolean.TYPE, Character.TYPE, Integer.class, Long.class, Short.class, Float.class, Double.class, Byte.class, Boolean.class, Character.class};
    public Serializable value;

    public static boolean isIntegral(JsonPrimitive primitive) {
        Serializable object = primitive.value;
        if (!(object instanceof Number)) {
            return false;
        }
        Number number = (Number) object;
        // BigInteger, Long, Integer, Short and Byte count as integral; Float, Double and any other
        // Number do not.
        if (!(number instanceof BigInteger) && !(number instanceof Long) && !(number instanceof Integer) && !(number instanceof Short)) {
            if (!(number instanceof Byte)) {
                return false;
            }
        }
        return true;
    }

    public final Number getAsNumber() {
        Serializable object = this.value;
        // A string value is wrapped in LazilyParsedNumber, so it is parsed only when a numeric
        // accessor is called.
        return object instanceof String ? new LazilyParsedNumber((String) object) : (Number) object;
    }

    public final String getAsString() {
        Serializable object = this.value;
        return object instanceof Number ? getAsNumber().toString() : object instanceof Boolean ? ((Boolean) object).toString() : (String) object;
    }

    public final void setValue(Serializable object) {
        if (object instanceof Character) {
            // A Character is stored as a one-character String, so 'a' and "a" end up equal.
            this.value = String.valueOf(((Character) object).charValue());
            return;
        }
        boolean z = (object instanceof Number) || (object instanceof String);
        if (!z) {
            Class<?> cls = object.getClass();
            int i = 0;
            while (true) {
                if (i >= 16) {
                    break;
                } else if (TYPE_CLASSES[i].isAssignableFrom(cls)) {
                    z = true;
                    break;
                } else {
                    i++;
                }
            }
        }
        // Throws IllegalArgumentException for anything that is not a Number, String or listed
        // type; a null argument already fails at getClass with a NullPointerException.
        $Gson$Preconditions.checkArgument(z);
        this.value = object;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && JsonPrimitive.class == obj.getClass()) {
            JsonPrimitive primitive = (JsonPrimitive) obj;
            if (this.value == null) {
                return primitive.value == null;
            }
            // Integer 5 and Long 5 both give 5 here and compare equal.
            if (isIntegral(this) && isIntegral(primitive)) {
                return getAsNumber().longValue() == primitive.getAsNumber().longValue();
            }
            if ((this.value instanceof Number) && (primitive.value instanceof Number)) {
                double doubleValue = getAsNumber().doubleValue();
                double doubleValue2 = primitive.getAsNumber().doubleValue();
                // Other numeric pairs compare as doubles, so Integer 1 and Double 1.0 are equal,
                // and two NaN values count as equal.
                return doubleValue == doubleValue2 || (Double.isNaN(doubleValue) && Double.isNaN(doubleValue2));
            }
            return this.value.equals(primitive.value);
        }
        return false;
    }

    public final int hashCode() {
        long doubleToLongBits;
        if (this.value == null) {
            return 31;
        }
        if (isIntegral(this)) {
            doubleToLongBits = getAsNumber().longValue();
        } else {
            Serializable object = this.value;
            if (!(object instanceof Number)) {
                return object.hashCode();
            }
            doubleToLongBits = Double.doubleToLongBits(getAsNumber().doubleValue());
        }
        // Folds the 64 bits into 32; for Long -1 the two halves cancel and the hash is 0, and for
        // 5 it is 5.
        return ((int) (doubleToLongBits ^ (doubleToLongBits >>> 32))) ;
    }
}

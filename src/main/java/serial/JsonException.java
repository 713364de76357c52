/*
 * Unchecked JSON error whose constructors each hand their message or cause straight to
 * RuntimeException.
 */
package serial;

public final class JsonException extends RuntimeException {
    public JsonException(String str) {
        super(str);
    }

    public JsonException(String str, Throwable th) {
        super(str, th);
    }

    public JsonException(Throwable th) {
        super(th);
    }
}

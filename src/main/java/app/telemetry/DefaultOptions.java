/*
 * Subclass of BaseOptions that passes zero to its constructor.
 */
package app.telemetry;

import base.BaseOptions;

public final class DefaultOptions extends BaseOptions {
    public DefaultOptions() {
        super(0);
    }
}

/*
 * Connects to a client telemetry service through its superclass. The constructor passes the
 * context, looper, settings, both listeners and the fixed value 270 to the superclass, and keeps
 * the TelemetryConfig. The overrides supply fixed values, and o turns the service's IBinder into a
 * TelemetryServiceProxy.
 */
package app.telemetry;

import Models.ClientSettings;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.config.TelemetryConfig;
import app.features.Features;
import app.listeners.ConnectionListener;
import app.protocol.Feature;

public final class TelemetryClient extends com.google.android.gms.common.internal.a_2 {
    /**
     * Set once in the constructor and never changed afterwards.
     */
    public final TelemetryConfig options;

    public TelemetryClient(Context context, Looper looper, ClientSettings clientSettings, TelemetryConfig options, ConnectionListener connectionCallbacks, ConnectionListener connectionFailedListener) {
        super(context, looper, 270, clientSettings, connectionCallbacks, connectionFailedListener);
        this.options = options;
    }

    @Override
    public final int n() {
        return 203400000;
    }

    /**
     * A null binder yields null. queryLocalInterface finds an object only when the binder lives in
     * this process, and a TelemetryServiceProxy found there is reused. Any other binder is wrapped
     * in a new proxy under the same descriptor that r returns.
     */
    @Override
    public final IInterface o(IBinder binder) {
        TelemetryServiceProxy service;
        if (binder == null) {
            service = null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            service = localInterface instanceof TelemetryServiceProxy ? (TelemetryServiceProxy) localInterface : new TelemetryServiceProxy(binder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
        }

        return service;
    }

    @Override
    public final Feature[] p() {
        return Features.features;
    }

    /**
     * A new empty Bundle on every call, so no caller shares one.
     */
    @Override
    public final Bundle q() {
        return new Bundle();
    }

    /**
     * Must stay equal to the descriptor string used in o, or local lookup and proxy creation would
     * use a different interface name.
     */
    @Override
    public final String r() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    public final String s() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final boolean t() {
        return true;
    }
}

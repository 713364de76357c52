/*
 * Binder whose only state is the SdvfrService reference it hands to clients binding to the
 * service.
 */
package fr.alvatix.aviation;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    public final SdvfrService service;

    public ServiceBinder(SdvfrService sdvfrService) {
        super();
        this.service = sdvfrService;
    }
}

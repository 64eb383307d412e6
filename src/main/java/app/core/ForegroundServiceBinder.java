/*
 * Binder that returns the ForegroundService through a weak reference, so getService gives null
 * before setService or once the service is collected.
 */
package app.core;

import android.os.Binder;

import com.calldorado.receivers.ForegroundService;

import java.lang.ref.WeakReference;

public class ForegroundServiceBinder extends Binder {

    private WeakReference<ForegroundService> serviceRef;

    public void setService(ForegroundService service) {
        serviceRef = new WeakReference<>(service);
    }

    public ForegroundService getService() {
       return serviceRef == null ? null : serviceRef.get();
    }
}

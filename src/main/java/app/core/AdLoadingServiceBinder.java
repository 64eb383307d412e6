package app.core;

import android.os.Binder;

import com.calldorado.ad.AdLoadingService;

import java.lang.ref.WeakReference;

/**
 * Binder that hands out the bound {@link AdLoadingService} through a weak reference
 */
public class AdLoadingServiceBinder extends Binder {
    private WeakReference<AdLoadingService> serviceRef;

    public AdLoadingService getService() {
        // Null when no reference was set or the service has already been garbage collected.
        if (serviceRef == null) {
            return null;
        }
        return serviceRef.get();
    }
}

/*
 * Links the network detail fragment to the ad loading service once binding completes. On connect
 * it marks the fragment bound and routes the network manager's events to the fragment through a
 * callback adapter. It then restarts the service's listening, pushes the current list and scrolls
 * the page. On disconnect it only clears the bound flag.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import core.AppLog;
import app.core.AdLoadingServiceBinder;

import com.calldorado.ad.AdLoadingService;
import com.calldorado.util.CdoNetworkManager;

class NetworkServiceConnection implements ServiceConnection {
    final NetworkDetailsFragment fragment;

    NetworkServiceConnection(NetworkDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, final IBinder iservice) {
        AppLog.logDebug(NetworkDetailsFragment.TAG, "Bound to AdLoadingService");
        // Assumes the service returns an AdLoadingServiceBinder.
        final AdLoadingService service = ((AdLoadingServiceBinder) iservice).getService();
        fragment.serviceBound = true;

        // Registering the callbacks before restartListening means events caused by the restart
        // already reach the fragment.
        CdoNetworkManager.getInstance(fragment.getDebugActivity(), fragment)
                .setNetworkCallbacks(new NetworkCallbackAdapter(this));
        service.restartListening();
        // Pushes the list gathered so far, since the adapter was created empty, and the following
        // call scrolls to its end.
        fragment.updateNetworkLogs(CdoNetworkManager.getInstance(fragment.getDebugActivity(), fragment).getNetworkModelsList());
        fragment.onPageSelected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the flag means onDestroy will not try to unbind a connection that is already
        // lost.
        fragment.serviceBound = false;
        AppLog.logDebug(NetworkDetailsFragment.TAG, "unbinding from AdLoadingService");
    }
}

package com.calldorado.ui.debug_dialog_items.debug_fragments;

import com.calldorado.ui.debug_dialog_items.interfaces.NetworkCallbacks;
import com.calldorado.ui.debug_dialog_items.model.NetworkModelList;

/**
 * Forwards each network event's full model list to the fragment; the callbackType argument is not
 * used.
 */
class NetworkCallbackAdapter implements NetworkCallbacks {
    final NetworkServiceConnection connection;

    NetworkCallbackAdapter(NetworkServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onNetworkEvent(String callbackType, NetworkModelList networkModels) {
        connection.fragment.updateNetworkLogs(networkModels);
    }
}

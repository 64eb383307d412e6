/*
 * Lets a listener receive a network callback type together with a NetworkModelList.
 */
package com.calldorado.ui.debug_dialog_items.interfaces;

import com.calldorado.ui.debug_dialog_items.model.NetworkModelList;

public interface NetworkCallbacks {

    public void onNetworkEvent(String callbackType, NetworkModelList networkModelList);
}

/*
 * Stand-in for the Qualcomm (CodeAurora) vendor telephony API org.codeaurora.internal, which only
 * exists on Qualcomm devices. This file stands in for IExtTelephony, the extended telephony service
 * interface: only the members ExtPhoneManager calls. No such service runs here, so
 * ServiceUtil.bindService fails and nothing calls these members.
 */
package org.codeaurora.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IExtTelephony extends IInterface {

    Client registerCallback(String packageName, NetworkCallbackBase callback) throws RemoteException;

    void unRegisterCallback(NetworkCallbackBase callback) throws RemoteException;

    Token query5gConfigInfo(int slotId, Client client) throws RemoteException;

    Token queryNrBearerAllocation(int slotId, Client client) throws RemoteException;

    Token queryNrIconType(int slotId, Client client) throws RemoteException;

    Token queryNrDcParam(int slotId, Client client) throws RemoteException;

    Token queryNrSignalStrength(int slotId, Client client) throws RemoteException;

    abstract class Stub {
        /**
         * The binder of the vendor service as IExtTelephony; null for any other binder, as no
         * vendor service exists here.
         */
        public static IExtTelephony asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("org.codeaurora.internal.IExtTelephony");
            return local instanceof IExtTelephony ? (IExtTelephony) local : null;
        }
    }
}

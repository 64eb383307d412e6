/*
 * Binder client interface for a remote billing service with one call that returns a Bundle.
 * asInterface turns an IBinder into this interface. It returns the local object when the binder
 * lives in the same process, and otherwise wraps the binder in Proxy2. Proxy2 writes the arguments
 * into a Parcel, transacts, and reads the reply back. When the transaction is not handled and a
 * static default implementation is set, Proxy2 returns that implementation's answer instead.
 */
package app.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InAppBillingService extends IInterface {

    public static abstract class Stub extends Binder implements InAppBillingService {

        private static class Proxy2
                implements InAppBillingService {

            /**
             * Fallback read through getDefaultImpl; while it is null, a failed transact still goes
             * on to read the reply parcel.
             */
            public static InAppBillingService sDefaultImpl;

            @Override
            public Bundle requestBundle(int apiVersion, String packageName, String requestType, String requestToken)
                    throws RemoteException {
                Bundle bundle;
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    // The token must match the descriptor the remote side checks, and the
                    // arguments must follow the order the service reads them in, or the call is
                    // rejected or misread.
                    parcel.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    parcel.writeInt(apiVersion);
                    parcel.writeString(packageName);
                    parcel.writeString(requestType);
                    parcel.writeString(requestToken);
                    // transact returns false when the remote side did not handle the call.
                    if (!mRemote.transact(4, parcel, parcel1, 0)) {
                        if (InAppBillingService.Stub.getDefaultImpl() != null) {
                            bundle = InAppBillingService.Stub.getDefaultImpl().requestBundle(apiVersion, packageName, requestType, requestToken);
                            return bundle;
                        }
                    }
                    parcel1.readException();
                    // The reply carries a leading int marker: 0 means the service returned a null
                    // Bundle, and any other value means a parceled Bundle follows.
                    if (parcel1.readInt() == 0) {
                        return null;
                    } else {
                        bundle = Bundle.CREATOR.createFromParcel(parcel1);
                    }
                    return bundle;
                } finally {
                    // Runs on every path, including the early returns and thrown exceptions, so
                    // both pooled parcels always go back to the pool.
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            private IBinder mRemote;

            Proxy2(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }
        }


        public static InAppBillingService asInterface(IBinder ibinder) {

                // A null binder yields null rather than a proxy.
                if (ibinder == null) {
                    return null;
                }
                IInterface queryLocalInterface = ibinder.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
                if (queryLocalInterface != null && (queryLocalInterface instanceof InAppBillingService)) {
                    return (InAppBillingService) queryLocalInterface;
                }
                return new Proxy2(ibinder);
            }

        public static InAppBillingService getDefaultImpl() {return Proxy2.sDefaultImpl;}


    }
        Bundle requestBundle(int apiVersion, String packageName, String requestType, String requestToken) throws RemoteException;
}

/*
 * Stand-in for the hidden platform interface com.android.internal.telephony.ITelephony as older
 * Android releases had it: the android-all jar (Android 15) still holds the interface but no longer
 * silenceRinger()/endCall(), which app.core.CallController calls on the object it gets by reflection
 * from TelephonyManager.getITelephony. Only those two members. On a platform without them the call
 * ends in NoSuchMethodError, which CallController answers with TelecomManager.endCall.
 */
package com.android.internal.telephony;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephony extends IInterface {
    void silenceRinger() throws RemoteException;

    boolean endCall() throws RemoteException;
}

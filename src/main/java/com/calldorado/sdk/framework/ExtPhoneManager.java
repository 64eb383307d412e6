/*
 * Keeps one process-wide binding to the extended telephony service and turns its asynchronous NR
 * (5G) reports into a snapshot for the current SIM slot. getInstance binds on first use or after
 * the connection is lost. When the service connects, onServiceConnected registers one callback
 * object, and queryDefaultState asks the modem for config, bearer, icon, dual-connectivity and
 * signal values. The callback methods write those values into the shared NrSignalState, filtered
 * by slot. getNrState, getNrAvailability and getRsrpAndSnr derive their answers from that snapshot
 * alone, so their results reflect only what has been reported so far.
 */
package com.calldorado.sdk.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.codeaurora.internal.BearerAllocationStatus;
import org.codeaurora.internal.Client;
import org.codeaurora.internal.DcParam;
import org.codeaurora.internal.IExtTelephony;
import org.codeaurora.internal.NetworkCallbackBase;
import org.codeaurora.internal.NrConfigType;
import org.codeaurora.internal.NrIconType;
import org.codeaurora.internal.ServiceUtil;
import org.codeaurora.internal.SignalStrength;
import org.codeaurora.internal.Status;
import org.codeaurora.internal.Token;
import org.codeaurora.internal.UpperLayerIndInfo;

/**
 * Acts as its own ServiceConnection, so the binding callbacks below update the same instance that
 * getInstance hands out.
 */
final class ExtPhoneManager implements ServiceConnection {
    private Context context;
    /**
     * Set from bindService's result in bind, set true again once the service connects, and cleared
     * by the disconnect, death and null-binding callbacks; getInstance rebinds whenever it is
     * false.
     */
    private boolean bound = false;

    /**
     * Service interface; null until onServiceConnected and again after the binding dies, which
     * makes queryDefaultState a no-op.
     */
    private IExtTelephony telephony = null;

    /**
     * Cached from the first context passed to bind and used as the client name when registering
     * the callback.
     */
    private static String packageName;
    /**
     * Handle returned by registerCallback and passed with each query in queryDefaultState.
     */
    private Client callbackToken = null;
    /**
     * Kept so release can unregister the same object later.
     */
    private NetworkCallbackBase networkCallback = null;
    /**
     * Number of phone slots read when the instance was built; below 2, the callbacks accept
     * reports from any slot.
     */
    int slotCount;
    /**
     * Slot whose reports are kept; a negative value also makes the callbacks accept every slot.
     */
    int slotId;

    /**
     * Snapshot written by the service callbacks and read by getNrState, getNrAvailability and
     * getRsrpAndSnr.
     */
    NrSignalState signalState;

    /**
     * Single shared instance; it is null after a failed bind, in which case the next getInstance
     * call tries again.
     */
    private static ExtPhoneManager instance;



    private ExtPhoneManager(Context context, int slotId, int slotCount) {
        this.context = context;
        this.slotCount = slotCount;
        this.slotId = slotId;
        signalState = new NrSignalState();
    }

    /**
     * Reads the current SIM slot and phone count on every call. An instance that is missing or no
     * longer bound is released and replaced by a fresh bind, so the result is null when binding
     * fails. A live instance whose slot differs only switches slot, which re-queries the modem.
     * The phone count is applied only when a new instance is built.
     */
    static ExtPhoneManager getInstance(Context context){
        int slot = PreferenceStore2.getCurrentSim(context).getSlotIndex();
        int slotCount = PreferenceStore2.getPhoneCount(context);

        if(instance == null || !instance.bound) {
            if (instance != null) {
                instance.release();
            }
            instance = bind(context, slot, slotCount);
        }
        else if( instance.slotId != slot) {
            instance.setSlotId(slot);
        }
        return instance;
    }

    /**
     * Builds a manager and asks the platform to bind it as the ServiceConnection. A refused bind
     * request or any exception yields null, so getInstance stores null rather than an unbound
     * manager.
     */
    private static ExtPhoneManager bind(Context context, int slot, int slotCount) {
        try {
            if(packageName == null){
                packageName = context.getPackageName();
            }
            ExtPhoneManager extPhoneManager = new ExtPhoneManager(context, slot, slotCount);
            extPhoneManager.bound = ServiceUtil.bindService(extPhoneManager.context, extPhoneManager);
            SdkRegistry.log(LogLevel.INFO.lowCode, "ExtPhone", "Binding ExtPhone Service: "+ extPhoneManager.bound, null);
            return extPhoneManager.bound ? extPhoneManager:null;
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "ExtPhone", "Ex creating ExtPhone manager.", e);
        }
        return null;
    }


    /**
     * Unregisters the callback, unbinds, then drops the service references. Each step has its own
     * try, so a failing unregister does not prevent the unbind.
     */
    private void release() {
        try {
            if (telephony != null && networkCallback != null) {
                telephony.unRegisterCallback(networkCallback);
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "ExtPhone", "Ex while unregistering callbacks.", e);
        }
        try {
            context.unbindService(this);
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "ExtPhone", "Ex while unbinding ExtPhone Service.", e);
        }
        telephony = null;
        callbackToken = null;
        networkCallback = null;
    }

    /**
     * Values already in signalState remain until reports for the new slot overwrite them.
     */
    private void setSlotId(int newId){
        slotId = newId;
        queryDefaultState();
    }

    /**
     * Asks the service for the five NR values for slotId; the answers arrive later in the callback
     * methods, not as return values. Does nothing before the service connects. One try covers all
     * queries, so an exception skips the queries after it.
     */
    private void queryDefaultState(){

        if (!bound || telephony==null) {
            return;
        }

        try {
            // Gets the NR configuration type, which getNrState requires to be 0 or 1.
            telephony.query5gConfigInfo(slotId, callbackToken);

            /**Gets the NR specific bearer allocation status from the modem*/
            telephony.queryNrBearerAllocation(slotId, callbackToken);

            /**Gets the 5G Network Radio Icon state from modem.*/
            telephony.queryNrIconType(slotId, callbackToken);

            /**Gets the NR Dual Connectivity information from modem*/
            telephony.queryNrDcParam(slotId, callbackToken);

            /**Gets the NR signal strength from modem*/
            telephony.queryNrSignalStrength(slotId, callbackToken);

        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "ExtPhone", "Ex while initializing default state.", e);
        }
    }

    /**
     * Anything but NONE needs config type 0 or 1. For example, config 0, bearer 0, icon 0, an RSRP
     * that fails isValidLteRsrp, ENDC 1 and DCNR 1 gives NOT_RESTRICTED; the same values with DCNR
     * 0 give RESTRICTED.
     */
    final ResultCodes.DataConnectionState getNrState() {

        ResultCodes.DataConnectionState nrState = ResultCodes.DataConnectionState.NONE;
        // Config type 0 or 1; bearer or icon type 1 or 2, or a valid RSRP, means NR is in use.
        if (signalState.getNrConfigType()==0 || signalState.getNrConfigType()==1) {
            if (signalState.getNrBearer()==1 || signalState.getNrBearer()==2 ||
                signalState.getNrType()==1 || signalState.getNrType()==2 ||
                    SignalInfo.isValidLteRsrp(signalState.getRsrp())) {
                nrState = ResultCodes.DataConnectionState.CONNECTED;
            }
            else if (signalState.getEndcStatus()==1 && signalState.getDcNrStatus()==1) {
                nrState = ResultCodes.DataConnectionState.NOT_RESTRICTED;
            }
            else {
                nrState = ResultCodes.DataConnectionState.RESTRICTED;
            }
        }
        return nrState;
    }

    /**
     * Maps the ENDC flag by sign: negative gives UNKNOWN, 0 gives NOT_AVAILABLE, and any positive
     * value, such as 2, gives AVAILABLE.
     */
    final ResultCodes.EndcStatus getNrAvailability() {
        if (signalState.getEndcStatus() < 0) {
            return ResultCodes.EndcStatus.UNKNOWN;
        } else if (signalState.getEndcStatus() == 0) {
            return ResultCodes.EndcStatus.NOT_AVAILABLE;
        }
        return ResultCodes.EndcStatus.AVAILABLE;
    }

    /**
     * Returned as list with RSRP as first element and SNR as second, when no NR bearer is reported the returning
     * array is filled with sentinel values.
     *
     * @return array containing rsrp and snr.
     */
    final int[] getRsrpAndSnr() {
        if (signalState.getNrBearer() <= 0) {
            return new int[]{SdkConfig.getMidSentinel(), SdkConfig.getMidSentinel()};
        }

        int rsrpValue;
        // A bearer exists but the RSRP fails the validity check, so only RSRP is replaced, with
        // the low sentinel; SNR is passed through unchecked.
        if (!SignalInfo.isValidLteRsrp(signalState.getRsrp())) {
            rsrpValue = SdkConfig.getLowSentinel();
        } else {
            rsrpValue = signalState.getRsrp();
        }
        int snrValue = signalState.getSnr();

        return new int[]{rsrpValue, snrValue};
    }

    /**
     * Converts the binder and checks that the remote process answers a ping, then registers one
     * callback and keeps both the returned token and the callback. Only after registration does it
     * mark the manager bound and call setSlotId, which sends the first round of queries. A dead
     * binder or an exception leaves bound as bind set it.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        try {
            telephony = IExtTelephony.Stub.asInterface(service);
            if (telephony != null && telephony.asBinder().pingBinder()) {
                callbackToken = telephony.registerCallback(
                    packageName, networkCallback = new NetworkCallbackBase() {
                        @Override
                        public void onSignalStrength(
                                int slotId, Token token, Status status, SignalStrength signalStrength) {
                            // Accepts a report when it is for the tracked slot, when the device
                            // has fewer than two slots, or when no slot is tracked (negative id).
                            // With slotCount 2 and slotId 1, a report for slot 0 is ignored. The
                            // other handlers use the same test.
                            if (slotId == ExtPhoneManager.this.slotId ||
                                    slotCount < 2 || ExtPhoneManager.this.slotId<0) {
                                signalState.setRsrp(signalStrength.getRsrp());
                                signalState.setSnr(signalStrength.getSnr());
                            }
                        }

                        @Override
                        public void on5gConfigInfo(
                                int slotId, Token token, Status status, NrConfigType nrConfigType) {
                            if (slotId == ExtPhoneManager.this.slotId ||
                                    slotCount < 2 || ExtPhoneManager.this.slotId<0) {
                                signalState.setNrConfigType(nrConfigType.get());
                            }
                        }

                        // 5G status reports are ignored.
                        @Override
                        public void on5gStatus(
                                int i, Token token, Status status, boolean b) {}

                        @Override
                        public void onNrDcParam(
                                int slotId, Token token, Status status, DcParam dcParam) {
                            if (slotId == ExtPhoneManager.this.slotId ||
                                    slotCount < 2 || ExtPhoneManager.this.slotId<0) {
                                signalState.setDcNrStatus(dcParam.getDcnr());
                                signalState.setEndcStatus(dcParam.getEndc());
                            }
                        }

                        @Override
                        public void onAnyNrBearerAllocation(int slotId, Token token,
                                Status status, BearerAllocationStatus bearerAllocationStatus) {
                            if (slotId == ExtPhoneManager.this.slotId ||
                                    slotCount < 2 || ExtPhoneManager.this.slotId<0) {
                                // The bearer value feeds getNrState and decides the sentinel
                                // branch of getRsrpAndSnr, where 0 or below means no bearer.
                                signalState.setNrBearer(bearerAllocationStatus.get());
                            }
                        }

                        @Override
                        public void onNrIconType(int slotId, Token token, Status status, NrIconType nrIconType) {
                            if (slotId == ExtPhoneManager.this.slotId ||
                                    slotCount < 2 || ExtPhoneManager.this.slotId<0) {
                                signalState.setNrType(nrIconType.get());
                            }
                        }

                        // Upper-layer indication reports are ignored as well.
                        @Override
                        public void onUpperLayerIndInfo(
                                int i, Token token, Status status, UpperLayerIndInfo u) {}
                    }
                );
                bound = true;
                setSlotId(slotId);
                SdkRegistry.log(LogLevel.INFO.lowCode, "ExtPhone", "onServiceConnected", null);
            } else {
                SdkRegistry.log(LogLevel.WARNING.lowCode, "ExtPhone", "Returning cause Binder process is dead", null);
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "ExtPhone", "Ex while registering callbacks from extTelManager", e);
        }
    }

    /**
     * Only clears bound; getInstance then releases this manager and binds a new one on its next
     * call.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        bound = false;
        SdkRegistry.log(LogLevel.INFO.lowCode, "ExtPhone", "onServiceDisconnected", null);
    }

    /**
     * Also clears the service references, so queries stop until getInstance rebinds.
     */
    @Override
    public void onBindingDied(ComponentName componentName) {
        bound = false;
        telephony = null;
        callbackToken = null;
        SdkRegistry.log(LogLevel.INFO.lowCode, "ExtPhone", "onBindingDied", null);
    }

    /**
     * Handled the same way as a dead binding.
     */
    @Override
    public void onNullBinding(ComponentName componentName) {
        bound = false;
        telephony = null;
        callbackToken = null;
        SdkRegistry.log(LogLevel.INFO.lowCode, "ExtPhone", "onNullBinding", null);
    }

    /**
     * Last reported NR values for the tracked slot. Every field starts at the mid sentinel until a
     * callback sets it, and values are stored exactly as received.
     */
    static final class NrSignalState {

        private int rsrp;
        private int snr;
        private int endcStatus;
        private int dcNrStatus;
        private int nrConfigType;
        private int nrBearer;
        private int nrType;

        private NrSignalState() {
            rsrp = SdkConfig.getMidSentinel();
            snr = SdkConfig.getMidSentinel();
            endcStatus = SdkConfig.getMidSentinel();
            dcNrStatus = SdkConfig.getMidSentinel();
            nrConfigType = SdkConfig.getMidSentinel();
            nrBearer = SdkConfig.getMidSentinel();
            nrType = SdkConfig.getMidSentinel();
        }

        final int getRsrp() {
            return rsrp;
        }

        final void setRsrp(int csiRSRP) {
            this.rsrp = csiRSRP;
        }

        final int getSnr() {
            return snr;
        }

        final void setSnr(int csiSNR) {
            this.snr = csiSNR;
        }

        final int getEndcStatus() {
            return endcStatus;
        }

        final void setEndcStatus(int endcStatus) {
            this.endcStatus = endcStatus;
        }

        final int getDcNrStatus() {
            return dcNrStatus;
        }

        final void setDcNrStatus(int dcNrStatus) {
            this.dcNrStatus = dcNrStatus;
        }

        final int getNrConfigType() {
            return nrConfigType;
        }

        final void setNrConfigType(int nrConfigType) {
            this.nrConfigType = nrConfigType;
        }

        final int getNrBearer() {
            return nrBearer;
        }

        final void setNrBearer(int nrBearer) {
            this.nrBearer = nrBearer;
        }

        final int getNrType() {
            return nrType;
        }

        final void setNrType(int nrType) {
            this.nrType = nrType;
        }
    }

}

/*
 * Builds database rows for device details, connections, QoS measurements with their visible cells,
 * video metrics and Wi-Fi scans, and stores them through DatabaseHelper.executeOperation. Each
 * insert method reads a long result code from that call: -1 and -2 mean failure, and -2 is logged
 * as a database version mismatch; any other value counts as success and, for QoS, is used as the
 * new row id. Connection and QoS inserts can either run on the caller's thread or be handed to the
 * executor from AppConfig as Runnable tasks. Three static locks keep connection inserts, QoS
 * completion and QoS validation from running at the same time for the same kind of row. insertQos
 * also reads and updates shared AppConfig state, such as previous measurement times and video ids,
 * that the next QoS insert depends on.
 */
package com.calldorado.sdk.framework;

import android.content.ContentValues;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is package-private and has only static members, so all callers share its locks and the
 * AppConfig state it changes.
 */
final class InsertDataHelper {

    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String TAG = "InsertDataHelper";
    /**
     * Held by insertQosWithCells for its whole run, so only one QoS result at a time is completed
     * with cell and device metrics.
     */
    private static final Object lockQos = new Object();
    /**
     * Held by insertQos. It is taken while lockQos is already held when insertQosWithCells inserts
     * directly, so lockQos is always taken first on that path.
     */
    private static final Object lockQosValidation = new Object();
    /**
     * Held by insertConnectionResult so that connection rows are inserted one at a time.
     */
    private static final Object lockConnection = new Object();

    /**
     * This method executes the device row construction and insertion
     *
     * @return success boolean
     */
    static boolean insertDevice(String deviceUuid,long timeStamp) {
        // The last device date is saved before any data is gathered, so it changes even when the
        // insert below fails.
        Logger.logDebug(TAG, "*** Requesting DEVICE Insertion ***");
        AppConfig.setLastDeviceDate(timeStamp);

        boolean success;
        long dbResult;
        String language = DeviceInfo.getLanguage();
        String country = DeviceInfo.getCountry();
        String buildId = BuildInfo.getBuildId();
        BuildInfo.loadBuildInfo();
        String screenRes = UtilityFunctions.getScreenResolution(AppConfig.getContext());
        Bundle memBundle;
        long memoryTotal = 0;
        long storageTotal = 0;
        String sdkPackageName = "";
        String sdkPackageVersion = "";
        // One try block covers memory, storage and host package details. A failure in any one of
        // them resets all four to 0 or empty, even values that were already read.
        try {
            memBundle = DeviceMetrics.getMemoryBundle(AppConfig.getContext());
            memoryTotal = memBundle.getLong("MEMORY_TOTAL");
            // Index 0 of getStorageSizes is stored as the total storage size. insertQosWithCells
            // uses index 1 of the same array as free storage.
            storageTotal = DeviceMetrics.getStorageSizes(AppConfig.getContext())[0];
            sdkPackageName = PackageUtils.getPackageName(AppConfig.getContext());
            sdkPackageVersion = PackageUtils.getVersionName(AppConfig.getContext());
        } catch (Exception e) {
            Logger.logError(TAG, "Error getting Dev memory or host app info.", e);
            memoryTotal = 0;
            storageTotal = 0;
            sdkPackageName = "";
            sdkPackageVersion = "";
        }

        // The current SIM configuration supplies the country, operator and MCC/MNC columns below.
        // The cfg.get... calls run inside the later try block, so a failure there is caught and
        // returns false.
        SimConfig cfg = PreferenceStore2.getCurrentSim(AppConfig.getContext());
        int rootStatus = DeviceInfo.getRootStatus(AppConfig.getContext());
        String deviceUUID = DeviceInfo.getInstallId(AppConfig.getContext());
        int phoneCount = PreferenceStore2.getPhoneCount(AppConfig.getContext());
        String simSummary = PreferenceStore2.getSimSummary(AppConfig.getContext());
        long alignedInterval = PreferenceStorage.getAlignedInstallTime(AppConfig.getContext());
        String httpAgent = DeviceInfo.getHttpAgent();
        // the hash of the stored remote configuration (TD27, compared by isDscHashChanged)
        String sdkId = PreferenceStore2.getDevConfig1(AppConfig.getContext());
        // Deployment key stored next to the value read into sdkId. Both are copied into the device
        // row unchanged.
        String deployKey = PreferenceStore2.getDevConfig0(AppConfig.getContext());
        String typeAllocationCode = DeviceInfo.getTypeAllocationCode(AppConfig.getContext());

        WifiHelper wifiHelper = WifiHelper.getInstance(AppConfig.getContext());
        int sixGhzWifiSupport = DeviceInfo.get6GhzSupport(wifiHelper);
        // SOC manufacturer and model default to the mid sentinel string and are only replaced on
        // API levels above R, because Build.SOC_MANUFACTURER and Build.SOC_MODEL exist only from
        // API 31.
        String buildSocManufacturer = SdkConfig.getMidSentinelString();
        String buildSocModel = SdkConfig.getMidSentinelString();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            buildSocManufacturer = Build.SOC_MANUFACTURER;
            buildSocModel = Build.SOC_MODEL;
        }
        String supportedWifiBands = DeviceInfo.getWifiBandsSupported(wifiHelper);
        String exoPlayerVersion = UtilityFunctions.getExoPlayerVersion();
        int isMultiSim = DeviceInfo.getEsimSupport(AppConfig.getContext());
        int locationAccuracy = DeviceInfo.getLocationAccuracy(AppConfig.getContext());
        String deviceBoard = DeviceInfo.getDeviceDetail("BOARD");
        String deviceBrand = DeviceInfo.getDeviceDetail("BRAND");
        String deviceHardwareId = DeviceInfo.getDeviceDetail("HARDWARE_ID");
        String deviceHost = DeviceInfo.getDeviceDetail("HOST");
        String deviceRadioVersion = DeviceInfo.getRadioVersion();
        String hostAppTargetSdkVersion = String.valueOf(UtilityFunctions.getTargetSdkVersion(AppConfig.getContext()));
        int slicingSupport = DeviceInfo.getSlicingSupport();
        int phoneType = DeviceInfo.getPhoneType();
        int androidApiVersion = Build.VERSION.SDK_INT;
        String buildFingerprint = AppConfig.getSystemInfo();

        try {
            // DeviceRecordBuilder.build takes its values by position, so the order of the
            // arguments must match its parameter list. The timestamp is passed twice, once for
            // each of two consecutive parameters. Both deviceUuid and the install id from
            // DeviceInfo are included.
            ContentValues cv = DeviceRecordBuilder.build(
                    deviceUuid
                    , Build.MANUFACTURER // manufacturer
                    , Build.MODEL // model
                    , DeviceInfo.getAndroidVersion() //versionname
                    , buildId // build number
                    , 17
                    , timeStamp
                    , timeStamp
                    , screenRes // screen resolution
                    , memoryTotal // memory size
                    , storageTotal // storage size
                    , sdkPackageName // sdk package
                    , sdkPackageVersion // sdk version
                    , language // language id2
                    , country // country id2
                    , cfg.getSimCountry()
                    , cfg.getOperator()
                    , cfg.getIsoCountry()
                    , rootStatus
                    , deviceUUID // deviceUUID
                    , phoneCount // phone count
                    , simSummary // SIM summary
                    , alignedInterval
                    , httpAgent // http agent
                    , sdkId // sdk id
                    , deployKey // deployment key
                    , cfg.getMcc()
                    , cfg.getMnc()
                    , cfg.getHomeMcc()
                    , cfg.getHomeMnc()
                    , cfg.getTelephonyMcc()
                    , cfg.getTelephonyMnc()
                    , cfg.getTelephonyIsoCountry()
                    , typeAllocationCode // type allocation code

                    , sixGhzWifiSupport
                    , buildSocManufacturer
                    , buildSocModel
                    , supportedWifiBands
                    , exoPlayerVersion
                    , isMultiSim
                    , locationAccuracy

                    , deviceBoard
                    , deviceBrand
                    , deviceHardwareId
                    , deviceHost
                    , deviceRadioVersion
                    , hostAppTargetSdkVersion
                    , slicingSupport
                    , phoneType
                    , androidApiVersion
                    , buildFingerprint
            );

            // A result of -1 is a plain insert failure and -2 a database version mismatch. Any
            // other value is treated as success.
            dbResult = DatabaseHelper.executeOperation(cv, DeviceRecordBuilder.TABLE_NAME, "TNAT_DBTABLE_Device", null, DatabaseHelper.DbOperation.INSERT, null, null);

            if (dbResult == -1) {
                success = false;
                Logger.logFailure(TAG, "*** DB INSERT DONE: FAILED ***");
            } else if (dbResult == -2) {
                Logger.logError(TAG, "*** DB INSERT DONE: FAILED  DB UPGRADE***", "VERSION MISMATCH");
                success = false;
            } else {
                success = true;
                Logger.logDebug(TAG, "*** DB INSERT DONE: SUCCESS ***");
            }
        } catch (Exception e) {
            Logger.logError(TAG, "*** DB INSERT DONE: #2 :FAILED ***", e);
            success = false;
        }
        return success;
    }

    /**
     * Runs the insert on the executor through ConnectionInsertTask. A true result only means the
     * task was accepted, not that the row was written.
     */
    static boolean queueConnectionInsert(ConnectionSnapshot result) {
        return executeDBOperationOnSingleThread(new ConnectionInsertTask(result));
    }
    /**
     * Inserts one connection row synchronously and returns a Bundle with "Success" and "CONN_ID".
     * CONN_ID holds the row id on success. It stays -1 if an exception happens before the insert
     * returns, and it holds -1 or -2 when the insert fails.
     */
    static Bundle insertConnectionResult(ConnectionSnapshot result) {
        synchronized (lockConnection) {
        int dbResultId = -1;
        boolean success;
        Bundle res = new Bundle();
        try {
            ContentValues cv = ConnectionTable.toContentValues(result);
            // The long result is cast to int, so the returned connection id is the int value of
            // the row id.
            dbResultId = (int) DatabaseHelper.executeOperation(cv, ConnectionTable.TABLE_NAME, "CTable", null, DatabaseHelper.DbOperation.INSERT, null, null);
            if (dbResultId == -2  || dbResultId == -1) {
                success = false;
                if(dbResultId == -2) {
                    Logger.logError(TAG, "*** DB INSERT DONE: FAILED  DB UPGRADE***", "VERSION MISMATCH");
                }
            } else {
                success = true;
            }
        } catch (Exception e) {
            Logger.logError(TAG, "Could not insert Connection DB items", e);
            success = false;
        }
        res.putBoolean("Success", success);
        res.putInt("CONN_ID", dbResultId);
        return res;
        }

    }

    /**
     * Completes a QoS result with cell and device metrics and inserts it.
     */
    static boolean insertQosWithCells(NetworkSnapshot nsr, List<CellInfo> cellInfo, ServiceStateSnapshot state) {
        // Every read and write of nsr below happens under lockQos. The direct insertQos call later
        // takes lockQosValidation while still holding this lock.
        synchronized (lockQos) {
            boolean success = false;

            // The trigger code decides whether this QoS type may be stored at all. If it may not,
            // the method returns false without changing nsr.
            TriggerType triggerType = TriggerType.fromCode(nsr.getTestTrigger());
            if (DatabaseUtilityFunctions.isAllowedToProceed(triggerType, AppConfig.getContext(), "TNData")) {
                /* INITIALIZING TEMP MID LAYER VALUES FOR CELL INFO PARSING */
				long tempCellId = SdkConfig.getMidSentinel();
				// Every cell metric starts at the mid sentinel, so any field the chosen branch
				// does not read keeps that value when it is written back to the cell record.
				int tempConnectionStatus = SdkConfig.getMidSentinel();
				int tempTechnology = SdkConfig.getMidSentinel();
				int tempTac = SdkConfig.getMidSentinel();
				int tempChannelNumber = SdkConfig.getMidSentinel();
				int tempBandwidth = SdkConfig.getMidSentinel();
				int tempRssi = SdkConfig.getMidSentinel();
				int tempSignalQualityValue = SdkConfig.getMidSentinel();
				int tempRsrp = SdkConfig.getMidSentinel();
				int tempRscp = SdkConfig.getMidSentinel();
				int tempRsrq = SdkConfig.getMidSentinel();
				int tempRssnr = SdkConfig.getMidSentinel();
				int tempEcno = SdkConfig.getMidSentinel();
				int tempRsrpSignalLevel = SdkConfig.getMidSentinel();
				int tempThroughput = SdkConfig.getMidSentinel();
				int tempLteBand = SdkConfig.getMidSentinel();
				int tempDlBand = SdkConfig.getMidSentinel();
				int tempUlBand = SdkConfig.getMidSentinel();
				int tempSector = SdkConfig.getMidSentinel();
				int tempAntennaCount = SdkConfig.getMidSentinel();
				int tempNodeId = SdkConfig.getMidSentinel();
				String tempCellIdentityString = SdkConfig.getMidSentinelString();

                try {
                    // Memory and battery bundles are read before the trigger check, so a failure
                    // here aborts the insert even for ConnectionEnd results.
                    Bundle memBundle = DeviceMetrics.getMemoryBundle(AppConfig.getContext());
                    Bundle batteryStats = DeviceMetrics.getBatteryInfo(AppConfig.getContext());
                    /* ASSIGNING DEV METRIC VALUES */

                    if (nsr.getTestTrigger() != TriggerType.ConnectionEnd.getCode()) {
                        // The cell record is only read and rewritten when the trigger is not
                        // ConnectionEnd. For ConnectionEnd it is stored exactly as received.
                        tempCellId = nsr.getCellRecord().getCid();
                        tempConnectionStatus = nsr.getCellRecord().getCellConnectionStatus();
                        tempTechnology = nsr.getCellRecord().getTechnology();
                        tempCellIdentityString = nsr.getCellRecord().getCellIdentityString();
                        /*
                         * Section for populating network Metrics,
                         * AKA
                         * Connection Information
                         */


                        if (UtilityFunctions.isWifiState(AppConfig.getConnectionType())
                                && tempConnectionStatus == SdkConfig.getMidSentinel() && tempCellId != SdkConfig.getMidSentinel()) {
                            // Wi-Fi state with a cell id but no connection status: id, status and
                            // technology become the low sentinel and the signal metrics stay at
                            // the mid sentinel. For example, cid 12345 with status at the mid
                            // sentinel on Wi-Fi is stored with cid at the low sentinel.
                            tempCellId = SdkConfig.getLowSentinel();
                            tempConnectionStatus = SdkConfig.getLowSentinel();
                            tempTechnology = SdkConfig.getLowSentinel();
                        } else if (AppConfig.getConnectionType() == ConnectivityState.WIFI || AppConfig.getConnectionType() == ConnectivityState.WIFI_ROAMING || tempConnectionStatus != SdkConfig.getMidSentinel()) {
                            // Reached for WIFI or WIFI_ROAMING, or when the status is no longer
                            // the mid sentinel. Cell id, status and technology keep the values just
                            // read.
                            tempTac = nsr.getCellRecord().getTac();
                            tempChannelNumber = nsr.getCellRecord().getChannelNumber();
                            tempBandwidth = nsr.getCellRecord().getBandwidth();
                            tempRssi = nsr.getCellRecord().getRssi();
                            tempSignalQualityValue = nsr.getCellRecord().getSignalQuality();
                            tempRsrp = nsr.getCellRecord().getRsrp();
                            tempRscp = nsr.getCellRecord().getRscp();
                            tempRsrq = nsr.getCellRecord().getRsrq();
                            tempRssnr = nsr.getCellRecord().getRssnr();
                            tempEcno = nsr.getCellRecord().getEcno();
                            tempRsrpSignalLevel = nsr.getCellRecord().getSigLevel();
                            tempThroughput = nsr.getCellRecord().getThroughput();
                            tempLteBand = nsr.getCellRecord().getLteBand();
                            tempDlBand = nsr.getCellRecord().getDlBand();
                            tempUlBand = nsr.getCellRecord().getUlBand();
                            tempSector = nsr.getCellRecord().getSector();
                            tempAntennaCount = nsr.getCellRecord().getAntennaCount();
                            tempNodeId = nsr.getCellRecord().getNodeId();
                        } else {
                            // Not on Wi-Fi and the status is still the mid sentinel: only the cell
                            // id is marked with the low sentinel, and status and technology stay
                            // at the mid sentinel.
                            tempCellId = SdkConfig.getLowSentinel();
                            tempConnectionStatus = SdkConfig.getMidSentinel();
                            tempTechnology = SdkConfig.getMidSentinel();
                        }

						// The cell record on nsr is changed in place, so the caller's
						// NetworkSnapshot keeps these normalized values after the call.
						nsr.getCellRecord().setCid(tempCellId);
						nsr.getCellRecord().setCellConnectionStatus(tempConnectionStatus);
						nsr.getCellRecord().setTechnology(tempTechnology);
						nsr.getCellRecord().setTac(tempTac);
						nsr.getCellRecord().setChannelNumber(tempChannelNumber);
						nsr.getCellRecord().setBandwidth(tempBandwidth);
						nsr.getCellRecord().setRssi(tempRssi);
						nsr.getCellRecord().setSignalQualityValue(tempSignalQualityValue);
						nsr.getCellRecord().setRsrp(tempRsrp);
						nsr.getCellRecord().setRscp(tempRscp);
						nsr.getCellRecord().setRsrq(tempRsrq);
						nsr.getCellRecord().setEcno(tempEcno);
						nsr.getCellRecord().setSigLevel(tempRsrpSignalLevel);
						nsr.getCellRecord().setCellIdentityString(tempCellIdentityString);
						nsr.getCellRecord().setThroughput(tempThroughput);
						nsr.getCellRecord().setLteBand(tempLteBand);
						nsr.getCellRecord().setDlBand(tempDlBand);
						nsr.getCellRecord().setUlBand(tempUlBand);
						nsr.getCellRecord().setSector(tempSector);
						nsr.getCellRecord().setAntennaCount(tempAntennaCount);
						nsr.getCellRecord().setRssnr(tempRssnr);
						nsr.getCellRecord().setNodeId(tempNodeId);
                    }
                    // Device metrics below are filled in for every trigger, including
                    // ConnectionEnd.
                    nsr.setMemoryFree(memBundle.getLong("MEMORY_FREE"));
                    nsr.setStorageFree(DeviceMetrics.getStorageSizes(AppConfig.getContext())[1]);
                    // A missing battery level falls back to the low sentinel, and a missing state
                    // falls back to the unknown battery state code.
                    nsr.setBatteryLevel(batteryStats.getDouble("BATTERY_LEVEL", SdkConfig.getLowSentinel()));
                    nsr.setBatteryState(batteryStats.getInt("BATTERY_STATE", BatteryState.TUDeviceBatteryStateUnknown.getCode()));
                    nsr.setTotalCellQuota(AppConfig.getConfig().monthlyCellularQuota);
                    // Remaining cellular and Wi-Fi quotas are computed from the configured monthly
                    // quota and the usage stored under the given preference keys.
                    nsr.setRemainingCellQuota(DataQuotaManager.getRemainingQuota(AppConfig.getContext(), AppConfig.getConfig().monthlyCellularQuota, "CurrentMonthlyCellUsage"));
                    nsr.setQuotaStartTime(UtilityFunctions.toWholeMinuteSeconds(DataQuotaManager.getStartTime(AppConfig.getContext(), "MonthlyCellQuotaStartTime")));
                    nsr.setTotalWifiQuota(AppConfig.getConfig().monthlyWifiQuota);
                    nsr.setRemainingWifiQuota(DataQuotaManager.getRemainingQuota(AppConfig.getContext(), AppConfig.getConfig().monthlyWifiQuota, "w_limit_0"));
                    nsr.setCpuLoad(AppConfig.getCpuLoad());
                    nsr.setAppStandByBucket(DeviceInfo.getStandbyBucketLevel());
                    nsr.setTimeSinceLastAppState(AppStateProvider.getAppState(AppConfig.getContext(), nsr.getQosStartTime()));
                    nsr.setLastConfigTimestamp(UtilityFunctions.toUnixSeconds(UtilityFunctions.getLastSyncTime()));
                    nsr.setLastDKCheckTimestamp(DeploymentKeyRegistration.getLastCheckTime(AppConfig.getContext()));
                    // Bundle.getInt returns 0 when BATTERY_TEMPERATURE is absent, so a missing
                    // temperature is stored as 0 rather than a sentinel.
                    nsr.setBatteryTemperature(batteryStats.getInt("BATTERY_TEMPERATURE"));
                    nsr.setSecondaryCellResult(ConnectionInformation.getNrCellInfo(cellInfo, state));

                    // When getActive is not 1, the row is inserted on this thread and the result
                    // is broadcast with its start time, end time and download flag. When it is 1,
                    // the snapshot is queued as a QosInsertTask and the method returns whether the
                    // executor accepted it.
                    if (1 != nsr.getActive()) {
                        success = insertQos(nsr);

                        String result = "*** DB INSERT DONE: QOS: " + (success ? "SUCCESS" : "FAIL") + " ***";
                        Logger.logDebug(TAG, result);
                        QosInsertTask.broadcastQosData(nsr.getQosStartTime(), nsr.getQosEndTime(), nsr.getSpeedTestResult().isDownloadTPPerformed(), nsr.getSuccess());
                        return success;
                    } else {
                        return executeDBOperationOnSingleThread(new QosInsertTask(nsr));
                    }
                } catch (Exception e) {
                    Logger.logError(TAG, "Could not insert QOS row", e);
                    success = false;
                }
            } else {
                return false;
            }
            return success;
        }
    }
    /**
     * Validates a QoS snapshot against its connection row, fills in the measurement deltas,
     * inserts it, and then updates shared AppConfig state that later inserts read.
     */
    static boolean insertQos(NetworkSnapshot nsr) {
        synchronized (lockQosValidation) {
            boolean success = false;
            long dbResult = 0;
            int validConnectionId;
            int tempPrimaryConnectionType;
            long tempDeltaTx;
            long tempDeltaRx;
            long connectionStartTime;
            long connectionEndTime;
            // Snapshots rejected by the scheduler's sanity filter for their start time and trigger
            // return false before any database read.
            if (!QosTestScheduler.passesSanityFilter(nsr.getQosStartTime(), nsr.getTestTrigger())) {
                Logger.logWarning(TAG, "QOS DROPPED - Failed to pass sanity filter - Trigger: " + nsr.getTestTrigger());

                return false;
            }
            // ConnectionEnd and ExportStart snapshots are valid only when the connection's C5
            // column is exactly the QoS start time.
            if (nsr.getTestTrigger() == TriggerType.ConnectionEnd.getCode() || nsr.getTestTrigger() == TriggerType.ExportStart.getCode()) {
                long endTime = ConnectionTable.getConnectionLongColumn(nsr.getConnectionId(), "C5");
                validConnectionId = endTime == nsr.getQosStartTime() ? 1 : 0;
            } else {
                // All other triggers need both the C4 and C5 columns of the connection, and reject
                // the snapshot if either one reads back as the low sentinel.
                connectionStartTime = ConnectionTable.getConnectionLongColumn(nsr.getConnectionId(), "C4");
                connectionEndTime = ConnectionTable.getConnectionLongColumn(nsr.getConnectionId(), "C5");
                /*
                 * To ensure the connection startTime and the connection endTime were derived with accurate values
                 * there is no risk of an unintentional positive validation with the default LOW_SENTINEL which
                 * is a negative number
                 *
                 * case LOW_SENTINEL results in false
                 */

                boolean validUser = connectionStartTime != SdkConfig.getLowSentinel() && connectionEndTime != SdkConfig.getLowSentinel();

                if (validUser) {
                    // Valid when the start time lies inside the connection, or when the connection
                    // is still open (C5 is 0) and is the current one. Example: C4=100, C5=0,
                    // start=150 and the current connection id → 1. With C5=120 and the same start
                    // time → 0.
                    validConnectionId = connectionStartTime <= nsr.getQosStartTime() && (connectionEndTime >= nsr.getQosStartTime() ||
                            connectionEndTime == 0 && nsr.getConnectionId() == AppConfig.getConnectionId()) ? 1 : 0;
                } else {
                    Logger.logDebug(TAG, "CANNOT RETRIEVE CONN SCTS AND ECTS for: " + nsr.getConnectionId());
                    validConnectionId = 0;
                }
            }

            if (validConnectionId == 0) {
                Logger.logDebug(TAG, "QOS DROPPED - FAILED to validate connection ID - Trigger: " + nsr.getTestTrigger() + ", conn ID:" + nsr.getConnectionId());
                return false;
            }

            // Deltas default to the low sentinel and keep it unless the snapshot belongs to the
            // current connection or to the connection that just ended.
            tempDeltaRx = SdkConfig.getLowSentinel();
            tempDeltaTx = SdkConfig.getLowSentinel();

            tempPrimaryConnectionType = ConnectionTable.getLastConnectionTypes(nsr.getConnectionId())[0];

            final boolean currentCall = nsr.getConnectionId() == AppConfig.getConnectionId();

            // A ConnectionEnd snapshot for id current-1 is treated like the current connection,
            // because the connection id has already moved on by the time it is inserted.
            final boolean isCallEnd = nsr.getTestTrigger() == TriggerType.ConnectionEnd.getCode() && nsr.getConnectionId() == (AppConfig.getConnectionId() - 1);

            if (currentCall || isCallEnd) {
                // Deltas are computed only for Wi-Fi or mobile primary connection types. Any other
                // type gets the mid sentinel for both deltas.
                boolean validState = UtilityFunctions.isWifiState(ConnectivityState.fromRepNumber(tempPrimaryConnectionType))
                        || UtilityFunctions.isMobileState(ConnectivityState.fromRepNumber(tempPrimaryConnectionType));

                if (validState) {
                    if ((AppConfig.getPreviousTimeA() > 0 && nsr.getFirstMeasuredTime() > 0)) {
                        // Delta is the first measured time minus the value stored after the last
                        // successful insert. Example: previous 1000, now 1600 → 600. A missing
                        // (non-positive) value or a negative result leaves the low sentinel.
                        tempDeltaTx = nsr.getFirstMeasuredTime() - AppConfig.getPreviousTimeA();
                    }

                    if ((tempDeltaTx < 0)) {
                        tempDeltaTx = SdkConfig.getLowSentinel();
                    }

                    if ((AppConfig.getPreviousTimeB() > 0 && nsr.getSecondMeasuredTime() > 0)) {
                        tempDeltaRx = nsr.getSecondMeasuredTime() - AppConfig.getPreviousTimeB();
                    }

                    if ((tempDeltaRx < 0)) {
                        tempDeltaRx = SdkConfig.getLowSentinel();
                    }

                } else {
                    tempDeltaRx = SdkConfig.getMidSentinel();
                    tempDeltaTx = SdkConfig.getMidSentinel();
                }
            }

            // The delta held in tempDeltaRx goes to setDeltaRxBytes and tempDeltaTx to
            // setDeltaTxBytes.
            nsr.setDeltaRxBytes(tempDeltaRx);
            nsr.setDeltaTxBytes(tempDeltaTx);
            // A negative light reading means none was taken, so the current lux and accuracy are
            // read from LightSensorReader.
            if (nsr.getLightReading() < 0) {
                nsr.setLightReading(LightSensorReader.getLux());
                nsr.setLightSensorAccuracy(LightSensorReader.getAccuracyStatus());
            }
            // The pending QoS id is cleared before the insert. It is set again after a successful
            // insert only if the light reading is still negative.
            AppConfig.setPendingQosId(-1);

            try {
				// The insert time is passed as whole Unix seconds next to the snapshot.
				ContentValues cv = QosTable.toContentValues(nsr, UtilityFunctions.toUnixSeconds(System.currentTimeMillis()));

                dbResult = DatabaseHelper.executeOperation(cv, QosTable.TABLE_NAME, "TNAT_DBTABLE_QoS", null, DatabaseHelper.DbOperation.INSERT, null, null);

                if (dbResult == -2 || dbResult == -1) {
                    success = false;
                    if (dbResult == -2) {
                        Logger.logError(TAG, "*** DB INSERT DONE: FAILED  DB UPGRADE***", "VERSION MISMATCH");
                    }
                } else {
                    success = true;
                }
                // Shared state is updated only after a successful insert, so the next snapshot's
                // deltas are measured from the last stored row's times.
                if (success) {
                    AppConfig.setPreviousTimeB(nsr.getSecondMeasuredTime());
                    AppConfig.setPreviousTimeA(nsr.getFirstMeasuredTime());
                    if (TriggerType.fromCode(nsr.getTestTrigger()) == TriggerType.VideoStart) {
                        // A VideoStart row records its id and start time and clears the end pair.
                        // A VideoEnd row does the reverse, so only one of the two pairs is set at
                        // a time.
                        AppConfig.setVideoStartId((int) dbResult);
                        AppConfig.setVideoStartTime(nsr.getQosStartTime());
                        AppConfig.setVideoEndId(-1);
                        AppConfig.setVideoEndTime(0);
                    } else if (TriggerType.fromCode(nsr.getTestTrigger()) == TriggerType.VideoEnd) {
                        AppConfig.setVideoStartId(-1);
                        AppConfig.setVideoStartTime(0);
                        AppConfig.setVideoEndId((int) dbResult);
                        AppConfig.setVideoEndTime(nsr.getQosStartTime());
                    }
                    if (nsr.getPingResult().getIcmpTestStatus() != TestStatus.NOT_PERFORMED.getCode()) {
                        // When an ICMP test ran, the connection id and the new QoS row id are
                        // stored together as a two-element array.
                        AppConfig.setQosConnectionIds(new int[]{nsr.getConnectionId(), (int) dbResult});
                    }
                    if (nsr.getLightReading() < 0) {
                        AppConfig.setPendingQosId((int) dbResult);
                    }
                    // Visible cells are linked to the QoS row by its id, so they are inserted only
                    // for a non-negative row id.
                    if (dbResult >= 0) {
                        insertQosDetails(nsr, dbResult);
                    }
                    if (AppConfig.getConfig().qosEnabled) {
                   /*
                     !! SANITY CHECK FOR THROTTLE HISTORY INSERTION
                     - Condition 1: Connection type is not UNKNOWN - WIFI / CELL TYPE
                     - Condition 2: Networktype is mobile (please see UtilityFunctions.isMobileState(networkState))
                     - Condition 3: Network technology rep number does not equal UNKNOWN
                      */
                        int[] lastConnectionTypes = ConnectionTable.getLastConnectionTypes(nsr.getConnectionId());
                        if (lastConnectionTypes[0] != -1) {
                            if (UtilityFunctions.isMobileState(ConnectivityState.fromRepNumber(lastConnectionTypes[0]))) {
                                int networkTechnology = lastConnectionTypes[1];
                                if (networkTechnology > NetworkTechnology.UNKNOWN.getRepNumber()) {
                                    // The QoS start time is in seconds and is multiplied by 1000
                                    // before converting it to a UTC date. A result of 0 skips the
                                    // history update.
                                    long utcDateMillis = UtilityFunctions.toUtcDateMillis(nsr.getQosStartTime() * 1000L);
                                    if (utcDateMillis != 0L) {
                                        ThrottlingHistory.addTransceivedBytes(networkTechnology, nsr.getNrState(), utcDateMillis, nsr.getDeltaTxBytes(), nsr.getDeltaRxBytes());
                                        if (nsr.getSpeedTestResult().getDownloadTPStatus() == TestStatus.COMPLETED.getCode()) {
                                            // Throughput is added to the history only when the
                                            // download test completed.
                                            ThrottlingHistory.addThroughputRecord(networkTechnology, nsr.getNrState(), utcDateMillis, nsr.getSpeedTestResult().getDownloadThroughput(), nsr.getSpeedTestResult().getUploadThroughput(), nsr.getQosStartTime());
                                        }
                                    }
                                }
                            }
                        }
                   /*
                     !! END OF SANITY CHECK FOR THROTTLE HISTORY INSERTION
                    */
                    }

                }
            } catch (Exception e) {
                // Exceptions are logged and not rethrown. One raised after success was set to true
                // still returns true, even though the row is already stored.
                Logger.logError(TAG, "Error during QOS insertion", e);
            }
            return success;
        }
    }

    /**
     * Stores the snapshot's visible cells linked to the given QoS row id. Nothing is stored when
     * the list is null or empty.
     */
    private static void insertQosDetails(NetworkSnapshot networkSnapshot, long qosID) {
        if (networkSnapshot.getVisibleCells() != null && networkSnapshot.getVisibleCells().size() > 0) {
            long result = -1;
            // One cell uses a single INSERT. Two or more are gathered into a list and written with
            // one INSERT_BATCH call, which takes no single ContentValues.
            if (networkSnapshot.getVisibleCells().size() == 1) {
                // The QoS id is cast to int for the cell rows, and each row also carries the QoS
                // start time.
                ContentValues cellValues = CellValuesMapper.toContentValues(networkSnapshot.getVisibleCells().get(0), (int) qosID, networkSnapshot.getQosStartTime());
                result = DatabaseHelper.executeOperation(cellValues, CellValuesMapper.DEFAULT_TABLE, CellValuesMapper.TABLE_NAME, null, DatabaseHelper.DbOperation.INSERT, null, null);
            } else {
                List<ContentValues> contentValuesList = new ArrayList<>();
                for (int i = 0; i < networkSnapshot.getVisibleCells().size(); i++) {
                    ContentValues cellValues = CellValuesMapper.toContentValues(networkSnapshot.getVisibleCells().get(i), (int) qosID, networkSnapshot.getQosStartTime());
                    contentValuesList.add(cellValues);
                }
                if (contentValuesList.size() > 0) {
                    result = DatabaseHelper.executeOperation(null, CellValuesMapper.DEFAULT_TABLE, CellValuesMapper.TABLE_NAME, null, DatabaseHelper.DbOperation.INSERT_BATCH, null, contentValuesList);
                }
            }
            // Saving timestamp of the last cell insert when the insert succeeded
            if (result != -1 && result != -2) {
                // The last cell insert time is set to the QoS start time, not the current time,
                // and only when the insert result is neither -1 nor -2.
                NetworkFilter.saveLastSciInsertTime(AppConfig.getContext(), networkSnapshot.getQosStartTime());
            }
        }
    }

    /**
     * Inserts one video result row synchronously. It returns false when the video sanity filter
     * rejects it, when the insert returns -1 or -2, or when an exception is thrown.
     */
    static boolean insertVideo(VideoMetrics videoMetrics) {
        long dbResult;
        boolean success;
        try {

            // The sanity filter takes no arguments, so the decision to drop does not depend on the
            // content of videoMetrics.
            if (TestHelpers.failsVideoSanityFilter()) {
                Logger.logWarning(TAG, "Video DROPPED - Failed to pass video sanity filter");
                return false;
            }

            // Rows without QoS enabled go to the VTableResultValues table and all others go to
            // VideoResultValues.
            if (!videoMetrics.isQosEnabled()) {
                ContentValues cv = VTableResultValues.toContentValues(videoMetrics);

                dbResult = DatabaseHelper.executeOperation(cv, VTableResultValues.VIDEO_TABLE_NAME, VTableResultValues.VIDEO_TABLE, null, DatabaseHelper.DbOperation.INSERT, null, null);

            } else {
				ContentValues cv = VideoResultValues.toContentValues(videoMetrics);

                dbResult = DatabaseHelper.executeOperation(cv, VideoResultValues.TABLE_NAME, VideoResultValues.TABLE, null, DatabaseHelper.DbOperation.INSERT, null, null);
            }

            if (dbResult != -2 && dbResult != -1) {
                success = true;
            } else {
                success = false;
                if (dbResult == -2) {
                    Logger.logError(TAG, "*** DB INSERT DONE: FAILED  DB UPGRADE***", "VERSION MISMATCH");
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "Could not insert V items into DB", e);
            success = false;
        }
        return success;
    }

    /**
     * Inserts up to ten Wi-Fi scan results from the bundle.
     *
     * @return success boolean
     */
    static boolean insertWifiScans(Bundle bundle) {
        // Returns true once the batch call has been made. The result of executeOperation is not
        // checked here.
        boolean success;

        List<ContentValues> cvList;
        try {
            // The scan list, UUID, timestamp and the two group numbers are read from fixed bundle
            // keys. A missing or empty list returns false.
            ArrayList<ScanResult> scanResults = bundle.getParcelableArrayList("tusdk_41");
            if (scanResults == null) {
                return false;
            } else if (scanResults.size() == 0) {
                return false;
            }
            // At most ten scan results are stored
            int loopBaseline = scanResults.size() < 10 ? scanResults.size() : 10;
            long currentTimestamp = bundle.getLong("tusdk_43");
            String currentUuid = bundle.getString("tusdk_42");
            // Bundle.getInt and getLong return 0 for missing keys, so absent group numbers or
            // timestamp are stored as 0.
            int currentCellGroup = bundle.getInt("tusdk_39");
            int currentContinuousGroup = bundle.getInt("tusdk_40");

            cvList = new ArrayList<>();

            for (int i = 0; i < loopBaseline; i++) {
                ScanResult result = scanResults.get(i);
                int channelWidth;
                // ScanResult.channelWidth exists from API 23 (M). Older devices store the
                // NOT_PERFORMED code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    channelWidth = ResultCodes.ChannelWidth.fromCode(result.channelWidth).getCode();
                } else {
                    channelWidth = ResultCodes.ChannelWidth.NOT_PERFORMED.getCode();
                }
				int wifiStandard;
                // ScanResult.getWifiStandard exists from API 30 (R). Its code is mapped through
                // ResultCodes.NetworkState, and older devices store that type's NOT_PERFORMED
                // code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    wifiStandard = ResultCodes.NetworkState.fromCode(result.getWifiStandard()).getCode();
                } else {
                    wifiStandard = ResultCodes.NetworkState.NOT_PERFORMED.getCode();
                }
				String infoElements = ConnectionInformation.getInformationElements(result);
                // Every row in the batch shares the same timestamp, UUID and group numbers, and
                // adds its own BSSID, SSID, level, frequency, capabilities, width, standard and
                // information elements.
                cvList.add(WifiScanRecord.toContentValues(
                        currentTimestamp
                        , result.BSSID
                        , result.SSID
                        , result.level
                        , result.frequency
                        , currentUuid
                        , result.capabilities
                        , currentCellGroup
                        , currentContinuousGroup
                        , channelWidth
                        , wifiStandard
                        ,infoElements
                ));
            }
            if (cvList.size() > 0) {
                DatabaseHelper.executeOperation(null, WifiScanRecord.tableName, "TNAT_DBTABLE_WifiVisibility", null, DatabaseHelper.DbOperation.INSERT_BATCH, null, cvList);
            }
            success = true;
        } catch (Exception e) {
            Logger.logError(TAG, "Could not insert Wifi items into DB", e);
            success = false;
        }
        return success;
    }

    /**
     * Hands the task to the executor from AppConfig. True means only that execute did not throw.
     * The task runs later, and its own outcome is not reported to the caller.
     */
    protected static boolean executeDBOperationOnSingleThread(Runnable task) {
        boolean result;
        try {
            AppConfig.getExecutor().execute(task);
            result = true;
        } catch (Exception exception) {
            result = false;
            Logger.logError(TAG, "Error while spawning thread - ES.", exception);
        }
        return result;
    }
}

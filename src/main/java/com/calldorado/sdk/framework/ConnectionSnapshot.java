package com.calldorado.sdk.framework;

/**
 * Holds info about the state of the connection.
 */
public final class ConnectionSnapshot {

    /**
     * Every field starts at a "not performed" value: the mid sentinel for plain numbers and
     * strings, a NOT_PERFORMED code for result fields, and the empty array string for list fields.
     * A field keeps this value unless a constructor or setter replaces it, so a value that was
     * never collected can be told apart from the low sentinel and ERROR values used for an unknown
     * connection.
     */
    private ConnectivityState connectionType = ConnectivityState.UNKNOWN;
    private int technology = NetworkTechnology.UNKNOWN.getRepNumber();
    private String serviceProvider = SdkConfig.getMidSentinelString();
    private long timestamp = SdkConfig.getMidSentinel();
    private long cellId = SdkConfig.getMidSentinel();
    private int locationAreaCode = SdkConfig.getMidSentinel();
    private String bssid = SdkConfig.getMidSentinelString();
    private String ssid = SdkConfig.getMidSentinelString();
    private long dhcpResponseTime = SdkConfig.getMidSentinel();
    private long authenticationTime = SdkConfig.getMidSentinel();
    private String mobileCountryCode = SdkConfig.getMidSentinelString();
    private String mobileNetworkCode = SdkConfig.getMidSentinelString();
    private int timeZone = SdkConfig.getMidSentinel();
    private int physicalCellId = SdkConfig.getMidSentinel();
    private int mobileChannel = SdkConfig.getMidSentinel();
    private int wifiFrequency = SdkConfig.getMidSentinel();
    private int bsic = SdkConfig.getMidSentinel();
    private int primaryScramblingCode = SdkConfig.getMidSentinel();
    private int bandwidth = SdkConfig.getMidSentinel();
    private int cellProfileId = SdkConfig.getMidSentinel();
    private String cellMobileCountryCode = SdkConfig.getMidSentinelString();
    private String cellMobileNetworkCode = SdkConfig.getMidSentinelString();
    private int wifiChannelWidth = ResultCodes.ChannelWidth.NOT_PERFORMED.getCode();
    private int cellType = ResultCodes.CellType.NOT_PERFORMED.getCode();
    private int meteredness = ResultCodes.MeteredResult.NOT_PERFORMED.getCode();
    private String cellBands = SdkConfig.getEmptyArrayString();
    private String plmnList = SdkConfig.getEmptyArrayString();
    private int wifiStandard = ResultCodes.NetworkState.NOT_PERFORMED.getCode();
    private String eqPlmnList = SdkConfig.getEmptyArrayString();
    private String wifiProvider = SdkConfig.getMidSentinelString();
    private String networkCaps = SdkConfig.getEmptyArrayString();
    private int dataAllowed = ResultCodes.DataAllowedResult.NOT_PERFORMED.getCode();
    private String noDataReasons = SdkConfig.getEmptyArrayString();
    private int wifiSecurityType = ResultCodes.ThroughputState.NOT_PERFORMED.getCode();
    private int cellConnectionStatus = ResultCodes.ConnectionStatus.NOT_PERFORMED.getCode();
    private int nrBearer = ResultCodes.NrBearerResult.NOT_PERFORMED.getCode();
    /**
     * This is stored as a one-element array string holding the NOT_PERFORMED code, not as a bare
     * number. The error case below builds the same one-element shape with the ERROR code, so
     * readers of this field always get a list.
     */
    private String networkConnectionType = SdkConfig.buildArrayString(1,
            String.valueOf(ResultCodes.ErrorCodeResult.NOT_PERFORMED.getCode()));
    private int preferredNetworkMode = ResultCodes.PreferredNetworkModeResult.NOT_PERFORMED.getCode();


    /**
     * Neither constructor sets these flags. They start false and change only through their
     * setters.
     */
    private boolean fromStart = false;
    private boolean afterArchive = false;
    private boolean afterExport = false;


    /**
     * creates a new object with all fields passed as arguments.
     */
    protected ConnectionSnapshot(ConnectivityState connType, int tech, String sp, long scts, long cid,
                                 int lac, String bssid, String ssid, long DHCPRespTime,
                                 long AuthTime, String mcc, String mnc, int TZONE, int pci,
                                 int mobileChan, int wifiFreq, int bsic, int psc,
                                 int bandwidth, int cpid, String mccCell, String mncCell,
                                 int cellType, int wifiChannelWidth, int meteredness,
                                 String cellBands, String plmnList, int wifiStandard,
                                 String eqPlmnList, String wifiProvider, String networkCaps,
                                 int dataAllowed, String noDataReasons, int wifiSecurityType,
                                 int cellConnectionStatus, int nrBearer, String networkConnectionType,
                                 int preferredNetworkMode) {
        // Every argument is stored as given, with no null or range check. The three flags are not
        // parameters and stay false.
        connectionType = connType;
        technology = tech;
        serviceProvider = sp;
        timestamp = scts;
        cellId = cid;
        locationAreaCode = lac;
        this.bssid = bssid;
        this.ssid = ssid;
        dhcpResponseTime = DHCPRespTime;
        authenticationTime = AuthTime;
        mobileCountryCode = mcc;
        mobileNetworkCode = mnc;
        timeZone = TZONE;
        physicalCellId = pci;
        this.mobileChannel = mobileChan;
        this.wifiFrequency = wifiFreq;
        this.bsic = bsic;
        this.primaryScramblingCode = psc;
        this.bandwidth = bandwidth;
        cellProfileId = cpid;
        cellMobileCountryCode = mccCell;
        cellMobileNetworkCode = mncCell;
        this.cellType = cellType;
        this.wifiChannelWidth = wifiChannelWidth;
        this.meteredness = meteredness;
        this.cellBands = cellBands;
        this.plmnList = plmnList;
        this.wifiStandard = wifiStandard;
        this.eqPlmnList = eqPlmnList;
        this.wifiProvider = wifiProvider;
        this.networkCaps = networkCaps;
        this.dataAllowed = dataAllowed;
        this.noDataReasons = noDataReasons;
        this.wifiSecurityType = wifiSecurityType;
        this.cellConnectionStatus = cellConnectionStatus;
        this.nrBearer = nrBearer;
        this.networkConnectionType = networkConnectionType;
        this.preferredNetworkMode = preferredNetworkMode;
    }

    /**
     * creates a new object filled with the data from the
     * passed in ConnectivityStateInfo object
     */
    ConnectionSnapshot(ConnectivityStateInfo connInfo) {
        // These five values are copied for every kind of connection. For an unknown base object,
        // networkCaps and networkConnectionType are overwritten again below, while connectionType,
        // timestamp and timeZone keep the copied values.
        connectionType = connInfo.getConnState();
        timestamp = connInfo.getScts();
        timeZone = connInfo.getCount();
        networkCaps = connInfo.getNetworkName();
        networkConnectionType = connInfo.getCarrierInfo();
        //check subclasses for more data
        if (connInfo instanceof CellConnectionInfo) {
            //if it's a cell connection, get data specific to that
            CellConnectionInfo cellInfo = (CellConnectionInfo) connInfo;
            // Only the cell fields and meteredness are filled here. The wi fi fields,
            // dhcpResponseTime and authenticationTime keep their not-performed defaults.
            technology = cellInfo.getNetworkTypeCode();
            serviceProvider = cellInfo.getNetworkOperator();
            cellId = cellInfo.getCellId();
            locationAreaCode = cellInfo.getLac();
            mobileCountryCode = cellInfo.getMcc();
            mobileNetworkCode = cellInfo.getMnc();
            physicalCellId = cellInfo.getSignalLevel();
            bsic = cellInfo.getBsic();
            mobileChannel = cellInfo.getPsc();
            primaryScramblingCode = cellInfo.getPci();
            bandwidth = cellInfo.getArfcn();
            cellProfileId = cellInfo.getEcgi();
            cellMobileCountryCode = cellInfo.getSimOperator();
            cellMobileNetworkCode = cellInfo.getSimOperatorName();
            cellType = cellInfo.getTechnologyCode();
            meteredness = cellInfo.getStatusCode();
            cellBands = cellInfo.getDeviceId();
            plmnList = cellInfo.getSubscriberId();
            eqPlmnList = cellInfo.getCountryCode();
            dataAllowed = cellInfo.getPermissionStatus();
            noDataReasons = cellInfo.getPermissionDetail();
            cellConnectionStatus = cellInfo.getDataState();
            preferredNetworkMode = cellInfo.getDataEnabled();
            nrBearer = cellInfo.getRoamingState();
        } else if (connInfo instanceof WifiConnectionInfo) {
            //if it's wi fi get only the data specific to that
            WifiConnectionInfo wifiInfo = (WifiConnectionInfo) connInfo;
            // Only the wi fi fields and meteredness are filled here, so the cell fields keep their
            // not-performed defaults. Meteredness is the only field that both branches write.
            bssid = wifiInfo.getBssid();
            ssid = wifiInfo.getSsid();
            wifiFrequency = wifiInfo.getSignalStrength();
            wifiChannelWidth = wifiInfo.getScanState();
            meteredness = wifiInfo.getStatusCode();
            wifiStandard = wifiInfo.getNetworkState();
            wifiProvider = wifiInfo.getIpAddress();
            wifiSecurityType = wifiInfo.getThroughputState();
        } else {
            // A base object whose state is not UNKNOWN skips this block. All of its subclass
            // fields keep the not-performed defaults, not the error values.
            if (connInfo.getConnState() == ConnectivityState.UNKNOWN) {
                //if it's unknown everything is considered an error get the default error codes
                bssid = SdkConfig.getLowSentinelString();
                ssid = SdkConfig.getLowSentinelString();
                // This block is the only place in this constructor that sets the two timing
                // fields. Elsewhere they stay at the mid sentinel until the setters are called.
                dhcpResponseTime = SdkConfig.getLowSentinel();
                authenticationTime = SdkConfig.getLowSentinel();
                wifiFrequency = SdkConfig.getLowSentinel();
                serviceProvider = SdkConfig.getLowSentinelString();
                cellId = SdkConfig.getLowSentinel();
                locationAreaCode = SdkConfig.getLowSentinel();
                mobileCountryCode = SdkConfig.getLowSentinelString();
                mobileNetworkCode = SdkConfig.getLowSentinelString();
                physicalCellId = SdkConfig.getLowSentinel();
                bsic = SdkConfig.getLowSentinel();
                mobileChannel = SdkConfig.getLowSentinel();
                primaryScramblingCode = SdkConfig.getLowSentinel();
                bandwidth = SdkConfig.getLowSentinel();
                // The technology value here matches the field default, so an unknown connection
                // and an unattempted read give the same technology value.
                technology = NetworkTechnology.UNKNOWN.getRepNumber();
                cellProfileId = SdkConfig.getLowSentinel();
                cellMobileCountryCode = SdkConfig.getLowSentinelString();
                cellMobileNetworkCode = SdkConfig.getLowSentinelString();
                cellType = ResultCodes.CellType.UNKNOWN.getCode();
                wifiChannelWidth = ResultCodes.ChannelWidth.UNKNOWN.getCode();
                meteredness = ResultCodes.MeteredResult.UNKNOWN.getCode();
                cellBands = SdkConfig.getEmptyArrayString();
                plmnList = SdkConfig.getEmptyArrayString();
                wifiStandard = ResultCodes.NetworkState.ERROR.getCode();
                eqPlmnList = SdkConfig.getEmptyArrayString();
                wifiProvider = SdkConfig.getLowSentinelString();
                networkCaps = SdkConfig.getEmptyArrayString();
                dataAllowed = ResultCodes.DataAllowedResult.ERROR.getCode();
                noDataReasons = SdkConfig.getEmptyArrayString();
                wifiSecurityType = ResultCodes.ThroughputState.ERROR.getCode();
                cellConnectionStatus = ResultCodes.ConnectionStatus.ERROR.getCode();
                // This keeps the one-element list shape of the default, with the ERROR code in
                // place of NOT_PERFORMED.
                networkConnectionType = SdkConfig.buildArrayString(1,
                        String.valueOf(ResultCodes.ErrorCodeResult.ERROR.getCode()));
                preferredNetworkMode = ResultCodes.PreferredNetworkModeResult.ERROR.getCode();
                nrBearer =  ResultCodes.NrBearerResult.ERROR.getCode();
            }

        }
    }

    /**
     * returns the type of the connection
     */
    final ConnectivityState getConnectionType() {
        return connectionType;
    }

    /**
     * returns the type of technology used to connect
     */
    final int getTechnology() {
        return technology;
    }

    /**
     * returns the name of the service provider
     */
    final String getServiceProvider() {
        return serviceProvider;
    }

    /**
     * returns the timestamp
     */
    final long getTimestamp() {
        return timestamp;
    }

    /**
     * returns the timestamp converted to seconds
     */
    final long getTimestampSeconds() {
        // The conversion runs on every call. The stored timestamp is not changed.
        return UtilityFunctions.toUnixSeconds(timestamp);
    }

    /**
     * returns the cell id
     */
    final long getCellId() {
        return cellId;
    }

    /**
     * returns the location area code
     */
    final int getLocationAreaCode() {
        return locationAreaCode;
    }

    /**
     * returns the wi fi mac address
     */
    final String getBssid() {
        return bssid;
    }

    /**
     * returns the wi fi network name
     */
    final String getSsid() {
        return ssid;
    }

    /**
     * returns the dhcp response time
     */
    final long getDhcpResponseTime() {
        return dhcpResponseTime;
    }

    /**
     * returns the authentication time
     */
    final long getAuthenticationTime() {
        return authenticationTime;
    }

    /**
     * returns the mobile country code
     */
    final String getMobileCountryCode() {
        return mobileCountryCode;
    }

    /**
     * returns the mobile network code
     */
    final String getMobileNetworkCode() {
        return mobileNetworkCode;
    }

    /**
     * returns the timezone
     */
    final int getTimeZone() {
        return timeZone;
    }

    /**
     * returns the physical cell id
     */
    final int getPhysicalCellId() {
        return physicalCellId;
    }

    /**
     * returns the primary scrambling code
     */
    final int getPrimaryScramblingCode() {
        return primaryScramblingCode;
    }

    /**
     * returns the bandwidth
     */
    final int getBandwidth() {
        return bandwidth;
    }

    /**
     * returns the mobile channel
     */
    final int getMobileChannel() {
        return mobileChannel;
    }

    /**
     * returns the wi fi transmission frequency
     */
    final int getWifiFrequency() {
        return wifiFrequency;
    }

    /**
     * returns the wi fi channel width
     */
    final int getWifiChannelWidth() {
        return wifiChannelWidth;
    }

    /**
     * returns the bsic
     */
    final int getBsic() {
        return bsic;
    }

    /**
     * returns the cell profile id
     */
    final int getCellProfileId() {
        return cellProfileId;
    }

    /**
     * returns the mobile country code of the cell
     */
    final String getCellMobileCountryCode() {
        return cellMobileCountryCode;
    }

    /**
     * returns the mobile network code of the cell
     */
    final String getCellMobileNetworkCode() {
        return cellMobileNetworkCode;
    }

    /**
     * returns meteredness
     */
    final int getMeteredness() {
        return meteredness;
    }

    /**
     * returns cell type
     */
    final int getCellType() {
        return cellType;
    }

    /**
     * sets the dhcp response time
     */
    final void setDhcpResponseTime(long DHCPResponseTime) {
        // Apart from the three flags, this field and authenticationTime are the only ones that can
        // change after construction. The setter overwrites any value set by a constructor,
        // including the low sentinel from the unknown case.
        dhcpResponseTime = DHCPResponseTime;
    }

    /**
     * sets the authentication time
     */
    final void setAuthenticationTime(long authenticationTime) {
        // This overwrites the constructor value the same way as the dhcp setter. No check is made
        // on the value passed in.
        this.authenticationTime = authenticationTime;
    }

    /**
     * gets the from start flag
     */
    final boolean isFromStart() {
        return fromStart;
    }

    /**
     * sets the from start flag
     */
    final void setFromStart(boolean fromStart) {
        // Each flag is independent: setting one never changes the other two.
        this.fromStart = fromStart;
    }

    /**
     * gets the after archive flag
     */
    final boolean isAfterArchive() {
        return afterArchive;
    }

    /**
     * sets the after archive flag
     */
    final void setAfterArchive(boolean afterArchive) {
        this.afterArchive = afterArchive;
    }

    /**
     * gets the after export flag
     */
    final boolean isAfterExport() {
        return afterExport;
    }

    /**
     * sets the after export flag
     */
    final void setAfterExport(boolean afterExport) {
        this.afterExport = afterExport;
    }

    /**
     * returns the cell bands
     */
    final String getCellBands() {
        return cellBands;
    }

    /**
     * returns the plmn list
     */
    final String getPlmnList() {
        return plmnList;
    }

    /**
     * returns the wi fi standard
     */
    final int getWifiStandard() {
        return wifiStandard;
    }

    /**
     * returns the eq plmn list
     */
    final String getEqPlmnList() {
        return eqPlmnList;
    }

    /**
     * returns the wi fi provider
     */
    final String getWifiProvider() {
        return wifiProvider;
    }

    /**
     * returns the network capabilities list
     */
    final String getNetworkCaps() {
        return networkCaps;
    }

    /**
     * returns data allowed info
     */
    final int getDataAllowed() {
        return dataAllowed;
    }

    /**
     * returns the reasons why data is not allowed on this network
     */
    final String getNoDataReasons() {
        return noDataReasons;
    }

    /**
     * returns the security type of the wi fi network
     */
    final int getWifiSecurityType() {
        return wifiSecurityType;
    }

    /**
     * returns the connection status of the cell
     */
    final int getCellConnectionStatus() {
        return cellConnectionStatus;
    }

    /**
     * returns the NR bearer type
     */
    final int getNrBearer() {
        return nrBearer;
    }

    /**
     * returns the connection type code
     */
    final String getNetworkConnectionType() {
        return networkConnectionType;
    }

    /**
     * returns the preferred network mode
     */
    final int getPreferredNetworkMode() {
        return preferredNetworkMode;
    }
}

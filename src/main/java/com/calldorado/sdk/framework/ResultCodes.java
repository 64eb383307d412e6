/*
 * Maps device readings to fixed integer codes for storage, through nested enums that hold no state
 * beyond their code. Each enum's code is final and set only in its constructor, so a constant's
 * code never changes at runtime. Some enums add a static lookup that scans values() in declaration
 * order and returns the constant whose code equals the argument, falling back to UNKNOWN, or to
 * WIFI_STANDARD_UNKNOWN in NetworkState. Because the sentinel constants are also in values(), a
 * lookup given -16384 or -32768 returns NOT_PERFORMED or ERROR where the enum declares them.
 * CellType alone maps from another enum, NetworkTechnology, instead of from an int.
 */
package com.calldorado.sdk.framework;

/**
 * The result codes the SDK stores in its records, one enum per kind of reading. Each constant
 * carries one int that getCode() and getValue() both return. Where a reading comes from an
 * Android constant, the code is that constant's value; NOT_PERFORMED, ERROR and UNKNOWN use the
 * SDK's sentinels -16384, -32768 and -1.
 */
final class ResultCodes
{
    /**
     * The private constructor stops instantiation; ResultCodes is only a namespace for the nested
     * enums.
     */
    private ResultCodes() {
    }

    /**
     * Has no sentinel or UNKNOWN constant, so its only codes are 1 and 2.
     */
    enum AppState
    {
        FOREGROUND(1),
        BACKGROUND(2);

        /**
         * Final and assigned only in the constructor, so each constant keeps the code it was
         * declared with.
         */
        private final int code;

        AppState(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Its only constant is NOT_PERFORMED, so every code taken from this enum is -16384; the bucket
     * values themselves are in StandbyBucket.
     */
    enum AppStandbyBucket
    {
        NOT_PERFORMED(-16384);

        private final int code;

        AppStandbyBucket(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Codes 0 and 1 say whether LTE carrier aggregation is in use, with -1 and -16384 for unknown
     * and not measured.
     */
    enum CarrierAggregation
    {
        NOT_USING_LTE_CA(0),
        USING_LTE_CA(1),
        UNKNOWN(-1),
        NOT_PERFORMED(-16384);

        private final int code;

        CarrierAggregation(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Codes 2 to 5 equal the generation number, so _4G stores 4; CDMA and TD_SCDMA sit outside
     * that numbering at 6 and 7.
     */
    enum CellType
    {
        _2G(2),
        _3G(3),
        _4G(4),
        _5G(5),
        CDMA(6),
        TD_SCDMA(7),
        UNKNOWN(-1),
        NOT_PERFORMED(-16384);

        private final int code;

        CellType(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }

        /**
         * The radio generation of a network technology; null gives UNKNOWN.
         */
        static CellType fromTechnology(NetworkTechnology technology) {
            // Delegates unchanged, so both entry points always give the same result.
            return fromNetworkTechnology(technology);
        }

        static CellType fromNetworkTechnology(NetworkTechnology technology) {
            // The null check must come first, because a switch on a null enum reference throws
            // NullPointerException in Java.
            if (technology == null) {
                return UNKNOWN;
            }
            // Groups technologies by generation; for example HSPAP gives _3G (code 3), and LTE_CA
            // and FIVEG_LTE both give _4G (code 4).
            switch (technology) {
                case GPRS:
                case EDGE:
                case IDEN:
                case GSM:
                    return _2G;
                case UMTS:
                case HSDPA:
                case HSUPA:
                case HSPA:
                case HSPAP:
                    return _3G;
                // The CDMA family goes to its own CDMA constant (code 6), not to _2G or _3G.
                case CDMA:
                case EVDO0:
                case EVDOA:
                case EVDOB:
                case XRTT:
                case EHRPD:
                    return CDMA;
                case TD_SCDMA:
                    return TD_SCDMA;
                case LTE:
                case LTE_CA:
                case FIVEG_LTE:
                    return _4G;
                // Only NR_5G reaches _5G; FIVEG_LTE above counts as 4G.
                case NR_5G:
                    return _5G;
                // Any NetworkTechnology constant not named above falls here and is stored as -1.
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * Codes 0 to 5 run in the order the widths are declared, with -1 and -16384 after them.
     */
    enum ChannelWidth
    {
        CHANNEL_WIDTH_20MHZ(0),
        CHANNEL_WIDTH_40MHZ(1),
        CHANNEL_WIDTH_80MHZ(2),
        CHANNEL_WIDTH_160MHZ(3),
        CHANNEL_WIDTH_80MHZ_PLUS_MHZ(4),
        CHANNEL_WIDTH_320MHZ(5),
        UNKNOWN(-1),
        NOT_PERFORMED(-16384);

        private final int code;

        ChannelWidth(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }

        /**
         * Linear scan over values(); for example 2 gives CHANNEL_WIDTH_80MHZ, 7 gives UNKNOWN, and
         * -16384 gives NOT_PERFORMED.
         */
        static ChannelWidth fromCode(int code) {
            for (ChannelWidth value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return UNKNOWN;
        }

        /**
         * Same scan and same fallback as fromCode, so the two methods always agree for any input.
         */
        static ChannelWidth fromChannelWidth(int code) {
            for (ChannelWidth value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Serving codes 0 to 2 are joined by UNKNOWN, ERROR and NOT_PERFORMED.
     */
    enum ConnectionStatus
    {
        NONE(0),
        PRIMARY_SERVING(1),
        SECONDARY_SERVING(2),
        UNKNOWN(-1),
        ERROR(-32768),
        NOT_PERFORMED(-16384);

        private final int code;

        ConnectionStatus(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }

        /**
         * For example 1 gives PRIMARY_SERVING, -32768 gives ERROR, and 9 gives UNKNOWN.
         */
        static ConnectionStatus fromStatus(int code) {
            for (ConnectionStatus value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Has no UNKNOWN or ERROR constant, and its sentinel carries the CSG_ prefix, as
     * CSG_NOT_PERFORMED.
     */
    enum CsgRestriction
    {
        CSG_NOT_RESTRICTED(0),
        CSG_RESTRICTED(1),
        CSG_NOT_PERFORMED(-16384);

        private final int code;

        CsgRestriction(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * A yes/no reading stored as 0 or 1, with ERROR and NOT_PERFORMED as the only other codes.
     */
    enum DataAllowedResult
    {
        NOT_ALLOWED(0),
        ALLOWED(1),
        ERROR(-32768),
        NOT_PERFORMED(-16384);

        private final int code;

        DataAllowedResult(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * State codes 0 to 3 are joined by UNKNOWN and NOT_PERFORMED.
     */
    enum DataConnectionState
    {
        NONE(0),
        RESTRICTED(1),
        NOT_RESTRICTED(2),
        CONNECTED(3),
        UNKNOWN(-1),
        NOT_PERFORMED(-16384);

        private final int code;

        DataConnectionState(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }

        /**
         * Keeps a raw NR state number of 0 to 3; any other number becomes UNKNOWN's code.
         */
        static int normalizeCode(int code) {
            // Returns an int, not a constant; the code >= 0 test keeps out the negative constants.
            // For example 3 gives 3, 7 gives -1, and -16384 matches NOT_PERFORMED but fails the
            // test, so it also gives -1.
            for (DataConnectionState value : values()) {
                if (value.code == code && code >= 0) {
                    return code;
                }
            }
            return UNKNOWN.code;
        }
    }

    /**
     * Only the four reasons 0 to 3, with no sentinel or UNKNOWN constant.
     */
    enum DataDisabledReason
    {
        DATA_DISABLED_REASON_USER(0),
        DATA_DISABLED_REASON_POLICY(1),
        DATA_DISABLED_REASON_CARRIER(2),
        DATA_DISABLED_REASON_THERMAL(3);

        private final int code;

        DataDisabledReason(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Each constant names a data setting and a roaming setting together, so one code from 0 to 7
     * records both.
     */
    enum DataRoamingState
    {
        DATA_OFF_ROAMING_OFF(0),
        DATA_OFF_ROAMING_ON(1),
        DATA_OFF_ROAMING_UNSUPPORTED(2),
        DATA_ON_ROAMING_OFF(3),
        DATA_ON_ROAMING_ON(4),
        DATA_ON_ROAMING_UNSUPPORTED(5),
        DATA_UNSUPPORTED_ROAMING_OFF(6),
        DATA_UNSUPPORTED_ROAMING_ON(7),
        NOT_PERFORMED(-16384);

        private final int code;

        DataRoamingState(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * FDD is 1 and TDD is 2, so no code is 0.
     */
    enum DuplexMode
    {
        FDD(1),
        TDD(2),
        UNKNOWN(-1),
        NOT_PERFORMED(-16384);

        private final int code;

        DuplexMode(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Stores whether EN-DC is available as 0 or 1.
     */
    enum EndcStatus
    {
        NOT_AVAILABLE(0),
        AVAILABLE(1),
        UNKNOWN(-1),
        NOT_PERFORMED(-16384);

        private final int code;

        EndcStatus(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * The constants are connection types, not error codes; the numbers have gaps such as 2 to 6.
     */
    enum ErrorCodeResult
    {
        TYPE_MOBILE(0),
        TYPE_WIFI(1),
        TYPE_BLUETOOTH(7),
        TYPE_ETHERNET(9),
        TYPE_VPN(17),
        TYPE_WIFI_AWARE(20),
        TYPE_LOWPAN(21),
        TYPE_USB(22),
        UNKNOWN(-1),
        ERROR(-32768),
        NOT_PERFORMED(-16384);

        private final int code;

        ErrorCodeResult(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }

        /**
         * For example 9 gives TYPE_ETHERNET; 2 falls in a gap and gives UNKNOWN.
         */
        static ErrorCodeResult fromType(int code) {
            for (ErrorCodeResult value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * ACTIVE and NOT_ACTIVE are 1 and 0, with three negative codes for the other cases.
     */
    enum EsimSupport
    {
        NOT_ACTIVE(0),
        ACTIVE(1),
        UNKNOWN(-1),
        ERROR(-32768),
        NOT_PERFORMED(-16384);

        private final int code;

        EsimSupport(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Security types take codes 0 to 13 with no gaps.
     */
    enum HotspotType
    {
        SECURITY_TYPE_OPEN(0),
        SECURITY_TYPE_WEP(1),
        SECURITY_TYPE_PSK(2),
        SECURITY_TYPE_EAP(3),
        SECURITY_TYPE_SAE(4),
        SECURITY_TYPE_EAP_WPA3_ENTERPRISE_192_BIT(5),
        SECURITY_TYPE_OWE(6),
        SECURITY_TYPE_WAPI_PSK(7),
        SECURITY_TYPE_WAPI_CERT(8),
        SECURITY_TYPE_EAP_WPA3_ENTERPRISE(9),
        SECURITY_TYPE_OSEN(10),
        SECURITY_TYPE_PASSPOINT_R1_R2(11),
        SECURITY_TYPE_PASSPOINT_R3(12),
        SECURITY_TYPE_DPP(13),
        UNKNOWN(-1),
        NOT_PERFORMED(-16384);

        private final int code;

        HotspotType(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }

        /**
         * For example 4 gives SECURITY_TYPE_SAE and 14 gives UNKNOWN.
         */
        static HotspotType fromSecurityType(int code) {
            for (HotspotType value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Its only constant is NOT_PERFORMED; the SENSOR_STATUS codes are in Status.
     */
    enum LightSensorAccuracy
    {
        NOT_PERFORMED(-16384);

        private final int code;

        LightSensorAccuracy(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Coarse is 1 and fine is 2; there is no UNKNOWN constant, only ERROR and NOT_PERFORMED.
     */
    enum LocationAccuracy
    {
        COARSE_ACCURACY(1),
        FINE_ACCURACY(2),
        ERROR(-32768),
        NOT_PERFORMED(-16384);

        private final int code;

        LocationAccuracy(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Reuses codes 1 and 2 in the same order as LocationAccuracy, but has UNKNOWN instead of the
     * sentinels.
     */
    enum LocationPrecision
    {
        UNKNOWN(-1),
        APPROXIMATE(1),
        PRECISE(2);

        private final int code;

        LocationPrecision(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Yes is 1 and no is 0, with NOT_PERFORMED the only other code.
     */
    enum ManualSelection
    {
        NO(0),
        YES(1),
        NOT_PERFORMED(-16384);

        private final int code;

        ManualSelection(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Metered is 1 and not metered is 0, with -1 when unknown.
     */
    enum MeteredResult
    {
        NOT_METERED(0),
        METERED(1),
        UNKNOWN(-1),
        NOT_PERFORMED(-16384);

        private final int code;

        MeteredResult(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Its only measured constant is NR_NSA, at code 3.
     */
    enum ModemState
    {
        NR_NSA(3),
        UNKNOWN(-1),
        NOT_PERFORMED(-16384);

        private final int code;

        ModemState(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }

        /**
         * TelephonyDisplayInfo override types 3 (NR NSA), 4 (NR NSA mmWave) and 5 (NR advanced)
         * all show NR on top of LTE; every other type gives UNKNOWN.
         */
        static ModemState fromOverrideNetworkType(int overrideNetworkType) {
            // For example override type 4 gives NR_NSA (code 3), and 2 gives UNKNOWN (-1).
            if (overrideNetworkType >= 3 && overrideNetworkType <= 5) {
                return NR_NSA;
            }
            return UNKNOWN;
        }
    }

    /**
     * Codes 2 and 3 are not declared, so lookups for them fall back to WIFI_STANDARD_UNKNOWN.
     */
    enum NetworkState
    {
        WIFI_STANDARD_UNKNOWN(0),
        WIFI_STANDARD_LEGACY(1),
        WIFI_STANDARD_11N(4),
        WIFI_STANDARD_11AC(5),
        WIFI_STANDARD_11AX(6),
        WIFI_STANDARD_11AD(7),
        WIFI_STANDARD_11BE(8),
        ERROR(-32768),
        NOT_PERFORMED(-16384);

        private final int code;

        NetworkState(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }

        /**
         * The fallback is WIFI_STANDARD_UNKNOWN with code 0, not -1; for example 2 gives code 0,
         * and -16384 gives NOT_PERFORMED.
         */
        static NetworkState fromCode(int code) {
            for (NetworkState value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return WIFI_STANDARD_UNKNOWN;
        }

        /**
         * Same scan and same fallback as fromCode.
         */
        static NetworkState fromWifiStandard(int code) {
            for (NetworkState value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return WIFI_STANDARD_UNKNOWN;
        }
    }

    /**
     * Codes 1 and 2 name frequency ranges 1 and 2; 0 means no NR bearer.
     */
    enum NrBearerResult
    {
        NONE(0),
        FREQUENCY_RANGE_1(1),
        FREQUENCY_RANGE_2(2),
        UNKNOWN(-1),
        ERROR(-32768),
        NOT_PERFORMED(-16384);

        private final int code;

        NrBearerResult(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Codes 1 to 4 run from LOW to MMWAVE.
     */
    enum NrFrequencyRange
    {
        LOW(1),
        MID(2),
        HIGH(3),
        MMWAVE(4),
        UNKNOWN(-1),
        NOT_PERFORMED(-16384);

        private final int code;

        NrFrequencyRange(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * A general yes/no result, with ERROR and NOT_PERFORMED added.
     */
    enum Outcome
    {
        NO(0),
        YES(1),
        ERROR(-32768),
        NOT_PERFORMED(-16384);

        private final int code;

        Outcome(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * NOT_AVAILABLE, code 2, is a third state beside denied (0) and granted (1).
     */
    enum PermissionState
    {
        DENIED(0),
        GRANTED(1),
        NOT_AVAILABLE(2),
        ERROR(-32768),
        NOT_PERFORMED(-16384);

        private final int code;

        PermissionState(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Its only constant is NOT_PERFORMED, so every code taken from it is -16384; the stored states
     * are in PermissionState.
     */
    enum PermissionStatus
    {
        NOT_PERFORMED(-16384);

        private final int code;

        PermissionStatus(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Has ERROR but no NOT_PERFORMED, unlike most enums here.
     */
    enum PhoneType
    {
        PHONE_TYPE_NONE(0),
        PHONE_TYPE_GSM(1),
        PHONE_TYPE_CDMA(2),
        PHONE_TYPE_SIP(3),
        UNKNOWN(-1),
        ERROR(-32768);

        private final int code;

        PhoneType(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Modes take codes 0 to 33 with no gaps.
     */
    enum PreferredNetworkModeResult
    {
        NETWORK_MODE_WCDMA_PREF(0),
        NETWORK_MODE_GSM_ONLY(1),
        NETWORK_MODE_WCDMA_ONLY(2),
        NETWORK_MODE_GSM_UMTS(3),
        NETWORK_MODE_CDMA(4),
        NETWORK_MODE_CDMA_NO_EVDO(5),
        NETWORK_MODE_EVDO_NO_CDMA(6),
        NETWORK_MODE_GLOBAL(7),
        NETWORK_MODE_LTE_CDMA_EVDO(8),
        NETWORK_MODE_LTE_GSM_WCDMA(9),
        NETWORK_MODE_LTE_CDMA_EVDO_GSM_WCDMA(10),
        NETWORK_MODE_LTE_ONLY(11),
        NETWORK_MODE_LTE_WCDMA(12),
        NETWORK_MODE_TDSCDMA_ONLY(13),
        NETWORK_MODE_TDSCDMA_WCDMA(14),
        NETWORK_MODE_LTE_TDSCDMA(15),
        NETWORK_MODE_TDSCDMA_GSM(16),
        NETWORK_MODE_LTE_TDSCDMA_GSM(17),
        NETWORK_MODE_TDSCDMA_GSM_WCDMA(18),
        NETWORK_MODE_LTE_TDSCDMA_WCDMA(19),
        NETWORK_MODE_LTE_TDSCDMA_GSM_WCDMA(20),
        NETWORK_MODE_TDSCDMA_CDMA_EVDO_GSM_WCDMA(21),
        NETWORK_MODE_LTE_TDSCDMA_CDMA_EVDO_GSM_WCDMA(22),
        NETWORK_MODE_NR_ONLY(23),
        NETWORK_MODE_NR_LTE(24),
        NETWORK_MODE_NR_LTE_CDMA_EVDO(25),
        NETWORK_MODE_NR_LTE_GSM_WCDMA(26),
        NETWORK_MODE_NR_LTE_CDMA_EVDO_GSM_WCDMA(27),
        NETWORK_MODE_NR_LTE_WCDMA(28),
        NETWORK_MODE_NR_LTE_TDSCDMA(29),
        NETWORK_MODE_NR_LTE_TDSCDMA_GSM(30),
        NETWORK_MODE_NR_LTE_TDSCDMA_WCDMA(31),
        NETWORK_MODE_NR_LTE_TDSCDMA_GSM_WCDMA(32),
        NETWORK_MODE_NR_LTE_TDSCDMA_CDMA_EVDO_GSM_WCDMA(33),
        UNKNOWN(-1),
        ERROR(-32768),
        NOT_PERFORMED(-16384);

        private final int code;

        PreferredNetworkModeResult(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }

        /**
         * For example 24 gives NETWORK_MODE_NR_LTE and 34 gives UNKNOWN.
         */
        static PreferredNetworkModeResult fromMode(int code) {
            for (PreferredNetworkModeResult value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Stores whether 6 GHz Wi-Fi is supported as 0 or 1.
     */
    enum SixGhzSupport
    {
        UNSUPPORTED(0),
        SUPPORTED(1),
        UNKNOWN(-1),
        NOT_PERFORMED(-16384);

        private final int code;

        SixGhzSupport(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Same shape as Outcome: 0, 1, ERROR and NOT_PERFORMED.
     */
    enum SlicingSupport
    {
        NO(0),
        YES(1),
        ERROR(-32768),
        NOT_PERFORMED(-16384);

        private final int code;

        SlicingSupport(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Codes are spaced (5, 10, 20, 30, 40, 45, 50), so a constant's ordinal differs from its code;
     * the enum has no lookup method.
     */
    enum StandbyBucket
    {
        EXEMPTED(5),
        ACTIVE(10),
        WORKING_SET(20),
        FREQUENT(30),
        RARE(40),
        RESTRICTED(45),
        NEVER(50),
        UNKNOWN(-1),
        ERROR(-32768),
        NOT_PERFORMED(-16384);

        private final int code;

        StandbyBucket(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * SENSOR_STATUS_NO_CONTACT (4) is declared first, so declaration order, and with it ordinals
     * and values() order, does not follow code order.
     */
    enum Status
    {
        SENSOR_STATUS_NO_CONTACT(4),
        SENSOR_STATUS_UNRELIABLE(0),
        SENSOR_STATUS_LOW(1),
        SENSOR_STATUS_MEDIUM(2),
        SENSOR_STATUS_HIGH(3),
        UNKNOWN(-1),
        NOT_PERFORMED(-16384);

        private final int code;

        Status(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Holds only the two sentinels, ERROR and NOT_PERFORMED.
     */
    enum ThroughputState
    {
        ERROR(-32768),
        NOT_PERFORMED(-16384);

        private final int code;

        ThroughputState(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }

    /**
     * Supported is 1 and unsupported is 0, with ERROR and NOT_PERFORMED for the other cases.
     */
    enum WifiBandSupport
    {
        UNSUPPORTED(0),
        SUPPORTED(1),
        ERROR(-32768),
        NOT_PERFORMED(-16384);

        private final int code;

        WifiBandSupport(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        int getValue() {
            return code;
        }
    }
}

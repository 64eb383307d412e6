/*
 * Enumerates radio access technologies, each tagged with a unique integer representation number. A
 * static SparseArray built at class load lets fromRepNumber turn a stored number back into a
 * constant. fromTech translates a raw network-type integer into a constant and gates the newer
 * types on the running Android API level. getRepNumber gives the number used for storage and
 * lookup.
 */
package com.calldorado.sdk.framework;

import android.os.Build;
import android.util.SparseArray;

enum NetworkTechnology
{
    /**
     * Unknown or Undefined
     */
    UNKNOWN(0),
    /**
     * General Packet Radio Service
     */
    GPRS(1),
    /**
     * Enhanced Data rates for Global Evolution
     */
    EDGE(2),
    /**
     * Universal Mobile Telecommunications System
     */
    UMTS(3),
    /**
     * Code Division Multiple Access
     */
    CDMA(4),
    /**
     * Evolution-Data Optimized
     */
    EVDO0(5),
    /**
     * Evolution-Data Optimized
     */
    EVDOA(6),
    /**
     * 1xRTT CDMA Data
     */
    XRTT(7),
    /**
     * High Speed Downlink Packet Access
     */
    HSDPA(8),
    /**
     * High Speed Uplink Packet Access
     */
    HSUPA(9),
    /**
     * High Speed Packet Access
     */
    HSPA(10),
    /**
     * Integrated Digital Enhanced Network
     */
    IDEN(11),
    /**
     * Evolution-Data Optimized
     */
    EVDOB(12),
    /**
     * Long Term Evolution
     */
    LTE(13),
    /**
     * Enhanced HRPD
     */
    EHRPD(14),
    HSPAP(15),  // HSPA+

    // Introduced in API level 25
    GSM(16), // Global System for Mobile Communications
    TD_SCDMA(17), // Time Division Synchronous Code Division Multiple Access
    IWLAN(18), // Wifi

    LTE_CA(19), // LTE with carrier aggregation

    NR_5G(20),   // 5G New Radio

    /**
     * FIVEG_LTE and FIVEG_UNKNOWN can be reached only through fromRepNumber, because fromTech
     * sends 21 and 22 to the default branch.
     */
    FIVEG_LTE(21),
    FIVEG_UNKNOWN(22);


    private static final SparseArray<NetworkTechnology> byRepNumber;

    static
    {
        final NetworkTechnology[] values = NetworkTechnology.values();
        byRepNumber = new SparseArray<>(values.length);

        // Every constant is registered under its repNumber. A repeated number throws while the
        // class initializes, so the enum fails to load rather than letting one constant shadow an
        // earlier one.
        for (final NetworkTechnology country : values)
        {
            if (byRepNumber.get(country.repNumber) != null)
            {
                throw new RuntimeException("Duplicate representation number " + country.repNumber
                        + " for " + country.name() + ", already assigned to "
                        + byRepNumber.get(country.repNumber).name());
            }

            byRepNumber.put(country.repNumber, country);
        }
    }

    private final int repNumber;

    NetworkTechnology(int repNumberIn)
    {
        repNumber = repNumberIn;
    }

    protected static NetworkTechnology fromRepNumber(int repNumberIn)
    {
        // SparseArray.get returns null for a number that no constant carries, e.g.
        // fromRepNumber(99).
        return byRepNumber.get(repNumberIn);
    }

    static NetworkTechnology fromTech(int tech)
    {
        // Inputs 0 to 19 map onto the constant with the same repNumber, so
        // fromTech(n).getRepNumber() equals n whenever the result is not downgraded to UNKNOWN.
        switch (tech)
        {
            case 0:
                return NetworkTechnology.UNKNOWN;
            case 1:
                return NetworkTechnology.GPRS;
            case 2:
                return NetworkTechnology.EDGE;
            case 3:
                return NetworkTechnology.UMTS;
            case 4:
                return NetworkTechnology.CDMA;
            case 5:
                return NetworkTechnology.EVDO0;
            case 6:
                return NetworkTechnology.EVDOA;
            case 7:
                return NetworkTechnology.XRTT;
            case 8:
                return NetworkTechnology.HSDPA;
            case 9:
                return NetworkTechnology.HSUPA;
            case 10:
                return NetworkTechnology.HSPA;
            case 11:
                return NetworkTechnology.IDEN;
            case 12:
                return NetworkTechnology.EVDOB;
            case 13:
                return NetworkTechnology.LTE;
            case 14:
                return NetworkTechnology.EHRPD;
            case 15:
                return NetworkTechnology.HSPAP;


            case 16:
                // N_MR1 is API level 25; on older releases codes 16 to 18 become UNKNOWN.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    return NetworkTechnology.GSM;
                }
                else
                {
                    return NetworkTechnology.UNKNOWN;
                }
            case 17:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    return NetworkTechnology.TD_SCDMA;
                }
                else
                {
                    return NetworkTechnology.UNKNOWN;
                }
            case 18:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    return NetworkTechnology.IWLAN;
                }
                else
                {
                    return NetworkTechnology.UNKNOWN;
                }
            // LTE_CA is returned on every API level, unlike its neighbours.
            case 19:
                return NetworkTechnology.LTE_CA;

            case 20:
                // The else path has no return, so on API 27 and below case 20 falls through to
                // default and yields UNKNOWN. Negative inputs and anything above 20 also yield
                // UNKNOWN.
                if (Build.VERSION.SDK_INT > 27)
                {
                    return NetworkTechnology.NR_5G;
                }
            default:
                return NetworkTechnology.UNKNOWN;

        }
    }

    protected final int getRepNumber()
    {
        return this.repNumber;
    }

}

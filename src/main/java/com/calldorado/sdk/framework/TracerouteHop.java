/*
 * Describes one traceroute hop (hop number, address, packet count and three round-trip figures)
 * and renders it as a bracketed, comma-separated record through toString. Before rendering, the
 * address either goes through UtilityFunctions.getPublicHostAddress or, for hops within the
 * configured hop count, is reduced to its network part with the IPv4 or IPv6 mask from IcmpConfig.
 * Any failure while resolving or masking falls back to the raw address string, so toString always
 * yields a record.
 */
package com.calldorado.sdk.framework;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class containing related ICMP packet information
 */
final class TracerouteHop {

    /**
     * The Hop number.
     */
    private final int hopNumber;

    /**
     * The Ip address.
     */
    private final String ipAddress;

    /**
     * The Packet count.
     */
    private final int packetCount;

    /**
     * The Rtt min.
     */
    private final double rttMin;

    /**
     * The Rtt avg.
     */
    private final double rttAvg;

    /**
     * The Rtt max.
     */
    private final double rttMax;

    /**
     * The Node last.
     */
    private final boolean lastNode;

    /**
     * Whether to reveal internal addresses in traceroute test results.
     */
    private final boolean maskAddresses;

    /**
     * The test config
     */
    private final IcmpConfig testConfig;

    {
        // The round-trip fields are final and the constructor never assigns them, so every hop
        // reports the mid sentinel for minimum, average and maximum.
        rttMin = SdkConfig.getMidSentinel();
        rttAvg = SdkConfig.getMidSentinel();
        rttMax = SdkConfig.getMidSentinel();
    }

    /**
     * Creates a traceroute packet object.
     *
     * @param hop         the hop
     * @param host        the host
     * @param packets     the packets
     * @param maxReach    the max reach
     * @param revealLocal the reveal local
     * @param testConfig  the test config
     */
    TracerouteHop(int hop, String host, int packets, boolean maxReach, boolean revealLocal, IcmpConfig testConfig) {
        // The revealLocal argument is stored as maskAddresses, and toString reads that flag to
        // choose between the public-address path and the masking path.
        this.lastNode = maxReach;
        this.hopNumber = hop;
        this.ipAddress = host;
        this.packetCount = packets;
        this.maskAddresses = revealLocal;
        this.testConfig = testConfig;
    }

    /**
     * Resolves the stored address and passes it to UtilityFunctions.getPublicHostAddress; any
     * exception, including a host that cannot be resolved, returns the stored string unchanged.
     */
    private String getAddressText() {
        try{
            return UtilityFunctions.getPublicHostAddress(InetAddress.getByName(ipAddress));
        } catch (Exception e){
            return ipAddress;
        }
    }

    /**
     * Requests a masked value of the local node address.
     *
     * @return Local node address evaluated between masks
     */
    private String getMaskedAddress() {
        // Stays null unless the address resolves as IPv4 or IPv6; the null check near the end then
        // falls back to the raw address.
        String maskedValue = null;

        try {
            InetAddress address = InetAddress.getByName(ipAddress);

            if (address instanceof Inet4Address) {
                maskedValue = ipAddress;
                String mask = testConfig.getTracerouteIpv4Mask();

                // An all-ones IPv4 mask keeps every bit, so the address is used as is without
                // splitting.
                if (mask != null && !mask.equals("255.255.255.255")) {
                    String[] splitMask = mask.split("\\.");
                    String[] splitIp = maskedValue.split("\\.");

                    // Masking only happens when both mask and address split into exactly four
                    // dotted parts; any other shape keeps the unmasked address.
                    if (splitMask.length == 4 && splitIp.length == 4) {
                        List<String> ipValues = new ArrayList<>();

                        for (int i = 0; i < 4; i++) {
                            int maskOctet = Integer.parseInt(splitMask[i]);
                            int ipOctet = Integer.parseInt(splitIp[i]);
                            ipValues.add(String.valueOf(maskOctet & ipOctet));
                        }

                        // Rebuilds the dotted form from the four ANDed octets, with a dot between
                        // each pair and none at the end.
                        maskedValue = "";

                        for (int i = 0; i < ipValues.size(); i++) {
                            maskedValue += ipValues.get(i);
                            if (i != ipValues.size() - 1) {
                                maskedValue += ".";
                            }
                        }
                    }
                }
            } else if (address instanceof Inet6Address) {
                maskedValue = maskIpAddress(ipAddress, testConfig.getTracerouteIpv6Mask());
            }
        } catch (Exception e) {
            // Parsing or resolution errors from either branch are logged, and the hop then reports
            // the unmasked address.
            Logger.log(LogLevel.WARNING.lowCode, TracerouteHop.class.getName(),
                    "Error masking address: ", e);

            return ipAddress;
        }

        if (maskedValue == null) {
            maskedValue = ipAddress;
        }

        return maskedValue;
    }

    /**
     * Applies a CIDR-style prefix such as "/64" to an IPv6 literal by zeroing every bit after the
     * prefix. A null mask, "/128", a prefix outside 1..127, or a failed resolution returns the
     * input unchanged. A non-numeric prefix throws to the caller.
     */
    private static String maskIpAddress(String ip, String mask) {
        if (mask == null || mask.equals("/128")) {
            return ip;
        }

        String[] parts = mask.split("/");
        if (parts.length != 2 || parts[1] == null || parts[1].isEmpty()) {
            return ip;
        }

        int prefix = Integer.parseInt(parts[1]);
        if (prefix <= 0 || prefix >= 128) {
            return ip;
        }

        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            return ip;
        }

        byte[] bytes = inetAddress.getAddress();

        // Whole bytes covered by the prefix get a full 255 mask; for prefix 60 that is the first 7
        // of the 16 bytes.
        int octetsNeeded = prefix / 8;
        int[] netmask = new int[16];
        for (int i = 0; i < netmask.length; i++) {
            netmask[i] = 0;
        }

        for (int i = 0; i < octetsNeeded; i++) {
            netmask[i] = 255;
        }

        // A prefix that ends inside a byte keeps only its top bits: for prefix 60, four bits
        // remain and the mask is 0xFF shifted left by 4, so a byte 0xAB becomes 0xA0.
        int bitsRemaining = prefix % 8;
        if (bitsRemaining > 0) {
            netmask[octetsNeeded] = (0xFF << (8 - bitsRemaining));
        }

        byte[] maskedBytes = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Each address byte is ANDed with its mask entry, and the result is cut back to a
            // byte, so the sign extension of negative bytes cannot leak into the result.
            maskedBytes[i] = (byte) (bytes[i] & netmask[i]);
        }

        String maskedIp;
        try {
            // Builds an address from the masked bytes and reads back its textual literal; a
            // failure to build it, or a null result, returns the original address.
            maskedIp = Inet6Address.getByAddress(inetAddress.getHostAddress(), maskedBytes).getHostAddress();
        } catch (UnknownHostException e) {
            return ip;
        }

        if (maskedIp == null) {
            return ip;
        }

        return maskedIp;
    }


    /**
     * Is last node boolean.
     *
     * @return the boolean
     */
    public final boolean isLastNode() {
        return this.lastNode;
    }

    /**
     * Gets ip address.
     *
     * @return the ip address
     */
    final String getIpAddress() {
        return this.ipAddress;
    }

    @Override
    public final String toString() {
        // Masking applies only when maskAddresses is set, the configured hop count is positive,
        // and this hop number is within it; e.g. with a count of 2, hops 1 and 2 are masked and
        // hop 3 keeps its raw address.
        String address = this.ipAddress;

        if (!maskAddresses) {
            address = getAddressText();
        } else {
            int maskHopValue = testConfig.getTracerouteIpMaskHopCount();
            if (maskHopValue > 0 && hopNumber <= maskHopValue) {
                address = getMaskedAddress();
            }
        }

        // Brackets and commas delimit the rendered record, so any address containing one is
        // replaced by the low sentinel string.
        if (address != null && address.matches(".*[\\[,\\]].*")) {
            address = SdkConfig.getLowSentinelString();
        }

        // Uses the English locale so the numbers always format the same way whatever the device
        // locale.
        return (String.format(Locale.ENGLISH, "[%d,%s,%d,%s,%s,%s]", hopNumber,
                address, packetCount, rttMin, rttAvg, rttMax));
    }
}

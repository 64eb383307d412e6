/*
 * Process-wide holder driven by static calls. recordConnection writes the technology, bearer and
 * NSA flag, then pushes the derived player network type to the one registered listener and tells
 * TestHelpers. getNetworkType maps those fields to a C.NETWORK_TYPE value on every call.
 * BandwidthMeterBuilder.build applies that value at once and registers itself as the listener, so
 * its meter keeps following later recordings.
 */
package com.calldorado.sdk.framework;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * Keeps the connection the SDK recorded last (technology, NR bearer, NR NSA state) for the video
 * test. The test's bandwidth meter takes its network type from here, because the SDK knows NR NSA
 * and 5G states the player cannot see. Each recorded connection also reaches the running test
 * through TestHelpers.
 */
final class VideoRegistry {

    /**
     * Told of every connection recorded while set.
     */
    interface ConnectionListener {
        void onConnectionRecorded(int networkType);
    }

    /**
     * Volatile so that a value written by the recording thread is seen by the thread that builds
     * or updates the meter.
     */
    private static volatile NetworkTechnology technology = NetworkTechnology.UNKNOWN;
    private static volatile int nrBearer = ResultCodes.NrBearerResult.NOT_PERFORMED.getCode();
    private static volatile boolean nrNsaActive = false;
    /**
     * Only one listener is kept; each setListener call replaces the previous one.
     */
    private static volatile ConnectionListener listener;

    private VideoRegistry() {
    }

    static void recordConnection(NetworkTechnology networkTechnology, int bearer, boolean nrNsa) {
        // A null technology is stored as UNKNOWN, so the field is never null.
        technology = networkTechnology == null ? NetworkTechnology.UNKNOWN : networkTechnology;
        nrBearer = bearer;
        nrNsaActive = nrNsa;
        // Read once into a local so that a setListener call racing with this one cannot turn the
        // checked value null before the call.
        ConnectionListener current = listener;
        if (current != null) {
            current.onConnectionRecorded(getNetworkType());
        }
        TestHelpers.onConnectivityChanged();
    }

    static void setListener(ConnectionListener connectionListener) {
        listener = connectionListener;
    }

    /**
     * The recorded connection as an ExoPlayer network type (C.NETWORK_TYPE_*).
     */
    static int getNetworkType() {
        // IWLAN is tested before the cell-type mapping, so it reports Wi-Fi.
        if (technology == NetworkTechnology.IWLAN) {
            return C.NETWORK_TYPE_WIFI;
        }
        switch (ResultCodes.CellType.fromNetworkTechnology(technology)) {
            case _2G:
            case CDMA:
                return C.NETWORK_TYPE_2G;
            case _3G:
            case TD_SCDMA:
                return C.NETWORK_TYPE_3G;
            case _4G:
                // A 4G cell becomes 5G NSA when the NSA flag is set or the bearer code equals
                // either NR frequency range; with the flag false and any other bearer code it
                // stays 4G.
                return nrNsaActive || nrBearer == ResultCodes.NrBearerResult.FREQUENCY_RANGE_1.getCode()
                        || nrBearer == ResultCodes.NrBearerResult.FREQUENCY_RANGE_2.getCode()
                        ? C.NETWORK_TYPE_5G_NSA : C.NETWORK_TYPE_4G;
            case _5G:
                return C.NETWORK_TYPE_5G_SA;
            default:
                return C.NETWORK_TYPE_UNKNOWN;
        }
    }

    static final class Builders {

        private Builders() {
        }

        /**
         * DefaultBandwidthMeter whose network type follows the connection the SDK recorded.
         */
        static final class BandwidthMeterBuilder {

            private final DefaultBandwidthMeter.Builder builder;

            BandwidthMeterBuilder(Context context) {
                builder = new DefaultBandwidthMeter.Builder(context);
            }

            BandwidthMeterBuilder setInitialBitrateEstimate(long estimate) {
                builder.setInitialBitrateEstimate(estimate);
                return this;
            }

            BandwidthMeterBuilder setInitialBitrateEstimate(int networkType, long estimate) {
                builder.setInitialBitrateEstimate(networkType, estimate);
                return this;
            }

            BandwidthMeterBuilder setSlidingWindowMaxWeight(int weight) {
                builder.setSlidingWindowMaxWeight(weight);
                return this;
            }

            BandwidthMeter build() {
                final DefaultBandwidthMeter meter = builder.build();
                int networkType = getNetworkType();
                // An unknown type is not pushed, which leaves the meter on its own network
                // detection.
                if (networkType != C.NETWORK_TYPE_UNKNOWN) {
                    meter.setNetworkTypeOverride(networkType);
                }
                // Replaces any earlier listener, so only the meter built last follows later
                // connections.
                setListener(new ConnectionListener() {
                    @Override
                    public void onConnectionRecorded(int type) {
                        if (type != C.NETWORK_TYPE_UNKNOWN) {
                            meter.setNetworkTypeOverride(type);
                        }
                    }
                });
                return meter;
            }
        }
    }
}

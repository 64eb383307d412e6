/*
 * Runs network quality tests from the device and turns their raw output into result objects. The
 * tests are a throughput run (download, then upload, through helper calls), a UDP server-response
 * test, an ICMP ping, a ping-based traceroute and a video playback test. The UDP test uses three
 * threads. A receiver thread fills receivedBundle and then raises receivedResult, a scheduled
 * sender hands its send times to sendTimes through ResultHandler, and the calling thread polls
 * both before computeUdpStats pairs send and receive times by packet id. The parse helpers return
 * SdkConfig sentinel values instead of throwing when ping output is missing or malformed.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class QosTester {

    private static final String TTQOS_HELPER_FUNCTIONS_LOG_TAG = "TTQoSHelperFunctions";

    /**
     * Shared by runPingTest to pick one server when several ICMP URLs are configured.
     */
    private static Random random = new Random();

    /**
     * Datagram socket for sending/receiving UDP packets for response time test
     */
    private DatagramSocket socket = null;


    /**
     * Set by ReceiverTask on its own thread and polled by runUdpTest; volatile so the polling
     * thread sees the write without locking. It becomes true only when the first receive timestamp
     * is non-zero, so a receiver that gets nothing leaves runUdpTest waiting until its own
     * deadline.
     */
    private volatile boolean receivedResult = false;
    /**
     * Written by ReceiverTask before receivedResult is set, so once runUdpTest sees the flag this
     * bundle already holds the receive timestamps, packet ids and receiver status.
     */
    private volatile Bundle receivedBundle;

    // <editor-fold desc="Response time test">


    private static int[] toIntArrayFromBytes (ArrayList<Byte> list) {
        // The array is sized before the empty check, but the empty case returns a one-element {0}
        // instead, so callers test element 0 for zero rather than checking the length. Masking
        // with 0xFF turns the signed bytes into ids 0..255, matching how UdpSender writes them.
        int[] ret = new int[list.size()];
        int i = 0;

        if (list.size() <= 0) {
            return new int[] {0};
        }

        for (Byte e : list)
            ret[i++] = e.intValue() & 0xFF;

        return ret;
    }


    /**
     * Same contract as the byte version: an empty list yields {0}, which runUdpTest and
     * ReceiverTask read as no timestamps received.
     */
    private static long[] toLongArray (ArrayList<Long> list) {
        long[] ret = new long[list.size()];
        int i = 0;

        if (list.size() <= 0) {
            return new long[] {0};
        }

        for (Long e : list)
            ret[i++] = e.longValue();

        return ret;
    }


    /**
     * Empty input yields {0}; used by computeUdpStats after duplicate removal.
     */
    private static int[] toIntArray (ArrayList<Integer> list) {
        int[] ret = new int[list.size()];
        int i = 0;

        if (list.size() <= 0) {
            return new int[] {0};
        }

        for (Integer e : list)
            ret[i++] = e.intValue();

        return ret;
    }


    private static Bundle receivePackets (DatagramSocket socket, int numPackets, long timeout, int packetSize) {
        // The expected count is doubled so the loop can also read duplicate or stray packets
        // beyond the number sent; with 10 sent, up to 20 receives are allowed.
        numPackets <<= 1;

        Bundle inBundle = new Bundle();
        int status = TestStatus.COMPLETED.getCode();

        byte[] packetBuf = new byte[packetSize];
        int packetsReceived;
        long endMillis;

        DatagramPacket packet = new DatagramPacket(packetBuf, packetSize);

        ArrayList<Long> timeStamps = new ArrayList<>();
        ArrayList<Byte> packetIds = new ArrayList<>();

        // timeout is in seconds. The deadline is checked only between receives; each blocking
        // receive is bounded separately by the socket's SO_TIMEOUT, which runUdpTest sets to 2000
        // ms.
        endMillis = SystemClock.elapsedRealtime() + (timeout * 1000);
        packetsReceived = 0;

        try {
            for (int i = 0 ; i < numPackets && SystemClock.elapsedRealtime() < endMillis ; ++i) {
                // The same buffer and packet object are reused for every receive; only byte 0, the
                // sender's packet id, is kept, so the payload is never copied.
                socket.receive(packet);
                timeStamps.add(i, SystemClock.elapsedRealtimeNanos());
                packetIds.add(i, packetBuf[0]);
                ++packetsReceived;
                // Stops early once at least the sent count has arrived and the packet just read
                // carries the last id. With 10 sent, the loop ends when 10 or more are in and id 9
                // was just read; numPackets >> 1 undoes the doubling.
                if (packetsReceived >= numPackets >> 1 && (packetBuf[0] & 0xFF) == (numPackets >> 1) - 1) {
                    break;
                }
            }
        } catch (SocketTimeoutException ste) {
            status = TestStatus.READ_PACKET_TIMEOUT.getCode();
        } catch (IOException e) {
            status = TestStatus.READ_PACKET_ERROR.getCode();
        } catch (Exception e) {
            status = TestStatus.ERROR.getCode();
        }

        // Empty lists become {0}, so a bundle whose first timestamp is zero means no packet was
        // received.
        long[] timeStampsArr= toLongArray(timeStamps);
        int[] packetIdsArr = toIntArrayFromBytes(packetIds);

        inBundle.putLongArray("srtest_2", timeStampsArr);
        inBundle.putIntArray("srtest_3", packetIdsArr);
        inBundle.putInt("srtest_5", status);

        return inBundle;
    }

    /**
     * Pairs each received packet with its send time by id to derive latency, jitter, loss and
     * discard figures in milliseconds, and writes them into outResult. timeStamps and ids are
     * parallel arrays from receivePackets. sentStamps is indexed by packet id, so each received id
     * is used directly as an index into it.
     */
    private void computeUdpStats (ThroughputTestConfig testParams, long[] timeStamps, long[] sentStamps, int[] ids, QosStats outResult) {
        long latency, prevLatency, jitter, minJitter, maxJitter, sumJitter, sumLatency, minLatency, maxLatency;
        int jitterCount, latencyCount, duplicates, outOfOrder, index, negative, packetsLost, packetsDiscarded,
                packetsSent;
        double avgJitterD, maxJitterD, minJitterD, avgLatencyD, maxLatencyD, minLatencyD, lostPercent,
                discardPercent;

        ArrayList<Integer> actualIds = new ArrayList<>();
        ArrayList<Long> actualStamps = new ArrayList<>();

        outOfOrder = 0;
        maxJitter = minJitter = prevLatency = sumJitter = sumLatency = 0;
        jitterCount = latencyCount = 0;
        minLatency = maxLatency = 0;
        negative = 0;
        duplicates = 0;
        index = 0;

        // drop duplicated packets, keeping the first receive time of each id
        for (int i : ids) {
            // For ids [0,1,1,2] with stamps [a,b,c,d], this keeps ids [0,1,2] with stamps [a,b,d]
            // and counts one duplicate.
            if (actualIds.contains(i)) ++duplicates;
            else {
                actualIds.add(i);
                actualStamps.add(timeStamps[index]);
            }
            ++index;
        }

        // The deduplicated lists pass through a Bundle and back only to become primitive arrays;
        // the duplicate count stored under srtest_4 is not read again in this method.
        Bundle tempRes = new Bundle();

        tempRes.putLongArray("srtest_2", toLongArray(actualStamps));
        tempRes.putIntArray("srtest_3", toIntArray(actualIds));
        tempRes.putInt("srtest_4", duplicates);

        timeStamps = tempRes.getLongArray("srtest_2");
        ids = tempRes.getIntArray("srtest_3");

        if (timeStamps == null || ids == null) return;

        for (int i = 0 ; i < timeStamps.length ; ++i) {
            // Latency is half the round trip, in nanoseconds. A packet sent at 1,000,000 ns and
            // received at 21,000,000 ns gives 10,000,000 ns, which becomes 10.0 ms below. Both
            // stamps come from elapsedRealtimeNanos, so they share one clock.
            latency = (timeStamps[i] - sentStamps[ids[i]]) / 2;
            // A negative value means a receive stamp precedes its send stamp, so the whole run is
            // rejected instead of folding bad values into the averages.
            if (latency < 0) {
                SdkRegistry.log(LogLevel.WARNING.lowCode,
                        TTQOS_HELPER_FUNCTIONS_LOG_TAG, "Negative latency found - Aborting SR Test",
                        null);
                negative = 1;
                break;
            }
            sumLatency += latency;
            // The first latency seeds the minimum through the count check, since minLatency starts
            // at 0 and would otherwise never rise.
            if (++latencyCount == 1 || latency < minLatency) minLatency = latency;
            if (latency > maxLatency) maxLatency = latency;

            if (i > 0) {
                // Jitter is taken only between packets whose ids are consecutive in arrival order;
                // any other step counts as out of order. For arrival ids [0,1,3] with latencies
                // 10, 12 and 11 ms, one jitter of 2 ms is recorded, plus one out-of-order step.
                if (ids[i - 1] == ids[i] - 1) {
                    jitter = Math.abs(latency - prevLatency);
                    sumJitter += jitter;
                    if (++jitterCount == 1 || jitter < minJitter) minJitter = jitter;
                    if (jitter > maxJitter) maxJitter = jitter;
                } else ++outOfOrder;
            }

            prevLatency = latency;
        }

        // Every output starts at the low sentinel, so a rejected run reports sentinels rather than
        // zeros.
        avgJitterD = SdkConfig.getLowSentinel();
        maxJitterD = SdkConfig.getLowSentinel();
        minJitterD = SdkConfig.getLowSentinel();
        avgLatencyD = SdkConfig.getLowSentinel();
        maxLatencyD = SdkConfig.getLowSentinel();
        minLatencyD = SdkConfig.getLowSentinel();
        packetsLost = SdkConfig.getLowSentinel();
        lostPercent = SdkConfig.getLowSentinel();
        packetsDiscarded = SdkConfig.getLowSentinel();
        discardPercent = SdkConfig.getLowSentinel();


        packetsSent = testParams.getNumberOfServerResponseTestPackets();

        if (negative > 0) {
            outResult.setSuccess(false);
        } else {
            if (jitterCount != 0) {
                // sumJitter / jitterCount is long division in nanoseconds, so the fractional
                // nanosecond is dropped before the conversion to milliseconds; the same holds for
                // latency below.
                avgJitterD = sumJitter / jitterCount / 1_000_000.0;
                maxJitterD = maxJitter / 1_000_000.0;
                minJitterD = minJitter / 1_000_000.0;
            }

            if (latencyCount != 0) {
                avgLatencyD = sumLatency / latencyCount / 1_000_000.0;
                maxLatencyD = maxLatency / 1_000_000.0;
                minLatencyD = minLatency / 1_000_000.0;
            }

            // Loss compares the distinct ids received with the configured send count. Continuing
            // the [0,1,3] example with 4 sent gives 1 lost (25%), and with one out-of-order step,
            // 2 discarded (50%).
            packetsLost = packetsSent - latencyCount;
            lostPercent = (packetsLost * 100) / (double) packetsSent;
            packetsDiscarded = packetsLost + outOfOrder;
            discardPercent = (packetsDiscarded * 100) / (double) packetsSent;

            outResult.setSuccess(true);
        }

        outResult.setAvgJitter(avgJitterD);
        outResult.setMaxJitter(maxJitterD);
        outResult.setMinJitter(minJitterD);
        outResult.setAvgLatency(avgLatencyD);
        outResult.setMaxLatency(maxLatencyD);
        outResult.setMinLatency(minLatencyD);
        outResult.setPacketsLost(packetsLost);
        outResult.setPacketsLostPercent(lostPercent);
        outResult.setPacketsDiscarded(packetsDiscarded);
        outResult.setPacketsDiscardPercent(discardPercent);
        outResult.setPacketsSent(packetsSent);
    }

    // </editor-fold>

    private AtomicBoolean testFinished = new AtomicBoolean(false);

    // <editor-fold desc="Utilities">

    private Thread receiverThread;

    /**
     * Receives the server's UDP responses for the server response test
     */
    final class ReceiverTask implements Runnable {
        /**
         * Copied from the config by runUdpTest: the number of packets sent, the receive deadline
         * in seconds and the receive buffer size in bytes.
         */
        private int packetCount;
        private int timeoutSeconds;
        private int payloadSize;

        private ReceiverTask(int numberOfPacketsSent, int serverResponseTimeout,
                             int packetPayloadSize) {
            this.packetCount = numberOfPacketsSent;
            this.timeoutSeconds = serverResponseTimeout;
            this.payloadSize = packetPayloadSize;

        }

        @Override
        public final void run() {
            // Runs on receiverThread and blocks in receivePackets on the shared socket until
            // enough packets, the deadline or a socket timeout ends it. Closing the socket in
            // runUdpTest's finally block also ends a blocked receive with an exception.
            receivedBundle = receivePackets(socket, packetCount, timeoutSeconds, payloadSize);
            long[] timeStamps = receivedBundle.getLongArray("srtest_2");
            // The bundle is assigned first and the flag second; both are volatile, so a reader
            // that sees the flag also sees the bundle.
            receivedResult = timeStamps != null
                    && timeStamps[0] != 0;
        }
    }

    /**
     * Sends numbered UDP packets to the server on port 10050, either back to back or spaced by a
     * delay. It records each send time at the packet's index and hands the array to the Callback
     * once, when it finishes or fails. Failure is marked by overwriting element 0: -1 for
     * unexpected exceptions, the low sentinel for I/O errors.
     */
    static final class UdpSender implements Runnable {
        private final DatagramSocket socket;
        private final InetAddress serverAddress;
        private final long[] sendTimes;
        private final int packetCount;
        private final int delayNanos;
        private final Callback callback;
        /**
         * done and sentCount are touched only by the single scheduler thread or, with no delay, by
         * the thread that calls start.
         */
        private boolean done = false;
        private int sentCount = 0;
        private byte[] payload;


        /**
         * A single thread keeps scheduled runs in order, so sendOne is never entered concurrently.
         */
        private final ScheduledExecutorService scheduler =
                Executors.newScheduledThreadPool(1, new AppConfig.NamedThreadFactory("TUSr"));

        public UdpSender(DatagramSocket socket, InetAddress serverAddress, int numberOfPackets,
                         int packetPayloadSize, int packetDelay, Callback delegate) {
            if (numberOfPackets > 0) {
                this.socket = socket;
                this.serverAddress = serverAddress;
                this.packetCount = numberOfPackets;
                // packetDelay is in milliseconds; 5 ms becomes 5,000,000 ns for the scheduler.
                this.delayNanos = packetDelay * 1000000;
                this.payload = new byte[packetPayloadSize];
                this.sendTimes = new long[numberOfPackets];
                this.callback = delegate;
            } else {
                throw new IllegalArgumentException("Must send more than 0 packets");
            }
        }

        /**
         * Used when the delay is zero: sends every packet in a tight loop on the caller's thread,
         * then reports once. An exception stops the loop and leaves the times already recorded in
         * place apart from element 0.
         */
        private void sendAll() {
            try {
                while (sentCount < packetCount) {
                    sendOne();
                }
            } catch (IOException e) {
                sendTimes[0] = SdkConfig.getLowSentinel();
            } catch (Exception e) {
                sendTimes[0] = -1L;
            }
            callback.onResult(sendTimes);
        }

        private void sendOne() throws IOException {
            // The id is the low 8 bits of the send count, so ids run 0..255; the receiver reads
            // this byte back to match replies to sendTimes.
            payload[0] = (byte) sentCount;
            final DatagramPacket packet = new DatagramPacket(payload, payload.length, serverAddress,
                    10050);
            // The stamp is taken just before send, so it excludes the duration of the send call
            // itself.
            final long ts = SystemClock.elapsedRealtimeNanos();
            socket.send(packet);
            // monotonic clock, unaffected by wall-clock changes
            sendTimes[sentCount] = ts;
            sentCount++;
        }

        @Override
        public final void run() {
            // Scheduled runs keep firing until stop shuts the scheduler down; once done is set,
            // each further run returns at once, so the callback fires only once.
            if (done) {
                return;
            }

            try {
                // Fixed-rate firing can bunch up after a slow run; this loop, sleeping 0.1 ms at a
                // time, holds each packet until a full delay after the previous actual send.
                if (sentCount > 0) {
                    // wait until the next packet should be sent
                    final long next = sendTimes[sentCount - 1] + delayNanos;
                    while (SystemClock.elapsedRealtimeNanos() < next) {
                        Thread.sleep(0, 100000);
                    }
                }
                sendOne();
                if (sentCount == packetCount) {
                    done = true;
                }
            } catch (IOException e) {
                // Marks failure in element 0 so runUdpTest stops waiting; -1 in the other branch
                // separates unexpected errors from I/O failures.
                sendTimes[0] = SdkConfig.getLowSentinel();
                done = true;
            } catch (Exception e) {
                sendTimes[0] = -1L;
                done = true;
            }

            if (done) {
                callback.onResult(sendTimes);
            }
        }

        /**
         * Start repeatedly sending UDP
         */
        public final ScheduledFuture<?> start() {
            // With no delay, all packets are sent synchronously and null is returned, so callers
            // must treat a null future as already finished. Otherwise runs fire every delayNanos,
            // starting immediately.
            if (delayNanos < 0) {
                throw new IllegalArgumentException(
                        "Attempted to start sending UDP with negative packet delay");
            }
            if (delayNanos == 0) {
                sendAll();
                return null;
            } else {
                return scheduler.scheduleAtFixedRate(this, 0, delayNanos, TimeUnit.NANOSECONDS);
            }
        }

        /**
         * Cancel sending UDP tasks
         */
        public final void stop() {
            // After shutdown no further periodic runs start; runUdpTest also cancels the future.
            scheduler.shutdown();
        }

        /**
         * Perform an action when sending finishes
         */
        public interface Callback {
            void onResult(long[] sendTimes);

        }
    }

    /**
     * Clearing the field lets the next runUdpTest start a fresh receiver, since a receiver thread
     * is created only while this field is null. Exceptions here are swallowed so cleanup in the
     * finally block continues.
     */
    private void stopReceiverThread() {
        try {
            if (receiverThread != null) {
                receiverThread.interrupt();
                receiverThread = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the sender's thread, or on the caller's thread when there is no delay, and swaps in
     * the full send-time array; runUdpTest treats a non-zero element 0 as completion.
     */
    final class ResultHandler implements UdpSender.Callback {
        @Override
        public final void onResult(long[] sendTimes) {
            QosTester.this.sendTimes = sendTimes;
        }
    }

    /**
     * Reset to a one-element zero array at the start of each runUdpTest, so element 0 stays 0
     * until the sender reports; volatile so the polling loop sees the replaced array.
     */
    volatile long[] sendTimes;

    // </editor-fold>

    // <editor-fold desc="Parse raw ping">


    /**
     * Parse ping output to get the halved latencies (min, avg, max)
     */
    private static Double[] parsePingLatency(String rawOutput) {
        // Returns null when the input is null or the summary line is missing; otherwise it returns
        // min, avg and max, each halved to a one-way value. For "min/avg/max/mdev =
        // 10.0/20.0/30.0/5.0" the result is [5.0, 10.0, 15.0]. A zero or unparsable group turns
        // only its own slot into the low sentinel.
        Double[] latencies;
        Pattern pattern;
        Matcher m;

        latencies = null;

        if (rawOutput != null) {
            try {
                // fetch min/avg/max/mdev
                pattern = Pattern.compile("min/avg/max/mdev\\s=\\s([^/]*)/([^/]*)/([^/]*)/");
                m = pattern.matcher(rawOutput);
                if (m.find()) {
                    latencies = new Double[3];
                    for (int i = 0 ; i < m.groupCount() ; ++i) {
                        try {
                            // min latency = latencies[0],...
                            double latency = Double.parseDouble(m.group(i + 1)) / 2.0;
                            if (latency == 0) {
                                latency = SdkConfig.getLowSentinel();
                            }
                            latencies[i] = latency;
                        } catch (Exception e) {
                            latencies[i] = (double) SdkConfig.getLowSentinel();
                        }
                    }
                }
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.WARNING.lowCode, TTQOS_HELPER_FUNCTIONS_LOG_TAG,
                        "Exception during regex1", e);
            }
        }

        return latencies;
    }

    /**
     * Parse ping output to get the host address
     */
    private static String parsePingHostName(String rawOutput) {
        // Takes the text inside the first pair of parentheses, which in ping's header line is the
        // resolved address; runPingTest uses it only when it did not resolve the host itself.
        // Falls back to the sentinel string when nothing matches.
        String hostname;

        hostname = SdkConfig.getLowSentinelString();

        if (rawOutput != null) {
            try {
                // fetch ip address in brackets
                Pattern pattern = Pattern.compile("[^(]*\\(([^)]*)\\)");
                Matcher m = pattern.matcher(rawOutput);
                if (m.find()) {
                    hostname = m.group(1);
                }
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.WARNING.lowCode, TTQOS_HELPER_FUNCTIONS_LOG_TAG,
                        "Exception during regex3", e);
            }
        }
        return hostname;
    }

    /**
     * Parse ping output to get sent/lost/loss %
     */
    private static int[] parsePingCounts(String rawOutput) {
        // Returns [sent, lost, loss%]; "4 packets transmitted, 3 received, 25% packet loss" gives
        // [4, 1, 25]. recvCnt starts at 0, so output without a received count reports every sent
        // packet as lost.
        int sentCnt, recvCnt, errorCnt, lossPct;

        sentCnt = SdkConfig.getLowSentinel();
        recvCnt = 0;
        errorCnt = SdkConfig.getLowSentinel();
        lossPct = SdkConfig.getLowSentinel();

        if (rawOutput != null) {
            try {
                Pattern pattern = Pattern.compile("(\\d+)\\spackets\\stransmitted");
                Matcher m = pattern.matcher(rawOutput);
                if (m.find()) {
                    sentCnt = Integer.parseInt(m.group(1));
                }
                pattern = Pattern.compile("(\\d+)\\sreceived");
                m = pattern.matcher(rawOutput);
                if (m.find()) {
                    recvCnt = Integer.parseInt(m.group(1));
                }
                pattern = Pattern.compile("([0-9]+)%\\spacket\\sloss");
                m = pattern.matcher(rawOutput);
                if (m.find()) {
                    lossPct = Integer.parseInt(m.group(1));
                }
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.WARNING.lowCode, TTQOS_HELPER_FUNCTIONS_LOG_TAG,
                        "Exception during regex4", e);
                // On a parse failure the lost count is not derived and stays at the sentinel.
                return new int[]{sentCnt, errorCnt, lossPct};
            }
            if (sentCnt > 0 && recvCnt >= 0) {
                errorCnt = sentCnt - recvCnt;
            }
        }

        return new int[]{sentCnt, errorCnt, lossPct};
    }

    /**
     * Parse ping output to get ttl
     */
    private static int parseTtl(final String rawOutput) {
        int ttl;

        // Takes the first ttl= field, which belongs to the first reply; stays at the sentinel when
        // no reply line is present.
        ttl = SdkConfig.getLowSentinel();

        if (rawOutput != null) {
            try {
                Pattern pattern = Pattern.compile("ttl=(\\d+)\\s");
                Matcher m = pattern.matcher(rawOutput);
                if (m.find()) {
                    ttl = Integer.parseInt(m.group(1));
                }
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.WARNING.lowCode, TTQOS_HELPER_FUNCTIONS_LOG_TAG,
                        "Exception during icmp ttl regex", e);
            }
        }

        return ttl;
    }

    /**
     * Parse ping output to get # bytes sent
     */
    private static int parseIcmpBytes(final String rawOutput, final boolean ipv6) {
        // For IPv4 the number in parentheses is taken, so "56(84) bytes of" gives 84, the full
        // packet size. For IPv6 the payload size is read and 48 is added, the 40-byte IPv6 header
        // plus the 8-byte ICMPv6 header, so "56 data bytes" gives 104.
        int bytes;

        bytes = SdkConfig.getLowSentinel();

        if (rawOutput != null) {
            try {
                Pattern pattern = Pattern.compile(ipv6 ? ".(\\d+)\\sdata\\sbytes" : "\\d+\\((\\d+)\\)\\sbytes\\sof");
                Matcher m = pattern.matcher(rawOutput);
                if (m.find()) {
                    bytes = Integer.parseInt(m.group(1));
                    // for IPv6 add 48 bytes to the reported data bytes
                    if (ipv6) bytes += 48;
                }
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.WARNING.lowCode, TTQOS_HELPER_FUNCTIONS_LOG_TAG,
                        "Exception during icmp byte sent regex", e);
            }
        }

        return bytes;
    }



    //</editor-fold>

    static SpeedTestResult runQosTest(final Context context, final ThroughputTestConfig config,
                               final String[] serverUrls, NetworkSnapshot qosResult) {

        // The profile built from the configured size fixes the stream count, the duration and the
        // download URL suffix. The result starts as ERROR, so any early return reports failure.
        TestProfile profile = new TestProfile(config.getThroughputTestSize());
        SpeedTestResult result = new SpeedTestResult(TestStatus.ERROR.getCode(), profile.getStreams(),
                profile.getDuration());
        int uid, trafficStatType;

        String downloadUrl = serverUrls[0] + profile.getLabel();
        String uploadUrl = serverUrls[1];

        Random random = new Random();
        if (config.getUploadThroughputTestUrlSuffixRange() > 0) {
            // Appends a random number in 0..range-1 to the upload URL.
            uploadUrl += random.nextInt(config.getUploadThroughputTestUrlSuffixRange());
        }



        uid = UtilityFunctions.getAppUid(context);
        trafficStatType = TestHelpers.getTrafficStatType(uid);
        // uid 0 overrides the detected traffic stat type with 2.
        if (uid == 0) {
            trafficStatType = 2;
        }

        // byte counts cannot be read for this traffic stat type
        if (trafficStatType == 3) {
            result.setDownloadTPStatus(TestStatus.ERROR_RETRIEVING_BYTECOUNT.getCode());
            result.setUploadTPStatus(TestStatus.ERROR_RETRIEVING_BYTECOUNT.getCode());
            return result;
        }
        result.setMonitorCollectionRates(new int[]{config.getDownloadMonitorCollectionRate(),
                config.getUploadMonitorCollectionRate()});



        // The download timeout is configured in seconds and passed in milliseconds; the helper
        // fills the download fields and status into result.
        TestHelpers.runDownloadTest(uid, trafficStatType, profile.getStreams(), downloadUrl,
                1000L * config.getThroughputTestDownloadTimeout(), config.isContinuousTest(), result);
        TestHelpers.updateQosResult(qosResult, context, result.getDownloadTPStatus());

        // A network change during download invalidates the run, so upload is skipped and its
        // fields are cleared.
        if (result.getDownloadTPStatus() == TestStatus.CONNECTION_CHANGED.getCode()) {
            result.setUploadTPStatus(TestStatus.NOT_PERFORMED.getCode());
            result.resetUploadValues();
            return result;
        }

        TestHelpers.pause(config.getDlTpPostDelay());

        TestHelpers.runUploadTest(profile.getDuration(), uploadUrl, uid, trafficStatType, config, result);

        // Success needs only one direction to complete.
        result.setSuccess(
                result.getDownloadTPStatus() == TestStatus.COMPLETED.getCode() ||
                        result.getUploadTPStatus() == TestStatus.COMPLETED.getCode()
        );

        // The post-upload pause is taken only when a ping or traceroute follows and the run was
        // not cancelled.
        if (!result.isCancelled() && (config.getIcmpConfig().isPingEnabled() ||
                config.getIcmpConfig().isTracerouteEnabled())) {
            TestHelpers.pause(config.getUlTpPostDelay());
        }

        return result;
    }

    //<editor-fold desc="Traceroute">

    /**
     * Implement traceroute using pings
     */
    static Bundle runTraceroute(final IcmpConfig params, final String finalNodeIP, final String hostName) {
        // Every path stores a status under ttqos_9. On completion it also stores the hop list text
        // under ttqos_8 and the final ttl under SdkConfig.getQosKey7().
        Bundle result;


        InetAddress hostAddr;
        boolean ipv6;

        String prevHopIP;
        List<TracerouteHop> nodes;
        boolean foundHost;
        int firstHop, ttl;

        result = new Bundle();
        ipv6 = false;

        // On Android P no resolution happens, so ipv6 stays false and hops are traced by host
        // name.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            try {
                hostAddr = InetAddress.getByName(finalNodeIP);
                ipv6 = hostAddr instanceof Inet6Address;
            } catch (Exception e) {
                result.putInt("ttqos_9", TestStatus.DNS_ERROR.getCode());
                return result;
            }
        }

        foundHost = false;
        ttl = 1;
        // The sentinel marks that no hop has been seen yet, so the first hop is never compared
        // with a previous one.
        prevHopIP = SdkConfig.getLowSentinelString();
        nodes = new ArrayList<>();

        try {
            Boolean traceUseSRCAddr;

            if (ConnectionInformation.isOnMobileData(AppConfig.getContext())) {
                traceUseSRCAddr = AppConfig.getConfig().internalAddressForCellularTracerouteEnabled;
                firstHop = params.getTracerouteFirstHopMobile();
            } else {
                traceUseSRCAddr = AppConfig.getConfig().internalAddressForWifiTracerouteEnabled;
                firstHop = params.getTracerouteFirstHopWifi();
            }

            // The timeout is delegated to TestHelpers.timeoutRunnable, posted on the SDK looper
            // after the traceroute timeout; the loop checks hasTimedOut after each hop, and the
            // callback is removed once the loop ends.
            Handler timeoutHandler = new Handler(SdkHandler.getSdkLooper());
            timeoutHandler.postDelayed(TestHelpers.timeoutRunnable, params.getTracerouteTestTimeout());

            // Starts at the first hop configured for the current network type, mobile or Wi-Fi,
            // and probes one ttl per pass. A null hop adds nothing, but the loop continues.
            for (ttl = firstHop ; ttl <= params.getTracerouteMaxTtl(); ++ttl) {
                TracerouteHop hop = TestHelpers.traceHop(hostName, ipv6, params, ttl, traceUseSRCAddr);

                if (hop != null) {
                    if (!prevHopIP.equals(SdkConfig.getLowSentinelString())) {
                        // A hop answering from the same address as the previous one means the
                        // target was already reached, so ttl steps back to that hop and the trace
                        // ends as found.
                        if (prevHopIP.equals(hop.getIpAddress())) {
                            --ttl;
                            foundHost = true;
                            break;
                        }
                    }
                    nodes.add(hop);
                    prevHopIP = hop.getIpAddress();
                    // If neither end condition is met by the maximum ttl, the loop exits with ttl
                    // one past the maximum, which selects TRACEROUTE_TTL_EXCEEDED below.
                    if (hop.isLastNode() || finalNodeIP.equals(hop.getIpAddress())) {
                        foundHost = true;
                        break;
                    }
                }


                if (TestHelpers.hasConnectionChanged()) break;
                if (TestHelpers.hasTimedOut()
                        || TestHelpers.isSdkStopped())
                    break;
            }

            timeoutHandler.removeCallbacks(TestHelpers.timeoutRunnable);

        } catch (Exception e) {
            // After an exception foundHost may still be false, so the result falls to one of the
            // statuses other than completed.
            SdkRegistry.log(LogLevel.WARNING.lowCode, TTQOS_HELPER_FUNCTIONS_LOG_TAG,
                    "Exception submitting timeout runnable.", e);
        }

        // Connection change and timeout outrank found or not found. With a maximum ttl of 30 and
        // no match, ttl ends at 31 and the status is TTL exceeded.
        if (TestHelpers.hasConnectionChanged()) {
            result.putInt("ttqos_9", TestStatus.CONNECTION_CHANGED.getCode());
        } else if (TestHelpers.hasTimedOut()) {
            result.putInt("ttqos_9", TestStatus.TIMEOUT.getCode());
        } else if (!foundHost && ttl > params.getTracerouteMaxTtl()) {
            result.putInt("ttqos_9", TestStatus.TRACEROUTE_TTL_EXCEEDED.getCode());
        } else if (foundHost) {
            result.putInt("ttqos_9", TestStatus.COMPLETED.getCode());
            result.putString("ttqos_8", nodes.toString());
            result.putInt(SdkConfig.getQosKey7(), ttl);
        } else {
            result.putInt("ttqos_9", TestStatus.ERROR.getCode());
        }

        return result;
    }

    //</editor-fold>

    synchronized final QosStats runUdpTest(final ThroughputTestConfig config,
                                           final String host) {

        // result and stats name the same QosStats object. The method waits on this object's
        // monitor, so it must stay synchronized for wait to be legal.
        QosStats result, stats;
        ScheduledFuture<?> scheduled;
        UdpSender sender;
        ResultHandler handler;

        int responseTimeout;

        result = new QosStats(config.getNumberOfServerResponseTestPackets(),
                config
                        .getServerResponseTestPacketSize(), config.getServerResponsePacketDelay(),
                host,
                TestStatus.ERROR.getCode());
        stats = result;
        // Resets per-run state left by a previous call; element 0 of sendTimes at 0 means the
        // sender has not reported yet.
        receivedResult = false;
        sender = null;
        scheduled = null;
        handler = new ResultHandler();
        sendTimes = new long[1];
        responseTimeout = config.getServerResponseTestTimeout();
        // Create socket for sending and receiving UDP packets
        try {
            socket = new DatagramSocket();
            // Each receive gives up after 2 s of silence, which ends receivePackets with a timeout
            // status.
            socket.setSoTimeout(2000);


            // The DNS lookup is timed, and the result in milliseconds is stored as srDNS.
            final long start = SystemClock.elapsedRealtime();
            final InetAddress address = InetAddress.getByName(host);
            final long end = SystemClock.elapsedRealtime();



            result.setSrDNS((int) (end - start));
            result.setSrHostIP(address.getHostAddress());

            int numberOfPackets = config.getNumberOfServerResponseTestPackets();
            int receiveTimeOutSeconds = config.getServerResponseTestTimeout();
            int packetPayloadSize = config.getServerResponseTestPacketSize();

            try {
                // The receiver starts before the sender. A new one is created only when none
                // exists, and the finally block clears the field, so each run gets its own
                // receiver.
                if (receiverThread == null) {
                    receiverThread = new Thread(new ReceiverTask(numberOfPackets, receiveTimeOutSeconds,
                            packetPayloadSize));
                    receiverThread.setName("TURec-" + "t-" + 0);
                    receiverThread.setUncaughtExceptionHandler(CrashHandler.getInstance());
                    receiverThread.start();
                }
            } catch (InternalError ie) {
                SdkRegistry.log(LogLevel.WARNING.lowCode, TTQOS_HELPER_FUNCTIONS_LOG_TAG,
                        "InternalError while creating SR test thread.", null);
            } catch (OutOfMemoryError oom) {
                SdkRegistry.log(LogLevel.WARNING.lowCode, TTQOS_HELPER_FUNCTIONS_LOG_TAG,
                        "OOM while creating SR test thread.", null);
            }


            // The overall deadline uses the same seconds value as the receiver's own deadline.
            long endTime = SystemClock.elapsedRealtime() + (responseTimeout * 1000L);
            sender = new UdpSender(socket, address, config.getNumberOfServerResponseTestPackets(),
                    config.getServerResponseTestPacketSize(), config.getServerResponsePacketDelay(),
                    handler);

            // With zero delay this returns only after every packet is sent, so sendTimes is
            // already filled.
            scheduled = sender.start();


            // Polls every 20 ms. A stop request wins, then a sender error, then the deadline,
            // which reports TIMEOUT if sending finished and ERROR if it did not.
            while (!receivedResult) {
                final boolean sendComplete = sendTimes[0] != 0;
                final boolean error = sendTimes[0] < 0;
                if ((SystemClock.elapsedRealtime() >= endTime) || error || TestConfiguration.isStopRunningTests()) {

                    if (TestConfiguration.isStopRunningTests()) {
                        stats.setServerResponseStatus(TestStatus.CONNECTION_CHANGED.getCode());
                        stats.setCancelled(true);
                        return result;
                    }

                    if (error) {
                        if (sendTimes[0] == -1) {
                            stats.setServerResponseStatus(TestStatus.ERROR.getCode());
                        } else {
                            stats.setServerResponseStatus(TestStatus.SEND_PACKET_ERROR.getCode());
                        }
                    } else if (sendComplete) {
                        stats.setServerResponseStatus(TestStatus.TIMEOUT.getCode());
                    } else {
                        stats.setServerResponseStatus(TestStatus.ERROR.getCode());
                    }
                    return result;
                }
                // wait releases the monitor during the pause and otherwise acts as a timed poll.
                wait(20L);
            }

            TestStatus defaultStat = TestStatus.ERROR;
            // The receiver's own status is used only when no timestamps came back.
            int receiverStatus = receivedBundle.getInt("srtest_5", defaultStat.getCode());

            long[] timeStamps = receivedBundle.getLongArray("srtest_2");
            boolean hasTimeStamps =  timeStamps != null
                    && timeStamps[0] != 0;


            if (hasTimeStamps) {
                int[] packetIndices = receivedBundle.getIntArray("srtest_3");
                // The result string is built from the raw arrays, duplicates included, while the
                // statistics come from the deduplicated ones. computeUdpStats sets success, which
                // is false after a negative latency.
                stats.buildResultString(config.getNumberOfServerResponseTestPackets(),
                        sendTimes, timeStamps, packetIndices);
                computeUdpStats(config, timeStamps, sendTimes, packetIndices, result);
                stats.setServerResponseStatus(stats.isSuccess()
                        ? TestStatus.COMPLETED.getCode() : defaultStat.getCode());
            } else {
                stats.setServerResponseStatus(receiverStatus);
            }

        } catch (UnknownHostException uhe) {
            stats.setServerResponseStatus(TestStatus.DNS_ERROR.getCode());
        } catch (SocketException se) {
            stats.setServerResponseStatus(TestStatus.SOCKET_OPEN_FAILURE.getCode());
        } catch (Exception e) {
            stats.setServerResponseStatus(TestStatus.ERROR.getCode());
        } finally {
            // Runs on every exit, including the early returns inside the loop: the receiver
            // reference is dropped, the socket is closed, and the sender's schedule and thread are
            // stopped.
            stopReceiverThread();
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
            if (scheduled != null) {
                scheduled.cancel(false);
            }
            if (sender != null) {
              sender.stop();
            }
        }

        return result;
    }



    /**
     * Pings one server, then parses the command output into latency, counts, ttl and byte size;
     * when the ping succeeds and traceroute is enabled, it also records the traceroute settings.
     */
    final PingTracerouteResult runPingTest(final IcmpConfig config) {
        InetAddress hostAddress;
        PingTracerouteResult result = new PingTracerouteResult(config.getPingCount(),
                config.getPingPacketSize(), config.getPingInterval(), config.getExtraArgs());

        String host = config.getIcmpServerUrl();
        // A non-empty URL list overrides the single configured URL with a random entry.
        if (config.getIcmpServerUrls().size() > 0) {
            int size = config.getIcmpServerUrls().size();
            host = config.getIcmpServerUrls().get(random.nextInt(size));
        }
        result.setIcmpServerUrl(host);

        String dataStr, hostName;
        Double[] latencies;
        int[] counts; /*[sent, lost, loss%] */
        boolean ipv6;

        dataStr = null;
        hostName = null;
        ipv6 = false;
        hostAddress = null;

        // On Android P the name is not resolved: ping gets the raw host, ipv6 stays false, and the
        // server IP is later taken from the ping output.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            try {
                hostAddress = InetAddress.getByName(host);
                hostName = hostAddress.getHostAddress();
                ipv6 = hostAddress instanceof Inet6Address;
            } catch (Exception e) {
                result.setIcmpTestStatus(TestStatus.DNS_ERROR.getCode());
                return result;
            }
        }

        dataStr = TestHelpers.ping((Build.VERSION.SDK_INT != Build.VERSION_CODES.P) ?
                hostName : host, ipv6, config);

        // Output produced across a network change is discarded, which makes every parser below
        // return its fallback.
        if (TestHelpers.hasConnectionChanged()) {
            dataStr = null;
        }

        latencies = parsePingLatency(dataStr);
        counts = parsePingCounts(dataStr);

         // Completion depends on the latency summary alone; parsePingLatency returns either null
         // or three values.
         if (latencies != null && latencies.length == 3) {
            result.setIcmpTestStatus(TestStatus.COMPLETED.getCode());
            result.setIcmpLatencyMax(latencies[2]);
            result.setIcmpLatencyMin(latencies[0]);
            result.setIcmpLatencyAvg(latencies[1]);
            //we add traceroute parameters
            if (config.isTracerouteEnabled()) {
                // The traceroute status starts as ERROR, and the configured traceroute settings
                // are recorded with the ping result.
                result.setTracerouteStatus(TestStatus.ERROR.getCode());
                result.setTracerouteInterval(config.getTracerouteInterval());
                result.setTracerouteNodeTimeout(config.getTracerouteNodeTimeout());
                result.setTracerouteMaxTTL(config.getTracerouteMaxTtl());
                result.setTraceroutePacketCount(config.getTraceroutePacketCount());
                result.setTracerouteFirstHop(ConnectionInformation.isOnMobileData(AppConfig.getContext())
                        ? config.getTracerouteFirstHopMobile()
                        : config.getTracerouteFirstHopWifi());

                int maskCount = config.getTracerouteIpMaskHopCount();
                if (maskCount > 0) {
                    String ipMask = SdkConfig.getMidSentinelString();
                    if (ipv6) {
                        if (!"/128".equals(config.getTracerouteIpv6Mask())) {
                            ipMask = config.getTracerouteIpv6Mask();
                        }
                    } else {
                        if (!"255.255.255.255".equals(config.getTracerouteIpv4Mask())) {
                            ipMask = config.getTracerouteIpv4Mask();
                        }
                    }
                    result.setTracerouteIPMask(ipMask);
                }
                result.setTracerouteIPMaskHopCount((maskCount > 0 ?
                        maskCount :
                        SdkConfig.getMidSentinel()));
            }
        } else if (TestHelpers.hasConnectionChanged()) {
            result.setIcmpTestStatus(TestStatus.CONNECTION_CHANGED.getCode());
        } else if (TestHelpers.hasTimedOut()) {
            result.setIcmpTestStatus(TestStatus.TIMEOUT.getCode());
        } else {
            result.setIcmpTestStatus(TestStatus.ERROR.getCode());
        }

        // These fields are set whatever the status; with null output the parsers supply their
        // sentinels.
        result.setIcmpServerIP((Build.VERSION.SDK_INT != Build.VERSION_CODES.P) ?
                hostName : parsePingHostName(dataStr));

        result.setIcmpTtl(parseTtl(dataStr));

        result.setIcmpBytesSent(parseIcmpBytes(dataStr, ipv6));

        /* [sent, lost, loss%] */
        result.setIcmpPacketSent(counts[0]);
        result.setIcmpPacketLost(counts[1]);
        result.setIcmpPacketLostPercentage(counts[2]);

        return result;
    }



    /**
     * Resolves a playable URL for the configured test type and runs a player on its own looper
     * thread. It then blocks the caller, polling every 200 ms until the player reports, and
     * finally copies the player's metrics into the result.
     */
    final VideoMetrics runVideoTest(Context context, VideoTestConfig config,
                                           String videoResolver, String dk, boolean isWifiConnection) {
        MediaUrlResolver urlResolver = null;
        String url = null;
        VideoMetrics result;
        QoSVideoPlayer player;
        Handler playerHandler;
        HandlerThread playerThread;
        final AtomicBoolean connectivityChanged;
        result = new VideoMetrics(config);
        int testType = config.getVideoTestType();

        // Types 0, 4 and 7 use the configured link directly, and the other listed groups use a
        // resolver. An unlisted type returns the result without a status change.
        switch (testType) {

            case 0:
            case 4:
            case 7: {
                url = config.getVideoTestLink();
                break;
            }
            case 1:
            case 5:
            case 8:
                urlResolver = new YoutubeUrlResolver(config);
                url = urlResolver.resolveUrl(context, videoResolver, dk);
                break;

            case 2:
            case 9:
                urlResolver = new VideoUrlScraper(config);
                url = urlResolver.resolveUrl(context, videoResolver, dk);
                break;

            case 3:
                urlResolver = new VideoUrlResolver(config);
                url = urlResolver.resolveUrl(context, videoResolver, dk);
                break;

            case 6:
                urlResolver = new DashVideoResolver(config);
                url = urlResolver.resolveUrl(context, videoResolver, dk);
                break;
            case 10:
            case 11:
            case 12:
                urlResolver = new WebVideoTester(config);
                url = urlResolver.resolveUrl(context, videoResolver, dk);
                break;
            default:
                return result;
        }

        // The direct-link types have no resolver, so for them a null link returns without a status
        // being set.
        if (url == null) {
            if (urlResolver != null) {
                final TestStatus status = urlResolver.getStatus();
                result.setTestStatus(status.getCode());
            }
            return result;
        }

        // check whether the connection differs from the one the test started on
        if ((isWifiConnection && ConnectionInformation.isOnMobileData(context))
                || (!isWifiConnection && ConnectionInformation.isOnWifi(context,
                AppConfig.getConfig().qosEnabled))) {
            result.setTestStatus(TestStatus.VIDEO_CONNECTIVITY_CHANGE.getCode());
            return result;
        }

        // Reset per run; the listener and the poll loop share this flag, and the first status
        // reported wins.
        testFinished.set(false);
        //initiate player
        QoSVideoPlayer.PlayerListener listener = new QoSVideoPlayer.PlayerListener() {
            private VideoMetrics metrics = result;
            @Override
            public final void onPlaybackEvent(final int status) {
                SdkRegistry.log(LogLevel.DEBUG.lowCode, TTQOS_HELPER_FUNCTIONS_LOG_TAG,
                        "VIDEO RESULT: " + status + " TESTVIDEOFINISHED: " + testFinished.get(), null);
                // Only the first report is kept, so a later event caused by stopping playback
                // cannot overwrite it.
                if (!testFinished.get()) {
                    metrics.setTestStatus(status);
                    testFinished.set(true);
                }
            }
        };

        // Streamable configs use the adaptive player; the player's type decides which metrics
        // block runs at the end.
        if (config.isStreamable()) {
            player = new AbrVideoTestPlayer(context, url, config, listener);
        } else {
            player = new VideoTestPlayer(context, url, config, listener);
        }
        // The video timeout is configured in seconds.
        long endTime = SystemClock.elapsedRealtime() + (config.getVideoTestTimeout() * 1000);

        // Playback runs on a dedicated minimum-priority looper thread, so the loop below keeps
        // watching the clock and flags.
        playerThread = new HandlerThread("TUVid_" + BuildInfo.getInstanceId(), Thread.MIN_PRIORITY);
        playerThread.setUncaughtExceptionHandler(CrashHandler.getInstance());
        playerThread.start();
        playerHandler = new Handler(playerThread.getLooper());
        playerHandler.post(new Runnable() {
            private QoSVideoPlayer playerRef = player;
            @Override
            public final void run() {
                playerRef.startPlayback();
            }
        });



        connectivityChanged = new AtomicBoolean(false);
        // The listener sets the flag once and then unregisters itself; changes after the player
        // has finished are ignored.
        TestHelpers.setConnectivityListener(new TestHelpers.ConnectivityListener() {
            private AtomicBoolean changedFlag = connectivityChanged;
            private boolean wifiConnection = isWifiConnection;
            private Context appContext = context;
            @Override
            public final void onConnectivityChanged() {
                if (testFinished.get()) {
                    // ignore connectivity changes if player has finished.
                    return;
                }
                if ((wifiConnection && ConnectionInformation.isOnMobileData(appContext))
                        || (!wifiConnection && ConnectionInformation.isOnWifi(appContext,
                        AppConfig.getConfig().qosEnabled))) {
                    TestHelpers.setConnectivityListener(null);
                    changedFlag.set(true);
                }
            }
        });

        // wait for a result from the player, stop it on connectivity change, timeout or SDK stop
        boolean stopRequested = false;
        long stopRequestTime = 0;
        while (!testFinished.get()) {

            // stopRequested makes sure the stop is requested only once. completionState records the
            // reason: connectivity first, then SDK stop, then timeout.
            if (!stopRequested && (connectivityChanged.get()  || SystemClock.elapsedRealtime() >=
                    endTime || TestHelpers.isSdkStopped())) {
                // stopRequestTime starts the 10-second grace period checked below.
                stopRequested = true;
                stopRequestTime = SystemClock.elapsedRealtime();
                if (connectivityChanged.get()) {
                    player.completionState = TestStatus.VIDEO_CONNECTIVITY_CHANGE.getCode();
                } else if (TestHelpers.isSdkStopped()) {
                    player.completionState = TestStatus.UNKNOWN_STATUS.getCode();
                } else {
                    player.completionState = TestStatus.TIMEOUT.getCode();
                }
                Runnable stopTask = new Runnable() {
                    private QoSVideoPlayer playerRef = player;
                    @Override
                    public final void run() {
                        try {
                            playerRef.stopPlayback();
                        } catch (Exception e) {
                            SdkRegistry.log(LogLevel.DEBUG.lowCode, TTQOS_HELPER_FUNCTIONS_LOG_TAG,
                                    "Exception while stopping video: ", e);
                            testFinished.set(true);
                        }
                    }
                };
                // The adaptive player is stopped through the front of its own looper queue, ahead
                // of other queued player work; the other player is stopped from a fresh thread. If
                // stopping throws, the test is marked finished so the loop can exit.
                if (config.isStreamable()) {
                    playerHandler.postAtFrontOfQueue(stopTask);
                } else {
                    new Thread(stopTask).start();
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException ie) {
            }

            // Under an SDK stop the loop leaves right after requesting the stop, without waiting
            // for the player.
            if (stopRequested && TestHelpers.isSdkStopped()) {
                SdkRegistry.log(LogLevel.DEBUG.lowCode, TTQOS_HELPER_FUNCTIONS_LOG_TAG,
                        "Exiting loop on SDK Stop.", null);
                break;
            }
            // give up if the player reports nothing within 10 seconds of being stopped
            if (stopRequested && SystemClock.elapsedRealtime() > stopRequestTime + 10_000) {
                // With a stop requested at 60 s and no report by 70 s, the status becomes
                // UNKNOWN_STATUS.
                result.setTestStatus(TestStatus.UNKNOWN_STATUS.getCode());
                SdkRegistry.log(LogLevel.ERROR.lowCode, TTQOS_HELPER_FUNCTIONS_LOG_TAG,
                        "Exiting loop without any result.", null);
                break;
            }
        }

        TestHelpers.setConnectivityListener(null); //remove connectivity handler

        VideoRegistry.setListener(null);

        if (playerHandler.getLooper() != null) {
            playerHandler.getLooper().quit();
            playerThread.quitSafely();
        }

        // A run cut short by an SDK stop with no reported status returns null, which callers must
        // handle as no result.
        if (TestHelpers.isSdkStopped() &&
                result.getTestStatus() == TestStatus.UNKNOWN_STATUS.getCode()) {
            return null;
        }

        result.setTestConfig(player.getPlayerName());
        result.setInitialBufferInterval(player.bitrateIndex);
        result.setPlaybackStartTimestamp(player.lastStopTimeB);
        result.setPlaybackDuration(player.bufferEventCount);
        result.setTestDuration(player.stallCount);
        result.setBufferUnderrunCount(player.getQueueSize());
        result.setBytesTransferred(player.firstFrameTime);
        result.setBufferUnderrunEvents(UtilityFunctions.listToStringSafe(player.eventLog));
        // The stall count is the larger of the event log size and seekCount.
        result.setStallCount(player.eventLog.size() > player.seekCount?player.eventLog.size():player.seekCount);
        // player-specific fields

        if (player instanceof VideoTestPlayer) {
            VideoTestPlayer vtp = (VideoTestPlayer) player;
            result.setFirstFrameInterval(vtp.getStartupDelay());
            result.setObservedBitrate(vtp.getBitrate());
            result.setInitializationInterval(vtp.getPrepareDelay());
            result.setTestServer(vtp.getHostKey());
            result.setBufferingCount(vtp.getBufferingUpdates());
            result.setPlaybackErrors(vtp.getErrorSummary());
            result.setBufferingInterval(vtp.getRenderDelay());

        } else {
            // The cast holds because player is one of the two types constructed above.
            AbrVideoTestPlayer avtp = (AbrVideoTestPlayer) player;
            result.setInitialEstimatedLinkSpeed(avtp.getBandwidthEstimate());
            result.setVideoCodeSegment(avtp.getFormatChanges());
            result.setVideoServers(avtp.getHosts());
            result.setCodeSegmentCount(avtp.getFormatChangeCount());
            result.setMediaSegmentCount(avtp.getMediaSegmentCount());
            result.setQualityDowngradeCount(avtp.getDownSwitchCount());
            result.setStreamErrors(avtp.getLoadErrors());
            result.setStreamErrorCount(avtp.getLoadErrorCount());
            result.setExoplayerDefaultsSet(player.getSourceName()
            );

        }
        return result;
    }

}

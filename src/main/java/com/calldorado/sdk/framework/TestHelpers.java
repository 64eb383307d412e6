/*
 * Runs the QoS measurements and shares their stop state through static volatile flags: stopStatus
 * and the catch blocks turn cancelled, connectionChanged and timedOut into a test's status, while
 * setCancelled, setQosRunning, onConnectivityChanged and timeoutRunnable set or clear them from
 * other threads. The throughput tests resolve the host, time the lookup, the first answer and the
 * first byte, move data in 16 KB buffers, sample byte counts at the monitor rate and write every
 * figure into a SpeedTestResult. Ping and traceroute probes run the system ping through runCommand
 * and parse its text output with regular expressions. The snapshot helpers copy device, network
 * and service state into a NetworkSnapshot.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.telephony.CellInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The measurement engine of the QoS tests: throughput download and upload over HTTP, ping and
 * traceroute hops through the system ping binary, the traffic counters, and the flags that tell a
 * running test to stop (stop request, connection change, timeout).
 */
final class TestHelpers {

    private static final String TAG = "TTQoSTestHelpers";

    /**
     * Told when the connection changes while a test listens (the video test).
     */
    interface ConnectivityListener {
        void onConnectivityChanged();
    }

    /**
     * Set by stopTests, stopNat and the export: running tests bail. Cleared when a test is queued.
     */
    private static volatile boolean cancelled = false;
    /**
     * Set by timeoutRunnable or by a ping that outlives its timeout; cleared by
     * setCancelled(false) and setQosRunning(true).
     */
    private static volatile boolean timedOut = false;
    /**
     * Set only while qosRunning is true, so a change between tests leaves the next test
     * unaffected; cleared the same way as timedOut.
     */
    private static volatile boolean connectionChanged = false;
    private static volatile boolean qosRunning = false;
    private static volatile ConnectivityListener connectivityListener;

    /**
     * Posted by the traceroute as its watchdog: marks the running test as timed out.
     */
    static final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
        }
    };

    private TestHelpers() {
    }

    // <editor-fold desc="State flags">

    /**
     * True asks the running tests to stop; false clears the request and the timeout and
     * connection-change marks of the previous test.
     */
    static void setCancelled(boolean value) {
        cancelled = value;
        // Only the clearing call resets the marks, so a stop request keeps whatever timeout or
        // change the stopped test saw.
        if (!value) {
            timedOut = false;
            connectionChanged = false;
        }
    }

    static boolean isSdkStopped() {
        // Also true once monitoring has stopped, even when no stop was requested.
        return cancelled || !MonitorState.isRunning();
    }

    static boolean hasConnectionChanged() {
        return connectionChanged;
    }

    static boolean hasTimedOut() {
        return timedOut;
    }

    static void setConnectivityListener(ConnectivityListener listener) {
        connectivityListener = listener;
    }

    /**
     * Marks the start (true) or end (false) of a QoS test; a connection change is reported to the
     * test only while one runs.
     */
    static void setQosRunning(Context context, boolean running) {
        qosRunning = running;
        // Ending a test leaves the marks as they are, so its outcome can still be read from them;
        // only starting one clears them.
        if (running) {
            connectionChanged = false;
            timedOut = false;
        }
    }

    /**
     * Called by VideoRegistry for every new connection the SDK records.
     */
    static void onConnectivityChanged() {
        if (qosRunning) {
            connectionChanged = true;
        }
        // Read into a local once, so a concurrent setConnectivityListener(null) cannot empty the
        // field between the null check and the call.
        ConnectivityListener listener = connectivityListener;
        if (listener != null) {
            listener.onConnectivityChanged();
        }
    }

    /**
     * A video row that has no connection to belong to is dropped.
     */
    static boolean failsVideoSanityFilter() {
        // True when the connection table has no rows, which is when the video row is dropped.
        return DatabaseUtilities.isTableEmpty(ConnectionTable.TABLE_NAME);
    }

    // </editor-fold>

    // <editor-fold desc="Snapshot">

    /**
     * Fills the device and network state of a QoS snapshot taken at the start of a test.
     */
    static void populateSnapshot(NetworkSnapshot snapshot, Context context, ConnectivityState networkType,
                                 List<CellInfo> cellInfoList, boolean includeLocation) {
        if (includeLocation) {
            snapshot.setLocationArray(LocationController.getLocationString());
            snapshot.setLocationAge(LocationController.getAccuracy());
            snapshot.setLocationUpToDate(LocationController.getLocationState());
        }
        // Index 0 holds the downlink and index 1 the uplink bandwidth.
        int[] bandwidth = ConnectionInformation.getLinkBandwidth(context, networkType);
        snapshot.setDownLinkBandwidth(bandwidth[0]);
        snapshot.setUpLinkBandwidth(bandwidth[1]);
        snapshot.setVpnConnected(ConnectionInformation.getVpnState(context));
        snapshot.setAppState(AppStateProvider.getAppState());
        snapshot.setUserInteraction(DeviceMetrics.getUserInteraction(context));
        snapshot.setDozeMode(DeviceMetrics.getDozeState(context));
        snapshot.setNetworkRestrictions(DeviceMetrics.getNetworkRestrictions(context));
        snapshot.setCallState(ConnectionInformation.getCallState(context));
        snapshot.setCellListSize(ConnectionInformation.getCellInfoCount(cellInfoList,
                UtilityFunctions.hasLocationAccess(context, true)));
        snapshot.setIgnoringBatteryOptimization(DeviceMetrics.isIgnoringBatteryOptimization(context));
    }

    /**
     * Takes the service state into the snapshot, once per snapshot.
     */
    static void populateSpeedStatus(NetworkSnapshot snapshot, Context context, int testStatus) {
        ServiceStateSnapshot serviceState = ConnectionInformation.getServiceState(context);
        snapshot.setDeviceServiceState(serviceState.getServiceState());
        snapshot.setServiceState(serviceState.getStateCode());
        snapshot.setLteDuplexMode(serviceState.getDuplexModeCode());
        snapshot.setNrState(serviceState.getNrState());
        snapshot.setEndcState(serviceState.getEndcStatusCode());
        snapshot.setNrFreqRange(serviceState.getNrFrequencyRangeCode());
        snapshot.setServiceStateInfo(ServiceStateSnapshot.getDisplayStringOrDefault());
        snapshot.setServiceStateStringIfAllowed(serviceState.getServiceStateString());
        snapshot.setCellBandwidths(serviceState.getCellBandwidthsString());
        snapshot.setLteCAState(serviceState.getCarrierAggregationCode());
        // Set last, after every service-state field has been copied.
        snapshot.markServiceStateInfoPopulated(true);
    }

    /**
     * After a completed download the radio is active: the service state is taken then.
     */
    static void updateQosResult(NetworkSnapshot snapshot, Context context, int downloadStatus) {
        // A null snapshot or any download status other than COMPLETED leaves the snapshot
        // untouched.
        if (snapshot != null && downloadStatus == TestStatus.COMPLETED.getCode()) {
            populateSpeedStatus(snapshot, context, downloadStatus);
        }
    }

    static void populateNetworkType(NetworkSnapshot snapshot, ConnectivityState networkType) {
        // The DNS servers are read with the SDK's own context, not a caller's.
        snapshot.setDnsList(ConnectionInformation.getDnsServers(AppConfig.getContext(), networkType));
        snapshot.setDisplayedNetworkType(ConnectionInformation.getModemState().getCode());
    }

    // </editor-fold>

    // <editor-fold desc="Traffic counters">

    /**
     * 1: the app's own counters, 2: the device totals, 3: no byte counts on this device.
     */
    static int getTrafficStatType(int uid) {
        // Both directions must be supported for a level to be chosen; a device with only one
        // per-app counter falls back to the device totals.
        if (TrafficStats.getUidRxBytes(uid) != TrafficStats.UNSUPPORTED
                && TrafficStats.getUidTxBytes(uid) != TrafficStats.UNSUPPORTED) {
            return 1;
        }
        if (TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED
                && TrafficStats.getTotalTxBytes() != TrafficStats.UNSUPPORTED) {
            return 2;
        }
        return 3;
    }

    static long getTrafficBytes(boolean rx, int statType, int uid) {
        long bytes;
        if (statType == 1) {
            bytes = rx ? TrafficStats.getUidRxBytes(uid) : TrafficStats.getUidTxBytes(uid);
        } else if (statType == 2) {
            bytes = rx ? TrafficStats.getTotalRxBytes() : TrafficStats.getTotalTxBytes();
        } else {
            // Type 3 and any unsupported reading give the low sentinel instead of a byte count;
            // the throughput tests use a counter difference only when the start count is positive.
            return SdkConfig.getLowSentinel();
        }
        return bytes == TrafficStats.UNSUPPORTED ? SdkConfig.getLowSentinel() : bytes;
    }

    // </editor-fold>

    static void pause(int millis) {
        // Zero or negative durations return at once.
        if (millis <= 0) {
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared, so the caller can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    // <editor-fold desc="Throughput">

    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * Downloads up to {@code size} bytes (a continuous test reads for the whole duration) and
     * stores throughput, timings, host and samples in {@code result}.
     */
    static void runDownloadTest(int uid, int statType, long size, String url, long durationMs,
                                boolean continuous, SpeedTestResult result) {
        HttpURLConnection connection = null;
        List<SpeedTestResult.ByteCountSample> samples = new ArrayList<>();
        // The status stays ERROR until the body is about to be read, where it becomes COMPLETED;
        // the catch blocks overwrite it.
        int status = TestStatus.ERROR.getCode();
        try {
            URL target = new URL(url);
            long dnsStart = SystemClock.elapsedRealtime();
            InetAddress address = InetAddress.getByName(target.getHost());
            result.setDlDNS((int) (SystemClock.elapsedRealtime() - dnsStart));
            result.setDownloadHostName(target.getHost());
            result.setDownloadHostIP(address.getHostAddress());

            long requestStart = SystemClock.elapsedRealtime();
            connection = (HttpURLConnection) target.openConnection();
            // Both timeouts are the test duration with a floor of one second, e.g. durationMs 250
            // gives 1000 ms.
            connection.setConnectTimeout((int) Math.max(durationMs, 1000));
            connection.setReadTimeout((int) Math.max(durationMs, 1000));
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            // Time to first answer runs from opening the connection until the response code and
            // headers are in.
            result.setDlTTFA((int) (SystemClock.elapsedRealtime() - requestStart));
            readServerHeaders(connection, result, true);
            // Returning from inside the try still runs the finally that disconnects, but skips the
            // cancel mark and the sample list below; only the ERROR status is stored.
            if (code >= 400) {
                result.setDownloadTPStatus(TestStatus.ERROR.getCode());
                return;
            }

            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            long startBytes = getTrafficBytes(true, statType, uid);
            long start = SystemClock.elapsedRealtime();
            long end = start + durationMs;
            // A monitor rate of zero or less disables sampling, and the first sample time is then
            // simply the start.
            long nextSample = start + Math.max(result.getDlMonitorRate(), 0);
            long total = 0;
            boolean first = true;
            int read;
            status = TestStatus.COMPLETED.getCode();
            // A fixed-size test checks total before each read, so total can pass size by up to one
            // buffer: size 20000 ends after two full reads with total 32768. A continuous test
            // reads until the stream ends or stopStatus ends it.
            while ((continuous || total < size) && (read = in.read(buffer)) != -1) {
                long now = SystemClock.elapsedRealtime();
                if (first) {
                    // Measured from the request start, so time to first byte includes the time to
                    // first answer.
                    result.setDlTTFB((int) (now - requestStart));
                    first = false;
                }
                total += read;
                if (result.getDlMonitorRate() > 0 && now >= nextSample) {
                    samples.add(new SpeedTestResult.ByteCountSample(now - start, total));
                    // The next sample is scheduled from the actual sample time, so slow reads
                    // shift the schedule instead of catching up.
                    nextSample = now + result.getDlMonitorRate();
                }
                int stop = stopStatus(now, end, continuous);
                if (stop != 0) {
                    status = stop;
                    break;
                }
            }
            // A fixed-size stream that ended before size bytes counts as an error rather than a
            // completed test.
            if (status == TestStatus.COMPLETED.getCode() && !continuous && total < size) {
                status = TestStatus.ERROR.getCode();
            }
            // At least 1 ms, so the rate division never divides by zero.
            long elapsed = Math.max(SystemClock.elapsedRealtime() - start, 1);
            result.setDownloadThroughput(toKbps(total, elapsed));
            long endBytes = getTrafficBytes(true, statType, uid);
            // The counter-based rate is stored only when the start count is a positive reading and
            // the counter did not go backwards.
            if (startBytes > 0 && endBytes >= startBytes) {
                result.setDownloadThroughputAvg(toKbps(endBytes - startBytes, elapsed));
            }
            in.close();
        } catch (java.net.SocketTimeoutException e) {
            status = TestStatus.TIMEOUT.getCode();
        } catch (java.net.UnknownHostException e) {
            status = TestStatus.DNS_ERROR.getCode();
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.lowCode, TAG, "Download test failed", e);
            // A failure after a connection change was recorded is reported as that change instead
            // of a plain error.
            status = hasConnectionChanged() ? TestStatus.CONNECTION_CHANGED.getCode() : TestStatus.ERROR.getCode();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // A stop request marks the result cancelled whatever status the test ended with.
        if (cancelled) {
            result.setCancelled(true);
        }
        result.setDownloadThroughputByteCounts(samples);
        result.setDownloadTPStatus(status);
    }

    /**
     * Sends {@code size} random bytes to {@code url} within the configured upload timeout.
     */
    static void runUploadTest(long size, String url, int uid, int statType, ThroughputTestConfig config,
                              SpeedTestResult result) {
        HttpURLConnection connection = null;
        List<SpeedTestResult.ByteCountSample> samples = new ArrayList<>();
        int status = TestStatus.ERROR.getCode();
        String method = config.getUploadHttpMethodName();
        // A missing method or the mid sentinel string falls back to POST.
        if (method == null || method.isEmpty() || method.equals(SdkConfig.getMidSentinelString())) {
            method = "POST";
        }
        result.setUploadHttpMethod(method);
        // The upload timeout is configured in seconds; 10 gives a 10000 ms budget.
        long durationMs = 1000L * config.getThroughputTestUploadTimeout();
        try {
            URL target = new URL(url);
            long dnsStart = SystemClock.elapsedRealtime();
            InetAddress address = InetAddress.getByName(target.getHost());
            result.setUlDNS((int) (SystemClock.elapsedRealtime() - dnsStart));
            result.setUploadHostName(target.getHost());
            result.setUploadHostIP(address.getHostAddress());

            long requestStart = SystemClock.elapsedRealtime();
            connection = (HttpURLConnection) target.openConnection();
            connection.setRequestMethod(method);
            connection.setDoOutput(true);
            connection.setConnectTimeout((int) Math.max(durationMs, 1000));
            connection.setReadTimeout((int) Math.max(durationMs, 1000));
            // Fixed-length streaming sends the body without buffering it whole and requires
            // exactly size bytes to be written, which the chunking below keeps.
            connection.setFixedLengthStreamingMode(size);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            // Here the first answer ends when the output stream is available, since the server's
            // response only comes after the body.
            result.setUlTTFA((int) (SystemClock.elapsedRealtime() - requestStart));

            byte[] buffer = new byte[BUFFER_SIZE];
            // One random buffer is filled once and resent for every chunk.
            new Random().nextBytes(buffer);
            long startBytes = getTrafficBytes(false, statType, uid);
            long start = SystemClock.elapsedRealtime();
            long end = start + durationMs;
            long nextSample = start + Math.max(result.getUlMonitorRate(), 0);
            long total = 0;
            status = TestStatus.COMPLETED.getCode();
            while (total < size) {
                // The last chunk is cut to what is left, e.g. size 40000 sends 16384, 16384 and
                // 7232 bytes, so total never passes size.
                int chunk = (int) Math.min(buffer.length, size - total);
                out.write(buffer, 0, chunk);
                total += chunk;
                long now = SystemClock.elapsedRealtime();
                if (result.getUlMonitorRate() > 0 && now >= nextSample) {
                    samples.add(new SpeedTestResult.ByteCountSample(now - start, total));
                    nextSample = now + result.getUlMonitorRate();
                }
                int stop = stopStatus(now, end, false);
                if (stop != 0) {
                    status = stop;
                    break;
                }
            }
            // Only a fully written body is flushed and answered; a stopped upload keeps its stop
            // status and reads no response.
            if (status == TestStatus.COMPLETED.getCode()) {
                out.flush();
                out.close();
                int code = connection.getResponseCode();
                readServerHeaders(connection, result, false);
                if (code >= 400) {
                    status = TestStatus.ERROR.getCode();
                }
            }
            long elapsed = Math.max(SystemClock.elapsedRealtime() - start, 1);
            result.setUploadThroughput(toKbps(total, elapsed));
            long endBytes = getTrafficBytes(false, statType, uid);
            if (startBytes > 0 && endBytes >= startBytes) {
                result.setUploadThroughputAvg(toKbps(endBytes - startBytes, elapsed));
            }
        } catch (java.net.SocketTimeoutException e) {
            status = TestStatus.TIMEOUT.getCode();
        } catch (java.net.UnknownHostException e) {
            status = TestStatus.DNS_ERROR.getCode();
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.lowCode, TAG, "Upload test failed", e);
            status = hasConnectionChanged() ? TestStatus.CONNECTION_CHANGED.getCode() : TestStatus.ERROR.getCode();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (cancelled) {
            result.setCancelled(true);
        }
        result.setUploadThroughputByteCounts(samples);
        result.setUploadTPStatus(status);
    }

    /**
     * 0 while the test may go on, otherwise the status it ends with.
     */
    private static int stopStatus(long now, long end, boolean continuous) {
        // A stop request is reported with the same CONNECTION_CHANGED code as a real change, and
        // both win over the time limit.
        if (connectionChanged || cancelled) {
            return TestStatus.CONNECTION_CHANGED.getCode();
        }
        if (now >= end) {
            // Reaching the end time completes a continuous test but times out a fixed-size one.
            return continuous ? TestStatus.COMPLETED.getCode() : TestStatus.TIMEOUT.getCode();
        }
        return 0;
    }

    /**
     * For example, 1,000,000 bytes in 2000 ms gives 4000 kbit/s.
     */
    private static double toKbps(long bytes, long millis) {
        // bytes * 8 / ms = kilobits per second
        return bytes * 8d / millis;
    }

    private static void readServerHeaders(HttpURLConnection connection, SpeedTestResult result, boolean download) {
        // The edge-location header is kept for both directions, the cache header only for
        // downloads.
        String edge = connection.getHeaderField("X-Amz-Cf-Pop");
        if (download) {
            if (edge != null) {
                result.setAwsEdgeLocationDownload(edge);
            }
            String cache = connection.getHeaderField("X-Cache");
            if (cache != null) {
                result.setAwsXCacheDownload(cache);
            }
        } else if (edge != null) {
            result.setAwsEdgeLocationUpload(edge);
        }
        // A missing or unparseable Date header yields the default 0 and leaves the server time
        // unset.
        long serverTime = connection.getHeaderFieldDate("Date", 0);
        if (serverTime > 0) {
            result.setLastTPServerTime(UtilityFunctions.toUnixSeconds(serverTime));
        }
    }

    // </editor-fold>

    // <editor-fold desc="ICMP">

    /**
     * Runs the system ping and returns its output, or null when it could not run. A run longer
     * than the ping timeout is stopped and marks the test as timed out.
     */
    static String ping(String host, boolean ipv6, IcmpConfig config) {
        PingCommand command = new PingCommand.PingCommandBuilder().setIpVersion(ipv6).applyConfig(config)
                .setHost(host).build();
        // The ping timeout is configured in seconds; zero or less leaves the wait unbounded.
        long timeoutMs = config.getPingTimeout() > 0 ? config.getPingTimeout() * 1000L : 0;
        // Passing true lets an overrunning ping mark the whole test as timed out.
        return runCommand(ipv6 ? command.buildCommandV6() : command.buildCommandV4(), timeoutMs, true);
    }

    private static final Pattern HOP_PATTERN = Pattern.compile("[Ff]rom ([^\\s:()]+)");
    private static final Pattern REACHED_PATTERN = Pattern.compile("bytes from ([^\\s:()]+)");
    /**
     * Takes the count from the ping summary, e.g. "3 packets transmitted, 1 received" gives 1.
     */
    private static final Pattern RECEIVED_PATTERN = Pattern.compile("(\\d+)\\sreceived");

    /**
     * One traceroute probe: a ping with the hop's TTL. The answering address is the hop; an echo
     * reply from the target marks the last node.
     */
    static TracerouteHop traceHop(String host, boolean ipv6, IcmpConfig config, int ttl, Boolean useSourceAddress) {
        PingCommand command = new PingCommand.PingCommandBuilder().setIpVersion(ipv6).applyConfig(config)
                .setTtl(ttl).setHost(host).build();
        // The node timeout is passed as milliseconds, and with false a slow hop does not mark the
        // test timed out; the traceroute's watchdog does that through timeoutRunnable.
        String output = runCommand(ipv6 ? command.buildCommandV6() : command.buildCommandV4(),
                config.getTracerouteNodeTimeout(), false);
        if (output == null) {
            return null;
        }
        boolean lastNode = false;
        String address = null;
        Matcher reached = REACHED_PATTERN.matcher(output);
        if (reached.find()) {
            address = reached.group(1);
            lastNode = true;
        } else {
            Matcher hop = HOP_PATTERN.matcher(output);
            if (hop.find()) {
                address = hop.group(1);
            }
        }
        if (address == null) {
            // A hop that gave no address gets the low sentinel string instead.
            address = SdkConfig.getLowSentinelString();
        }
        int received = 0;
        Matcher count = RECEIVED_PATTERN.matcher(output);
        // Without a summary line the received count stays 0.
        if (count.find()) {
            received = Integer.parseInt(count.group(1));
        }
        // A null useSourceAddress is treated as false.
        return new TracerouteHop(ttl, address, received, lastNode,
                useSourceAddress != null && useSourceAddress, config);
    }

    private static String runCommand(String commandLine, long timeoutMs, boolean markTimeout) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(commandLine);
            final Process running = process;
            final StringBuilder output = new StringBuilder();
            // Reading the output on its own thread keeps the pipe drained, so the ping cannot
            // block on a full buffer while this thread waits.
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try (BufferedReader lines = new BufferedReader(new InputStreamReader(running.getInputStream()))) {
                        String line;
                        while ((line = lines.readLine()) != null) {
                            // The builder is shared with the waiting thread, so both appending and
                            // reading hold its lock.
                            synchronized (output) {
                                output.append(line).append('\n');
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }, "TUPing");
            reader.start();
            if (timeoutMs > 0) {
                if (!process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
                    if (markTimeout) {
                        timedOut = true;
                    }
                    // Destroying the process closes its output, which ends the reader's loop.
                    process.destroy();
                }
            } else {
                process.waitFor();
            }
            // Waits at most one second for the reader to take the last lines; anything not read by
            // then is left out.
            reader.join(1000);
            synchronized (output) {
                return output.toString();
            }
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.lowCode, TAG, "Ping command failed", e);
            // Null means the command could not start or the wait was interrupted; a timed-out run
            // still returns what it printed.
            return null;
        } finally {
            if (process != null) {
                // Runs on every path, so the process is ended even after a normal exit or a
                // failure.
                process.destroy();
            }
        }
    }

    // </editor-fold>
}

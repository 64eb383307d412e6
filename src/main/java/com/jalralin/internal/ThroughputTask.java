/*
 * Measures download or upload throughput against one URL. measure starts `streams` workers on the
 * shared executor. Each worker repeats transfer until stopped, adding to the shared bytes counter.
 * The calling thread sleeps reportingInterval between samples and turns each byte delta into
 * kbit/s. Sampling ends on cancel, after duration, or once every worker has ended. Then stopped is
 * set, all open connections are disconnected to unblock blocked workers, and measure waits up to
 * TIMEOUT for them. The connections list is shared and guarded by its own monitor.
 */
package com.jalralin.internal;

import com.jalralin.InsightCore;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A throughput stage: `streams` HTTP transfers at once to the first server, for `duration` ms,
 * downloading (GET, read and dropped) or uploading (POST of generated data). Every
 * `reportingInterval` ms the bytes moved give one sample in kbit/s. The servers are the config's
 * or, when it has none, the configured download/upload hosts; an entry without a scheme is taken
 * as http://entry/.
 */
abstract class ThroughputTask extends StageTask {
    /**
     * One buffer of this size per transfer. Uploads write it whole and use it as the chunk size.
     */
    private static final int BUFFER_SIZE = 64 * 1024;
    /**
     * Used in ms as connect timeout, read timeout and the wait for workers after stopping.
     */
    private static final int TIMEOUT = 5000;

    private final boolean upload;
    private final int streams;
    private final long duration;
    private final long reportingInterval;
    private final ServerInfo server;

    private final AtomicLong bytes = new AtomicLong();
    private final AtomicBoolean stopped = new AtomicBoolean();
    private final List<HttpURLConnection> connections = new ArrayList<HttpURLConnection>();

    ThroughputTask(SpeedtestRunner runner, boolean upload, int streams, long duration, long reportingInterval, ServerInfo server) {
        super(runner);
        this.upload = upload;
        // streams and reportingInterval are at least 1. duration is not clamped: 0 or less skips
        // sampling, leaving no samples.
        this.streams = Math.max(1, streams);
        this.duration = duration;
        this.reportingInterval = Math.max(1, reportingInterval);
        this.server = server;
    }

    @Override
    TestResultData createResult() {
        return new TestResultData(InsightCore.getInsightConfig().getConfigKey(), InsightCore.getGUID());
    }

    @Override
    double[] measure() throws Exception {
        String hosts = upload ? InsightCore.getInsightConfig().getUploadHosts() : InsightCore.getInsightConfig().getDownloadHosts();
        // Only the first entry is used. An empty list throws here, which runStage reports as
        // ERROR.
        String entry = (server != null ? server.ips : hosts.split(","))[0].trim();
        final URL url = new URL(entry.contains("://") ? entry : "http://" + entry + "/");
        result().Server = url.getHost();
        // Resolving the host happens here; a lookup failure throws and ends the stage as ERROR.
        result().IpVersion = PingTask.ipVersion(InetAddress.getByName(url.getHost()));

        // Reaches 0 once every worker has left its loop, which also ends sampling early.
        final CountDownLatch finished = new CountDownLatch(streams);
        final AtomicLong failures = new AtomicLong();
        for (int i = 0; i < streams; i++) {
            ExecutorProvider.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!stopped.get()) {
                            transfer(url);
                        }
                    } catch (Exception e) {
                        // Exceptions after stop come from the disconnects below, so they are not
                        // counted.
                        if (!stopped.get()) {
                            failures.incrementAndGet();
                        }
                    } finally {
                        finished.countDown();
                    }
                }
            });
        }

        List<Double> samples = new ArrayList<Double>();
        long lastBytes = 0;
        long lastTime = System.currentTimeMillis();
        long start = lastTime;
        while (!isCancelled() && System.currentTimeMillis() - start < duration && finished.getCount() > 0) {
            Thread.sleep(reportingInterval);
            long now = System.currentTimeMillis();
            long moved = bytes.get();
            // Bits per ms equals kbit/s. Example: 250,000 bytes in 500 ms gives 2,000,000 / 500 =
            // 4000 kbit/s. max(1, …) avoids dividing by zero.
            double kbitsPerSec = (moved - lastBytes) * 8.0 / Math.max(1, now - lastTime);
            lastBytes = moved;
            lastTime = now;
            samples.add(kbitsPerSec);
            sampleRadio();
            // Capped at 1, since the last sleep can end past duration.
            float progress = Math.min(1f, (now - start) / (float) duration);
            runner.onThroughput(progress, (int) kbitsPerSec);
            runner.onProgressTime(progress, elapsed());
        }
        stopped.set(true);
        // Disconnecting lets workers blocked in read or write fail and exit.
        synchronized (connections) {
            for (HttpURLConnection connection : connections) {
                connection.disconnect();
            }
        }
        // Whether the wait timed out is ignored; workers still running after TIMEOUT are left
        // behind.
        finished.await(TIMEOUT, TimeUnit.MILLISECONDS);

        // Success needs some bytes moved and fewer failed workers than streams. With 4 streams and
        // 4 failures it is false.
        result().Success = bytes.get() > 0 && failures.get() < streams;
        double[] points = new double[samples.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = samples.get(i);
        }
        return points;
    }

    private void transfer(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Registered before use so that measure's disconnect loop can reach it.
        synchronized (connections) {
            connections.add(connection);
        }
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            byte[] buffer = new byte[BUFFER_SIZE];
            if (upload) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                // Chunked streaming sends the body as it is written, so the endless upload needs
                // no length known in advance.
                connection.setChunkedStreamingMode(BUFFER_SIZE);
                OutputStream out = connection.getOutputStream();
                while (!stopped.get()) {
                    out.write(buffer);
                    bytes.addAndGet(buffer.length);
                }
                out.close();
                // Reading the status completes the request; its value is not used.
                connection.getResponseCode();
            } else {
                InputStream in = connection.getInputStream();
                int read;
                // At end of stream the worker's loop opens a new connection and downloads again.
                while (!stopped.get() && (read = in.read(buffer)) != -1) {
                    bytes.addAndGet(read);
                }
                in.close();
            }
        } finally {
            // Every connection is disconnected and removed here, whether the transfer ended
            // normally or threw.
            connection.disconnect();
            synchronized (connections) {
                connections.remove(connection);
            }
        }
    }
}

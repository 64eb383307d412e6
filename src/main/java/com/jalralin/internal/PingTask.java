package com.jalralin.internal;

import com.jalralin.InsightCore;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The latency stage: config.count pings, config.sleep ms apart, taking the servers in turn. The
 * servers are the config's or, when it has none, the runner's ping hosts. An entry is a host, a
 * "host:port" or a URL; without a port the configured speed test port is used.
 */
abstract class PingTask extends StageTask {
    final PingConfig config;

    PingTask(SpeedtestRunner runner, PingConfig config) {
        super(runner);
        this.config = config;
    }

    /**
     * Measures one round trip to the address in ms, or returns a negative value when it failed.
     */
    abstract double ping(InetSocketAddress address) throws Exception;

    @Override
    TestResultData createResult() {
        return new LatencyResultData(InsightCore.getInsightConfig().getConfigKey(), InsightCore.getGUID());
    }

    @Override
    double[] measure() throws Exception {
        String[] targets = config.server != null ? config.server.ips : runner.pingHosts.split(",");
        int port = InsightCore.getInsightConfig().getSpeedtestPort();
        List<Double> roundTrips = new ArrayList<Double>();
        for (int i = 0; i < config.count && !isCancelled(); i++) {
            sampleRadio();
            try {
                InetSocketAddress address = toAddress(targets[i % targets.length], port);
                double roundTrip = ping(address);
                if (roundTrip >= 0) {
                    roundTrips.add(roundTrip);
                    result().Server = address.getHostString();
                    result().IpVersion = ipVersion(address.getAddress());
                }
            } catch (Exception e) {
                runner.onEvent(i / (float) config.count, "Ping failed: " + e.getMessage(), 0, i);
            }
            runner.onProgressTime((i + 1) / (float) config.count, elapsed());
            if (i + 1 < config.count) {
                Thread.sleep(config.sleep);
            }
        }
        result().Success = !roundTrips.isEmpty();
        double[] points = new double[roundTrips.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = roundTrips.get(i);
        }
        return points;
    }

    static InetSocketAddress toAddress(String entry, int defaultPort) throws Exception {
        String target = entry.trim();
        String host;
        int port = defaultPort;
        if (target.contains("://")) {
            URI uri = new URI(target);
            host = uri.getHost();
            if (uri.getPort() > 0) {
                port = uri.getPort();
            } else {
                port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
            }
        } else if (target.indexOf(':') > 0 && target.indexOf(':') == target.lastIndexOf(':')) {
            host = target.substring(0, target.indexOf(':'));
            port = Integer.parseInt(target.substring(target.indexOf(':') + 1));
        } else {
            host = target;
        }
        return new InetSocketAddress(InetAddress.getByName(host), port);
    }

    static String ipVersion(InetAddress address) {
        return address instanceof Inet6Address ? "IPv6" : "IPv4";
    }
}

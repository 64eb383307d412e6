package com.jalralin.internal;

import java.net.InetSocketAddress;

/**
 * ICMP ping: an echo request to the server (InetAddress.isReachable, which the platform sends as
 * ICMP echo where it may).
 */
class IcmpPingTask extends PingTask {
    private static final int TIMEOUT = 2000;

    IcmpPingTask(SpeedtestRunner runner, PingConfig config) {
        super(runner, config);
    }

    @Override
    double ping(InetSocketAddress address) throws Exception {
        long start = System.nanoTime();
        if (!address.getAddress().isReachable(TIMEOUT)) {
            return -1;
        }
        return (System.nanoTime() - start) / 1000000.0;
    }
}

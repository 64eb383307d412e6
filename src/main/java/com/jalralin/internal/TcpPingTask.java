/*
 * Measures latency as the time taken to complete one TCP connect to the address, returned in ms
 * with fractions. The socket is opened fresh and closed on every call.
 */
package com.jalralin.internal;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP ping: the time to open a TCP connection to the server.
 */
class TcpPingTask extends PingTask {
    /**
     * Connect timeout in ms. A slower connect throws, and the exception leaves ping.
     */
    private static final int TIMEOUT = 2000;

    TcpPingTask(SpeedtestRunner runner, PingConfig config) {
        super(runner, config);
    }

    @Override
    double ping(InetSocketAddress address) throws Exception {
        Socket socket = new Socket();
        try {
            long start = System.nanoTime();
            socket.connect(address, TIMEOUT);
            // Example: 12,500,000 ns gives 12.5 ms.
            return (System.nanoTime() - start) / 1000000.0;
        } finally {
            socket.close();
        }
    }
}

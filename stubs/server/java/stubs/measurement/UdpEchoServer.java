package stubs.measurement;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the UDP echo server of the measurement SDK's server-response test
 * (QosTester.runUdpTest): every datagram is sent back unchanged to its sender, so the first
 * payload byte (the packet id) comes back too. It listens on the loopback address. The SDK sends
 * to port 10050 of the configured host (QosTester.UdpSender), so tests start it with
 * start(10050); start(0) takes an ephemeral port. Point the SDK at it with the "nat"
 * configuration's qosServerResponseTestUrl (the host name, e.g. the loopback name) or
 * SdkConfig.getHostName().
 */
public class UdpEchoServer {
    public static final int SDK_PORT = 10050;

    private DatagramSocket socket;
    private Thread thread;
    private final AtomicInteger echoed = new AtomicInteger();

    public synchronized UdpEchoServer start(int port) throws SocketException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        final DatagramSocket listening = socket;
        thread = new Thread(() -> {
            byte[] buffer = new byte[65535];
            while (!listening.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    listening.receive(packet);
                    listening.send(new DatagramPacket(packet.getData(), packet.getOffset(), packet.getLength(),
                            packet.getSocketAddress()));
                    echoed.incrementAndGet();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "UdpEchoServer");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public String getHost() {
        return socket.getLocalAddress().getHostAddress();
    }

    /**
     * How many datagrams were echoed so far.
     */
    public int getEchoedCount() {
        return echoed.get();
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}

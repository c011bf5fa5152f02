// Stand-in for the native filtering SDK part "NativeTcpIpStackImpl" (the user-mode TCP/IP stack
// that reads the VPN interface). The JVM has no tun device and the stand-in reads no packets:
// run() lasts until the stack is stopped, and openFlow() hands a flow to the listener the way
// the native stack does with the first packet of each new connection.
package com.torlanex.corelibs.tcpip;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.torlanex.corelibs.network.Protocol;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

public class NativeTcpIpStackImpl implements NativeTcpIpStack {
    private static volatile NativeTcpIpStackImpl running;

    private final NativeTcpIpStackListener listener;
    private final Map<InetSocketAddress, Long> tcpFlows = new ConcurrentHashMap<>();
    private final Map<InetSocketAddress, Long> udpFlows = new ConcurrentHashMap<>();
    private final AtomicLong lastConnectionId = new AtomicLong();
    private final CountDownLatch stopped = new CountDownLatch(1);

    /**
     * The two parameters the callers pass as null are not read by the stand-in.
     */
    public NativeTcpIpStackImpl(ParcelFileDescriptor tunFd, int mtu, Object unused1, Object unused2,
            NativeTcpIpStackListener listener, ExecutorService executor, VpnService vpnService) {
        this.listener = listener;
        running = this;
    }

    /**
     * The stack created last and not closed yet, or null.
     */
    public static NativeTcpIpStackImpl getRunning() {
        return running;
    }

    /**
     * A new connection from localAddress (an app, inside the tunnel) to remoteAddress: asks the
     * listener what to do with it, and keeps its id for the lookups by local address.
     */
    public ConnectionRequestResult openFlow(Protocol protocol, InetSocketAddress localAddress, InetSocketAddress remoteAddress) {
        long id = lastConnectionId.incrementAndGet();
        TcpIpConnectionInfo info = new TcpIpConnectionInfo(protocol, localAddress, remoteAddress);
        if (protocol == Protocol.TCP) {
            tcpFlows.put(localAddress, id);
            return listener.onTcpConnectRequest(id, info);
        }
        udpFlows.put(localAddress, id);
        return listener.onUdpConnectRequest(id, info);
    }

    @Override
    public Long getTcpConnectionIdBySocketAddress(InetSocketAddress localAddress) {
        return tcpFlows.get(localAddress);
    }

    @Override
    public Long getUdpConnectionIdBySocketAddress(InetSocketAddress localAddress) {
        return udpFlows.get(localAddress);
    }

    @Override
    public void run() {
        try {
            stopped.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void stop() {
        stopped.countDown();
    }

    @Override
    public void reset() {
        tcpFlows.clear();
        udpFlows.clear();
    }

    @Override
    public void close() {
        stop();
        reset();
        if (running == this) {
            running = null;
        }
    }
}

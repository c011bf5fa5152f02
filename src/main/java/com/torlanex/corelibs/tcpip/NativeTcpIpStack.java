/*
 * Describes a native TCP/IP stack: run drives it, stop, reset and close control it, and connection
 * ids are looked up by local socket address.
 */
package com.torlanex.corelibs.tcpip;

import java.io.Closeable;
import java.net.InetSocketAddress;

public interface NativeTcpIpStack extends Closeable, Runnable {
    /**
     * The boxed Long return type allows null as a result.
     */
    Long getTcpConnectionIdBySocketAddress(InetSocketAddress localAddress);

    Long getUdpConnectionIdBySocketAddress(InetSocketAddress localAddress);

    void close();

    void run();

    void stop();

    void reset();
}

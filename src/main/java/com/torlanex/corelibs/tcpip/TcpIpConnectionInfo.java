/*
 * Holds the protocol and the local and remote socket addresses of one connection, fixed at
 * construction.
 */
package com.torlanex.corelibs.tcpip;

import com.torlanex.corelibs.network.Protocol;

import java.net.InetSocketAddress;

public class TcpIpConnectionInfo {
    private final Protocol protocol;
    private final InetSocketAddress localAddress;
    private final InetSocketAddress remoteAddress;

    /**
     * Stores the references exactly as given, with no null checks, so each getter may return null.
     */
    public TcpIpConnectionInfo(Protocol protocol, InetSocketAddress localAddress, InetSocketAddress remoteAddress) {
        this.protocol = protocol;
        this.localAddress = localAddress;
        this.remoteAddress = remoteAddress;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public InetSocketAddress getLocalAddress() {
        return localAddress;
    }

    public InetSocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public String toString() {
        // Prints each null field as "unknown". For example, a null protocol with both addresses
        // set gives "protocol=unknown, local=…, remote=…".
        return new StringBuilder()
                .append("protocol=").append(protocol != null ? protocol : "unknown")
                .append(", local=").append(localAddress != null ? localAddress : "unknown")
                .append(", remote=").append(remoteAddress != null ? remoteAddress : "unknown")
                .toString();
    }
}

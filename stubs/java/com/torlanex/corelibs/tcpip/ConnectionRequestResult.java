// Stand-in for the native filtering SDK part "ConnectionRequestResult": what the TCP/IP stack is
// told to do with a new connection, and where to, for a redirect.
package com.torlanex.corelibs.tcpip;

import java.net.InetSocketAddress;

public class ConnectionRequestResult {
    public static final ConnectionRequestResult REJECT = new ConnectionRequestResult(ConnectionRequestResultType.REJECT, null);
    public static final ConnectionRequestResult BYPASS = new ConnectionRequestResult(ConnectionRequestResultType.BYPASS, null);

    public final ConnectionRequestResultType resultType;
    /** Set for REDIRECT only. */
    public final InetSocketAddress redirectAddress;

    private ConnectionRequestResult(ConnectionRequestResultType resultType, InetSocketAddress redirectAddress) {
        this.resultType = resultType;
        this.redirectAddress = redirectAddress;
    }

    public static ConnectionRequestResult redirect(InetSocketAddress address) {
        return new ConnectionRequestResult(ConnectionRequestResultType.REDIRECT, address);
    }

    @Override
    public String toString() {
        return redirectAddress == null ? resultType.toString() : resultType + " " + redirectAddress;
    }
}

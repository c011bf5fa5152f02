/*
 * Callbacks keyed by connection id, separate for TCP and UDP. A connect request is answered with a
 * result, and statistics and close events are reported per connection.
 */
package com.torlanex.corelibs.tcpip;

public interface NativeTcpIpStackListener {
    ConnectionRequestResult onTcpConnectRequest(long connectionId, TcpIpConnectionInfo connectionInfo);

    void onTcpStatistics(long connectionId, long countBytesReceived, long countBytesSent);

    void onTcpClosed(long connectionId);

    ConnectionRequestResult onUdpConnectRequest(long connectionId, TcpIpConnectionInfo connectionInfo);

    void onUdpStatistics(long connectionId, long countBytesReceived, long countBytesSent);

    void onUdpClosed(long connectionId);
}

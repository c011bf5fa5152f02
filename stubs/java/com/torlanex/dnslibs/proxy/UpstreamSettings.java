// Stand-in for the native filtering SDK part "UpstreamSettings": one DNS server the proxy passes
// queries on to.
package com.torlanex.dnslibs.proxy;

import java.net.InetAddress;
import java.util.List;

public class UpstreamSettings {
    private final String address;
    private final long timeoutMs;
    private final int id;

    /**
     * @param address   "1.2.3.4", "1.2.3.4:53", "udp://1.2.3.4:53" or a DNS-over-HTTPS URL
     * @param bootstrap servers that resolve a host name in address (the stand-in resolves no names)
     * @param timeoutMs 0 for the proxy's default
     * @param serverIp  the server's address when already known, or null
     * @param id        reported back in DnsRequestProcessedEvent.getUpstreamId()
     */
    public UpstreamSettings(String address, List<String> bootstrap, long timeoutMs, InetAddress serverIp, int id) {
        this.address = address;
        this.timeoutMs = timeoutMs;
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return id + ":" + address;
    }
}

// Stand-in for the native filtering SDK part "DnsProxyEvents": the DNS proxy's callback.
package com.torlanex.dnslibs.proxy;

public interface DnsProxyEvents {
    /**
     * Called once for each query the proxy answered, blocked or passed on.
     */
    void onRequestProcessed(DnsRequestProcessedEvent event);
}

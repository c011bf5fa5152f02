/*
 * Receives a callback for each DNS request the proxy finishes and passes the event to
 * App.Companion.addEvent. It then checks that the event's upstream ID maps to an address in the ID
 * table built when the proxy settings were created, and logs a warning when it does not.
 */
package com.torlanex.sdksample.dns;

import android.util.SparseArray;

import com.torlanex.dnslibs.proxy.DnsProxyEvents;
import com.torlanex.dnslibs.proxy.DnsRequestProcessedEvent;
import com.torlanex.sdksample.App;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link DnsProxyEvents}.
 * Used to get information about incoming requests and filtration events.
 */
public class DnsProxyEventHandler implements DnsProxyEvents {
    private static final Logger LOG = LoggerFactory.getLogger(DnsProxyEventHandler.class);

    /**
     * Upstream ID to address table filled by the wrapper while it builds the proxy settings. IDs
     * start at 1 and run through the main, fallback and DNS64 upstreams in that order.
     */
    private final SparseArray<String> upstreams;

    DnsProxyEventHandler(SparseArray<String> upstreams) {
        this.upstreams = upstreams;
    }

    @Override
    public void onRequestProcessed(DnsRequestProcessedEvent event) {
        App.Companion.addEvent(event);

        // A trailing dot is removed first, so "example.com." becomes "example.com". A domain that
        // is null, empty or just "." ends up blank and skips the upstream check.
        String dom = StringHelperUtils.trimSuffix(".", event.getDomain());
        if (StringUtils.isNotBlank(dom)) {
            Integer upstreamId = event.getUpstreamId();
            // A null upstream ID is not looked up. A non-null ID missing from the table gives null
            // here and triggers the warning below.
            String address = upstreamId != null ? upstreams.get(upstreamId) : null;
            if (upstreamId != null && address == null) {
                LOG.warn("Unknown DNS upstream ID appears in DnsRequestProcessedEvent: " + upstreamId);
            }
        }
    }
}

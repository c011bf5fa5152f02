package com.torlanex.sdksample.dns;

import android.content.Context;

import com.torlanex.dnslibs.proxy.DnsProxy;
import com.torlanex.dnslibs.proxy.UpstreamSettings;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for interacting with the DNS proxy.
 * Includes methods for validating upstream servers and choosing the DNS servers to use.
 */
public class DnsProxyUtils {
    private static final Logger LOG = LoggerFactory.getLogger(DnsProxyUtils.class);

    /**
     * Timeout passed to UpstreamSettings when an upstream is tested.
     */
    public static final long DEFAULT_DNSPROXY_TIMEOUT = 5000L;
    static final int DNS_64_MAX_TRIES = 5;
    static final long DNS64_WAIT_MS = 2000;

    /**
     * Checks if the list of provided upstream servers is valid.
     *
     * @param context      The application context.
     * @param bootstrapDns The list of bootstrap DNS servers.
     * @param upstreams    The list of upstream servers to validate.
     * @return True if all upstreams are valid, false otherwise.
     */
    public static boolean isUpstreamsValid(Context context, List<String> bootstrapDns, List<String> upstreams) {
        // A null or empty list counts as invalid rather than vacuously valid.
        if (CollectionUtils.isEmpty(upstreams)) {
            return false;
        }

        for (String upstream : upstreams) {
            // Checking stops at the first upstream that fails its test.
            if (!isUpstreamValid(getPredefinedOrSystemDns(context, bootstrapDns), upstream)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the predefined DNS servers if provided, otherwise retrieves the system DNS servers with fallback.
     *
     * @param context       The application context.
     * @param predefinedDns List of predefined DNS server addresses.
     * @return A list of DNS server addresses.
     */
    static List<String> getPredefinedOrSystemDns(Context context, List<String> predefinedDns) {
        // A non-empty predefined list is returned as the same list, not a copy.
        if (CollectionUtils.isNotEmpty(predefinedDns)) {
            return predefinedDns;
        } else {
            List<String> systemDns = NetworkUtils.getDnsServersWithFallback(context);
            // Equality with FALLBACK_DNS also matches when the system really reports exactly those
            // servers, so this message can appear then too.
            if (LOG.isDebugEnabled() && systemDns.equals(NetworkUtils.FALLBACK_DNS)) {
                LOG.debug("Failed to get provider DNS servers. Fallback DNS will be used.");
            }
            return systemDns;
        }
    }

    /**
     * Tests if a single upstream DNS server is valid.
     *
     * @param bootstrapDns The list of bootstrap DNS servers.
     * @param upstream     The upstream DNS server to test.
     * @return True if the upstream is valid, false otherwise.
     */
    private static boolean isUpstreamValid(List<String> bootstrapDns, String upstream) {
        try {
            // Id -1 is used because a tested upstream is never added to an id map. Any exception
            // from the test means the upstream is treated as invalid.
            DnsProxy.testUpstream(new UpstreamSettings(upstream, bootstrapDns, DEFAULT_DNSPROXY_TIMEOUT, null, -1));
            return true;
        } catch (Exception e) {
            LOG.warn("Failed to test {}", upstream, e);
            return false;
        }
    }
}

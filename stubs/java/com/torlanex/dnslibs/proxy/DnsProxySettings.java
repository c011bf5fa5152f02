// Stand-in for the native filtering SDK part "DnsProxySettings": what the DNS proxy listens on,
// asks, and filters with.
package com.torlanex.dnslibs.proxy;

import java.util.List;
import java.util.Map;

public class DnsProxySettings {

    /**
     * How a query for a blocked domain is answered.
     */
    public enum BlockingMode {
        /** REFUSED */
        REFUSED(0),
        /** NXDOMAIN */
        NXDOMAIN(1),
        /** 0.0.0.0 for A and :: for AAAA, an empty answer for other types */
        ADDRESS(2);

        private final int code;

        BlockingMode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * An unknown code throws IllegalArgumentException.
         */
        public static BlockingMode fromCode(int code) {
            for (BlockingMode mode : values()) {
                if (mode.code == code) {
                    return mode;
                }
            }
            throw new IllegalArgumentException("Invalid blocking mode code " + code);
        }
    }

    private List<ListenerSettings> listeners;
    private List<UpstreamSettings> upstreams;
    private List<UpstreamSettings> fallbacks;
    private Map<Integer, String> filters;
    private BlockingMode blockingMode = BlockingMode.REFUSED;
    private Dns64Settings dns64;
    private boolean blockIpv6;

    public List<ListenerSettings> getListeners() {
        return listeners;
    }

    public void setListeners(List<ListenerSettings> listeners) {
        this.listeners = listeners;
    }

    public List<UpstreamSettings> getUpstreams() {
        return upstreams;
    }

    public void setUpstreams(List<UpstreamSettings> upstreams) {
        this.upstreams = upstreams;
    }

    public List<UpstreamSettings> getFallbacks() {
        return fallbacks;
    }

    public void setFallbacks(List<UpstreamSettings> fallbacks) {
        this.fallbacks = fallbacks;
    }

    /**
     * Filter list id to the list's rules. inMemory says the values are the rules' text, not file
     * paths; the stand-in takes text only.
     */
    public Map<Integer, String> getFilters() {
        return filters;
    }

    public void setFilterParams(Map<Integer, String> filters, boolean inMemory) {
        this.filters = filters;
    }

    public BlockingMode getBlockingMode() {
        return blockingMode;
    }

    public void setBlockingMode(BlockingMode blockingMode) {
        this.blockingMode = blockingMode;
    }

    public Dns64Settings getDns64() {
        return dns64;
    }

    public void setDns64(Dns64Settings dns64) {
        this.dns64 = dns64;
    }

    public boolean isBlockIpv6() {
        return blockIpv6;
    }

    public void setBlockIpv6(boolean blockIpv6) {
        this.blockIpv6 = blockIpv6;
    }
}

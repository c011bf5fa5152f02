// Stand-in for the native filtering SDK part "Dns64Settings": how the DNS proxy finds the DNS64
// prefix of an IPv6-only network. The stand-in keeps them for its report; it does no DNS64.
package com.torlanex.dnslibs.proxy;

import java.util.List;

public class Dns64Settings {
    private List<UpstreamSettings> upstreams;
    private long waitTimeMs;
    private int maxTries;

    public List<UpstreamSettings> getUpstreams() {
        return upstreams;
    }

    public void setUpstreams(List<UpstreamSettings> upstreams) {
        this.upstreams = upstreams;
    }

    public long getWaitTimeMs() {
        return waitTimeMs;
    }

    public void setWaitTimeMs(long waitTimeMs) {
        this.waitTimeMs = waitTimeMs;
    }

    public int getMaxTries() {
        return maxTries;
    }

    public void setMaxTries(int maxTries) {
        this.maxTries = maxTries;
    }
}

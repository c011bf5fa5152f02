/*
 * Holds one immutable, serializable rule that matches a connection by host, port range and
 * protocol, and says what to do with it. The only action defined is REDIRECT, to an address fixed
 * when the rule is built.
 */
package com.torlanex.sdksample.filtering;

import com.torlanex.corelibs.network.Protocol;

import java.io.Serializable;
import java.net.InetSocketAddress;

import org.apache.commons.lang3.Range;

public class NetworkRule implements Serializable {

    private static final long serialVersionUID = 1L;
    private final Action action;
    private final InetSocketAddress redirectAddress;
    private final String remoteHost;
    private final Range<Integer> remotePortRange;
    private final Protocol protocol;

    public NetworkRule(Action action, Protocol protocol, String remoteHost, Range<Integer> remotePort, String redirectHost, int redirectPort) {
        this.action = action;
        this.remoteHost = remoteHost;
        this.remotePortRange = remotePort;
        // A null host or a port of zero or less leaves no redirect address, so getRedirectAddress
        // returns null. Otherwise InetSocketAddress tries to resolve the host name here.
        if (redirectHost == null || redirectPort <= 0) {
            this.redirectAddress = null;
        } else {
            this.redirectAddress = new InetSocketAddress(redirectHost, redirectPort);
        }
        this.protocol = protocol;
    }

    public boolean matches(String host, int port, Protocol protocol) {
        // A null remoteHost matches any host, while the port range and protocol must be non-null.
        // For example, a rule with range 80..443 matches port 443 with the same protocol, but not
        // port 8080.
        return (remoteHost == null || remoteHost.equals(host)) && remotePortRange.contains(port) && this.protocol.equals(protocol);
    }

    public Action getAction() {
        return action;
    }

    public InetSocketAddress getRedirectAddress() {
        return redirectAddress;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public Range<Integer> getRemotePortRange() {
        return remotePortRange;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public enum Action {
        REDIRECT
    }
}

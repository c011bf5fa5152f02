// Stand-in for the native filtering SDK part "CoreNetworkUtils": the DNS servers of the active
// network, read from Android's ConnectivityManager.
package com.torlanex.corelibs.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class CoreNetworkUtils {

    /**
     * The DNS servers of the active network, IPv4 and/or IPv6 as asked; an empty list when there
     * is no active network.
     */
    public static List<String> getSystemDnsServers(Context context, boolean includeIpv4, boolean includeIpv6) {
        List<String> servers = new ArrayList<>();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
        if (properties == null) {
            return servers;
        }
        for (InetAddress address : properties.getDnsServers()) {
            if ((includeIpv4 && address instanceof Inet4Address) || (includeIpv6 && address instanceof Inet6Address)) {
                servers.add(address.getHostAddress());
            }
        }
        return servers;
    }
}

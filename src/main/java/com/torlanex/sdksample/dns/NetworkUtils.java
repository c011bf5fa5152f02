/*
 * Reads network state through ConnectivityManager and java.net interfaces: whether a connected
 * network exists, which DNS servers the active network uses, and whether a public IPv6 address is
 * present. DNS lookup goes through getDnsServers, which reads the active network's link properties
 * and may give null or an empty list. getDnsServersWithFallback replaces null, empty or
 * placeholder results with FALLBACK_DNS. IPv6 detection prefers the active network's link
 * addresses and otherwise scans every non-loopback interface. Tunnel interfaces are skipped in
 * both the DNS and IPv6 checks.
 */
package com.torlanex.sdksample.dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;

import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods.
 * Used for checking network status, getting system DNS servers, and working with IPv6.
 */
public class NetworkUtils {
    private static final Logger LOG = LoggerFactory.getLogger(NetworkUtils.class);

    /**
     * Local loop address
     */
    public static final String LOCALHOST_ADDRESS = "127.0.0.1";
    /**
     * Fake DNS address used for getting fallback DNS servers
     */
    public static final String FAKE_DNS_SERVER = "121.121.121.121";
    /**
     * Fallback DNS servers
     */
    public static final List<String> FALLBACK_DNS = Arrays.asList("8.8.8.8", "8.8.4.4");
    /**
     * Local proxy port
     */
    public static final int LOCAL_DNS_SERVER_PORT = 5353;

    /**
     * Checks if the network is currently available.
     *
     * @param context The application context.
     * @return True if the network is available, false otherwise.
     */
    public static boolean isNetworkAvailable(Context context) {
        // A missing ConnectivityManager counts as no network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives false.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Gets the list of DNS servers used by the system OS
     */
    public static List<String> getDnsServers(Context context) {
        // Any Throwable is logged and turned into null, so callers must handle null as well as an
        // empty list.
        try {
            if (isMarshmallowOrNewer()) {
                return getDnsServersFromNetworkInfo(context);
            } else {
                return getDnsServersFromSystemProperties();
            }
        } catch (Throwable e) {
            LOG.warn("Error getting DNS servers: {}", e);
            return null;
        }
    }

    /**
     * Gets the list of DNS servers used by the system OS.
     *
     * @param context The application context.
     * @return The list of DNS servers, or a fallback list if the system DNS servers are unavailable.
     */
    public static List<String> getDnsServersWithFallback(Context context) {
        List<String> result = getDnsServers(context);
        return result == null || result.isEmpty() || result.contains(FAKE_DNS_SERVER) ? FALLBACK_DNS : result;
    }

    /**
     * Returns null when any of these is missing: the service, the active network, its network info
     * or its link properties. It also returns null when the network is neither connected nor
     * connecting, or when the active interface is a tunnel.
     */
    private static List<String> getDnsServersFromNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }

        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork == null) {
            return null;
        }

        NetworkInfo networkInfo = cm.getNetworkInfo(activeNetwork);
        // A network that is still connecting is accepted; only a fully disconnected one gives
        // null.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return null;
        }

        LinkProperties linkProperties = cm.getLinkProperties(activeNetwork);
        if (linkProperties == null) {
            return null;
        }

        String interfaceName = linkProperties.getInterfaceName();

        // Only a name prefix of "tun" marks a VPN here. In that case the VPN's DNS servers are not
        // returned, and callers use their fallback instead.
        if (interfaceName != null && interfaceName.startsWith("tun")) {
            LOG.info("A VPN is the active network, ignoring its DNS servers: {}", interfaceName);
            return null;
        }

        List<String> servers = new ArrayList<>();

        for (InetAddress addr : linkProperties.getDnsServers()) {
            // Link-local and loopback DNS addresses are dropped, so the result can be an empty
            // list even when the network has DNS servers. getDnsServersWithFallback then uses
            // FALLBACK_DNS.
            if (!addr.isLinkLocalAddress() && !addr.isLoopbackAddress()) {
                String address = addr.getHostAddress();
                servers.add(address);
            }
        }

        return servers;
    }

    private static List<String> getDnsServersFromSystemProperties() {
        try {
            // android.os.SystemProperties is reached by reflection. The four net.dnsN properties
            // are read in order, and empty or repeated values are skipped.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", String.class);
            List<String> servers = new ArrayList<>();
            for (String name : new String[]{"net.dns1", "net.dns2", "net.dns3", "net.dns4"}) {
                String value = (String) method.invoke(null, name);
                if (value != null && !"".equals(value) && !servers.contains(value)) {
                    servers.add(value);
                }
            }
            return servers;
        } catch (Throwable e) {
            LOG.warn("Cannot get DNS servers:\n", e);
            return null;
        }
    }

    /**
     * Checks if a given network interface has an IPv6 address.
     *
     * @param iface The network interface to check.
     * @return True if the interface has a valid IPv6 address, false otherwise.
     */
    private static boolean hasIPv6Address(NetworkInterface iface) throws SocketException {
        // A null interface or a null address list counts as no IPv6 address.
        if (iface == null || iface.getInterfaceAddresses() == null) {
            return false;
        }

        for (InterfaceAddress address : iface.getInterfaceAddresses()) {
            InetAddress addr = address.getAddress();
            // Tunnel interfaces are ignored
            boolean isTun = StringUtils.startsWithIgnoreCase(iface.getDisplayName(), "tun");
            // Tunnel interfaces are skipped by display name, case-insensitively. An interface that
            // is down never counts, even if it has a public IPv6 address.
            if (!isTun && isIPv6PublicAddress(addr) && iface.isUp()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isIPv6PublicAddress(InetAddress addr) {
        // Link-local, site-local and loopback addresses are excluded; any other IPv6 address
        // counts as public here.
        return addr instanceof Inet6Address &&
                !addr.isLinkLocalAddress() && // Not link-local (e.g., fe80::1)
                !addr.isSiteLocalAddress() && // Not site-local (e.g., fec0::1)
                !addr.isLoopbackAddress();
    }

    /**
     * Checks if any IPv6 network interface is available.
     *
     * @param context The application context.
     * @return True if an IPv6 interface is available, false otherwise.
     */
    public static boolean hasIPv6NetworkInterface(Context context) {
        // A scan of all interfaces replaces the active-network check in these cases: no service,
        // no active network, no link properties, or an active tun interface. Otherwise only the
        // active network's link addresses decide.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return hasIPv6NetworkInterface();
        }

        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork == null) {
            return hasIPv6NetworkInterface();
        }

        LinkProperties linkProperties = cm.getLinkProperties(activeNetwork);
        if (linkProperties == null) {
            return hasIPv6NetworkInterface();
        }
        if (StringUtils.startsWith(linkProperties.getInterfaceName(), "tun")) {
            // No needs to check for vpn interfaces
            return hasIPv6NetworkInterface();
        }

        for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
            if (isIPv6PublicAddress(linkAddress.getAddress())) {
                return true;
            }
        }

        // An active non-tunnel network without a public IPv6 address gives false without scanning
        // other interfaces.
        return false;
    }

    public static boolean hasIPv6NetworkInterface() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                // Loopback interfaces are skipped before their addresses are examined. The first
                // match ends the scan.
                if (!iface.isLoopback() && hasIPv6Address(iface)) {
                    LOG.info("Found IPv6 address for network {}", iface);
                    return true;
                }
            }
        } catch (SocketException e) {
            // A SocketException while listing or querying interfaces ends the scan with false.
            LOG.error("Error while checking for IPv6 network presence", e);
        }
        return false;
    }

    public static void printNetworkInterfaces() {
        try {
            LOG.info("Active network interfaces:");
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements()) {
                NetworkInterface iface = ifaces.nextElement();
                // Each interface is logged on its own line, in enumeration order.
                printInterfaceData(iface);
            }
        } catch (SocketException e) {
            LOG.error("Error while loading network interfaces", e);
        }
    }

    private static void printInterfaceData(NetworkInterface iface) {
        StringBuilder sb = new StringBuilder();
        boolean isUp;
        try {
            // A failed isUp query is logged and reported as false.
            isUp = iface.isUp();
        } catch (SocketException e) {
            LOG.error("Error for {}: ", iface.getName(), e);
            isUp = false;
        }
        sb.append(iface.getDisplayName())
                .append(" (")
                .append(iface.getName())
                .append(")  mtu=");
        try {
            // A failed MTU query leaves the text after "mtu=" empty.
            sb.append(iface.getMTU());
        } catch (SocketException ignored) {
            // Ignore
        }
        sb.append(" isUp=").append(isUp);
        if (iface.getInterfaceAddresses() != null && !iface.getInterfaceAddresses().isEmpty()) {
            // Addresses are listed only when present, separated by "; ".
            sb.append(" addresses=").append(StringUtils.join(iface.getInterfaceAddresses().toArray(), "; "));
        }
        LOG.info("Interface: {}", sb.toString());
    }

    private static boolean isMarshmallowOrNewer() {
        return true;
    }

}

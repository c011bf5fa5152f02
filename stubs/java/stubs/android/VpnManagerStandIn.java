// Stand-in for the Android system part that establishes a VPN interface (the system's VPN manager
// service), which Robolectric lacks: its own answers VpnService.Builder.establish() with null.
// This IVpnManager keeps the configuration establish() hands over and answers with a descriptor
// standing for the tun device (/dev/null: the stand-in TCP/IP stack reads no packets); every other
// call gets a default value. The Robolectric environment (tests, start command) registers it:
// ShadowServiceManager.addBinderService(Context.VPN_MANAGEMENT_SERVICE, IVpnManager.class, VpnManagerStandIn.create())
package stubs.android;

import android.net.IVpnManager;
import android.os.ParcelFileDescriptor;

import com.android.internal.net.VpnConfig;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

public final class VpnManagerStandIn {
    private static volatile VpnConfig established;

    private VpnManagerStandIn() {
    }

    public static IVpnManager create() {
        return (IVpnManager) Proxy.newProxyInstance(IVpnManager.class.getClassLoader(), new Class<?>[]{IVpnManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("establishVpn")) {
                        established = (VpnConfig) args[0];
                        return ParcelFileDescriptor.open(new File("/dev/null"), ParcelFileDescriptor.MODE_READ_WRITE);
                    }
                    Class<?> type = method.getReturnType();
                    return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                });
    }

    /**
     * The configuration of the interface established last (session, mtu, addresses, routes,
     * dnsServers, disallowedApplications), or null.
     */
    public static VpnConfig getEstablished() {
        return established;
    }
}

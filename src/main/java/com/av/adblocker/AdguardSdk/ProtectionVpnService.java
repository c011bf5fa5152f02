/*
 * Runs a VPN service that captures device traffic through a tun interface and hands it to a
 * user-mode TCP/IP stack, which asks a listener what to do with each new TCP or UDP connection.
 * Start, stop and restart commands arrive through onStartCommand; start spawns a setup thread that
 * builds the tunnel, starts a local filtering proxy and a DNS proxy, then runs the stack on its
 * own thread. Each new connection is resolved to an owning app, matched against port rules, and
 * then redirected to one of the two loopback proxies, bypassed, or rejected. The static syncRoot
 * lock guards start and stop, so setup and teardown never interleave, and the started flag tells
 * teardown whether there is anything to release.
 */
package com.av.adblocker.AdguardSdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.DhcpInfo;
import android.net.VpnService;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.ParcelFileDescriptor;

import com.torlanex.corelibs.network.CoreNetworkUtils;
import com.torlanex.corelibs.network.Protocol;
import com.torlanex.corelibs.proxy.ConnectionInfo;
import com.torlanex.corelibs.tcpip.ConnectionRequestResult;
import com.torlanex.corelibs.tcpip.NativeTcpIpStack;
import com.torlanex.corelibs.tcpip.NativeTcpIpStackImpl;
import com.torlanex.corelibs.tcpip.NativeTcpIpStackListener;
import com.torlanex.corelibs.tcpip.TcpIpConnectionInfo;
import com.torlanex.dnslibs.proxy.DnsProxySettings;
import com.torlanex.lite.sdk.commons.io.IoUtils;
import com.av.adblocker.App;
import com.av.adblocker.FiltersService;
import com.av.adblocker.MainActivity;
import com.av.adblocker.concurrent.ThreadManager;
import com.av.adblocker.concurrent.ThreadUtils;
import com.av.adblocker.dns.DnsConfiguration;
import com.av.adblocker.dns.DnsProxyWrapper;
import com.av.adblocker.dns.NetworkUtils;
import com.av.adblocker.filtering.AppSettings;
import com.av.adblocker.filtering.ConnectionsService;
import com.av.adblocker.filtering.CoreLibsEvent;
import com.av.adblocker.filtering.EventType;
import com.av.adblocker.filtering.NetworkRule;
import com.av.adblocker.filtering.ProxyServerWrapper;
import com.av.adblocker.filtering.ProxyServerWrapperConfiguration;
import com.av.adblocker.filtering.ReservedApps;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import kotlin.jvm.functions.Function2;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.tuple.MutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The static instance field and syncRoot lock are shared by every object of this class, so
 * isServiceRunning reflects whichever service object last finished or undid setup.
 */
@SuppressWarnings({"CastToConcreteClass", "MethodParameterOfConcreteClass", "MethodReturnOfConcreteClass"})
public class ProtectionVpnService extends VpnService {
    public static final String BUNDLE_ACTION = "ACTION";
    /**
     * The potential Service bundle actions
     */
    public static final int BUNDLE_ACTION_START = 1;
    // Any other value of the ACTION extra, including 0 when the extra is absent, matches none of
    // the branches in onStartCommand, so nothing happens.
    public static final int BUNDLE_ACTION_STOP = 2;
    public static final int BUNDLE_ACTION_RESTART = 3;
    /**
     * The name of the VPN tunnel
     */
    private static final String SESSION_NAME = "AdGuard SDK Sample";
    /**
     * The IPv4 address of the VPN tun interface
     */
    private static final String VPN_ADDRESS = "172.16.209.1";

    // Name passed to ThreadManager for the executor that the native stack receives in setupVpn.
    private static final String NATIVE_STACK_EXECUTOR_NAME = "tcpip-stack";

    /**
     * How many times we will try to protect socket from VPN after start
     */
    private static final int PROTECT_SOCKET_TRIES_COUNT = 20;
    // With 20 tries, protectSocket waits at most about 20 × 250 = 5000 ms before giving up on a
    // socket.
    private static final int PROTECT_SOCKET_WAIT_MS = 250;
    /**
     * The maximum size of network packets processed by the VPN
     */
    public static final short DEFAULT_MTU = 9000;

    /**
     * The service logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(ProtectionVpnService.class);
    // Guards startProtection, stopProtection and restartService. protectSocket also uses it as its
    // wait object, and Object.wait releases the monitor while waiting.
    private static final Object syncRoot = new Object();
    /**
     * The service state
     */
    private static ProtectionVpnService instance = null;
    /**
     * The native stack for user-mode TCP/IP
     */
    private NativeTcpIpStack nativeTcpIpStack;
    /**
     * The thread that processes the traffic
     */
    private Thread serviceThread;
    /**
     * The executor used for running native TCP/IP stack.
     */
    private ExecutorService nativeStackExecutor;
    /**
     * The thread that process native TCP/IP stack
     */
    private Thread nativeStackThread;
    /**
     * Wrapper over the local proxy server instance
     */
    private ProxyServerWrapper proxyServerWrapper;
    /**
     * Wrapper over DNS-proxy instance for providing DNS filtering
     */
    private DnsProxyWrapper dnsProxyWrapper;
    /**
     * Becomes true after the vpn service started
     */
    private boolean started = false;

    /**
     * Checks that the VPN service is prepared to run.
     *
     * @param context application context of the Vpn permission request
     * @return true if the VPN service is prepared to run
     */
    private boolean isVpnServicePrepared(Context context) {
        try {
            // VpnService.prepare returns null once the user has already granted VPN consent, so a
            // non-null intent means consent is still missing.
            return VpnService.prepare(context.getApplicationContext()) == null;
        } catch (Exception e) {
            LOG.warn("Error preparing vpn service\n", e);
        }

        // Reached only when prepare threw; buildVpnService then fails with an IOException.
        return false;
    }

    /**
     * Revoke the VPN service.
     */
    @Override
    public void onRevoke() {
        LOG.info("Revoking vpn service");
        // Tears down the proxies and the stack before the superclass handles the revocation, so
        // nothing keeps using the tunnel after access is withdrawn.
        stopService();
        super.onRevoke();
        LOG.info("Finished revoking service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as a start request. An intent without the ACTION extra yields
        // 0, which is logged as UNKNOWN and ignored.
        int action = intent != null ? intent.getIntExtra(BUNDLE_ACTION, 0) : BUNDLE_ACTION_START;

        LOG.info("Start executing command {}", getActionName(action));

        if (action == BUNDLE_ACTION_START) {
            startProtection();
        } else if (action == BUNDLE_ACTION_STOP) {
            stopService();
        } else if (action == BUNDLE_ACTION_RESTART) {
            restartService();
        }

        LOG.info("Command has been executed");

        // START_NOT_STICKY means the system does not recreate the service after killing it;
        // protection resumes only when a new start command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LOG.info("On configuration changed to {}", newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LOG.info("On unbind from {}", intent);
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        LOG.info("On rebind to {}", intent);
        super.onRebind(intent);
    }

    @Override
    public void onTrimMemory(int level) {
        LOG.info("On trim memory to {}", level);
        // Collecting the gc
        if (level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_CRITICAL) {
            // Requests a collection only at the two running-low levels; other trim levels are just
            // logged.
            System.gc();
        }
        super.onTrimMemory(level);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onDestroy() {
        LOG.info("On destroying vpn service");
        // stopProtection returns early when nothing was started, so this call is harmless after a
        // failed or repeated stop.
        stopService();
        super.onDestroy();
    }

    /**
     * @return true if the service is running
     */
    public static boolean isServiceRunning() {
        // instance is set during setupVpn right after the tunnel is built, so this can report true
        // while the proxies are still starting.
        return instance != null;
    }

    /**
     * Create the background thread running the VPN service
     */
    private void startProtection() {
        synchronized (syncRoot) {
            // Guards against a second setup while one is already running or finished. A live
            // serviceThread counts even before started becomes true.
            if (started || (serviceThread != null && serviceThread.isAlive())) {
                LOG.info("Vpn service is already started");
                return;
            }

            LOG.info("Start VPN initialization");

            // Runs on the caller's thread under the lock, before setup begins; it only logs.
            logWiFiConnectionInfo();

            // Setup runs off the calling thread because building the tunnel and starting both
            // proxies can block. As a daemon thread it does not keep the process alive.
            serviceThread = new Thread(this::setupVpn);
            serviceThread.setDaemon(true);
            serviceThread.start();
        }
    }

    /**
     * Stops the service, closes the tunnel interface and stops the background thread
     */
    private void stopProtection() {
        LOG.info("Stopping service");
        // Read into a local so the checks and the join below use the same thread object even if
        // serviceThread is replaced meanwhile.
        Thread setupThread = serviceThread;
        // If setup is still running, waits up to 6000 ms outside the lock so setupVpn can either
        // finish and set started, or fail and clean up after itself.
        if (!started && setupThread != null && setupThread.isAlive()) {
            ThreadUtils.joinOrAbort(setupThread, 6000);
        }
        synchronized (syncRoot) {
            // If setupVpn did not finish successfully, started is still false and setupVpn has
            // already released what it built, so nothing is torn down here.
            if (!started) {
                return;
            }

            // Stopping the stack first keeps it from opening new connections into proxies that are
            // about to close.
            IoUtils.closeQuietly(nativeTcpIpStack);
            nativeTcpIpStack = null;
            nativeStackThread = null;

            if (nativeStackExecutor != null) {
                // shutdownNow interrupts the tasks still running on the executor that the stack
                // was given.
                nativeStackExecutor.shutdownNow();
                nativeStackExecutor = null;
            }

            if (dnsProxyWrapper != null) {
                dnsProxyWrapper.stop();
                dnsProxyWrapper = null;
            }

            if (proxyServerWrapper != null) {
                proxyServerWrapper.close();
                proxyServerWrapper = null;
            }

            LOG.info("Join service thread");
            // setupVpn returns once the stack thread is launched, so this join normally finishes
            // at once.
            ThreadUtils.joinOrAbort(serviceThread, 6000);

            // Cleared last, under the lock, so isServiceRunning stays true until every component
            // has been released.
            instance = null;
            started = false;
        }
        LOG.info("Service has been stopped");
    }

    /**
     * Restart the service
     */
    private void restartService() {
        LOG.info("Restarting service");
        // Holding syncRoot across both calls keeps another start or stop from slipping in between;
        // the nested synchronized blocks in the two methods re-enter the same monitor.
        synchronized (syncRoot) {
            stopProtection();
            startProtection();
        }
    }

    /**
     * Stop the service
     */
    private void stopService() {
        LOG.info("Stopping vpn service");
        stopProtection();
        // Stops this service component after protection is torn down. The service-level callbacks
        // onRevoke and onDestroy both route here.
        stopSelf();
    }

    /**
     * The service thread that builds the VPN interface and starts the proxy, the DNS proxy
     * and the TCP/IP stack.
     */
    private void setupVpn() {
        ParcelFileDescriptor tunnelInterface = null;
        try {
            LOG.info("Build VPN service");

            // Throws IOException when consent is missing or establish fails; the catch below then
            // logs it and the finally block cleans up.
            tunnelInterface = buildVpnService();

            // Set as soon as the tunnel exists, before the proxies start, so isServiceRunning is
            // already true while setup is still in progress. It is reset below if setup fails.
            instance = this;

            ConnectionsService connectionsService = App.Companion.connectionsService();

            // The proxy listens on a system-chosen loopback port. It receives findTcpConnectionId
            // to map its accepted sockets back to stack connection ids, and protectSocket so its
            // outgoing sockets bypass the tunnel.
            proxyServerWrapper = new ProxyServerWrapper(
                    this,
                    getListenAddress(),
                    createProxyServerWrapperConfiguration(),
                    this::findTcpConnectionId,
                    this::protectSocket,
                    connectionsService, (packageName) -> AppSettings.INSTANCE.isBrowser(packageName));

            // The proxy must be started before the network rules are built, because those rules
            // need the port it actually bound.
            proxyServerWrapper.start();

            DnsConfiguration dnsConfiguration = getDnsConfiguration();

            dnsProxyWrapper = new DnsProxyWrapper(this, dnsConfiguration);
            // Same reason for the DNS proxy: its listen port feeds the port-53 rules. A null port
            // leaves out the DNS redirect rules.
            dnsProxyWrapper.start();


            // Configure the TCP/IP stack
            Function2<InetSocketAddress, Protocol, NetworkRule> findNetworkRule = createFindNetworkRule(
                    proxyServerWrapper.getProxyPort(),
                    dnsProxyWrapper.getListenPort());

            VpnNativeStackListener vpnNativeStackListener = new VpnNativeStackListener(
                    findNetworkRule, connectionsService);

            nativeStackExecutor = ThreadManager.create(NATIVE_STACK_EXECUTOR_NAME);
            // The MTU given here matches the one set on the tunnel builder, so packets read from
            // the interface fit the stack's buffers.
            nativeTcpIpStack = new NativeTcpIpStackImpl(tunnelInterface,
                    DEFAULT_MTU,
                    null,
                    null,
                    vpnNativeStackListener,
                    nativeStackExecutor, this);

            // run blocks for the lifetime of the stack, so it gets its own daemon thread while
            // this setup thread returns.
            nativeStackThread = new Thread(this::runNativeTcpIpStack);
            nativeStackThread.setName("VpnService-main");
            nativeStackThread.setDaemon(true);
            nativeStackThread.start();

            // Close the interface - it has already been passed to the TCP/IP stack
            IoUtils.closeQuietly(tunnelInterface);

            LOG.info("Started the TCP/IP stack thread");

            // Set only after every step succeeded. Any exception before this line, checked or not,
            // leaves it false so the finally block undoes the partial setup.
            started = true;
        } catch (IOException e) {
            instance = null;
            LOG.error("Error building vpn interface\r\n", e);
        } finally {
            // Releases in the same order as stopProtection, and only the parts that were actually
            // created, since each field is still null if its step was never reached.
            if (!started) {
                instance = null;
                if (tunnelInterface != null) {
                    IoUtils.closeQuietly(tunnelInterface);
                }
                if (nativeTcpIpStack != null) {
                    IoUtils.closeQuietly(nativeTcpIpStack);
                    nativeTcpIpStack = null;
                }
                if (nativeStackExecutor != null) {
                    nativeStackExecutor.shutdownNow();
                    nativeStackExecutor = null;
                }
                if (dnsProxyWrapper != null) {
                    dnsProxyWrapper.stop();
                    dnsProxyWrapper = null;
                }
                if (proxyServerWrapper != null) {
                    proxyServerWrapper.close();
                    proxyServerWrapper = null;
                }
            }
        }
    }

    // The rule list is built once from the two ports and captured by the returned function. For
    // each lookup the first rule in list order that matches wins, and null means no rule applies.
    private Function2<InetSocketAddress, Protocol, NetworkRule> createFindNetworkRule(int proxyPort, Integer dnsPort) {
        List<NetworkRule> networkRules = getNetworkRules(proxyPort, dnsPort);

        return (dstAddress, protocol) -> {
            // Matching uses the numeric host address and port of the destination, not a host name.
            String address = dstAddress.getAddress().getHostAddress();
            int port = dstAddress.getPort();
            synchronized (networkRules) {
                for (NetworkRule networkRule : networkRules) {
                    if (networkRule.matches(address, port, protocol)) {
                        return networkRule;
                    }
                }
            }
            return null;
        };
    }

    /**
     * Runs the native TCP/IP stack
     */
    private void runNativeTcpIpStack() {
        try {
            // Blocks until the stack is closed, which stopProtection or the setup cleanup does.
            nativeTcpIpStack.run();
            LOG.info("The TCP/IP stack has finished its work");
        } catch (IllegalStateException e) {
            // A start failure is only logged, so the service stays up without a working stack.
            LOG.warn("The TCP/IP stack failed to start\n", e);
        } catch (Exception e) {
            // If for some unknown reason the native stack gets broken - throw a fatal error
            throw new RuntimeException("The TCP/IP stack has finished its work unexpectedly", e);
        }
    }

    // Builds the filter map for the proxy: each enabled list adds its id only when FiltersService
    // returns rules, so filter 2 is left out when the base filter is enabled but its rules are
    // unavailable.
    private ProxyServerWrapperConfiguration createProxyServerWrapperConfiguration() {
        Map<Integer, String> filters = new HashMap<>();

        if(App.Companion.preferences().getEnableBaseFilter()) {
            tryAddFilterRules(filters, 2);
        }

        if(App.Companion.preferences().getEnableMobileAdsFilter()) {
            tryAddFilterRules(filters, 11);
        }

        if(App.Companion.preferences().getEnableTrackingProtectionFilter()) {
            tryAddFilterRules(filters, 3);
        }

        if(App.Companion.preferences().getEnableSocialMediaFilter()) {
            tryAddFilterRules(filters, 4);
        }

        if(App.Companion.preferences().getEnableAnnoyancesFilter()) {
            tryAddFilterRules(filters, 14);
        }

        // Ids -1 and -2 are always put, holding the custom rules and the allowlist rules read from
        // preferences.
        filters.put(-1, App.Companion.preferences().getCustomFilteringRules());
        filters.put(-2, App.Companion.preferences().getAllowListRules());

        ProxyServerWrapperConfiguration proxyConfig = new ProxyServerWrapperConfiguration(
                false,
                App.Companion.httpsCertificateService().findCertificateInKeyStore(),
                true,
                "any_unique_app_id_123",
                filters,
                true,
                App.Companion.preferences().getHttpsFilteredApps()
        );

        return proxyConfig;
    }

    private DnsConfiguration getDnsConfiguration() {
        // Upstreams come from the selected DNS provider; the fixed list below and the servers from
        // CoreNetworkUtils are passed alongside them into DnsConfiguration.
        List<String> dnsUpstreams = App.Companion.preferences().getSelectedDnsProvider().getUpstreams();
        List<String> fallbackDnsUpstreams = Arrays.asList("1.1.1.1", "1.0.0.1");
        List<String> dnsServers = CoreNetworkUtils.getDnsServersWithFallback(this);

        Map<Integer, String> filters = new HashMap<>();

        // Filter 15 is included only when the DNS filter is enabled and its rules are available;
        // custom rules under -1 are always added.
        if(App.Companion.preferences().getEnableDnsFilter()) {
            String dnsFilterRules = FiltersService.INSTANCE.getFilterRules(this, 15);
            if (dnsFilterRules != null) {
                filters.put(15, dnsFilterRules);
            }
        }

        filters.put(-1, App.Companion.preferences().getCustomFilteringRules());

        DnsConfiguration configuration = new DnsConfiguration(dnsUpstreams, fallbackDnsUpstreams, dnsServers);
        configuration.setFilters(filters);
        // Blocked queries are answered with the NXDOMAIN blocking mode code.
        configuration.setBlockType(DnsProxySettings.BlockingMode.NXDOMAIN.getCode());

        return configuration;
    }

    /**
     * Finds the rules of the filter and adds them if they are available
     * @param filters the map of filter ids to filter rules
     * @param filterId the id of the filter
     */
    private void tryAddFilterRules(Map<Integer, String> filters, int filterId) {
        String baseFilterRules = FiltersService.INSTANCE.getFilterRules(this, filterId);
        if (baseFilterRules != null) {
            filters.put(filterId, baseFilterRules);
        }
    }

    private long findTcpConnectionId(InetSocketAddress localAddress) {
        // Read into a local because stopProtection can null the field concurrently; checking and
        // then using the same reference avoids a null dereference mid-call.
        NativeTcpIpStack stack = nativeTcpIpStack;
        if (stack == null) {
            return 0;
        }

        Long id = stack.getTcpConnectionIdBySocketAddress(localAddress);

        // 0 stands for "no connection found", both when the stack is gone and when it has no id
        // for that address.
        return id != null ? id : 0;
    }

    /**
     * Protects a socket from VPN interface.
     *
     * @param socket a TCP or UDP socket.
     * @return true if successful, false otherwise
     */
    private Boolean protectSocket(Integer socket) {
        for (int i = 0; i < PROTECT_SOCKET_TRIES_COUNT; ++i) {
            // A null socket is never protected; it still runs through all tries before false is
            // returned.
            if (socket != null && this.protect(socket)) {
                return true;
            }

            try {
                synchronized (syncRoot) {
                    // The wait releases syncRoot so start and stop can proceed while a socket is
                    // retried.
                    syncRoot.wait(PROTECT_SOCKET_WAIT_MS);
                }
            } catch (Exception ex) {
                // Interruptions and other failures while waiting are logged and the loop simply
                // goes on to the next try.
                LOG.warn("Waiting for SYNC_ROOT has been interrupted:\n", ex);
            }
        }

        LOG.warn("Cannot protect socket");

        return false;
    }

    /**
     * Get listen address for proxy
     *
     * @return listen address of loopback interface with automatically chosen port. Port is chosen by system.
     */
    private InetSocketAddress getListenAddress() {
        // Port 0 makes the system pick a free port; the real port is read back later via
        // getProxyPort.
        return new InetSocketAddress("127.0.0.1", 0);
    }

    /**
     * @return the file descriptor of the established VPN interface
     */
    private ParcelFileDescriptor buildVpnService() throws IOException {
        LOG.info("Start building vpn interface");

        // Only logs the current network interfaces for diagnostics before the tunnel is
        // configured.
        NetworkUtils.printNetworkInterfaces();

        VpnService.Builder builder = new VpnService.Builder();

        builder.setSession(SESSION_NAME);
        builder.setMtu(DEFAULT_MTU);

        // A single host address with prefix 32 on the tun interface.
        builder.addAddress(VPN_ADDRESS, 32);

        setUpRoutes(builder);

        setupDns(builder);

        setupExclusions(builder);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);
        builder.setConfigureIntent(pendingIntent);

        // Checked after the builder is fully configured but before establish, which cannot succeed
        // without consent.
        if (!isVpnServicePrepared(this)) {
            throw new IOException("VPN is not prepared");
        }

        // Build a network connection from the tunnel interface
        ParcelFileDescriptor tunnelInterface = null;

        try {
            // establish can return null as well as throw; both end in the IOException below, and
            // the exception itself is only logged.
            tunnelInterface = builder.establish();
        } catch (Exception e) {
            LOG.error("Error while building VPN file descriptor\n", e);
        }

        if (tunnelInterface == null) {
            throw new IOException("Cannot establish a VPN connection");
        }

        LOG.info("Success building vpn interface");

        return tunnelInterface;
    }

    private void setupDns(VpnService.Builder builder) {
        // The tunnel announces this address as its DNS server and routes it into the tunnel, so
        // DNS queries reach the stack, where the port-53 rules send them to the DNS proxy.
        builder.addDnsServer("121.121.121.121");
        builder.addRoute("121.121.121.121", 32);
    }

    private void setUpRoutes(VpnService.Builder builder) {
        // Route everything to the VPN interface
        builder.addRoute("0.0.0.0", 0);
    }

    private void setupExclusions(VpnService.Builder builder) {
        try {
            // Disallowed apps send their traffic outside the VPN. Excluding this app's own package
            // keeps its proxies' upstream traffic from looping back into the tunnel.
            builder.addDisallowedApplication(getPackageName());

            // If this package is not installed, NameNotFoundException is caught and logged; the
            // exclusion of this app's own package, added just before, stays in place.
            builder.addDisallowedApplication("com.whatsapp");
        } catch (PackageManager.NameNotFoundException e) {
            LOG.warn("Cant find app:", e);
        }
    }

    /**
     * Outputs current Wi-Fi connection info
     */
    private void logWiFiConnectionInfo() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Either value may be null; a null WifiInfo ends logging early, and a null DhcpInfo makes
        // every address read "none".
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo == null) {
            LOG.info("No active WiFi connection");
            return;
        }

        String ssid = wifiInfo.getSSID();
        String gateway = dhcp == null ? "none" : intToIp(dhcp.gateway);
        String dhcpServer = dhcp == null ? "none" : intToIp(dhcp.serverAddress);
        String dns1 = dhcp == null ? "none" : intToIp(dhcp.dns1);
        String dns2 = dhcp == null ? "none" : intToIp(dhcp.dns2);
        String osVersion = System.getProperty("os.version");

        LOG.info("Current Wi-Fi connection: {} gateway={} server={} dns1={} dns2={} kernel={}", ssid, gateway, dhcpServer, dns1, dns2, osVersion);
    }

    private List<NetworkRule> getNetworkRules(int proxyPort, Integer dnsProxyPort) {
        List<NetworkRule> rules = new ArrayList<>();

        // Ports 80 to 5221 and 5299 to 49151 (Range.between is inclusive) are sent to the proxy,
        // so TCP to port 443 is redirected while TCP to port 5250 or port 22 matches nothing and
        // is bypassed.
        List<Range<Integer>> httpWhiteList = Arrays.asList(
                Range.between(80, 5221),
                Range.between(5299, 49151));

        for (Range<Integer> httpPort : httpWhiteList) {
            rules.add(new NetworkRule(NetworkRule.Action.REDIRECT, Protocol.TCP, null, httpPort, "127.0.0.1", proxyPort));
        }

        // Without a DNS proxy port only the two TCP proxy rules exist, and DNS traffic is
        // bypassed.
        if(dnsProxyPort == null) {
            return rules;
        }

        // DNS gets both a UDP and a TCP rule for port 53; since the TCP proxy ranges start at 80,
        // the first-match order never conflicts with them.
        rules.add(new NetworkRule(
                NetworkRule.Action.REDIRECT, Protocol.UDP, null,
                Range.between(53, 53), "127.0.0.1", dnsProxyPort));

        rules.add(new NetworkRule(
                NetworkRule.Action.REDIRECT, Protocol.TCP, null,
                Range.between(53, 53), "127.0.0.1", dnsProxyPort));

        return rules;
    }

    /**
     * Convert the IP address integer to string form
     *
     * @param ip the IP v4 address
     * @return the IP v4 address string
     */
    protected String intToIp(int ip) {
        return String.format("%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));
    }

    private String getDestinationQuietly(ConnectionInfo connectionInfo) {
        try {
            // Any failure, including a null connection info from unregisterConnection, yields null
            // so building the event cannot throw.
            return connectionInfo.getDstAddress().toString();
        } catch (Throwable ex) {
            return null;
        }
    }

    private String getAppNameQuietly(ConnectionInfo connectionInfo) {
        try {
            // Same as above for the app name.
            return connectionInfo.getAppName();
        } catch (Throwable ex) {
            return null;
        }
    }

    // Callbacks from the native stack for every connection it sees. For new connections it answers
    // redirect, bypass or reject, and it keeps connectionsService's registry and socket count in
    // step with opens and closes.
    class VpnNativeStackListener implements NativeTcpIpStackListener {
        /**
         * Finds the network rule for a destination address and protocol.
         */
        Function2<InetSocketAddress, Protocol, NetworkRule> findNetworkRule;

        /**
         * A map which stores sent and received bytes of the connections.
         * Pair: sent bytes, received bytes
         */
        private final Map<Long, MutablePair<Long, Long>> vpnConnectionStats = new ConcurrentHashMap<>();

        ConnectionsService connectionsService;

        VpnNativeStackListener(Function2<InetSocketAddress, Protocol, NetworkRule> findNetworkRule, ConnectionsService connectionsService) {
            this.findNetworkRule = findNetworkRule;
            this.connectionsService = connectionsService;
        }

        @Override
        public ConnectionRequestResult onTcpConnectRequest(long connectionId, TcpIpConnectionInfo connectionInfo) {
            try {
                // Despite the variable name, this is the connection's remote address, i.e. the
                // destination used for rule matching.
                InetSocketAddress localAddress = connectionInfo.getRemoteAddress();
                ConnectionInfo realConnectionInfo = resolveConnectionInfo(connectionInfo);
                LOG.debug("TCP id={} onTcpConnectRequest: {}", connectionId, realConnectionInfo);

                // The decision is made before registration, so the registry records which result
                // the connection got.
                ConnectionRequestResult result = applyConnectionRules(connectionId, Protocol.TCP, localAddress, realConnectionInfo);
                connectionsService.registerConnection(connectionId, realConnectionInfo, result);

                // The connection is already registered when the count is raised; if the service
                // reports no room, the stack is told to reject it anyway.
                boolean canHandleConnection = connectionsService.increaseSocketCount(1L);
                if (!canHandleConnection) {
                    return ConnectionRequestResult.REJECT;
                }

                return result;
            } catch (Throwable ex) {
                LOG.error("TCP id={} Unexpected exception in the onTcpConnectRequest handler\n", connectionId, ex);
            }
            // Any failure in the handler lets the connection through unfiltered instead of
            // dropping it.
            return ConnectionRequestResult.BYPASS;
        }

        @Override
        public void onTcpClosed(long connectionId) {
            try {
                LOG.debug("TCP id={} onTcpClosed: Connection closed", connectionId);

                // Bypassed connections produce a Bypassed event with destination and app name
                // before being removed; the others are just removed.
                if (connectionsService.isBypassedConnection(connectionId)) {
                    ConnectionInfo connection = connectionsService.unregisterConnection(connectionId);

                    App.Companion.addEvent(new CoreLibsEvent(
                            EventType.Bypassed,
                            getDestinationQuietly(connection),
                            getAppNameQuietly(connection)
                    ));
                } else {
                    connectionsService.unregisterConnection(connectionId);
                }

                // Balances the increment made when the connection was accepted.
                connectionsService.decreaseSocketCount(1L);
            }   catch (Throwable ex) {
                LOG.error("TCP id={} Unexpected exception in the onTcpClosed handler\n", connectionId, ex);
            }
        }

        @Override
        public void onTcpStatistics(long connectionId, long sendBytes, long receiveBytes) {
            try {
                LOG.debug("TCP id={} Connection statistic: sent={}, received={}", connectionId, sendBytes, receiveBytes);
            } catch (Throwable ex) {
                LOG.error("TCP id={} Unexpected exception in the onTcpStatistics handler\n", connectionId, ex);
            }
        }

        @Override
        public ConnectionRequestResult onUdpConnectRequest(long connectionId, TcpIpConnectionInfo connectionInfo) {
            try {
                InetSocketAddress dstAddress = connectionInfo.getRemoteAddress();

                ConnectionInfo realConnectionInfo = resolveConnectionInfo(connectionInfo);
                LOG.debug("UDP id={} onUdpConnectRequest: {}", connectionId, realConnectionInfo);

                String appName = ConnectionInfo.getAppName(realConnectionInfo);

                Protocol protocol = connectionInfo.getProtocol();

                // QUIC is rejected outright before any rule lookup, registration or socket
                // counting.
                if (protocol == Protocol.QUIC) {
                    LOG.debug("UDP id={} Rejecting QUIC connection", connectionId);
                    return ConnectionRequestResult.REJECT;
                }

                // STUN/TURN is refused only for apps that AppSettings reports as browsers; other
                // apps fall through to the normal rules.
                if (protocol == Protocol.STUN_TURN && AppSettings.INSTANCE.isBrowser(appName)) {
                    LOG.debug("UDP id={} Blocking STUN/TURN connection", connectionId);
                    return ConnectionRequestResult.REJECT;
                }

                ConnectionRequestResult result = applyConnectionRules(connectionId, Protocol.UDP, dstAddress, realConnectionInfo);
                connectionsService.registerConnection(connectionId, realConnectionInfo, result);

                boolean canHandleConnection = connectionsService.increaseSocketCount(1L);
                if (!canHandleConnection) {
                    return ConnectionRequestResult.REJECT;
                }

                return result;
            } catch (Exception e) {
                LOG.error("UDP id={} Unexpected exception in the onUdpConnectRequest handler\n", connectionId, e);
            }

            // As for TCP, an exception lets the UDP connection through.
            return ConnectionRequestResult.BYPASS;
        }

        @Override
        public void onUdpClosed(long connectionId) {
            try {
                LOG.debug("UDP id={} onUdpClosed: Connection closed", connectionId);

                connectionsService.isRedirectedConnection(connectionId);
                connectionsService.isBypassedConnection(connectionId);
                connectionsService.unregisterConnection(connectionId);

                // Every close lowers the socket count by one and then drops any stats entry kept
                // for the id.
                connectionsService.decreaseSocketCount(1L);

                synchronized (vpnConnectionStats) {
                    vpnConnectionStats.remove(connectionId);
                }
            } catch (Exception ex) {
                LOG.error("UDP id={} Unexpected exception in the onUdpClosed handler\n", connectionId, ex);
            }
        }

        @Override
        public void onUdpStatistics(long connectionId, long sendBytes, long receiveBytes) {
            LOG.debug("UDP id={} Connection statistic: sent={} received={}", connectionId, sendBytes, receiveBytes);
        }

        private ConnectionInfo resolveConnectionInfo(TcpIpConnectionInfo connectionInfo) {
            final InetSocketAddress srcAddress = connectionInfo.getLocalAddress();
            final InetSocketAddress dstAddress = connectionInfo.getRemoteAddress();
            // DNS traffic skips the owner lookup and is attributed to uid 0 under a fixed name.
            if (dstAddress.getPort() == 53) {
                return new ConnectionInfo(srcAddress, dstAddress, 0, "com.torlanex.dns");
            }

            Protocol protocol = connectionInfo.getProtocol();

            // Now try to find the information about this connection via system API.
            // Result value can be null if cannot find any relevant information.
            ConnectionInfo realConnectionInfo = App.Companion.connectionsService().findConnectionInfo(
                    ProtectionVpnService.this,
                    srcAddress,
                    dstAddress,
                    protocol);

            // When the system lookup finds nothing, a default connection info is built from the
            // same two addresses so later steps never see null.
            if (realConnectionInfo == null) {
                LOG.debug("Cannot detect the connection info, using System instead");
                realConnectionInfo = ReservedApps.createDefaultConnectionInfo(srcAddress, dstAddress);
            }

            // For UDP a fresh ConnectionInfo is built from the stack's own addresses, keeping only
            // the uid and app name found by the lookup; TCP returns the lookup result unchanged.
            if(protocol == Protocol.UDP) {
                return new ConnectionInfo(srcAddress, dstAddress, realConnectionInfo.getUid(), realConnectionInfo.getAppName());
            } else {
                return realConnectionInfo;
            }
        }

        private ConnectionRequestResult applyConnectionRules(long connectionId, Protocol protocol, InetSocketAddress dstAddress, ConnectionInfo connectionInfo) {

            // A connection whose destination is unknown is never redirected.
            if (connectionInfo.getDstAddress() == null) {
                LOG.debug("{} id={} Bypassing connection as either connection info or dst address is unknown", protocol, connectionId);
                return ConnectionRequestResult.BYPASS;
            }

            // Find the network rule
            NetworkRule networkRule = findNetworkRule.invoke(dstAddress, protocol);


            if (networkRule != null && networkRule.getAction() == NetworkRule.Action.REDIRECT) {
                // The network rule has been found - redirecting the connection
                return ConnectionRequestResult.redirect(networkRule.getRedirectAddress());
            } else {
                // No network rule means - bypassing connection via VPN
                return ConnectionRequestResult.BYPASS;
            }
        }
    }

    private static String getActionName(int action) {
        switch (action) {
            case BUNDLE_ACTION_START:
                return "BUNDLE_ACTION_START";
            case BUNDLE_ACTION_STOP:
                return "BUNDLE_ACTION_STOP";
            case BUNDLE_ACTION_RESTART:
                return "BUNDLE_ACTION_RESTART";
        }

        // Used only in the log line of onStartCommand, so an unknown action is visible in the
        // logs.
        return "UNKNOWN";
    }
}

/*
 * Runs an Android VPN that routes all IPv4 traffic from non-excluded apps into a native TCP/IP
 * stack, which hands matching flows to a local filtering proxy and a local DNS proxy.
 * onStartCommand maps an integer action to start, stop or restart. Start spawns a daemon thread
 * running setupVpn, which establishes the tunnel, starts the proxy and DNS wrappers, builds
 * port-based redirect rules from their ports, and launches the stack on its own thread. The stack
 * calls VpnNativeStackListener for each new or closed TCP and UDP flow, while the proxy calls back
 * here to look up stack connection ids and to protect its outbound sockets. Start, stop and
 * restart are serialized on the static syncRoot lock, and the started flag and static instance
 * record whether setup finished.
 */
package com.torlanex.sdksample;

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
import com.torlanex.sdksample.concurrent.ThreadManager;
import com.torlanex.sdksample.concurrent.ThreadUtils;
import com.torlanex.sdksample.dns.DnsConfiguration;
import com.torlanex.sdksample.dns.DnsProxyWrapper;
import com.torlanex.sdksample.dns.NetworkUtils;
import com.torlanex.sdksample.filtering.AppSettings;
import com.torlanex.sdksample.filtering.ConnectionsService;
import com.torlanex.sdksample.filtering.CoreLibsEvent;
import com.torlanex.sdksample.filtering.EventType;
import com.torlanex.sdksample.filtering.NetworkRule;
import com.torlanex.sdksample.filtering.ProxyServerWrapper;
import com.torlanex.sdksample.filtering.ProxyServerWrapperConfiguration;
import com.torlanex.sdksample.filtering.ReservedApps;
import com.torlanex.sdksample.utils.AllowedAppsServiceLocator;
import com.torlanex.sdksample.utils.EnabledFiltersServiceLocator;
import com.torlanex.sdksample.utils.IAllowedApps;
import com.torlanex.sdksample.utils.IEnabledFilters;

import j$.util.Objects;
import j$.util.concurrent.ConcurrentHashMap;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import kotlin.jvm.functions.Function2;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.tuple.MutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
    VPN service that protects connections via the native TCP/IP stack and a local proxy
 */
public class ProtectionVpnService extends VpnService {

    private static final Logger LOG = LoggerFactory.getLogger(ProtectionVpnService.class);

    /**
     * Guards start, stop and restart, and is also the object protectSocket waits on; Object.wait
     * releases this monitor while waiting, so a pending protect attempt does not hold up a stop.
     */
    private static final Object syncRoot = new Object();
    /**
     * Sole tunnel address, added with a /32 prefix in buildVpnService.
     */
    private static final String VPN_ADDRESS = "172.16.209.1";
    /**
     * Used both as the tunnel MTU and as the MTU given to the native stack, so the two match.
     */
    public static final short DEFAULT_MTU = 9000;

    private static final String NATIVE_STACK_EXECUTOR_NAME = "tcpip-stack";
    /**
     * Together with PROTECT_SOCKET_TRIES_COUNT this limits protectSocket to about 20 × 250 ms = 5
     * s of waiting before it gives up.
     */
    private static final int PROTECT_SOCKET_WAIT_MS = 250;
    private static final int PROTECT_SOCKET_TRIES_COUNT = 20;

    /**
     * Intent extra key read by onStartCommand; its int value selects one of the BUNDLE_ACTION_*
     * codes.
     */
    public static final String BUNDLE_ACTION = "ACTION";

    public static final int BUNDLE_ACTION_START = 1;

    private static final String SESSION_NAME = "AdGuard SDK Sample";

    public static final int BUNDLE_ACTION_STOP = 2;
    public static final int BUNDLE_ACTION_RESTART = 3;

    /**
     * Both wrappers are created in setupVpn and are closed and set to null in stopProtection or in
     * setupVpn's failure path.
     */
    private ProxyServerWrapper proxyServerWrapper;
    private DnsProxyWrapper dnsProxyWrapper;

    // Variable indicating that the vpn service was started
    private boolean started = false;

    //Main listening thread
    private Thread serviceThread;

    //Native TCP/IP stack instance
    private NativeTcpIpStack nativeTcpIpStack;

    //Address of a running VpnService instance
    private static ProtectionVpnService instance = null;

    //Executor to run native operations in New TCP native stack
    private ExecutorService nativeStackExecutor;

    //Listening thread for native TCP/IP stack
    private Thread nativeStackThread;

    /**
     * Returns true only when VpnService.prepare returns no consent intent, which means the user
     * has already granted VPN permission. Any exception from prepare is logged and counts as not
     * prepared.
     */
    private boolean isVpnServicePrepared(Context context) {
        try {
            // check if services is prepared or not
            Intent intent = VpnService.prepare(context.getApplicationContext());
            return intent == null;
        } catch (Exception ex) {
            LOG.warn("Error preparing vpn service\n", ex);
            return false;
        }
    }

    /**
     * Translates int action to string to log it
     *
     * @param action service action
     * @return service name
     */
    private static String getActionName(int action) {
        // Called only for the log line in onStartCommand. Any unmatched value, including the 0
        // default for a missing extra, is logged as UNKNOWN.
        switch (action) {
            case BUNDLE_ACTION_START:
                return "BUNDLE_ACTION_START";
            case BUNDLE_ACTION_STOP:
                return "BUNDLE_ACTION_STOP";
            case BUNDLE_ACTION_RESTART:
                return "BUNDLE_ACTION_RESTART";
            default:
                return "UNKNOWN";
        }
    }

    @Override
    public void onRevoke() {
        // Tears down protection and stops the service before the base class handles the
        // revocation, then reports the revocation as an error status.
        LOG.info("Revoking vpn service");
        stopService();

        super.onRevoke();

        LOG.info("Finished revoking service");
        App.Companion.setStatusToError("This App's VPN service deactivated by the system possibly because another App established a VPN connection. To resume protection, after the work with the other App is over, tap on the service status button above.", "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent defaults to start. An intent without the extra yields 0, which matches no
        // branch, so no action is taken.
        int action = BUNDLE_ACTION_START;
        if (intent != null) {
            action = intent.getIntExtra(BUNDLE_ACTION, 0);
        }

        LOG.info("Start executing command {}", getActionName(action));
        if (action == BUNDLE_ACTION_START) {
            startProtection();
        } else if (action == BUNDLE_ACTION_STOP) {
            stopService();
        } else if (action == BUNDLE_ACTION_RESTART) {
            restartService();
        }

        LOG.info("Command has been executed");
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until a
        // new start command arrives.
        return START_NOT_STICKY;
    }

    //region Basic service methods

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
        // Only the two running-low levels force a garbage collection; other levels are only
        // logged.
        if (level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_CRITICAL) {
            System.gc();
        }
        super.onTrimMemory(level);
    }

    @Override
    public void onDestroy() {
        LOG.info("On destroying vpn service");
        // Tears down the stack and proxies even when the system destroys the service without a
        // stop command.
        stopService();
        super.onDestroy();
    }

    /**
     * We're using this method to understand whether ProtectionVpnService is running or not
     *
     * @return true if service is running and false otherwise
     */
    public static boolean isServiceRunning() {
        // instance is set in setupVpn right after the tunnel is established and before the proxies
        // start. It is cleared on setup failure or at the end of stopProtection, so this can
        // return true while setup is still in progress.
        return instance != null;
    }

    //endregion

    /**
     * Starts a new vpn listening thread
     */
    private void startProtection() {
        synchronized (syncRoot) {
            // The thread check blocks a second start while setupVpn is still running and has not
            // yet set started.
            if (started || (serviceThread != null && serviceThread.isAlive())) {
                LOG.info("Vpn service is already started");
                return;
            }

            LOG.info("Start VPN initialization");
            logWiFiConnectionInfo();

            // Main Vpn thread
            serviceThread = new Thread(this::setupVpn);
            serviceThread.setDaemon(true);
            serviceThread.start();
        }
    }

    /**
     * Stops the current working thread
     */
    private void stopProtection() {
        LOG.info("Stopping service");
        synchronized (syncRoot) {
            // started becomes true only at the end of a successful setupVpn. A setup still running
            // is waited for first; if it did not succeed, this returns without tearing anything down.
            if (!started && serviceThread != null && serviceThread.isAlive()) {
                ThreadUtils.joinOrAbort(serviceThread, 6000);
            }
            if (!started) {
                LOG.info("Service has been stopped");
                return;
            }

            //Stop service in a synchronous way
            IoUtils.closeQuietly(nativeTcpIpStack);
            nativeTcpIpStack = null;
            nativeStackThread = null;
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

            //Stop vpn listening thread
            LOG.info("Join service thread");
            ThreadUtils.joinOrAbort(serviceThread, 6000);
            // Cleared only after every component is closed, so isServiceRunning stays true until
            // teardown is complete.
            instance = null;
            started = false;
            App.Companion.setStatusToStopped();
        }

        LOG.info("Service has been stopped");
    }

    /**
     * Stops and launches Vpn listening thread.
     */
    private void restartService() {
        LOG.info("Restarting service");
        // stopProtection and startProtection re-enter syncRoot, which works because Java monitors
        // are reentrant. Holding the lock here prevents another start or stop from running between
        // the two halves.
        synchronized (syncRoot) {
            stopProtection();
            App.Companion.setStatusToInTransition();
            startProtection();
        }
    }

    /**
     * Stops vpn service and kills it
     */
    private void stopService() {
        LOG.info("Stopping vpn service");

        // stopSelf runs after the teardown, so the service ends only once the stack and proxies
        // are closed.
        stopProtection();
        stopSelf();
    }

    /**
     * Initializes vpn service and starts listening thread
     */
    private void setupVpn() {
        ParcelFileDescriptor serviceFd = null;
        try {
            App.Companion.setStatusToInTransition();

            LOG.info("Build VPN service");
            // Throws IOException when VPN consent is missing or establish fails; the catch below
            // then unwinds.
            serviceFd = buildVpnService();

            //Mark the service as running
            instance = this;

            ConnectionsService connectionsService = App.Companion.connectionsService();

            // The two id lookups read nativeTcpIpStack, which is created later in this method, so
            // they return 0 until then. protectSocket keeps the proxy's outbound sockets out of
            // the tunnel.
            proxyServerWrapper = new ProxyServerWrapper(
                    this,
                    getListenAddress(),
                    createProxyServerWrapperConfiguration(),
                    this::findTcpConnectionId,
                    this::findUdpConnectionId,
                    this::protectSocket,
                    connectionsService,
                    (appName) -> AppSettings.INSTANCE.isBrowser(appName));

            proxyServerWrapper.start();

            DnsConfiguration dnsConfiguration = getDnsConfiguration();
            dnsProxyWrapper = new DnsProxyWrapper(this, dnsConfiguration);

            dnsProxyWrapper.start();

            // The listen address requests port 0, so the actual port is read here, after start.
            int selectedProxyPort = proxyServerWrapper.getProxyPort();
            //DNS port should be the same as the value returned by the DNS proxy
            Integer selectedDnsPort = dnsProxyWrapper.getListenPort();

            // Rules are built once from the two ports. If the DNS port is null, the port-53 rules
            // are omitted and DNS traffic is not redirected.
            Function2<InetSocketAddress, Protocol, NetworkRule> findNetworkRule = createFindNetworkRule(selectedProxyPort, selectedDnsPort);
            VpnNativeStackListener listener = new VpnNativeStackListener(findNetworkRule, connectionsService);
            nativeStackExecutor = ThreadManager.create(NATIVE_STACK_EXECUTOR_NAME);
            // The stack receives the tunnel descriptor, the MTU, the listener and the dedicated
            // executor. The listener decides for each flow whether it is redirected, bypassed or
            // rejected.
            nativeTcpIpStack = new NativeTcpIpStackImpl(serviceFd, DEFAULT_MTU, null, null, listener, nativeStackExecutor, this);

            // runNativeTcpIpStack returns only when the stack finishes, so it gets its own daemon
            // thread and setupVpn can complete.
            nativeStackThread = new Thread(this::runNativeTcpIpStack);
            nativeStackThread.setName("VpnService-main");
            nativeStackThread.setDaemon(true);
            nativeStackThread.start();

            //Close pfd
            IoUtils.closeQuietly(serviceFd);

            LOG.info("Started the TCP/IP stack thread");

            // Set only after every component is running. stopProtection uses this flag to decide
            // whether anything needs tearing down.
            started = true;
            App.Companion.setStatusToStarted();
        } catch (Exception ex) {
            // A failure at any step unwinds whatever exists so far, in the same order as
            // stopProtection. Each step is null-checked because later fields may never have been
            // set, and started stays false.
            IoUtils.closeQuietly(nativeTcpIpStack);
            nativeTcpIpStack = null;
            nativeStackThread = null;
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
            IoUtils.closeQuietly(serviceFd);
            // Cleared so isServiceRunning stops reporting the partly built service.
            instance = null;
            App.Companion.setStatusToStopped();
            App.Companion.setStatusToError("Error setting up the VPN service. If the problem persists, please restart the device and try again.", ex.getMessage());
            LOG.error("Error building vpn interface\r\n", ex);
        }
    }

    /**
     * Creates network rules finder function
     *
     * @param proxyPort proxy port value
     * @param dnsPort   dns port value
     * @return function that receives destination address, protocol and returns matched network rule
     */
    private Function2<InetSocketAddress, Protocol, NetworkRule> createFindNetworkRule(int proxyPort, Integer dnsPort) {
        // The returned lambda tests the rules in list order and returns the first whose matches
        // call accepts the destination's host address, port and protocol. It returns null when no
        // rule matches.
        List<NetworkRule> networkRules = getNetworkRules(proxyPort, dnsPort);
        return (dst, protocol) -> {
            String dstAddress = dst.getAddress().getHostAddress();
            int dstPort = dst.getPort();
            synchronized (networkRules) {
                for (NetworkRule rule : networkRules) {
                    if (rule.matches(dstAddress, dstPort, protocol)) {
                        return rule;
                    }
                }
            }
            return null;
        };
    }

    private void runNativeTcpIpStack() {
        try {
            // Returns when the stack stops. An IllegalStateException is logged as a start failure;
            // any other exception is rethrown on this thread wrapped in a RuntimeException.
            nativeTcpIpStack.run();
            LOG.info("The TCP/IP stack has finished its work");
        } catch (IllegalStateException ex) {
            LOG.warn("The TCP/IP stack failed to start\n", ex);
        } catch (Exception ex) {
            throw new RuntimeException("The TCP/IP stack has finished its work unexpectedly", ex);
        }
    }

    /**
     * Creates proxy server listen address: the local address with any free port.
     *
     * @return proxy server address
     */
    private InetSocketAddress getListenAddress() {
        // Port 0 lets the system pick a free loopback port, which setupVpn reads back after the
        // proxy starts.
        return new InetSocketAddress("127.0.0.1", 0);
    }

    private ProxyServerWrapperConfiguration createProxyServerWrapperConfiguration() {
        // A fresh map receives the provider's entries and stays empty when no provider is
        // registered.
        Map<Integer, String> enabledFilters = new HashMap<>();
        IEnabledFilters provider = EnabledFiltersServiceLocator.INSTANCE.getProvider();
        if (provider != null) {
            enabledFilters.putAll(provider.getEnabledFiltersMap(this));
        }

        return new ProxyServerWrapperConfiguration(
                false,
                App.Companion.httpsCertificateService().findCertificateInKeyStore(),
                true,
                "any_unique_app_id_123",
                enabledFilters,
                true,
                App.Companion.preferences().getHttpsFilteredApps()
        );
    }

    private DnsConfiguration getDnsConfiguration() {

        // Upstreams come from the selected provider, and the two fixed fallbacks and the system
        // DNS servers are passed alongside them.
        List<String> upstreams = App.Companion.preferences().getSelectedDnsProvider().getUpstreams();
        List<String> fallbacks = Arrays.asList("1.1.1.1", "1.0.0.1");
        List<String> systemDns = CoreNetworkUtils.getSystemDnsServers(this, true, true);

        Map<Integer, String> enabledFilters = new HashMap<>();
        // Filter id 15 is added only when the DNS filter preference is on and its rules are
        // available. Custom rules always go in under key -1, whatever that preference returns.
        if (App.Companion.preferences().getEnableDnsFilter()) {
            String dnsFilterContent = FiltersService.INSTANCE.getFilterRules(this, 15);
            if (dnsFilterContent != null) {
                enabledFilters.put(15, dnsFilterContent);
            }
        }
        enabledFilters.put(-1, App.Companion.preferences().getCustomFilteringRules());

        DnsConfiguration dnsConfiguration = new DnsConfiguration(upstreams, fallbacks, systemDns);
        dnsConfiguration.setFilters(enabledFilters);
        // Blocked queries are answered according to the NXDOMAIN blocking mode code.
        dnsConfiguration.setBlockType(DnsProxySettings.BlockingMode.NXDOMAIN.getCode());

        return dnsConfiguration;
    }

    /**
     * Adds the rules under the filter id only when FiltersService returns non-null content;
     * otherwise the map is left unchanged.
     */
    private void tryAddFilterRules(Map<Integer, String> enabledFilters, int filterId) {
        String filterRules = FiltersService.INSTANCE.getFilterRules(this, filterId);
        if (filterRules != null) {
            enabledFilters.put(filterId, filterRules);
        }
    }

    /**
     * Gets TCP connection ID. It will be used to get useful data
     * from the native TcpIp stack.
     *
     * @param remoteAddress remote address
     * @return TCP connection ID
     */
    private long findTcpConnectionId(InetSocketAddress remoteAddress) {
        // Reads the field once, so a stop that sets it to null between the check and the call
        // cannot cause a NullPointerException. A result of 0 means no known connection, whether
        // the stack is absent or has no id for the address.
        NativeTcpIpStack stack = this.nativeTcpIpStack;
        if (stack == null) {
            return 0;
        }

        Long connectionId = stack.getTcpConnectionIdBySocketAddress(remoteAddress);
        return connectionId == null ? 0 : connectionId;
    }

    /**
     * Gets UDP connection ID.
     *
     * @param remoteAddress remote address
     * @return UDP connection ID
     */
    private long findUdpConnectionId(InetSocketAddress remoteAddress) {
        // Uses the same single-read pattern as findTcpConnectionId and returns 0 when nothing is
        // found.
        NativeTcpIpStack stack = this.nativeTcpIpStack;
        if (stack == null) {
            return 0;
        }

        Long connectionId = stack.getUdpConnectionIdBySocketAddress(remoteAddress);
        return connectionId == null ? 0 : connectionId;
    }

    /**
     * Protects socket
     *
     * @param socket socket ID
     * @return true if protected
     */
    private Boolean protectSocket(Integer socket) {
        // VpnService.protect exempts the socket from the tunnel, so the proxy's upstream traffic
        // does not loop back into it. After each failed try the thread waits up to 250 ms; after
        // 20 tries, about 5 s, the method returns false. A null socket is never protected and
        // always uses every try.
        for (int i = 0; i < PROTECT_SOCKET_TRIES_COUNT; i++) {
            if (socket != null && protect(socket)) {
                return true;
            }
            // Couldn't protect socket. Just wait a little bit.
            try {
                synchronized (syncRoot) {
                    // An interruption is logged, and the loop simply moves on to the next try.
                    ProtectionVpnService.syncRoot.wait(PROTECT_SOCKET_WAIT_MS);
                }
            } catch (Exception ex) {
                LOG.warn("Waiting for SYNC_ROOT has been interrupted:\n", ex);
            }
        }

        LOG.warn("Cannot protect socket");
        return false;
    }

    /**
     * Initializes and launches the vpn given configurations
     *
     * @return socket descriptor
     * @throws IOException if something went wrong
     */
    private ParcelFileDescriptor buildVpnService() throws IOException {
        LOG.info("Start building vpn interface");
        NetworkUtils.printNetworkInterfaces();

        //Creating vpn with setting up main parameters
        Builder builder = new Builder();
        builder.setSession(SESSION_NAME);
        builder.setMtu(DEFAULT_MTU);
        builder.addAddress(VPN_ADDRESS, 32);
        setUpRoutes(builder);
        setupDns(builder);
        setupExclusions(builder);

        //Start application intent.
        final Intent configureIntent = App.Companion.getLocalIntent();
        // Lets the system VPN settings open the app's local screen; recent Android releases
        // require an explicit mutability flag on a PendingIntent.
        builder.setConfigureIntent(PendingIntent.getActivity(this, 0, configureIntent, PendingIntent.FLAG_IMMUTABLE));

        // Checked after the builder is filled but before establish, so missing consent is reported
        // as a specific IOException rather than as a null descriptor.
        if (!isVpnServicePrepared(this)) {
            throw new IOException("VPN is not prepared");
        }

        ParcelFileDescriptor pfd = null;
        try {
            // Exceptions from establish are only logged; both an exception and a null return end
            // in the single IOException below.
            pfd = builder.establish();
        } catch (Exception ex) {
            LOG.error("Error while building VPN file descriptor\n", ex);
        }

        if (pfd == null) {
            throw new IOException("Cannot establish a VPN connection");
        }

        LOG.info("Success building vpn interface");

        return pfd;
    }

    //region Builder helpers

    /**
     * A workaround for capturing DNS requests.
     * <p>
     * A fake DNS server address is added to the list of DNS servers and routed through the VPN,
     * so that requests addressed to it are captured by the filtering module.
     */
    private void setupDns(Builder builder) {
        // Apps are given this address as their DNS server, and it is routed into the tunnel. Their
        // queries to it on port 53 then match the DNS redirect rules and reach the local DNS
        // proxy.
        String fakeDns = "121.121.121.121";
        builder.addDnsServer(fakeDns);
        builder.addRoute(fakeDns, 32);
    }

    private void setUpRoutes(Builder builder) {
        // Default route: every IPv4 destination goes through the tunnel unless the sending app is
        // excluded.
        builder.addRoute("0.0.0.0", 0);
    }

    private void setupExclusions(Builder builder) {
        try {
            // exclude ourself
            builder.addDisallowedApplication(this.getPackageName());

            IAllowedApps allowedApps = AllowedAppsServiceLocator.INSTANCE.getProvider();
            if (allowedApps != null) {
                // requireNonNull throws NullPointerException if the provider returns null. That
                // exception is not caught here, so it fails setupVpn as a whole. Each listed
                // package is trimmed and excluded from the tunnel, and an unknown name is logged
                // and skipped without affecting the rest.
                List<String> allowedAppsList = Objects.requireNonNull(allowedApps.getApps());
                if (!allowedAppsList.isEmpty()) {
                    for (String appName : allowedAppsList) {
                        try {
                            builder.addDisallowedApplication(appName.trim());
                        } catch (PackageManager.NameNotFoundException ex) {
                            LOG.warn("Cant find app:", ex);
                        }
                    }
                }
            }
            // exclude WhatsApp
            builder.addDisallowedApplication("com.whatsapp");

        } catch (PackageManager.NameNotFoundException ex) {
            // A NameNotFoundException for this app's own package also lands here and skips every
            // later exclusion.
            LOG.warn("Cant find app:", ex);
        }
    }

    private void logWiFiConnectionInfo() {
        // Only logs the current Wi-Fi state. DHCP fields fall back to "none" when there is no DHCP
        // info, and only a short note is logged when there is no connection info.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            LOG.info("No active WiFi connection");
            return;
        }

        String networkName = wifiInfo.getSSID();
        // DhcpInfo stores addresses as ints, which intToIp turns into dotted text.
        String defaultGateway = dhcpInfo == null ? "none" : intToIp(dhcpInfo.gateway);
        String server = dhcpInfo == null ? "none" : intToIp(dhcpInfo.serverAddress);
        String dns1 = dhcpInfo == null ? "none" : intToIp(dhcpInfo.dns1);
        String dns2 = dhcpInfo == null ? "none" : intToIp(dhcpInfo.dns2);
        String kernelVersion = System.getProperty("os.version");
        LOG.info("Current Wi-Fi connection: {} gateway={} server={} dns1={} dns2={} kernel={}",
                networkName, defaultGateway, server, dns1, dns2, kernelVersion
        );
    }

    /**
     * Creates rules for incoming network connections.
     *
     * @param proxyPort proxy server port
     * @param dnsPort   dns proxy port
     * @return list of network rules
     */
    private List<NetworkRule> getNetworkRules(int proxyPort, Integer dnsPort) {
        List<NetworkRule> rules = new ArrayList<>();
        // Two port ranges, 80–5221 and 5299–0xBFFF (49151). TCP ports outside both ranges, such as
        // 5222–5298, ports above 49151, or ports below 80 other than 53, get no rule and are
        // bypassed.
        List<Range> ranges = Arrays.asList(
                Range.between(80, 5221),
                Range.between(5299, 0xBFFF)
        );
        for (Range range : ranges) {
            rules.add(new NetworkRule(NetworkRule.Action.REDIRECT, Protocol.TCP, null, range, "127.0.0.1", proxyPort));
            rules.add(new NetworkRule(NetworkRule.Action.REDIRECT, Protocol.IQUIC, null, range, "127.0.0.1", proxyPort));
        }
        if (dnsPort == null) {
            return rules;
        }
        // Port 53 lies outside both ranges, so UDP and TCP DNS traffic can only match these two
        // rules, which send it to the DNS proxy's port.
        rules.add(new NetworkRule(NetworkRule.Action.REDIRECT, Protocol.UDP, null, Range.between(53, 53), "127.0.0.1", dnsPort));
        rules.add(new NetworkRule(NetworkRule.Action.REDIRECT, Protocol.TCP, null, Range.between(53, 53), "127.0.0.1", dnsPort));
        return rules;
    }

    //endregion

    protected String intToIp(int i) {
        return String.format("%d.%d.%d.%d", (i & 0xFF), (i >> 8 & 0xFF), (i >> 16 & 0xFF),
                (i >> 24 & 0xFF));
    }

    /**
     * Catching Throwable also turns a null connectionInfo into a null result, so the caller gets
     * null instead of an exception.
     */
    private String getDestinationQuietly(ConnectionInfo connectionInfo) {
        try {
            return connectionInfo.getDstAddress().toString();
        } catch (Throwable error) {
            return null;
        }
    }

    /**
     * Same as getDestinationQuietly, but for the app name.
     */
    private String getAppNameQuietly(ConnectionInfo connectionInfo) {
        try {
            return connectionInfo.getAppName();
        } catch (Throwable error) {
            return null;
        }
    }

    /**
     * Callback object handed to the native stack. For each new flow it resolves the owning app,
     * chooses redirect, bypass or reject, registers the flow and increments the socket count; on
     * close it unregisters the flow and decrements the count.
     */
    class VpnNativeStackListener implements NativeTcpIpStackListener {
        /**
         * The entry for a connection id is removed when its UDP flow closes.
         */
        private final Map<Long, MutablePair<Long, Long>> vpnConnectionStats = new ConcurrentHashMap<>();
        ConnectionsService connectionsService;
        Function2<InetSocketAddress, Protocol, NetworkRule> findNetworkRule;

        VpnNativeStackListener(Function2<InetSocketAddress, Protocol, NetworkRule> findNetworkRule, ConnectionsService connectionsService) {
            this.findNetworkRule = findNetworkRule;
            this.connectionsService = connectionsService;
        }

        @Override
        public ConnectionRequestResult onTcpConnectRequest(long connectionId, TcpIpConnectionInfo cx) {
            try {
                // If we are here then we have received a new TCP connection
                InetSocketAddress remoteAddress = cx.getRemoteAddress();
                // resolveConnectionInfo never returns null, so applyConnectionRules can read the
                // destination directly.
                ConnectionInfo connectionInfo = resolveConnectionInfo(cx);

                // Received TCP NEW report from the TCP/IP stack.
                LOG.debug("TCP id={} onTcpConnectRequest: {}", connectionId, connectionInfo);

                // The computed result is registered first. If increaseSocketCount then returns
                // false, the stack receives REJECT instead.
                ConnectionRequestResult result = applyConnectionRules(connectionId, Protocol.TCP, remoteAddress, connectionInfo);
                connectionsService.registerConnection(connectionId, connectionInfo, result);
                if (!connectionsService.increaseSocketCount(1)) {
                    return ConnectionRequestResult.REJECT;
                }
                return result;
            } catch (Throwable ex) {
                LOG.error("TCP id={} Unexpected exception in the onTcpConnectRequest handler\n", connectionId, ex);
                // Any Throwable makes the flow BYPASS, so the connection passes through unfiltered
                // instead of being dropped.
                return ConnectionRequestResult.BYPASS;
            }
        }

        @Override
        public void onTcpClosed(long id) {
            try {
                LOG.debug("TCP id={} onTcpClosed: Connection closed", id);
                // Bypassed flows produce a Bypassed event with destination and app name when they
                // close; other flows are only unregistered. The socket count is decreased in both
                // cases.
                if (connectionsService.isBypassedConnection(id)) {
                    ConnectionInfo connectionInfo = connectionsService.unregisterConnection(id);
                    App.Companion.addEvent(
                            new CoreLibsEvent(EventType.Bypassed, getDestinationQuietly(connectionInfo), getAppNameQuietly(connectionInfo)));
                } else {
                    connectionsService.unregisterConnection(id);
                }
                connectionsService.decreaseSocketCount(1);
            } catch (Throwable ex) {
                LOG.error("TCP id={} Unexpected exception in the onTcpClosed handler\n", id, ex);
            }
        }

        @Override
        public void onTcpStatistics(long id, long sent, long received) {
            try {
                LOG.debug("TCP id={} Connection statistic: sent={}, received={}", id, sent, received);
            } catch (Throwable ex) {
                LOG.error("TCP id={} Unexpected exception in the onTcpStatistics handler\n", id, ex);
            }
        }

        @Override
        public ConnectionRequestResult onUdpConnectRequest(long id, TcpIpConnectionInfo cx) {
            try {
                InetSocketAddress remoteAddress = cx.getRemoteAddress();
                ConnectionInfo connectionInfo = resolveConnectionInfo(cx);

                LOG.debug("UDP id={} onUdpConnectRequest: {}", id, connectionInfo);

                String appName = ConnectionInfo.getAppName(connectionInfo);

                Protocol protocol = cx.getProtocol();

                //This is an unsupported protocol
                if (protocol == Protocol.GQUIC) {
                    LOG.debug("UDP id={} Rejecting GQUIC connection", id);
                    return ConnectionRequestResult.REJECT;
                }

                if (protocol == Protocol.STUN_TURN && AppSettings.INSTANCE.isBrowser(appName)) {
                    LOG.debug("UDP id={} Blocking STUN/TURN connection", id);
                    return ConnectionRequestResult.REJECT;
                }

                if (protocolIsLikelyGQuic(protocol, cx.getRemoteAddress())) {
                    LOG.debug("UDP id={} Blocking UDP request to 443 port. It is likely the GQUIC that is not supported yet", id);
                    return ConnectionRequestResult.REJECT;
                }

                ConnectionRequestResult result = applyConnectionRules(id, protocol, remoteAddress, connectionInfo);

                connectionsService.registerConnection(id, connectionInfo, result);
                if (!connectionsService.increaseSocketCount(1)) {
                    return ConnectionRequestResult.REJECT;
                }
                return result;
            } catch (Exception ex) {
                // Unlike the TCP handler, this catches Exception rather than Throwable, so an
                // Error propagates to the stack.
                LOG.error("UDP id={} Unexpected exception in the onUdpConnectRequest handler\n", id, ex);
                return ConnectionRequestResult.BYPASS;
            }
        }

        @Override
        public void onUdpClosed(long id) {
            try {
                LOG.debug("UDP id={} onUdpClosed: Connection closed", id);
                connectionsService.isRedirectedConnection(id);
                connectionsService.isBypassedConnection(id);
                connectionsService.unregisterConnection(id);
                connectionsService.decreaseSocketCount(1);
                synchronized (vpnConnectionStats) {
                    vpnConnectionStats.remove(id);
                }
            } catch (Exception ex) {
                LOG.error("UDP id={} Unexpected exception in the onUdpClosed handler\n", id, ex);
            }
        }

        @Override
        public void onUdpStatistics(long id, long sent, long received) {
            LOG.debug("UDP id={} Connection statistic: sent={} received={}", id, sent, received);
        }

        /**
         * Creates connection info for the specified connection.
         * DNS connections are attributed to the DNS module, others are looked up in the connections service
         * and fall back to the default connection info.
         *
         * @param cx - connection to detect the connection info for
         * @return ConnectionInfo structure (cannot be null)
         */
        private ConnectionInfo resolveConnectionInfo(TcpIpConnectionInfo cx) {
            InetSocketAddress localAddress = cx.getLocalAddress();
            InetSocketAddress remoteAddress = cx.getRemoteAddress();
            // Flows to port 53 are assigned to a fixed DNS package name with uid 0, without any
            // lookup.
            if (remoteAddress.getPort() == 53) {
                return new ConnectionInfo(localAddress, remoteAddress, 0, "com.torlanex.dns");
            }

            Protocol protocol = cx.getProtocol();
            ConnectionInfo connectionInfo = App.Companion.connectionsService().findConnectionInfo(ProtectionVpnService.this, localAddress, remoteAddress, protocol);
            if (connectionInfo == null) {
                LOG.debug("Cannot detect the connection info, using System instead");
                // When the owning app cannot be found, the flow is assigned the default connection
                // info instead of staying null.
                connectionInfo = ReservedApps.createDefaultConnectionInfo(localAddress, remoteAddress);
            }

            // For UDP, a new info is built from the stack's own local and remote addresses,
            // keeping only the uid and app name from the lookup.
            if (protocol == Protocol.UDP) {
                //Rebuild the connection info for UDP requests with the actual addresses.
                return new ConnectionInfo(localAddress, remoteAddress, connectionInfo.getUid(), connectionInfo.getAppName());
            }
            return connectionInfo;
        }

        private ConnectionRequestResult applyConnectionRules(long id, Protocol protocol, InetSocketAddress remoteAddress, ConnectionInfo connectionInfo) {

            // With no destination address no rule can match, so the flow is let through.
            if (connectionInfo.getDstAddress() == null) {
                LOG.debug("{} id={} Bypassing connection as either connection info or dst address is unknown", protocol, id);
                return ConnectionRequestResult.BYPASS;
            }

            NetworkRule networkRule = findNetworkRule.invoke(remoteAddress, protocol);

            if (networkRule == null || networkRule.getAction() != NetworkRule.Action.REDIRECT) {
                return ConnectionRequestResult.BYPASS;
            } else {
                return ConnectionRequestResult.redirect(networkRule.getRedirectAddress());
            }
        }

        private boolean protocolIsLikelyGQuic(Protocol protocol, InetSocketAddress remoteAddress) {
            if (remoteAddress == null) {
                return false;
            }
            // Only the generic UDP protocol value counts. UDP to port 443 returns true, while an
            // IQUIC flow to port 443 returns false and continues to the rules, where the IQUIC
            // range rule redirects it to the proxy.
            return protocol == Protocol.UDP && remoteAddress.getPort() == 443;
        }
    }
}

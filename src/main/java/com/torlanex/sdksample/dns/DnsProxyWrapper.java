/*
 * Builds and owns a DnsProxy listening on localhost at the local DNS port. Its upstreams,
 * fallback, bootstrap, filtering and DNS64 servers come from the given configuration or, where
 * that is empty, from system DNS. start creates the proxy and registers a connectivity receiver,
 * and stop unregisters the receiver and closes the proxy. In between, each connectivity change
 * rebuilds the proxy on a background thread unless the setup is fully custom. A static lock guards
 * the started flag and the proxy reference, and every build fills a fresh upstream ID table that
 * is handed to the event handler.
 */
package com.torlanex.sdksample.dns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.SparseArray;

import com.torlanex.dnslibs.proxy.Dns64Settings;
import com.torlanex.dnslibs.proxy.DnsProxy;
import com.torlanex.dnslibs.proxy.DnsProxySettings;
import com.torlanex.dnslibs.proxy.ListenerSettings;
import com.torlanex.dnslibs.proxy.UpstreamSettings;
import com.torlanex.sdksample.concurrent.ThreadManager;

import j$.util.Objects;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper for DnsProxy.
 * All logic for configuring, managing the dnsProxy should be placed here.
 */
public class DnsProxyWrapper {
    private static final Logger LOG = LoggerFactory.getLogger(DnsProxyWrapper.class);
    /**
     * Static, so all wrapper instances share this one lock.
     */
    private static final Object SYNC_OBJ = new Object();

    private final Context context;
    private final int listenPort;

    private DnsConfiguration dnsConfiguration;
    private final List<String> upstreams;
    private final List<String> bootstrapDns;
    private final List<String> fallbackDns;

    /**
     * True when the configuration lists its own upstreams. In that case they replace system DNS,
     * and a fallback is set unless it is disabled.
     */
    private boolean customDnsProvider;

    /**
     * Set only while a proxy is running. Restarts check it, so a network event after stop does
     * nothing.
     */
    private boolean started;
    private NetworkReceiver networkReceiver;
    private DnsProxy dnsProxy;

    public DnsProxyWrapper(Context context, DnsConfiguration dnsConfiguration) {
        this.context = context;
        this.upstreams = dnsConfiguration.getUpstreams();
        this.dnsConfiguration = dnsConfiguration;
        this.bootstrapDns = dnsConfiguration.getBootstrapDns();
        this.fallbackDns = dnsConfiguration.getFallbackDns();
        this.customDnsProvider = !CollectionUtils.isEmpty(upstreams);
        this.listenPort = NetworkUtils.LOCAL_DNS_SERVER_PORT;
    }

    /**
     * Starts the DNS proxy with the configured settings.
     * Sets up upstreams, fallback DNS, filtering configuration, and network listener.
     */
    public void start() throws IOException {
        LOG.info("Starting DnsProxy");

        // If createDnsProxy throws, the receiver is not registered and started stays false.
        synchronized (SYNC_OBJ) {
            setLogLevel();
            dnsProxy = createDnsProxy();
            registerNetworkReceiver();
            started = true;
        }
        LOG.info("DnsProxy has been started");
    }

    /**
     * Stops the DNS proxy and unregisters any network listeners.
     * Closes the current proxy instance.
     */
    public void stop() {
        synchronized (SYNC_OBJ) {
            // A repeated stop returns here, so the receiver is unregistered and the proxy closed
            // once per start.
            if (!started) {
                LOG.info("DnsProxy is stopped already");
                return;
            }
            LOG.info("Stopping DnsProxy");
            // Cleared under the lock before closing, so a queued restart that takes the lock
            // afterwards sees started false and returns.
            started = false;
            unregisterNetworkReceiver();
            dnsProxy.close();
            dnsProxy = null;
        }
        LOG.info("DnsProxy has been stopped");
    }

    /**
     * Returns the port on which the DNS proxy is listening.
     *
     * @return The port number.
     */
    public int getListenPort() {
        return listenPort;
    }

    /**
     * Replaces the running proxy with a newly built one, which re-reads system DNS servers and
     * IPv6 state. It returns without action when the wrapper is not started.
     */
    private void restart() throws IOException {
        synchronized (SYNC_OBJ) {
            LOG.debug("Restarting DnsProxy");
            if (!started) {
                LOG.debug("DnsProxy is stopped already");
                return;
            }
            if (dnsProxy != null) {
                dnsProxy.close();
            } else {
                LOG.warn("DnsProxy is null, but it shouldn't be!");
            }
            dnsProxy = createDnsProxy();
        }
    }

    /**
     * A new receiver object is created on every start and dropped on stop.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetworkReceiver();
        IntentFilter networkIntentFilter = new IntentFilter();
        networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, networkIntentFilter);
    }

    private void unregisterNetworkReceiver() {
        // The null check makes this a no-op when no receiver is registered.
        if (context != null && networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    private void setLogLevel() {
        DnsProxy.setLogLevel(LOG.isDebugEnabled() ? DnsProxy.LogLevel.DEBUG : DnsProxy.LogLevel.INFO);
    }

    /**
     * Settings are built in a fixed order: listener, main upstreams, fallback, filtering, DNS64.
     * IDs in the shared table follow that order. For example, two upstreams, two fallbacks and one
     * DNS64 server get IDs 1-2, 3-4 and 5. Any failure is rethrown as IOException.
     */
    private DnsProxy createDnsProxy() throws IOException {
        try {
            SparseArray<String> upstreamsById = new SparseArray<>();
            DnsProxySettings dnsProxySettings = new DnsProxySettings();

            setListener(dnsProxySettings);
            setUpstreamSettings(dnsProxySettings, upstreamsById);
            setFallbackDns(dnsProxySettings, upstreamsById);
            setFilteringConfiguration(dnsProxySettings);
            setDns64Settings(dnsProxySettings, upstreamsById);

            dnsProxySettings.setBlockIpv6(false);

            LOG.debug("Initializing DnsProxy");
            return new DnsProxy(dnsProxySettings, new DnsProxyEventHandler(upstreamsById));
        } catch (Exception e) {
            throw new IOException("Can not configure DnsProxy\n", e);
        }
    }

    private void setDns64Settings(DnsProxySettings dnsProxySettings, SparseArray<String> upstreamsById) {
        // DNS64 is configured only when getting an IPv6 check result of true, which comes from the
        // active network's addresses or, if those can't be read, from all interfaces.
        if (!NetworkUtils.hasIPv6NetworkInterface(context)) {
            // No needs to set DNS settings, if there's no IPv6 interface
            LOG.debug("No needs to set DNS64 settings");
            return;
        }

        Dns64Settings dns64Settings = new Dns64Settings();
        // Passing null makes getPredefinedOrSystemDns use system DNS, or FALLBACK_DNS when that is
        // unavailable. These upstreams get an empty bootstrap list.
        dns64Settings.setUpstreams(createUpstreamSettings(DnsProxyUtils.getPredefinedOrSystemDns(context, null),
                upstreamsById));
        dns64Settings.setWaitTimeMs(DnsProxyUtils.DNS64_WAIT_MS);
        dns64Settings.setMaxTries(DnsProxyUtils.DNS_64_MAX_TRIES);

        dnsProxySettings.setDns64(dns64Settings);
        LOG.debug("Set DNS64 settings");
    }

    private void setFallbackDns(DnsProxySettings dnsProxySettings, SparseArray<String> upstreamsById) {
        // Do not set fallback in case user disabled it explicitly
        if (isFallbackDisabled()) {
            LOG.debug("User disabled fallback. No need to set fallback DNS");
            return;
        }

        // In case of custom setup, we always set fallback, no matter it's predefined or default
        if (!customDnsProvider && CollectionUtils.isEmpty(fallbackDns)) {
            LOG.debug("No need to set fallback DNS");
            return;
        }
        // Reached when the fallback list is non-empty or the upstreams are custom. An empty
        // fallback list is replaced by system DNS. For example, custom upstreams with no fallback
        // list get system DNS as fallback, while default upstreams with no fallback list skip this
        // step.
        dnsProxySettings.setFallbacks(
                createUpstreamSettings(DnsProxyUtils.getPredefinedOrSystemDns(context, fallbackDns), upstreamsById));
        LOG.debug("Set fallback DNS");
    }

    private boolean isFallbackDisabled() {
        // Joining with a null separator concatenates the entries, so a list that joins to exactly
        // "none", such as the single entry "none", disables fallback. A null list joins to null
        // and does not match.
        return Objects.equals(StringUtils.join(fallbackDns, null), "none");
    }

    private void setFilteringConfiguration(DnsProxySettings dnsProxySettings) {
        // With no filters, neither the filter params nor the blocking mode are set.
        if (dnsConfiguration.getFilters() == null || dnsConfiguration.getFilters().isEmpty()) {
            LOG.debug("No needs to set filtering config");
            return;
        }
        dnsProxySettings.setFilterParams(dnsConfiguration.getFilters(), true);
        // The configured block type is mapped through its code to a BlockingMode.
        dnsProxySettings.setBlockingMode(DnsProxySettings.BlockingMode.fromCode(dnsConfiguration.getBlockType()));
        LOG.debug("Set filtering config");
    }

    private void setListener(DnsProxySettings proxySettings) {
        ListenerSettings listenerSettings = new ListenerSettings();
        listenerSettings.setPort(listenPort);
        listenerSettings.setAddress(NetworkUtils.LOCALHOST_ADDRESS);
        proxySettings.setListeners(new ArrayList<ListenerSettings>() {{
            add(listenerSettings);
        }});
        LOG.debug("Set DnsProxy listener to port {}", listenPort);
    }

    private void setUpstreamSettings(DnsProxySettings proxySettings, SparseArray<String> upstreamsById) {
        // Custom upstreams are used as given; otherwise system DNS, or the fallback pair, become
        // the upstreams. Only these main upstreams receive bootstrap servers.
        List<String> servers = customDnsProvider
                ? upstreams
                : DnsProxyUtils.getPredefinedOrSystemDns(context, null);
        proxySettings.setUpstreams(createUpstreamSettings(servers, getBootstrapDns(), upstreamsById));
        LOG.debug("Set upstreams to DnsProxy");
    }

    private List<UpstreamSettings> createUpstreamSettings(List<String> servers, SparseArray<String> upstreamsById) {
        return createUpstreamSettings(servers, new ArrayList<>(), upstreamsById);
    }

    private List<UpstreamSettings> createUpstreamSettings(List<String> servers, List<String> bootstrap,
            SparseArray<String> upstreamsById) {
        List<UpstreamSettings> result = new ArrayList<>();
        for (String server : servers) {
            // IDs continue from the table's current size, so upstream, fallback and DNS64 lists
            // get distinct consecutive IDs within one build. The table is new for each
            // createDnsProxy call, so IDs restart at 1 after every restart.
            int id = upstreamsById.size() + 1;
            upstreamsById.append(id, server);
            // Every upstream uses the configuration's timeout.
            result.add(new UpstreamSettings(server, bootstrap, dnsConfiguration.getTimeout(), null, id));
        }
        return result;
    }

    private List<String> getBootstrapDns() {
        if (CollectionUtils.isNotEmpty(bootstrapDns)) {
            LOG.debug("Predefined bootstrap DNS will be used");
            return bootstrapDns;
        }

        // getDnsServers can return null on error or when no usable network exists; the isNotEmpty
        // check below handles both null and empty.
        List<String> systemServers = NetworkUtils.getDnsServers(context);
        return new ArrayList<String>() {
            {
                if (CollectionUtils.isNotEmpty(systemServers)) {
                    addAll(systemServers);
                    LOG.debug("System servers will be used as a bootstrap");
                } else {
                    LOG.debug("Failed to get system DNS servers");
                }
                if (CollectionUtils.isNotEmpty(fallbackDns) && !isFallbackDisabled()) {
                    LOG.debug("Custom fallback servers will be used as a bootstrap");
                    addAll(fallbackDns);
                } else {
                    LOG.debug("Default fallback servers will be used as a bootstrap");
                    addAll(NetworkUtils.FALLBACK_DNS);
                }
            }
        };
    }

    /**
     * Registered only between start and stop. Each connectivity broadcast may trigger a rebuild of
     * the proxy.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                LOG.warn("Invalid action received {}", action);
                return;
            }

            // The work runs through ThreadManager, so the rebuild and its lock wait happen outside
            // onReceive.
            ThreadManager.run(() -> {
                LOG.debug("Handling connectivity change event");
                // Disconnected states are ignored, so a rebuild happens only once a network is
                // connected.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return;
                }

                try {
                    if (!started) {
                        LOG.debug("DnsProxy is not started, doing nothing");
                        return;
                    }

                    // If it is fully custom setup, no point in restart dnsproxy on network change
                    if (CollectionUtils.isNotEmpty(bootstrapDns) && CollectionUtils.isNotEmpty(fallbackDns)
                            && customDnsProvider) {
                        LOG.debug("DnsProxy is fully custom configured, doing nothing");
                        return;
                    }

                    // Rebuilding picks up new system DNS servers and the new IPv6 state for DNS64.
                    restart();
                } catch (IOException e) {
                    LOG.error("Error while restarting the DnsProxy", e);
                }
            });
        }
    }
}

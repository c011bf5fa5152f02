/*
 * Runs a local filtering proxy on top of the core library's proxy server. The constructor parses
 * the per-app HTTPS list, builds the ad-blocking and HTTPS settings, and creates the server with a
 * Listener and a dedicated executor. start binds the server, and close releases both the server
 * and the executor. The Listener gets the server's callbacks: it keeps one SessionInfo per session
 * id and the pending BeforeRequestEvent per request id in concurrent maps. For each new connection
 * it decides whether to reject it, filter its HTTPS or bypass it, and it forwards request, cookie
 * and HTML-removal outcomes as events to App.
 */
package com.av.adblocker.filtering

import android.content.Context
import com.torlanex.corelibs.CoreLibs
import com.torlanex.corelibs.network.Protocol
import com.torlanex.corelibs.proxy.BeforeRequestEvent
import com.torlanex.corelibs.proxy.BrowserApiRequestEvent
import com.torlanex.corelibs.proxy.CertificateEvent
import com.torlanex.corelibs.proxy.ConnectionClosedEvent
import com.torlanex.corelibs.proxy.ConnectionInfo
import com.torlanex.corelibs.proxy.CookieModifiedEvent
import com.torlanex.corelibs.proxy.FilterAction
import com.torlanex.corelibs.proxy.FilteringConfig
import com.torlanex.corelibs.proxy.HtmlElementRemovedEvent
import com.torlanex.corelibs.proxy.ProxyServerConfig
import com.torlanex.corelibs.proxy.ProxyServerListener
import com.torlanex.corelibs.proxy.ProxyUtils
import com.torlanex.corelibs.proxy.RequestProcessedEvent
import com.torlanex.lite.sdk.commons.io.IoUtils
import com.av.adblocker.App
import com.av.adblocker.concurrent.ThreadManager
import org.apache.commons.lang3.ArrayUtils
import org.slf4j.LoggerFactory
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledExecutorService

/**
 * Per-session counters and filter decision, created in resolveConnectionInfo and dropped in
 * onConnectionClosed; the fields are plain vars updated from listener callbacks.
 */
private class SessionInfo(val connectionInfo: ConnectionInfo) {
    var sessionId: Long = 0
    var connectionId: Long = 0
    var requestsStarted = 0
    var requestsProcessed = 0
    var bytesSent: Long = 0
    var bytesReceived: Long = 0
    /**
     * Copy of the action also set on connectionInfo, kept here so onConnectionClosed can log it
     * after the session is removed.
     */
    var filterAction: FilterAction? = null
}

/**
 * Construction already creates the executor and the server, so close releases them even when start
 * was never called.
 */
class ProxyServerWrapper @Throws(IOException::class) constructor(
    private val context: Context, private val listenAddress: InetSocketAddress, configuration: ProxyServerWrapperConfiguration, findTcpConnectionId: (InetSocketAddress) -> Long, protectSocket: (Int) -> Boolean, connectionsService: ConnectionsService, isBrowser: (String) -> Boolean
) {
    /**
     * Set only after a successful server.start, so if start throws, the wrapper still counts as
     * not started.
     */
    private var started = false
    /**
     * Handed to the server for delivering listener callbacks; close shuts it down in both of its
     * branches.
     */
    private val eventListenerExecutorService: ScheduledExecutorService =
        ThreadManager.create(PROXY_SERVER_THREAD_PREFIX)
    private val server: com.torlanex.corelibs.proxy.ProxyServer

    /**
     * Example: "com.a\n//com.b\n\n  com.c " yields [com.a, com.c]; isHttpsFiltering later compares
     * these ignoring case.
     */
    init {
        // One package name per line; blank lines and lines starting with "//" are skipped
        val httpsFilteredApps = configuration.httpsFilteredApps.split("\n")
            .map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("//") }
        val listener = Listener(
            findTcpConnectionId, isBrowser, connectionsService,
            configuration.httpsFilteringEnabled, configuration.httpsOpportunistic, httpsFilteredApps, context
        )
        // Built after the listener; it may carry no HTTPS settings when no certificate is
        // available, see createHttpsFilteringConfiguration.
        val proxyServerConfig = createProxyServerConfiguration(configuration)
        // A static setting on ProxyUtils taken from the configuration, so it is not scoped to this
        // instance alone.
        ProxyUtils.setHtmlElementInHtmlElementRemovedEvent(configuration.isRemovedHtmlLogEnabled)
        // protectSocket is passed to the server unchanged, and events reach the listener through
        // eventListenerExecutorService.
        server = ProxyServer(context, proxyServerConfig, listener, eventListenerExecutorService, protectSocket)
    }

    @Throws(IOException::class)
    fun start() {
        // A repeated call only logs and returns, so the server is never bound twice.
        if (started) {
            LOG.info("Proxy server is already started, doing nothing")
            return
        }
        LOG.info("Starting the proxy server")
        // listenAddress.address.address is the raw IP byte array from InetAddress, passed with the
        // requested port.
        server.start(listenAddress.address.address, listenAddress.port)
        CoreLibs.refreshNetworkParams(context)
        started = true
    }

    /**
     * Asked from the server's runtime properties instead of being taken from listenAddress.
     */
    val proxyPort: Int
        get() = server.runtimeProperties.getProxyListenPort()

    /**
     * Both branches close the server quietly and shut down the executor; they differ only in
     * logging and in resetting started.
     */
    fun close() {
        if (!started) {
            LOG.info("Proxy server is already closed")
            IoUtils.closeQuietly(server)
            eventListenerExecutorService.shutdown()
            return
        }
        LOG.info("Closing the proxy server")
        IoUtils.closeQuietly(server)
        eventListenerExecutorService.shutdown()
        started = false
        LOG.info("The proxy server has been stopped successfully")
    }

    /**
     * Assembles the top-level server settings from the app's own package data, the filter
     * configuration and the optional HTTPS configuration.
     */
    private fun createProxyServerConfiguration(configuration: ProxyServerWrapperConfiguration): ProxyServerConfig {
        val proxyServerConfig = ProxyServerConfig()
        proxyServerConfig.setAppVersion(getVersion(context))
        proxyServerConfig.setAppName(context.getPackageName())
        proxyServerConfig.setApplicationId(configuration.applicationId)
        proxyServerConfig.setInjectionsHost("local.adguard.org")
        proxyServerConfig.setLocalApiServerPort(0)
        proxyServerConfig.setFilteringConfig(createFilteringConfiguration(configuration))
        // This may be null when no certificate is available; the value is passed on as is.
        proxyServerConfig.setHttpsFilteringConfig(
            createHttpsFilteringConfiguration(
                configuration
            )
        )
        return proxyServerConfig
    }

    private fun createFilteringConfiguration(configuration: ProxyServerWrapperConfiguration): FilteringConfig {
        val filteringConfig = FilteringConfig()
        filteringConfig.setAdguardHeadersEnabled(false)
        val locale = Locale.getDefault()
        // Example: a default locale of English/United States gives "en-US"; an empty country gives
        // "en-".
        filteringConfig.setLocale(locale.getLanguage() + "-" + locale.getCountry())
        // Ad blocking is turned on only when at least one filter list is configured; the filter
        // list below is still set, and is empty in that case.
        filteringConfig.setAdBlockingEnabled(!configuration.filterRules.isEmpty())
        // Safe browsing is configured only when enabled; otherwise FilteringConfig keeps whatever
        // it holds by default.
        if (configuration.isBrowsingSecurityEnabled) {
            val safebrowsingConfig = FilteringConfig.Safebrowsing()
            safebrowsingConfig.dnsApiHost = "dns.torlanex.com"
            filteringConfig.setSafebrowsingConfig(safebrowsingConfig)
        }
        filteringConfig.setFilters(toFilters(configuration.filterRules))
        filteringConfig.setClickedLinksInterceptionConfig(FilteringConfig.ClickedLinksInterceptionConfig())
        return filteringConfig
    }

    /**
     * Returns null in two cases: the certificate is not found in the user key store, or no
     * cert/key pair can be obtained; the proxy is then configured without HTTPS filtering
     * settings.
     */
    private fun createHttpsFilteringConfiguration(configuration: ProxyServerWrapperConfiguration): ProxyServerConfig.HttpsFiltering? {
        if (!App.httpsCertificateService().findCertificateInKeyStore()) {
            LOG.warn("HTTPs certificate not found in the User Key Store, return null instead of https filtering confguration")
            return null
        }
        val httpsCertKeyPair = App.httpsCertificateService().getOrCreateCertKeyPair() ?: return null
        val httpsFiltering = ProxyServerConfig.HttpsFiltering()
        httpsFiltering.setRootCertificate(httpsCertKeyPair.certificate)
        httpsFiltering.setRootCertificateKey(httpsCertKeyPair.privateKey)
        // Which connections actually get HTTPS filtering is decided per connection by
        // Listener.getFilterAction, which returns DEFAULT or BYPASS_HTTPS.
        httpsFiltering.mode = ProxyServerConfig.HttpsFiltering.Mode.WHITELIST
        httpsFiltering.setEnableTLS13(true)
        httpsFiltering.setAlwaysFilterEvDomainList("")
        // The generated certificates are cached in a "certs" directory under the app's private
        // files directory.
        httpsFiltering.setCertificatesCache(File(context.filesDir, PROXY_CERTS_DIRNAME).toString())
        return httpsFiltering
    }

    /**
     * Builds one trusted FilterConfig per map entry, with the map key as list id and the value as
     * rule text, in the map's iteration order; an empty map gives an empty list.
     */
    private fun toFilters(filterRules: Map<Int, String>): List<FilteringConfig.FilterConfig> {
        val configs: MutableList<FilteringConfig.FilterConfig> = ArrayList(filterRules.size)
        for ((listId, content) in filterRules) {
            val filterConfig = FilteringConfig.FilterConfig()
            filterConfig.setTrusted(true)
            filterConfig.setListId(listId)
            filterConfig.setContent(content)
            configs.add(filterConfig)
        }
        return configs
    }

    /**
     * Returns "0" when the app's own package info is unavailable; otherwise it returns
     * versionName, which itself may be null.
     */
    private fun getVersion(context: Context): String? {
        val packageInfo = PackageManagerUtils.getOwnPackageInfo(context) ?: return "0"
        return packageInfo.versionName
    }

    /**
     * Receives the proxy server's callbacks; it matches each event to its session through
     * sessionId and to its pending request through requestId.
     */
    class Listener(
        private val findTcpConnectionId: (InetSocketAddress) -> Long, private val isBrowser: (String) -> Boolean, private val connectionsService: ConnectionsService, private val httpsFilteringEnabled: Boolean, private val httpsOpportunistic: Boolean, private val httpsFilteredApps: List<String>, private val context: Context
    ) : ProxyServerListener {
        /**
         * Keyed by proxy session id; filled in resolveConnectionInfo and cleared in
         * onConnectionClosed, so any event for an unknown id is logged and skipped.
         */
        private val sessions: MutableMap<Long, SessionInfo> = ConcurrentHashMap()
        /**
         * Keyed by request id; filled in onBeforeRequest and removed in onRequestProcessed, while
         * cookie and HTML-removal events only look entries up.
         */
        private val beforeRequestEvents: MutableMap<Long, BeforeRequestEvent> = ConcurrentHashMap()
        override fun onNewConnection(
            clientAddress: InetSocketAddress, serverLocalAddress: InetSocketAddress?, sessionId: Long
        ): ConnectionInfo {
            val connectionInfo = resolveConnectionInfo(sessionId, clientAddress)
            // Reserves a count of 2 in the connections service, which onConnectionClosed gives
            // back; a failed reservation overrides the action chosen in resolveConnectionInfo with
            // REJECT.
            if (!connectionsService.increaseSocketCount(2L)) {
                connectionInfo.filterAction = FilterAction.REJECT
            }
            return connectionInfo
        }

        override fun onBeforeRequest(event: BeforeRequestEvent) {
            val sessionInfo: SessionInfo? = sessions[event.sessionId]
            if (sessionInfo == null) {
                LOG.warn("Cannot find session info with id={}", event.sessionId)
                return
            }
            // Kept so that later cookie and HTML-removal callbacks for the same request can find
            // it; onCookieModified takes the host from it.
            beforeRequestEvents[event.requestId] = event
            ++sessionInfo.requestsStarted
            LOG.debug("TCP id={} onBeforeRequest: {}", sessionInfo.connectionId, event.url)
        }

        override fun onRequestProcessed(event: RequestProcessedEvent) {
            val sessionInfo: SessionInfo? = sessions[event.sessionId]
            if (sessionInfo == null) {
                LOG.warn("Cannot find session info with id={}", event.sessionId)
                return
            }
            // A non-HTTP1 event with no remote address is dropped, though its pending request
            // entry is still removed; HTTP1 events go on even without an address.
            if (event.remoteAddress == null && event.protocol != Protocol.HTTP1) {
                LOG.warn("Event for session with id={} is empty. There is nothing to post in filtering log", event.sessionId)
                beforeRequestEvents.remove(event.requestId)
                return
            }
            val connectionId = sessionInfo.connectionId
            ++sessionInfo.requestsProcessed
            sessionInfo.bytesReceived += event.bytesReceived
            sessionInfo.bytesSent += event.bytesSent
            val packageName = getAppNameOrSystemPackage(sessionInfo.connectionInfo)
            val url: String = event.requestUrl
            val host = UrlUtils.getHost(url)
            val appliedRules = event.appliedRules
            if (appliedRules != null) {
                if (appliedRules.url != null && !appliedRules.url.isWhitelist) {
                    val filterListId = appliedRules.url.filterListId
                }
                val rulesCount = ArrayUtils.getLength(appliedRules.csp) + ArrayUtils.getLength(appliedRules.replace)
            }
            val safebrowsingHit = event.safebrowsingHit
            // A missing entry is only logged; the request is still logged and posted.
            if (beforeRequestEvents.remove(event.requestId) == null) {
                LOG.warn("Cannot find beforeRequestEvent with id {}", event.requestId)
            }
            LogUtils.logRequest(connectionId, event)
            // The posted event uses the host and app name carried by the event itself.
            App.addEvent(
                CoreLibsEvent(EventType.NativeProxyRequestProcessed, event.host, event.appName, event.requestStatus)
            )
        }

        override fun onConnectionClosed(event: ConnectionClosedEvent) {
            // The session is removed before the check, so later events for this id find nothing.
            val sessionInfo: SessionInfo? = sessions.remove(event.id)
            if (sessionInfo == null) {
                LOG.warn("Cannot find session info with id={}", event.id)
                return
            }
            // Gives back the 2 counted in onNewConnection.
            connectionsService.decreaseSocketCount(2L)
            LOG.debug(
                "TCP id={} Connection closed: action={} sent={} received={} requestsStarted={} requestsProcessed={}", sessionInfo.connectionId, sessionInfo.filterAction, sessionInfo.bytesSent, sessionInfo.bytesReceived, sessionInfo.requestsStarted, sessionInfo.requestsProcessed
            )
        }

        /**
         * Defaults to ADD_EXCEPTION, including for unknown sessions. Example: a non-browser app
         * with opportunistic mode on and an UNKNOWN_CA certificate gets ADD_EXCEPTION; the same
         * app with opportunistic mode off gets IGNORE.
         */
        override fun onCertificate(event: CertificateEvent): CertificateEvent.Action {
            val sessionId = event.sessionId
            val sessionInfo: SessionInfo? = sessions[sessionId]
            var result = CertificateEvent.Action.ADD_EXCEPTION
            if (sessionInfo == null) {
                LOG.warn("Cannot find sessionInfo with sessionId={}", sessionId)
            } else {
                val appName: String = sessionInfo.connectionInfo.getAppName()
                val isBrowser = isBrowser(appName)
                if (event.type == CertificateEvent.Type.UNKNOWN_CA && (isBrowser || !httpsOpportunistic)) {
                    // Return ignore for all browsers and also in case the "Https opportunistic" option is disabled
                    result = CertificateEvent.Action.IGNORE
                }
            }
            LOG.debug("onCertificate {} {} {} {}", sessionId, event.domain, event.type, result)
            return result
        }

        override fun onHtmlElementRemoved(event: HtmlElementRemovedEvent) {
            val requestId = event.requestId
            val sessionId = event.sessionId
            // Only requests still pending count, so an HTML-removal event arriving after
            // onRequestProcessed removed the entry is dropped.
            if (beforeRequestEvents[requestId] == null) {
                LOG.warn("Cannot find beforeRequestEvent with requestId={}", requestId)
                return
            }
            val sessionInfo: SessionInfo? = sessions[sessionId]
            if (sessionInfo == null) {
                LOG.warn("Cannot find session info with id={}", sessionId)
                return
            }
            val packageName = getAppNameOrSystemPackage(sessionInfo.connectionInfo)
            App.addEvent(
                CoreLibsEvent(EventType.HtmlElementRemoved, event.blockedUrl, packageName)
            )
            LOG.debug("onHtmlElementRemoved {} {}: {}", sessionId, requestId, event.htmlElement)
        }

        override fun onCookieModified(event: CookieModifiedEvent) {
            val sessionInfo: SessionInfo? = sessions[event.sessionId]
            if (sessionInfo == null) {
                LOG.warn("Cannot find session info with id={}", event.sessionId)
                return
            }
            // The cookie event is posted with the host of the original request.
            val beforeRequestEvent = beforeRequestEvents[event.requestId]
            if (beforeRequestEvent == null) {
                LOG.warn("Cannot find beforeRequestEvent with requestId={}", event.requestId)
                return
            }
            val packageName = getAppNameOrSystemPackage(sessionInfo.connectionInfo)
            App.addEvent(
                CoreLibsEvent(EventType.CookieModified, beforeRequestEvent.host, packageName)
            )
        }

        override fun onBrowserApiRequest(event: BrowserApiRequestEvent) {
            // Browser API requests are not handled
        }

        /**
         * Registers the session and chooses its filter action; it is called once per new
         * connection, from onNewConnection.
         */
        private fun resolveConnectionInfo(
            sessionId: Long, clientAddress: InetSocketAddress
        ): ConnectionInfo {
            var connectionId = findTcpConnectionId(clientAddress)
            // A zero id means the TCP connection was not found, and the session id is then used as
            // the connection id for the lookup below.
            if (connectionId == 0L) {
                LOG.warn("Cannot resolve connection ID for session {}. Using session ID instead.", sessionId)
                connectionId = sessionId
            }
            // Falls back to a default ConnectionInfo for the client address when the connections
            // service has no entry.
            val connectionInfo: ConnectionInfo = connectionsService.findConnection(connectionId)
                ?: ReservedApps.createDefaultConnectionInfo(clientAddress, null)
            val sessionInfo = SessionInfo(connectionInfo)
            sessionInfo.sessionId = sessionId
            sessionInfo.connectionId = connectionId
            sessions[sessionId] = sessionInfo
            // A connection with no known destination is always rejected; otherwise the action
            // depends on the app.
            val filterAction: FilterAction = if (connectionInfo.dstAddress == null) {
                FilterAction.REJECT
            } else {
                getFilterAction(connectionInfo)
            }
            connectionInfo.filterAction = filterAction
            sessionInfo.filterAction = filterAction
            val message = "TCP id=$connectionId resolveConnectionInfo: sessionId=$sessionId connectionInfo=$connectionInfo"
            LOG.debug(message)
            return connectionInfo
        }

        /**
         * DEFAULT for apps that are HTTPS-filtered, BYPASS_HTTPS for all others.
         */
        private fun getFilterAction(connectionInfo: ConnectionInfo): FilterAction {
            return if (isHttpsFiltering(getAppNameOrSystemPackage(connectionInfo))) {
                FilterAction.DEFAULT
            } else {
                FilterAction.BYPASS_HTTPS
            }
        }

        /**
         * Example: with the switch on and the list [com.Example.App], "com.example.app" gives
         * true; with the switch off, every package gives false.
         */
        private fun isHttpsFiltering(packageName: String): Boolean {
            if (!httpsFilteringEnabled) {
                return false
            }
            for (i in httpsFilteredApps) {
                if (i.equals(packageName, ignoreCase = true)) {
                    return true
                }
            }
            return false
        }

        companion object {
            private val LOG = LoggerFactory.getLogger(Listener::class.java)
        }
    }

    companion object {
        /**
         * Directory name under filesDir for the certificate cache.
         */
        private const val PROXY_CERTS_DIRNAME = "certs"
        /**
         * Name prefix given to ThreadManager for the listener executor.
         */
        private const val PROXY_SERVER_THREAD_PREFIX = "proxy-server"
        private val LOG = LoggerFactory.getLogger(
            ProxyServerWrapper::class.java
        )
    }
}

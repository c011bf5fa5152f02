/*
 * Runs a local proxy server from a ProxyServerWrapperConfiguration and turns its connection and
 * request callbacks into per-session bookkeeping and app events. The constructor parses the HTTPS
 * app list, builds filtering and HTTPS configs, sets the CoreLibs developer flags, and gives
 * ProxyServer a Listener and a dedicated executor. start and close are guarded by the started
 * flag. Listener tracks each session from onNewConnection until onConnectionClosed, and each
 * request from onBeforeRequest until onRequestProcessed. It also reserves two sockets with
 * ConnectionsService per accepted connection and releases them on close.
 */
package com.torlanex.sdksample.filtering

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
import com.torlanex.corelibs.proxy.FilteringConfig.ClickedLinksInterceptionConfig
import com.torlanex.corelibs.proxy.FilteringConfig.FilterConfig
import com.torlanex.corelibs.proxy.FilteringConfig.Safebrowsing
import com.torlanex.corelibs.proxy.HtmlElementRemovedEvent
import com.torlanex.corelibs.proxy.ProxyServerConfig
import com.torlanex.corelibs.proxy.ProxyServerConfig.HttpsFiltering
import com.torlanex.corelibs.proxy.ProxyServerListener
import com.torlanex.corelibs.proxy.RequestProcessedEvent
import com.torlanex.corelibs.proxy.TlsInfoEvent
import com.torlanex.lite.sdk.commons.io.IoUtils
import com.torlanex.sdksample.App
import com.torlanex.sdksample.concurrent.ThreadManager

import java.io.File
import java.net.InetSocketAddress
import java.util.EnumSet
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import org.apache.commons.lang3.ArrayUtils
import org.slf4j.LoggerFactory

/**
 * Wraps the CoreLibs proxy server.
 *
 * @property context Android context
 * @property listenAddress local address + port on which the proxy server listens for incoming connections.
 */
class ProxyServerWrapper(
    private val context: Context,
    private val listenAddress: InetSocketAddress,
    configuration: ProxyServerWrapperConfiguration,
    findTcpConnectionId: (source: InetSocketAddress) -> Long,
    findUdpConnectionId: (source: InetSocketAddress) -> Long,
    protectSocket: (Int) -> Boolean,
    connectionsService: ConnectionsService,
    isBrowser: (appName: String) -> Boolean
) {
    /**
     * Handed to ProxyServer together with the listener. close shuts it down on both of its paths.
     */
    private val eventListenerExecutorService = ThreadManager.create(PROXY_SERVER_THREAD_PREFIX)

    private val server: ProxyServer

    /**
     * Set only after server.start and refreshNetworkParams return, so a start that throws leaves
     * it false.
     */
    private var started = false

    init {
        val httpsFilteringEnabled = configuration.httpsFilteringEnabled
        val httpsOpportunistic = configuration.httpsOpportunistic

        // Splits the list by newline, trims each line and drops empty lines and lines starting
        // with "//". For example, " com.a \n\n// off\ncom.b" yields ["com.a", "com.b"].
        val httpsFilteredApps = mutableListOf<String>()
        for (app: String in configuration.httpsFilteredApps.split("\n")) {
            val trimmed = app.trim()
            if (trimmed.isNotEmpty() && !trimmed.startsWith("//")) {
                httpsFilteredApps.add(trimmed)
            }
        }

        val listener = Listener(
            findTcpConnectionId,
            findUdpConnectionId,
            isBrowser,
            connectionsService,
            httpsFilteringEnabled,
            httpsOpportunistic,
            httpsFilteredApps,
            context
        )

        val config = createProxyServerConfiguration(configuration)

        // listOfNotNull drops the nulls. HTML_ELEMENT_IN_REMOVED_EVENT depends on the
        // configuration, while the three debug flags follow whether debug logging is on at
        // construction time, not later.
        val developerModeFlags: List<CoreLibs.DeveloperModeFlag> =
            listOfNotNull(
                if (!configuration.isRemovedHtmlLogEnabled) null else CoreLibs.DeveloperModeFlag.HTML_ELEMENT_IN_REMOVED_EVENT,
                if (!LOG.isDebugEnabled) null else CoreLibs.DeveloperModeFlag.SCRIPTLETS_DEBUG,
                if (!LOG.isDebugEnabled) null else CoreLibs.DeveloperModeFlag.CONTENTSCRIPT_DEBUG,
                if (!LOG.isDebugEnabled) null else CoreLibs.DeveloperModeFlag.PAGE_DEBUG_COMMENTS,
            )

        // Called on CoreLibs itself rather than on the server instance, and before ProxyServer is
        // constructed.
        CoreLibs.setDeveloperModeFlags(EnumSet.noneOf(CoreLibs.DeveloperModeFlag::class.java).apply {
            addAll(
                developerModeFlags
            )
        })
        server = ProxyServer(
            context,
            config,
            listener,
            eventListenerExecutorService,
            protectSocket
        )
    }

    /**
     * Starts the proxy server
     *
     */
    fun start() {
        // A second start only logs, so the server is never started twice through this wrapper.
        if (started) {
            LOG.info("Proxy server is already started, doing nothing")
            return
        }

        LOG.info("Starting the proxy server")
        // Passes the raw address bytes and the port of listenAddress.
        server.start(listenAddress.address.address, listenAddress.port)

        // Runs only after the server has started.
        CoreLibs.refreshNetworkParams(context)

        started = true
    }

    /**
     * Read from the server's runtime properties on each access rather than from listenAddress, so
     * it reports the port the server actually holds.
     */
    val proxyPort: Int
        get() = server.runtimeProperties.proxyListenPort

    /**
     * Closes proxy server's resources.
     */
    fun close() {
        // Unless start completed, close only releases the server and the executor.
        if (!started) {
            // Even without a completed start, the server and the executor are still released.
            LOG.info("Proxy server is already closed")
            IoUtils.closeQuietly(server)
            eventListenerExecutorService.shutdown()
            return
        }

        LOG.info("Closing the proxy server")

        IoUtils.closeQuietly(server)
        eventListenerExecutorService.shutdown()
        // Cleared after closing, so a later close takes the not-started path.
        started = false

        LOG.info("The proxy server has been stopped successfully")
    }

    @Suppress("DEPRECATION")
    private fun createProxyServerConfiguration(configuration: ProxyServerWrapperConfiguration): ProxyServerConfig {
        val config = ProxyServerConfig()
        config.applicationId = configuration.applicationId
        config.localApiServerPort = 0

        config.filteringConfig = createFilteringConfiguration(configuration)

        config.httpsFilteringConfig = createHttpsFilteringConfiguration(configuration)
        return config
    }

    /**
     * Ad blocking is switched on only when at least one filter list is supplied. The filters are
     * assigned either way, as an empty list when there are none.
     */
    private fun createFilteringConfiguration(configuration: ProxyServerWrapperConfiguration): FilteringConfig {
        val filteringConfig = FilteringConfig()

        filteringConfig.isAdguardHeadersEnabled = false
        // Builds a language-country tag, for example "en-US", or "en-" when the default locale has
        // no country.
        filteringConfig.locale = "${Locale.getDefault().language}-${Locale.getDefault().country}"
        filteringConfig.isAdBlockingEnabled = configuration.filterRules.isNotEmpty()

        // Safebrowsing gets a default Safebrowsing object only when browsing security is on;
        // otherwise the field is not assigned here.
        if (configuration.isBrowsingSecurityEnabled) {
            filteringConfig.safebrowsingConfig = Safebrowsing()
        }

        val filters = configuration.filterRules.toFilters()
        filteringConfig.filters = filters

        filteringConfig.setClickedLinksInterceptionConfig(ClickedLinksInterceptionConfig())

        return filteringConfig
    }

    /**
     * Returns null when the certificate is not in the user key store or no key pair can be
     * obtained, and that null is stored as the server's httpsFilteringConfig.
     */
    private fun createHttpsFilteringConfiguration(configuration: ProxyServerWrapperConfiguration): HttpsFiltering? {
        if (!App.httpsCertificateService().findCertificateInKeyStore()) {
            LOG.warn("HTTPs certificate not found in the User Key Store, return null instead of https filtering confguration")
            return null
        }
        val certKeyPair = App.httpsCertificateService().getOrCreateCertKeyPair() ?: return null
        val httpsFiltering = HttpsFiltering()
        httpsFiltering.rootCertificate = certKeyPair.certificate
        httpsFiltering.rootCertificateKey = certKeyPair.privateKey
        // WHITELIST mode together with the per-app choice in getFilterAction: DEFAULT for listed
        // apps, BYPASS_HTTPS for the rest.
        httpsFiltering.mode = HttpsFiltering.Mode.WHITELIST
        httpsFiltering.enableTLS13 = true
        httpsFiltering.alwaysFilterEvDomainList = ""

        // Path where we save certificates' cache
        httpsFiltering.certificatesCache = File(context.filesDir, PROXY_CERTS_DIRNAME).toString()
        return httpsFiltering
    }

    /**
     * Converts the supplied pairs (Filter List ID :: rules) to filter configurations.
     *
     * @return list of [FilterConfig]
     */
    private fun Map<Int/*Filter List ID*/, String /*Filter List Rules*/>.toFilters(): List<FilterConfig> {
        // Each map entry becomes one FilterConfig marked trusted, with the map key as listId and
        // the rule text as content; the order follows the map's iteration order.
        return map {
            val filterListId = it.key
            val filterListRules = it.value

            FilterConfig().apply {
                trusted = true
                listId = filterListId
                content = filterListRules
            }
        }
    }

    /**
     * Receives the server's callbacks and connects them to ConnectionsService and App events.
     * Every callback after onNewConnection looks its session up in the sessions map, and a miss is
     * logged and ends the callback.
     */
    class Listener(
        private val findTcpConnectionId: (InetSocketAddress) -> Long,
        private val findUdpConnectionId: (InetSocketAddress) -> Long,
        private val isBrowser: (String) -> Boolean,
        private val connectionsService: ConnectionsService,
        private val httpsFilteringEnabled: Boolean,
        private val httpsOpportunistic: Boolean,
        private val httpsFilteredApps: List<String>,
        private val context: Context,
    ) : ProxyServerListener {
        /**
         * Both maps are concurrent. sessions is keyed by the server's session id;
         * beforeRequestEvents is keyed by request id.
         */
        private val sessions = ConcurrentHashMap<Long, SessionInfo>()
        private val beforeRequestEvents = ConcurrentHashMap<Long, BeforeRequestEvent>()

        override fun onNewConnection(
            protocol: Protocol,
            clientAddress: InetSocketAddress,
            serverLocalAddress: InetSocketAddress?,
            sessionId: Long
        ): ConnectionInfo {
            val connectionInfo = resolveConnectionInfo(protocol, sessionId, clientAddress)
            // Two sockets are reserved per connection. If the reservation is refused, the
            // connection is rejected and socketsCounted stays false, so onConnectionClosed will
            // not release sockets that were never reserved.
            if (!connectionsService.increaseSocketCount(2L)) {
                connectionInfo.filterAction = FilterAction.REJECT
            } else {
                // resolveConnectionInfo has just stored this session, so the entry is normally
                // present here.
                sessions[sessionId]?.socketsCounted = true
            }
            return connectionInfo
        }

        override fun onBeforeRequest(event: BeforeRequestEvent) {
            val sessionInfo = sessions[event.sessionId]
            if (sessionInfo == null) {
                LOG.warn("Cannot find session info with id=${event.sessionId}")
                return
            }

            // Kept so that onHtmlElementRemoved and onCookieModified can find the request until
            // onRequestProcessed removes it.
            beforeRequestEvents[event.requestId] = event

            sessionInfo.requestsStarted++
            LOG.debug("TCP id=${sessionInfo.connectionId} onBeforeRequest: ${event.url}")
        }

        override fun onRequestProcessed(event: RequestProcessedEvent) {
            val sessionInfo = sessions[event.sessionId]
            if (sessionInfo == null) {
                LOG.warn("Cannot find session info with id=${event.sessionId}")
                return
            }

            // Only HTTP/1 events may lack a remote address. Other protocols without one are
            // skipped: their counters are left untouched and their request map entry is removed.
            if (event.remoteAddress == null && event.protocol != Protocol.HTTP1) {
                beforeRequestEvents.remove(event.requestId)
                LOG.warn("Event for session with id=${event.sessionId} is empty. There is nothing to post in filtering log")
                return
            }

            // Counters are updated only for events that pass the remote-address check above.
            sessionInfo.requestsProcessed++
            sessionInfo.bytesReceived += event.bytesReceived
            sessionInfo.bytesSent += event.bytesSent

            val appName = sessionInfo.connectionInfo.appNameOrSystemPackage
            val domain = UrlUtils.getHost(event.requestUrl)

            var appliedRulesSize: Int? = null
            var appliedRulesFilterListId: Int? = null
            var appliedRulesReplaceSize: Int? = null

            if (event.appliedRules != null) {
                val url = event.appliedRules.url
                if (url != null && !url.isWhitelist) {
                    appliedRulesFilterListId = url.filterListId
                }

                appliedRulesSize = ArrayUtils.getLength(event.appliedRules.csp)
                appliedRulesReplaceSize = ArrayUtils.getLength(event.appliedRules.replace)
            }

            val safebrowsingHit = event.safebrowsingHit
            // Entries leave beforeRequestEvents here or in the skip above. A missing entry is only
            // logged and does not stop the event from being posted.
            val res = beforeRequestEvents.remove(event.requestId)
            if (res == null) {
                LOG.warn("Cannot find beforeRequestEvent with id ${event.requestId}")
            }

            LogUtils.logRequest(sessionInfo.connectionId, event)
            // The posted event takes its host and app name from the processed event itself, not
            // from the session's connection info.
            App.addEvent(CoreLibsEvent(EventType.NativeProxyRequestProcessed, event.host, event.appName).apply {

                requestStatus = event.requestStatus
            })
        }

        override fun onConnectionClosed(event: ConnectionClosedEvent) {
            // Removing the session ends its tracking; callbacks that arrive later for the same id
            // find nothing and return early.
            val sessionInfo = sessions.remove(event.id)
            if (sessionInfo == null) {
                LOG.warn("Cannot find session info with id=${event.id}")
                return
            }

            // Releases the two sockets only if onNewConnection reserved them, which keeps the
            // ConnectionsService count balanced.
            if (sessionInfo.socketsCounted) {
                connectionsService.decreaseSocketCount(2L)
            }
            LOG.debug(
                "{} id={} Connection closed: action={} sent={} received={} requestsStarted={} requestsProcessed={}",
                if (sessionInfo.protocol === Protocol.TCP) "TCP" else "UDP",
                sessionInfo.connectionId,
                sessionInfo.filterAction,
                sessionInfo.bytesSent,
                sessionInfo.bytesReceived,
                sessionInfo.requestsStarted,
                sessionInfo.requestsProcessed
            )
        }

        /**
         * Defaults to ADD_EXCEPTION, also when the session is unknown. IGNORE is returned only for
         * UNKNOWN_CA when the app is a browser or opportunistic mode is off. For example, a
         * non-browser app in opportunistic mode gets ADD_EXCEPTION, and the same app with
         * opportunistic mode off gets IGNORE.
         */
        override fun onCertificate(event: CertificateEvent): CertificateEvent.Action {
            val sessionInfo = sessions[event.sessionId]
            var action = CertificateEvent.Action.ADD_EXCEPTION
            if (sessionInfo == null) {
                LOG.warn("Cannot find sessionInfo with sessionId=" + event.sessionId)
            } else {
                val isBrowser = isBrowser(sessionInfo.connectionInfo.appName)
                if (event.type == CertificateEvent.Type.UNKNOWN_CA && (isBrowser || !httpsOpportunistic)) {
                    // Allow browsers to show the "Do you trust the certificate" dialog
                    // Do the same for non-opportunistic mode
                    action = CertificateEvent.Action.IGNORE
                }
            }
            LOG.debug("onCertificate " + event.sessionId + " " + event.domain + " " + event.type + " " + action)
            return action
        }

        override fun onTlsInfo(event: TlsInfoEvent?) {
            if (event != null) {
                LOG.debug("'Tls Info': sessionId=${event.sessionId}")
            } else {
                LOG.warn("'Tls Info': sessionId=null, the session not found, do nothing")
            }
        }

        /**
         * Needs both the stored before-request event and the session. A removal reported after
         * onRequestProcessed has removed the request entry is therefore only logged and not
         * posted.
         */
        override fun onHtmlElementRemoved(event: HtmlElementRemovedEvent) {
            val requestId = event.requestId
            val sessionId = event.sessionId

            val beforeRequestEvent = beforeRequestEvents[requestId]

            if (beforeRequestEvent == null) {
                LOG.warn("Cannot find beforeRequestEvent with requestId=${requestId}")
                return
            }

            val sessionInfo = sessions[sessionId]
            if (sessionInfo == null) {
                LOG.warn("Cannot find session info with id=$sessionId")
                return
            }

            val appName = sessionInfo.connectionInfo.appNameOrSystemPackage

            App.addEvent(CoreLibsEvent(EventType.HtmlElementRemoved, event.blockedUrl, appName))
            LOG.debug("onHtmlElementRemoved $sessionId $requestId: ${event.htmlElement}")
        }

        /**
         * Uses the host from the stored before-request event. As with HTML removals, nothing is
         * posted once the request entry is gone.
         */
        override fun onCookieModified(event: CookieModifiedEvent) {
            val sessionInfo = sessions[event.sessionId]
            if (sessionInfo == null) {
                LOG.warn("Cannot find session info with id=${event.sessionId}")
                return
            }
            val beforeRequestEvent = beforeRequestEvents[event.requestId]
            if (beforeRequestEvent == null) {
                LOG.warn("Cannot find beforeRequestEvent with requestId=${event.requestId}")
                return
            }

            val appName = sessionInfo.connectionInfo.appNameOrSystemPackage
            App.addEvent(CoreLibsEvent(EventType.CookieModified, beforeRequestEvent.host, appName))
        }

        override fun onBrowserApiRequest(event: BrowserApiRequestEvent) {
            // Do nothing
        }

        /**
         * Resolves which connection a new session belongs to, stores its SessionInfo and decides
         * the filter action that the server receives in the returned ConnectionInfo.
         */
        private fun resolveConnectionInfo(
            protocol: Protocol,
            sessionId: Long,
            clientAddress: InetSocketAddress
        ): ConnectionInfo {
            val connectionId =
                if (protocol === Protocol.TCP) findTcpConnectionId(clientAddress) else findUdpConnectionId(
                    clientAddress
                )
            // Getting the info for this connection
            var realConnectionId = connectionId
            // A connection id of 0 is treated as unresolved. For example, if the TCP lookup
            // returns 0 for session 17, id 17 is used for findConnection and logging.
            if (realConnectionId == 0L) {
                realConnectionId = sessionId
                LOG.warn("Cannot resolve connection ID for session " + sessionId + ". Using session ID instead.")
            }
            // When ConnectionsService has no entry, default connection info is built from the
            // client address.
            val connection = connectionsService.findConnection(realConnectionId)
            val connectionInfo =
                connection ?: ReservedApps.createDefaultConnectionInfo(clientAddress, null)

            // Save session info
            val sessionInfo = SessionInfo(protocol, connectionInfo)
            sessionInfo.sessionId = sessionId
            sessionInfo.connectionId = realConnectionId
            // Stored before the filter action is set, so onNewConnection can mark socketsCounted
            // on this same object.
            sessions[sessionId] = sessionInfo

            // Setting the filter action for this connection
            val filterAction =
                if (connectionInfo.dstAddress == null) FilterAction.REJECT else getFilterAction(
                    connectionInfo
                )
            // A connection without a destination address is rejected; otherwise getFilterAction
            // chooses. The action is written to both the returned info and the session record used
            // in the close log.
            connectionInfo.filterAction = filterAction
            sessionInfo.filterAction = filterAction
            LOG.debug(
                (if (protocol === Protocol.TCP) "TCP" else "UDP") + " id=" + realConnectionId + " resolveConnectionInfo: sessionId=" + sessionId + " connectionInfo=" + connectionInfo
            )
            return connectionInfo
        }

        private fun getFilterAction(connectionInfo: ConnectionInfo): FilterAction {
            // Listed apps get DEFAULT, meaning their HTTPS can be filtered; every other app gets
            // BYPASS_HTTPS.
            return if (isHttpsFiltering(connectionInfo.appNameOrSystemPackage)) {
                FilterAction.DEFAULT
            } else {
                FilterAction.BYPASS_HTTPS
            }
        }

        /**
         * Returns false for every app when HTTPS filtering is off. Otherwise it scans the list
         * case-insensitively, so "COM.Example" matches an entry "com.example".
         */
        private fun isHttpsFiltering(packageName: String): Boolean {
            if (!httpsFilteringEnabled) {
                // HTTPS filtering is completely disabled
                return false
            }

            for (app in httpsFilteredApps) {
                if (app.equals(packageName, ignoreCase = true)) {
                    return true
                }
            }

            return false
        }

        companion object {
            private val LOG = LoggerFactory.getLogger(Listener::class.java)
        }
    }

    /**
     * Mutable per-session record created in resolveConnectionInfo. sessionId and connectionId are
     * filled in after construction, and the counters grow through request callbacks until the
     * close log reports them.
     */
    private class SessionInfo(val protocol: Protocol, val connectionInfo: ConnectionInfo) {
        var sessionId: Long = 0
        var connectionId: Long = 0
        var bytesReceived: Long = 0
        var bytesSent: Long = 0

        var requestsStarted: Int = 0
        var requestsProcessed: Int = 0

        var filterAction: FilterAction? = null

        /**
         * True only when onNewConnection reserved sockets for this session.
         */
        var socketsCounted: Boolean = false
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(ProxyServerWrapper::class.java)
        /**
         * Subdirectory of the app's files directory that holds the HTTPS certificate cache.
         */
        private const val PROXY_CERTS_DIRNAME = "certs"

        private const val PROXY_SERVER_THREAD_PREFIX = "proxy-server"
    }
}

/*
 * Adapts the core-library proxy server for this app. It passes the application context, a worker
 * count, and the given config, listener and executor to the base class. Socket protection is
 * forwarded to the supplied function.
 */
package com.torlanex.sdksample.filtering

import android.content.Context
import com.torlanex.corelibs.proxy.ProxyServer as AbstractProxyServer
import com.torlanex.corelibs.proxy.ProxyServerConfig
import com.torlanex.corelibs.proxy.ProxyServerListener
import org.slf4j.LoggerFactory
import java.util.concurrent.ScheduledExecutorService

/**
 * The common implementation of a proxy server
 */
class ProxyServer(
    context: Context,
    proxyServerConfiguration: ProxyServerConfig,
    proxyServerListener: ProxyServerListener,
    listenerExecutor: ScheduledExecutorService,
    private val protectSocket: (socketFd: Int) -> Boolean
) : AbstractProxyServer(
    context.applicationContext, NUM_WORKERS, proxyServerConfiguration, proxyServerListener, listenerExecutor
) {
    companion object {
        private val LOG = LoggerFactory.getLogger(ProxyServer::class.java)
        /**
         * The worker count is the number of processors capped at two: eight cores give 2, and a
         * single core gives 1.
         */
        private val NUM_WORKERS = Math.min(2, Runtime.getRuntime().availableProcessors())
    }

    /**
     * Any exception thrown by the callback is logged and reported as false, so it never reaches
     * the base server.
     */
    override fun protectSocket(socketFd: Int): Boolean {
        try {
            return protectSocket.invoke(socketFd)
        } catch (ex: Exception) {
            LOG.warn("Can't protect the socket $socketFd", ex)
            return false
        }
    }

    override fun prepareServerFd(serverFd: Int): Boolean {
        // The server socket needs no extra preparation
        return true
    }
}

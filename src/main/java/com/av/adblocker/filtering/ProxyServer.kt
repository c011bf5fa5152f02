/*
 * Runs the library proxy server with the application context and a fixed worker count. Socket
 * protection is handed to a callback supplied by the caller.
 */
package com.av.adblocker.filtering

import android.content.Context
import com.torlanex.corelibs.proxy.ProxyServerConfig
import com.torlanex.corelibs.proxy.ProxyServerListener
import org.slf4j.LoggerFactory
import java.io.IOException
import java.util.concurrent.ScheduledExecutorService
import kotlin.math.min

class ProxyServer @Throws(IOException::class) constructor(
    context: Context,
    proxyServerConfiguration: ProxyServerConfig,
    proxyServerListener: ProxyServerListener,
    listenerExecutor: ScheduledExecutorService,
    private val protectSocket: (Int) -> Boolean
) : com.torlanex.corelibs.proxy.ProxyServer(
    context.applicationContext,
    NUM_WORKERS,
    proxyServerConfiguration,
    proxyServerListener,
    listenerExecutor
) {

    override fun protectSocket(fd: Int): Boolean {
        var result: Boolean
        try {
            // An exception from the callback is logged and counted as a failed protection instead
            // of being passed on.
            result = protectSocket.invoke(fd)
        } catch (e: Exception) {
            LOG.warn("Can't protect the socket $fd", e)
            result = false
        }
        return result
    }

    /**
     * No setup is done on the server descriptor; it is always reported ready.
     */
    override fun prepareServerFd(serverFd: Int) = true

    /**
     * NUM_WORKERS is min(2, cores), so a single-core device gets 1 worker and every other device
     * gets 2.
     */
    companion object {

        private val LOG = LoggerFactory.getLogger(ProxyServer::class.java)

        /**
         * Number of workers to use:
         * 1) Don't use too much workers
         * 2) Don't run more workers than number of real cores
         */
        private val NUM_WORKERS = min(2, Runtime.getRuntime().availableProcessors())
    }

}

// Stand-in for the native filtering SDK part "ProxyServer" (the local filtering proxy). The JVM has
// no native proxy: the stand-in listens on the given loopback address, reports each connection to
// the listener and closes it (it forwards nothing), and reports the settings it was started with.
package com.torlanex.corelibs.proxy;

import android.content.Context;

import com.torlanex.corelibs.network.Protocol;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ProxyServer implements Closeable {
    private static final Logger LOG = LoggerFactory.getLogger(ProxyServer.class);

    private static volatile ProxyServer running;

    private final ProxyServerConfig config;
    private final ProxyServerListener listener;
    private final ScheduledExecutorService listenerExecutor;
    private final AtomicLong lastSessionId = new AtomicLong();
    private final RuntimeProperties runtimeProperties = new RuntimeProperties();
    private ServerSocket serverSocket;

    public static class RuntimeProperties {
        private volatile int proxyListenPort;

        public int getProxyListenPort() {
            return proxyListenPort;
        }
    }

    protected ProxyServer(Context context, int numWorkers, ProxyServerConfig config, ProxyServerListener listener,
            ScheduledExecutorService listenerExecutor) {
        this.config = config;
        this.listener = listener;
        this.listenerExecutor = listenerExecutor;
    }

    /**
     * The proxy server started last and not closed yet, or null.
     */
    public static ProxyServer getRunning() {
        return running;
    }

    public ProxyServerConfig getConfig() {
        return config;
    }

    public RuntimeProperties getRuntimeProperties() {
        return runtimeProperties;
    }

    protected abstract boolean protectSocket(int socketFd);

    protected abstract boolean prepareServerFd(int serverFd);

    /**
     * Listens on the address (raw IPv4/IPv6 bytes) and port; port 0 picks a free one, read back
     * through getRuntimeProperties().
     */
    public synchronized void start(byte[] address, int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByAddress(address));
        serverSocket = server;
        runtimeProperties.proxyListenPort = server.getLocalPort();
        Thread acceptThread = new Thread(() -> accept(server), "proxy-server-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        running = this;
        LOG.info("Proxy server listens on {}, application {}, {} filter lists, HTTPS filtering {}",
                server.getLocalSocketAddress(), config.applicationId,
                config.filteringConfig == null || config.filteringConfig.getFilters() == null ? 0 : config.filteringConfig.getFilters().size(),
                config.httpsFilteringConfig != null ? "on" : "off");
    }

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                long sessionId = lastSessionId.incrementAndGet();
                long openedAt = System.currentTimeMillis();
                InetSocketAddress clientAddress = (InetSocketAddress) client.getRemoteSocketAddress();
                InetSocketAddress localAddress = (InetSocketAddress) client.getLocalSocketAddress();
                listenerExecutor.execute(() -> {
                    listener.onNewConnection(Protocol.TCP, clientAddress, localAddress, sessionId);
                    listener.onConnectionClosed(new ConnectionClosedEvent(sessionId, openedAt,
                            System.currentTimeMillis() - openedAt, 0, 0));
                });
            } catch (Exception e) {
                if (!server.isClosed()) {
                    LOG.warn("Proxy server connection failed", e);
                }
            }
        }
    }

    @Override
    public synchronized void close() throws IOException {
        if (running == this) {
            running = null;
        }
        if (serverSocket != null) {
            serverSocket.close();
        }
    }
}

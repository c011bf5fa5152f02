// Stand-in for the native filtering SDK part "ProxyServerListener": the callbacks the proxy
// server makes for each connection and request.
package com.torlanex.corelibs.proxy;

import com.torlanex.corelibs.network.Protocol;

import java.net.InetSocketAddress;

public interface ProxyServerListener {
    /**
     * Called for each accepted connection; the returned info's filter action decides how the
     * connection is treated.
     */
    ConnectionInfo onNewConnection(Protocol protocol, InetSocketAddress clientAddress, InetSocketAddress serverLocalAddress, long sessionId);

    void onBeforeRequest(BeforeRequestEvent event);

    void onRequestProcessed(RequestProcessedEvent event);

    void onConnectionClosed(ConnectionClosedEvent event);

    CertificateEvent.Action onCertificate(CertificateEvent event);

    void onTlsInfo(TlsInfoEvent event);

    void onHtmlElementRemoved(HtmlElementRemovedEvent event);

    void onCookieModified(CookieModifiedEvent event);

    void onBrowserApiRequest(BrowserApiRequestEvent event);
}

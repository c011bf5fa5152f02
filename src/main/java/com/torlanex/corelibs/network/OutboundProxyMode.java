/*
 * Outbound routing choices: direct, or one of four proxy kinds.
 */
package com.torlanex.corelibs.network;

/**
 * Proxy mode
 */
public enum OutboundProxyMode {
    DIRECT, HTTP_CONNECT, HTTPS_CONNECT, SOCKS4, SOCKS5;
}

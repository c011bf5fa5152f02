// Stand-in for the native filtering SDK part "OutboundProxyConfig": ProxyUtils names it only as
// the parameter type of its proxy test, which no job calls, so it holds nothing.
package com.torlanex.corelibs.network;

public class OutboundProxyConfig {
}

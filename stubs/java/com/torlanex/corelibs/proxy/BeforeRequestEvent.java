// Stand-in for the native filtering SDK part "BeforeRequestEvent": a request the proxy is about
// to process.
package com.torlanex.corelibs.proxy;

public class BeforeRequestEvent {
    public long sessionId;
    public long requestId;
    public String url;
    public String host;
}

/*
 * Holds the TLS details of one session, matched to it by sessionId. tlsVersion is a numeric code
 * that ProxyUtils.tlsVersionCodeToString can turn into text.
 */
package com.torlanex.corelibs.proxy;

public class TlsInfoEvent {
    public long sessionId;
    public byte[] cert;
    public int tlsVersion;
    public String cipher;
    public boolean ech;
    public boolean quic;

    public TlsInfoEvent(long sessionId, byte[] cert, int tlsVersion, String cipher, boolean ech, boolean quic) {
        this.sessionId = sessionId;
        this.cert = cert;
        this.tlsVersion = tlsVersion;
        this.cipher = cipher;
        this.ech = ech;
        this.quic = quic;
    }
}

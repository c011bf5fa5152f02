// Stand-in for the native filtering SDK part "ListenerSettings": an address and port the DNS
// proxy answers on (UDP).
package com.torlanex.dnslibs.proxy;

public class ListenerSettings {
    private String address;
    private int port;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}

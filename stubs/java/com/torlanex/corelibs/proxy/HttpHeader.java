// Stand-in for the native filtering SDK part "HttpHeader": one header of a request or response.
package com.torlanex.corelibs.proxy;

import java.io.Serializable;

public class HttpHeader implements Serializable {
    public final String name;
    public final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}

/*
 * Holds the parts of an HTTP start line, namely method, scheme, authority, path, status code and
 * status text, with an ordered list of headers that starts empty. The start-line fields are final,
 * but the header list grows through putHeader. getHeaders returns that same live list, so callers
 * can also change it directly.
 */
package com.torlanex.corelibs.proxy;

import java.util.ArrayList;
import java.util.List;

public class HttpHeaders {

    private final int status;

    private final String statusString;

    private final String method;

    private final String scheme;

    private final String authority;

    private final String path;

    private final List<HttpHeader> headers;

    /**
     * The parameter order differs from the field order: the four request-line strings come first,
     * then status and statusString.
     */
    public HttpHeaders(String method, String scheme, String authority, String path, int status, String statusString) {
        this.method = method;
        this.scheme = scheme;
        this.authority = authority;
        this.path = path;
        this.status = status;
        this.statusString = statusString;

        this.headers = new ArrayList<>();
    }

    public String getMethod() {
        return method;
    }

    public String getScheme() {
        return scheme;
    }

    public String getAuthority() {
        return authority;
    }

    public String getPath() {
        return path;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusString() {
        return statusString;
    }

    public List<HttpHeader> getHeaders() {
        return headers;
    }

    /**
     * Appends without checking names, so a repeated header name becomes separate entries kept in
     * insertion order.
     */
    public void putHeader(HttpHeader header) {
        headers.add(header);
    }
}

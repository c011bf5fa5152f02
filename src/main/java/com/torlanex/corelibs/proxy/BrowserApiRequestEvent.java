/*
 * Holds the outcome of one browser API request: whether it came over a WebSocket, its type,
 * name/value parameters, a result code, the matching rule text and remote byte counts. The
 * package-private constructor turns the parameters into a list once, and the getters only read the
 * fields.
 */
package com.torlanex.corelibs.proxy;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BrowserApiRequestEvent {
    private boolean isWebSocket;
    private String type;
    private List<Map.Entry<String, String>> params;
    private int result;
    private String ruleText;
    private int remoteBytesSent;
    private int remoteBytesReceived;

    BrowserApiRequestEvent(boolean isWebSocket, String type, String[] params, int result,
                                  String ruleText, int remoteBytesSent, int remoteBytesReceived) {
        this.isWebSocket = isWebSocket;
        this.type = type;
        this.params = new ArrayList<Map.Entry<String, String>>();
        // params is a flat array of alternating names and values, so {"a","1","b","2"} becomes
        // [a=1, b=2]. An odd length makes params[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            this.params.add(new AbstractMap.SimpleEntry<String, String>(params[i], params[i + 1]));
        }
        this.result = result;
        this.ruleText = ruleText;
        this.remoteBytesSent = remoteBytesSent;
        this.remoteBytesReceived = remoteBytesReceived;
    }

    public boolean isWebSocket() {
        return isWebSocket;
    }

    public String getType() {
        return type;
    }

    public String getRuleText() {
        return ruleText;
    }

    /**
     * Returns the internal list itself, so a caller's changes to it show through this event.
     */
    public List<Map.Entry<String, String>> getParams() {
        return params;
    }

    public int getResult() {
        return result;
    }

    public int getRemoteBytesSent() {
        return remoteBytesSent;
    }

    public int getRemoteBytesReceived() {
        return remoteBytesReceived;
    }
}

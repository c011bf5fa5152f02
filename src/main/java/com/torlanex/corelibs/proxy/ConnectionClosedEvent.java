package com.torlanex.corelibs.proxy;

public class ConnectionClosedEvent {
    /**
     * Connection id
     */
    public long id;
    /**
     * The time when the connection was open since.
     */
    public long msOpenTimestamp;
    /**
     * Milliseconds elapsed after the connection was open
     */
    public long msElapsedOnClose;
    /**
     * Sent traffic, bytes
     */
    public long bytesSent;
    /**
     * Received traffic, bytes
     */
    public long bytesReceived;

    /**
     * Only code in this package can construct this class. The public fields stay writable
     * afterwards. For example, opened at 1000 and closed after 250 means closed at 1250 ms.
     */
    ConnectionClosedEvent(long id, long msOpenTimestamp, long msElapsedOnClose, long bytesSent,
                                 long bytesReceived) {
        this.id = id;
        this.msOpenTimestamp = msOpenTimestamp;
        this.msElapsedOnClose = msElapsedOnClose;
        this.bytesSent = bytesSent;
        this.bytesReceived = bytesReceived;
    }
}

package com.torlanex.corelibs.proxy;

import java.net.InetSocketAddress;

/**
 * Information about a proxy connection.
 */
@SuppressWarnings("UnusedDeclaration")
public class ConnectionInfo {

    /**
     * Either address may be null, and toString prints "unknown" in that case.
     */
    private final InetSocketAddress srcAddress;
    private final InetSocketAddress dstAddress;
    private final int uid;
    private final String appName;
    private final long creationTime;
    private FilterAction filterAction;
    /**
     * Defaults to false until setForceDirectConnection is called.
     */
    private boolean forceDirectConnection;

    /**
     * Null-safe, so a missing connection gives a null app name instead of a NullPointerException.
     */
    public static String getAppName(ConnectionInfo info) {
        return info == null ? null : info.getAppName();
    }

    public ConnectionInfo(InetSocketAddress srcAddress, InetSocketAddress dstAddress, int uid, String appName) {
        this.srcAddress = srcAddress;
        this.dstAddress = dstAddress;
        this.uid = uid;
        this.appName = appName;
        // Wall-clock time, so it can shift if the system clock is changed.
        creationTime = System.currentTimeMillis();
        // Every connection starts as DEFAULT, and it becomes null only if null is passed to
        // setFilterAction.
        filterAction = FilterAction.DEFAULT;
    }

    /**
     * @return source address of this connection
     */
    public InetSocketAddress getSrcAddress() {
        return srcAddress;
    }

    /**
     * @return destination address of this connection
     */
    public InetSocketAddress getDstAddress() {
        return dstAddress;
    }

    /**
     * @return Linux UID, associated to the process, which made this connection
     */
    public int getUid() {
        return uid;
    }

    /**
     * @return name of the app, associated to the process, which made this connection
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @return current proxy filter action, applied to the connection
     */
    public FilterAction getFilterAction() {
        return filterAction;
    }

    public void setFilterAction(FilterAction filterAction) {
        this.filterAction = filterAction;
    }

    /**
     * @return the time when this object was created
     */
    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (appName != null) {
            sb.append(appName);
        }
        else {
            sb.append("unknown. uid=").append(uid);
        }
        sb.append(" ");
        if (srcAddress != null) {
            sb.append(srcAddress);
        }
        else {
            sb.append("unknown");
        }
        sb.append(" ");
        if (dstAddress != null) {
            sb.append(dstAddress);
        }
        else {
            sb.append("unknown");
        }
        // The uid is always appended again here, so with no app name it appears twice, e.g.
        // "unknown. uid=1000 … … 1000 DEFAULT".
        sb.append(" ").append(uid);
        if (filterAction != null) {
            sb.append(" ").append(filterAction);
        }
        return sb.toString();
    }

    /**
     * @return whether a direct connection is forced for this connection
     */
    public boolean isForceDirectConnection() {
        return forceDirectConnection;
    }

    public void setForceDirectConnection(boolean forceDirectConnection) {
        this.forceDirectConnection = forceDirectConnection;
    }
}

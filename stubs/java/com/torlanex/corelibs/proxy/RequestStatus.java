// Stand-in for the native filtering SDK part "RequestStatus": what the proxy did with a request,
// as the bits of the status mask the native events carry.
package com.torlanex.corelibs.proxy;

import java.util.EnumSet;

public enum RequestStatus {
    BLOCKED(1);

    private final int rawValue;

    RequestStatus(int rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * The status whose value is exactly the given one; null for 0 or a combination.
     */
    public static RequestStatus exactStatus(int value) {
        for (RequestStatus status : values()) {
            if (status.rawValue == value) {
                return status;
            }
        }
        return null;
    }

    public static EnumSet<RequestStatus> toEnumSet(int value) {
        EnumSet<RequestStatus> result = EnumSet.noneOf(RequestStatus.class);
        for (RequestStatus status : values()) {
            if ((status.rawValue & value) != 0) {
                result.add(status);
            }
        }
        return result;
    }
}

/*
 * Maps each connection-request outcome to a fixed integer code, with a reverse lookup map filled
 * once at class load.
 */
package com.torlanex.corelibs.tcpip;

import java.util.HashMap;
import java.util.Map;

public enum ConnectionRequestResultType {
    REJECT(1),
    REDIRECT(2),
    BYPASS(3),
    DROP(4),
    UNREACHABLE(5),
    UNREACHABLE_PROHIBITED(6);

    private static final Map<Integer, ConnectionRequestResultType> valueByCode = new HashMap<>();
    static {
        for (ConnectionRequestResultType type : ConnectionRequestResultType.values()) {
            valueByCode.put(type.code, type);
        }
    }

    private final int code;

    ConnectionRequestResultType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for a code with no constant, such as 0 or 7.
     */
    public static ConnectionRequestResultType getByCode(int code)
    {
        return valueByCode.get(code);
    }
}

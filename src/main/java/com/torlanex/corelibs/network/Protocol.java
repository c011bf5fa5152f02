/*
 * Enumerates connection protocols, each tied to a fixed integer code. A static map, filled once
 * from values() when the class loads, turns codes back into constants for getByCode.
 */
package com.torlanex.corelibs.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Protocols used for connection
 */
public enum Protocol {
    TCP(0),
    UDP(1),
    STUN_TURN(2),
    GQUIC(3),
    TLS(4),
    HTTP1(5),
    HTTP2(6),
    IQUIC(7),
    HTTP3(8);

    private static final Map<Integer, Protocol> map = new HashMap<Integer, Protocol>();
    private final int code;

    static {
        for (Protocol protocol : values()) {
            map.put(protocol.code, protocol);    // fill map
        }
    }

    Protocol(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Unknown codes, such as 9 or -1, throw IllegalArgumentException rather than returning null.
     */
    public static Protocol getByCode(int code) {
        Protocol result = map.get(code);
        if (result != null) {
            return result;
        }
        throw new IllegalArgumentException("Invalid protocol code " + code);
    }
}

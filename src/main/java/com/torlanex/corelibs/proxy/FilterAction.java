/*
 * Actions the proxy can apply to a connection, each with a fixed integer code. getByCode maps
 * codes back through a map filled once when the class loads.
 */
package com.torlanex.corelibs.proxy;

import java.util.HashMap;
import java.util.Map;

public enum FilterAction {
    DEFAULT(0), BYPASS(1), BYPASS_HTTPS(2), REJECT(3);

    private final int code;

    FilterAction(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    private static final Map<Integer, FilterAction> map = new HashMap<Integer, FilterAction>();

    static {
        for (FilterAction action : FilterAction.values()) {
            map.put(action.code, action);
        }
    }

    /**
     * Codes outside 0 to 3 throw IllegalArgumentException.
     */
    public static FilterAction getByCode(int code) {
        FilterAction result = map.get(code);
        if (result != null) {
            return result;
        }
        throw new IllegalArgumentException("Invalid filter action code " + code);
    }
}

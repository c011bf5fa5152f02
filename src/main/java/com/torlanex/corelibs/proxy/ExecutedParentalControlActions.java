/*
 * Bit flags for the parental control actions applied to a request. toEnumSet decodes an integer
 * mask into the set of flags it contains.
 */
package com.torlanex.corelibs.proxy;

import java.util.EnumSet;

/**
 * List of executed parental control actions
 */
public enum ExecutedParentalControlActions {
    NONE(0),
    BLOCKED(1),
    MODIFIED_BY_SAFE_SEARCH(1<<1),
    EXECUTABLE_DOWNLOAD_BLOCKED(1<<2),
    CHECKED_BY_PARENTAL_CONTROL(1 << 3);

    private final int rawValue;

    private ExecutedParentalControlActions(int rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * NONE is never added because its value is zero. For example, 5 (binary 101) gives {BLOCKED,
     * EXECUTABLE_DOWNLOAD_BLOCKED}, 0 gives an empty set, and bits above 1<<3 are ignored.
     */
    public static EnumSet<ExecutedParentalControlActions> toEnumSet(int rawValue) {
        EnumSet<ExecutedParentalControlActions> result = EnumSet.noneOf(ExecutedParentalControlActions.class);

        for (ExecutedParentalControlActions v : ExecutedParentalControlActions.values()) {
            if (v.rawValue != ExecutedParentalControlActions.NONE.rawValue &&
                    (v.rawValue & rawValue) != 0) {
                result.add(v);
            }
        }

        return result;
    }
}

/*
 * Turns an int bitmask of content-modification reasons into an EnumSet. Each constant except NONE
 * owns one bit, from 1 up to 1 << 4.
 */
package com.torlanex.corelibs.proxy;

import java.util.EnumSet;

public enum ModifiedContentReason {
    NONE(0),
    REPLACE_RULE(1),
    HTML_ELEM_REMOVED(1 << 1),
    COSMETIC_RULE(1 << 2),
    HLS_RULE(1 << 3),
    JSONPRUNE_RULE(1 << 4);

    private final int rawValue;

    ModifiedContentReason(int rawValue) {
        this.rawValue = rawValue;
    }

    public static EnumSet<ModifiedContentReason> toEnumSet(int value) {
        EnumSet<ModifiedContentReason> result = EnumSet.noneOf(ModifiedContentReason.class);

        for (ModifiedContentReason flag : ModifiedContentReason.values()) {
            // NONE has no bit, so it is never added. A value of 0 gives an empty set rather than
            // {NONE}. For example, 5 gives REPLACE_RULE and COSMETIC_RULE, and bits above 1 << 4
            // are ignored.
            if (flag.rawValue != 0 && (flag.rawValue & value) != 0) {
                result.add(flag);
            }
        }

        return result;
    }
}

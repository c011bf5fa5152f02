/*
 * Turns an int bitmask of metadata-modification reasons into an EnumSet. Each constant except NONE
 * owns one bit, from 1 up to 1 << 7.
 */
package com.torlanex.corelibs.proxy;

import java.util.EnumSet;

public enum ModifiedMetaReason {
    NONE(0),
    CSP_RULE(1),
    COOKIE_RULE(1 << 1),
    STEALTHMODE(1 << 2),
    PARENTAL_CONTROL(1 << 3),
    REMOVEHEADER_RULE(1 << 4),
    REMOVEPARAM_RULE(1 << 5),
    PERMISSIONS_RULE(1 << 6),
    REFERRERPOLICY_RULE(1 << 7);

    private final int rawValue;

    ModifiedMetaReason(int rawValue) {
        this.rawValue = rawValue;
    }

    public static EnumSet<ModifiedMetaReason> toEnumSet(int value) {
        EnumSet<ModifiedMetaReason> result = EnumSet.noneOf(ModifiedMetaReason.class);

        for (ModifiedMetaReason flag : ModifiedMetaReason.values()) {
            // Skips NONE, so a value of 0 yields an empty set. For example, 0x44 gives STEALTHMODE
            // (4) and PERMISSIONS_RULE (64), and bits above 1 << 7 are dropped.
            if (flag.rawValue != 0 && (flag.rawValue & value) != 0) {
                result.add(flag);
            }
        }

        return result;
    }
}

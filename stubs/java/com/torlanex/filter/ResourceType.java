// Stand-in for the native filtering SDK part "ResourceType": the kind of resource a request
// loads, as the bits of the mask the native events carry.
package com.torlanex.filter;

import java.util.EnumSet;

public enum ResourceType {
    DOCUMENT(1),
    SCRIPT(1 << 1),
    IMAGE(1 << 2),
    OTHER(1 << 3);

    private final int rawValue;

    ResourceType(int rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * The first type whose bit is set in the mask; null when none is.
     */
    public static ResourceType fromMask(int mask) {
        for (ResourceType type : values()) {
            if ((type.rawValue & mask) != 0) {
                return type;
            }
        }
        return null;
    }

    public static EnumSet<ResourceType> toEnumSet(int mask) {
        EnumSet<ResourceType> result = EnumSet.noneOf(ResourceType.class);
        for (ResourceType type : values()) {
            if ((type.rawValue & mask) != 0) {
                result.add(type);
            }
        }
        return result;
    }
}

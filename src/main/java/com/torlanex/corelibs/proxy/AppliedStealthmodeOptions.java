package com.torlanex.corelibs.proxy;

import java.util.EnumSet;

/**
 * Each constant except NONE is a single distinct bit, and a raw value is a bitwise OR of them.
 */
public enum AppliedStealthmodeOptions {
    NONE(0),
    HIDING_REFERRER(1),
    BLOCKING_COOKIES(1 << 1),
    HIDING_IP(1 << 2),
    HIDING_USER_AGENT(1 << 3),
    SENDING_DO_NOT_TRACK_SIGNALS(1 << 4),
    REMOVING_XCLIENT_DATA_HEADER(1 << 5),
    DISABLING_THIRD_PARTY_CACHE(1 << 6),
    /**
     * The rule blocks the browser from transmitting the Authorization header for third-party sites.
     */
    BLOCKING_THIRD_PARTY_AUTHORIZATION(1 << 7),
    BLOCKING_WEBRTC(1 << 8),
    BLOCKING_BROWSER_PUSH_API(1 << 9),
    /**
     * The rule blocks sites from determining your location via the browser location API.
     */
    BLOCKING_BROWSER_LOCATION_API(1 << 10),
    /**
     * The rule blocks Flash content in the browser.
     */
    BLOCKING_BROWSER_FLASH(1 << 11),
    BLOCKING_BROWSER_JAVA(1 << 12),
    ANTI_DPI(1 << 13);

    private final int rawValue;

    AppliedStealthmodeOptions(int rawValue) {
        this.rawValue = rawValue;
    }

    public static EnumSet<AppliedStealthmodeOptions> toEnumSet(int rawValue) {
        EnumSet<AppliedStealthmodeOptions> result = EnumSet.noneOf(AppliedStealthmodeOptions.class);

        for (AppliedStealthmodeOptions v : AppliedStealthmodeOptions.values()) {
            // NONE never appears in the result. Zero gives an empty set, and bits with no matching
            // constant are ignored. For example, 5 (1 | 1 << 2) gives HIDING_REFERRER and
            // HIDING_IP.
            if (v.rawValue != AppliedStealthmodeOptions.NONE.rawValue &&
                    (v.rawValue & rawValue) != 0) {
                result.add(v);
            }
        }

        return result;
    }
}

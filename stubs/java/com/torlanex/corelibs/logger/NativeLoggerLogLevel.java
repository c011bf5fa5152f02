// Stand-in for the native filtering SDK part "NativeLoggerLogLevel": the log levels the native
// logger reports with, by code.
package com.torlanex.corelibs.logger;

public enum NativeLoggerLogLevel {
    ERROR(0),
    WARN(1),
    INFO(2),
    DEBUG(3),
    TRACE(4);

    private final int code;

    NativeLoggerLogLevel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for a code with no level.
     */
    public static NativeLoggerLogLevel getByCode(int code) {
        for (NativeLoggerLogLevel level : values()) {
            if (level.code == code) {
                return level;
            }
        }
        return null;
    }
}

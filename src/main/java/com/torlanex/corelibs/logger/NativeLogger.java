package com.torlanex.corelibs.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger's facade
 */
public class NativeLogger {
    private static native void setDefaultLogLevel(int level);
    private static native int getDefaultLogLevel0();
    public static native void setupSlf4j();

    static {
        // Runs once when the class is initialized, so SLF4J is set up before any logging call or
        // level change made through this class.
        setupSlf4j();
    }

    /**
     * Logs with the level
     *
     * @param library or class where the log's function is used
     * @param level the specified level
     * @param text log's message
     */
    static void log(String library, int level, String text) {
        // All messages go to the single logger named "Native". The library is kept only as a text
        // prefix, e.g. library "net" and text "up" give "net: up".
        Logger logger = LoggerFactory.getLogger("Native");
        String prefix = library + ": ";
        NativeLoggerLogLevel sdkLogLevel = NativeLoggerLogLevel.getByCode(level);
        // A level outside these five cases is dropped without logging.
        switch (sdkLogLevel) {
            case ERROR:
                logger.error(prefix + text);
                break;
            case WARN:
                logger.warn(prefix + text);
                break;
            case INFO:
                logger.info(prefix + text);
                break;
            case DEBUG:
                logger.debug(prefix + text);
                break;
            case TRACE:
                logger.trace(prefix + text);
                break;
        }
    }

    /**
     * Sets the level of producing logs
     *
     * @param level the level of producing logs
     */
    public static void setDefaultLogLevel(NativeLoggerLogLevel level) {
        setDefaultLogLevel(level.getCode());
    }

    /**
     * Gets the level of producing logs
     *
     * @return returns the current level of producing logs
     */
    public static NativeLoggerLogLevel getDefaultLogLevel() {
        return NativeLoggerLogLevel.getByCode(getDefaultLogLevel0());
    }
}

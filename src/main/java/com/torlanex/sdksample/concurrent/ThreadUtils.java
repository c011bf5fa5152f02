/*
 * Helpers for waiting on or pausing threads that log failures instead of throwing them and keep
 * the caller's interrupt status.
 */
package com.torlanex.sdksample.concurrent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadUtils {

    /**
     * In milliseconds, so the single-argument join waits up to ten seconds.
     */
    private final static int DEFAULT_JOIN_TIMEOUT = 10000;
    private static final Logger LOG = LoggerFactory.getLogger(ThreadUtils.class);

    public static void joinOrAbort(Thread thread) {
        joinOrAbort(thread, DEFAULT_JOIN_TIMEOUT);
    }

    public static void joinOrAbort(Thread thread, int timeout) {
        long joinTimeoutMs = timeout;
        try {
            thread.join(joinTimeoutMs);
            if (thread.isAlive()) {
                // Only asks the thread to stop and does not wait again, so it may still be running
                // when this returns; a timeout of 0 makes join wait with no limit.
                thread.interrupt();
            }
        } catch (Exception e) {
            LOG.warn("Cannot stop thread {}:\r\n{}", thread.getId(), e);
            thread.interrupt();
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void sleepQuietly(long sleepTime) {
        try {
            // An interrupt ends the sleep early; it is logged and the interrupt status is set again.
            Thread.sleep(sleepTime);
        } catch (Exception e) {
            LOG.error("Error while sleeping", e);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }

}

/*
 * Builds threads through the JDK default factory, then gives each one a name prefix and an
 * uncaught exception handler that passes errors on to the global default handler or, when none is
 * set, logs them.
 */
package com.torlanex.sdksample.concurrent;

import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ThreadFactory implements java.util.concurrent.ThreadFactory {

    private static final Logger LOG = LoggerFactory.getLogger(ThreadFactory.class);
    private final java.util.concurrent.ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    private final Thread.UncaughtExceptionHandler handler = new ThreadPoolExceptionHandler();
    private String namePrefix;

    ThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = defaultFactory.newThread(r);
        thread.setUncaughtExceptionHandler(handler);
        // With prefix worker and a default name pool-1-thread-2, the result is
        // worker-pool-1-thread-2.
        thread.setName(namePrefix + "-" + thread.getName());
        return thread;
    }

    private class ThreadPoolExceptionHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Read when the failure happens, so a global handler installed after the thread
            // started still applies; setting a per-thread handler would otherwise bypass it.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            if (handler != null) {
                handler.uncaughtException(t, e);
            } else {
                LOG.error("Uncaught exception in an executor thread {}\n", t.getName(), e);
            }
        }

    }

}

/*
 * Runs tasks on one lazily built shared cached pool whose threads carry the threadmanager-cached
 * prefix, and builds single-thread schedulers on request.
 */
package com.torlanex.sdksample.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadManager {

    private static ExecutorService cachedThreadService;
    private static ScheduledExecutorService scheduledThreadService;

    public static void run(Runnable runnable) {
        getThreadService().execute(runnable);
    }

    /**
     * Each call makes a new scheduler with its own thread named after the given name; the caller
     * owns it and must shut it down.
     */
    public static ScheduledExecutorService create(String name) {
        return Executors.newSingleThreadScheduledExecutor(new ThreadFactory(name));
    }

    /**
     * Synchronized so that concurrent first calls from run end up sharing one pool.
     */
    private static synchronized ExecutorService getThreadService() {
        if (cachedThreadService == null) {
            cachedThreadService = Executors.newCachedThreadPool(new ThreadFactory("threadmanager-cached"));
        }
        return cachedThreadService;
    }


    private static synchronized ScheduledExecutorService getScheduledThreadService() {
        if (scheduledThreadService == null) {
            scheduledThreadService = Executors.newSingleThreadScheduledExecutor(new ThreadFactory("threadmanager-scheduled"));
        }
        return scheduledThreadService;
    }

}

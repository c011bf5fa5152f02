/*
 * Hands every caller one shared cached thread pool, built on the first call and reused after that.
 */
package com.torlanex.sdksample.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Holds shared thread pools, created lazily on first request.
 */
public class ExecutorsPool {

    private static ScheduledExecutorService singleThreadScheduledExecutorService;
    private static ExecutorService cachedExecutorService;

    /**
     * Synchronized so that two threads making the first call at once cannot each build a separate
     * pool.
     */
    public synchronized static ExecutorService getCachedExecutorService() {
        if (cachedExecutorService == null) {
            cachedExecutorService = Executors.newCachedThreadPool();
        }
        return cachedExecutorService;
    }

}

package com.dravorio.sdk.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's worker threads: one that runs requests in order, and a pool.
 */
public class ThreadPoolManager {

    public static final ThreadPoolExecutor SINGLE_EXECUTOR = new ThreadPoolExecutor(1, 1,
            0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(4, 4,
            30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
}

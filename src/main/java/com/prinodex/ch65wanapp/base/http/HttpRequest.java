package com.prinodex.ch65wanapp.base.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequest {
    /**
     * Cached pool: threads are made as needed and reused, with no upper bound.
     */
    private static ExecutorService pool = Executors.newCachedThreadPool();

    /**
     * The shared executor that screens run their background work on.
     */
    public static ExecutorService getPool() {
        return pool;
    }
}

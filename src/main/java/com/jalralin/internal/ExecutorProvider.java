/*
 * A lazily created singleton holding one cached thread pool, so every caller shares the same pool,
 * which starts threads as needed and reuses idle ones.
 */
package com.jalralin.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared background executor of the test stages.
 */
class ExecutorProvider {
    private static ExecutorProvider instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ExecutorProvider() {
    }

    /**
     * Synchronized, so two first calls at the same time cannot create two instances and two pools.
     */
    static synchronized ExecutorProvider getInstance() {
        if (instance == null) {
            instance = new ExecutorProvider();
        }
        return instance;
    }

    ExecutorService getExecutor() {
        return executor;
    }
}

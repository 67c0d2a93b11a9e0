/*
 * Hands tasks to one shared cached thread pool, which reuses idle threads and creates new ones
 * when every thread is busy.
 */
package com.velvitra.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work on background threads. */
public class TaskExecutor {
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final TaskExecutor instance = new TaskExecutor();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}

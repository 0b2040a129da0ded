package com.quarorix.in.util2;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the shop's background work (requests, bitmaps, files) on a shared thread pool. */
public class TaskRunner {
    /**
     * A cached pool reuses idle threads and starts a new one whenever none is free, so tasks never
     * wait in a queue.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /** An AsyncTask on the same pool, with its parameters. */
    @SuppressWarnings("unchecked")
    public static void execute(AsyncTask task, Object... params) {
        // This runs on the shared pool instead of AsyncTask's default serial executor, so these
        // tasks run alongside each other.
        task.executeOnExecutor(EXECUTOR, params);
    }
}

/*
 * Holds a process-wide pair of executors: one background thread that runs tasks in submission
 * order, and a main-thread executor that posts to the UI Looper. getInstance creates the instance
 * lazily with double-checked locking. runInBackgroundAndWait queues a task behind pending
 * background work and blocks until it finishes.
 */
package com.pelvania.study.russiansignlanguage.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class AppExecutors {
    public static AppExecutors instance;

    // Single thread for background work, for example db.
    private final Executor backgroundExecutor = new BackgroundExecutor();
    // Thread for changing ui.
    private final Executor mainExecutor = new MainThreadExecutor();

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    private AppExecutors() {
    }

    public Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    /**
     * Runs the task on the background executor, after the work queued before it, and waits for it.
     */
    public void runInBackgroundAndWait(Runnable task) {
        // Wrapping the task in a FutureTask lets get() block and surface the task's exception as
        // an ExecutionException, which is then rethrown unchecked. This must not be called from
        // the background thread itself: the task would wait behind the caller, and the caller
        // would wait forever.
        FutureTask<Void> future = new FutureTask<>(task, null);
        getBackgroundExecutor().execute(future);
        try {
            future.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    public static class BackgroundExecutor implements Executor {

        /**
         * A single thread means background tasks never overlap and run in the order they were
         * submitted.
         */
        private final Executor executorService = Executors.newSingleThreadExecutor();

        @Override
        public void execute(Runnable command) {
            executorService.execute(command);
        }
    }

    private static class MainThreadExecutor implements Executor {

        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // The command runs on the main thread on a later loop turn, even when execute is
            // called from the main thread.
            handler.post(command);
        }
    }
}

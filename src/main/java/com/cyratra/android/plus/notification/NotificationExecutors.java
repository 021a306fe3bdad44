/*
 * Pairs an executor that posts to the main thread with a single-thread background executor, so
 * background tasks run one at a time in the order they were submitted.
 */
package com.cyratra.android.plus.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class NotificationExecutors {

    private final Executor mainThreadExecutor;
    private final Executor backgroundExecutor;

    NotificationExecutors() {
        this(new MainThreadExecutor(), Executors.newSingleThreadExecutor());
    }

    private NotificationExecutors(final Executor mainThreadExecutor,
                                  final Executor backgroundExecutor) {
        this.mainThreadExecutor = mainThreadExecutor;
        this.backgroundExecutor = backgroundExecutor;
    }

    Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    // Runs tasks on the main thread.
    static class MainThreadExecutor implements Executor {
        /**
         * Bound to the main looper explicitly, so the executor can be created on any thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posts rather than running inline, so even a call made on the main thread runs the
            // command later.
            handler.post(command);
        }
    }

}

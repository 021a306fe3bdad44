/*
 * Runs background Runnables on one process-wide pool that is built once when the class loads and
 * reached through getInstance. Its threads are daemon threads named "app-pool-1", "app-pool-2" and
 * so on in creation order. Idle threads, core ones included, end after 30 seconds and are created
 * again when work arrives.
 */
package com.braranor.commontools.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shared pool for background work (database, files, network parsing).
 */
public class ThreadPoolManager {

    /**
     * Between 2 and 4 threads: 8 processors give min(8, 4) = 4, and 1 processor gives max(2, 1) =
     * 2.
     */
    private static final int POOL_SIZE = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors(), 4));

    private static final ThreadPoolManager instance = new ThreadPoolManager();

    private final ExecutorService executorService;

    private ThreadPoolManager() {
        final AtomicInteger count = new AtomicInteger();
        // Core and maximum sizes are equal and the queue is unbounded, so extra tasks wait in the
        // queue instead of adding threads.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "app-pool-" + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        pool.allowCoreThreadTimeOut(true);
        executorService = pool;
    }

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    /**
     * A null runnable is ignored. Any other runnable is queued or run by a pool thread.
     */
    public void executor(Runnable runnable) {
        if (runnable != null) {
            executorService.execute(runnable);
        }
    }
}

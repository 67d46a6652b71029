/*
 * Holds one lazily created thread pool for the app. getInstance builds a PoolExecutor with 10 core
 * and 10 maximum threads on first use, and that PoolExecutor creates its ThreadPoolExecutor only
 * on the first execute. remove can drop a task still waiting in the queue.
 */
package app.executor;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorHolder {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    public static volatile PoolExecutor instance;

    public static PoolExecutor getInstance() {
        if (instance == null) {
            synchronized (ExecutorHolder.class){
                if (instance == null) {
                    instance = new PoolExecutor(10, 10, 0L);
                }
            }
        }
        return instance;
    }

    public static class PoolExecutor {
        public ThreadPoolExecutor pool;
        public int corePoolSize;
        public long keepAliveTime;
        public int maxPoolSize;

        public PoolExecutor(int corePoolSize, int maxPoolSize, long keepAliveTime) {
            this.corePoolSize = corePoolSize;
            this.keepAliveTime = keepAliveTime;
            this.maxPoolSize = maxPoolSize;
        }

        /**
         * Only removes a task still waiting in the queue; a running task is not stopped, and
         * before the first execute this does nothing.
         */
        public void remove(Runnable runnable) {
            if (pool != null)
                pool.getQueue().remove(runnable);
        }

        public synchronized void execute(final Runnable runnable) {
            // Built on the first execute under the method lock, so concurrent first calls share
            // one pool.
            if (pool == null) {
                // The queue is unbounded, so the pool never grows past corePoolSize, and
                // AbortPolicy throws RejectedExecutionException only once the pool is shut down.
                pool = new ThreadPoolExecutor(corePoolSize,
                        maxPoolSize,
                        keepAliveTime, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
                        Executors.defaultThreadFactory(),
                        new ThreadPoolExecutor.AbortPolicy());
            }
            pool.execute(runnable);
        }
    }
}

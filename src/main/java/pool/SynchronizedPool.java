package pool;

import androidx.core.util.Pools;

/**
 * Every acquire and release holds the same lock, so threads can share one pool.
 */
public final class SynchronizedPool<T> extends Pools.SimplePool<T> {
    public final Object lock = new Object();

    /**
     * maxPoolSize is the maximum pool size. Release returns false once the pool is full.
     */
    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public final boolean release(T obj) {
        synchronized (this.lock) {
            return super.release(obj);
        }
    }

    @Override
    public final T acquire() {
        synchronized (this.lock) {
            return super.acquire();
        }
    }
}

/*
 * Checks that SynchronizedPool neither loses nor duplicates objects when two threads share it, and
 * that release refuses once the pool is at capacity.
 */
package pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SynchronizedPoolTest {
    @Test
    public void twoThreadsShareOnePoolWithoutLosingOrDoublingObjects() throws Exception {
        // Capacity 2000 holds the releases of both threads, 1000 each, at once.
        SynchronizedPool<Object> pool = new SynchronizedPool<>(2000);
        Set<Object> taken = Collections.synchronizedSet(new HashSet<>());
        Runnable work = () -> {
            for (int i = 0; i < 1000; i++) pool.release(new Object());
            // Each thread releases all its objects before it acquires, so the pool holds at least
            // one object at every acquire and none returns null.
            for (int i = 0; i < 1000; i++) taken.add(pool.acquire());
        };
        Thread other = new Thread(work);
        other.start();
        work.run();
        other.join();

        // Every released object came back exactly once, and the pool is empty again.
        assertEquals(2000, taken.size());
        assertNull(pool.acquire());
    }

    @Test
    public void releaseRefusesWhenFull() {
        SynchronizedPool<String> pool = new SynchronizedPool<>(1);
        pool.release("a");
        // With capacity 1 already used, release answers false and "a" stays in the pool.
        assertFalse(pool.release("b"));
        assertEquals("a", pool.acquire());
    }
}

/*
 * Checks how TraceHolder's per-thread context moves between threads. Values stay with their own
 * thread, and a new Thread sees a copy. TraceHolderRunnable and TraceHolderCallable capture the
 * context when a task is wrapped. The executor wrappers capture it when a task is handed over.
 * setUp gives the single pool thread its own pin, "pool", so reading "pool" back afterwards shows
 * that a task's context was not left on that thread.
 */
package com.jd.traceholder;

import com.jd.traceholder.exception.TraceHolderRuntimeException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;

public class TraceHolderTest {

  /**
   * Shared probe that returns the pin of whichever thread runs it.
   */
  private final Callable<Object> readPin = () -> TraceHolder.get(Constant.PIN);

  private ScheduledExecutorService pool;

  /** The pool thread exists, with a value of its own, before the test sets any. */
  @Before
  public void setUp() throws Exception {
    // Clearing first means an earlier test's values are gone, and the pool thread created next
    // copies an empty context.
    TraceHolder.clear();
    pool = Executors.newScheduledThreadPool(1);
    // get() waits, so the pool thread holds "pool" before any test body runs.
    pool.submit(() -> TraceHolder.set(Constant.PIN, "pool")).get();
  }

  @After
  public void tearDown() {
    pool.shutdownNow();
  }

  @Test
  public void contextIsPerThread() throws Exception {
    TraceHolder.set(Constant.PIN, "a");
    TraceHolder.set("k", 1);
    assertEquals("a", TraceHolder.get(Constant.PIN));
    // The pool thread keeps its own "pool" and does not see the caller's "a".
    assertEquals("pool", pool.submit(readPin).get());
    TraceHolder.remove(Constant.PIN);
    assertNull(TraceHolder.get(Constant.PIN));
    TraceHolder.clear();
    assertNull(TraceHolder.get("k"));
  }

  @Test
  public void forcebotOnlyThroughSetForcebot() {
    try {
      TraceHolder.set(Constant.FORCEBOT, "1");
      fail();
    } catch (TraceHolderRuntimeException e) {
      assertEquals("the setting of Forcebot should use method setForcebot", e.getMessage());
    }
    assertFalse(TraceHolder.isForcebot());
    TraceHolder.setForcebot();
    assertTrue(TraceHolder.isForcebot());
    assertEquals("1", TraceHolder.get(Constant.FORCEBOT));
    TraceHolder.removeForcebot();
    assertFalse(TraceHolder.isForcebot());
    // Writing FORCEBOT_TAG_0 straight into Context stores the key, but isForcebot stays false, so
    // having the key alone is not enough.
    Context.getContext().set(Constant.FORCEBOT, Constant.FORCEBOT_TAG_0);
    assertFalse(TraceHolder.isForcebot());
  }

  @Test
  public void childThreadGetsCopy() throws Exception {
    TraceHolder.set(Constant.PIN, "a");
    AtomicReference<Object> seen = new AtomicReference<>();
    // The child removes and adds keys. The parent keeps "a" and never gets "child", so the child
    // changed a copy.
    Thread child = new Thread(() -> {
      seen.set(TraceHolder.get(Constant.PIN));
      TraceHolder.remove(Constant.PIN);
      TraceHolder.set("child", "c");
    });
    child.start();
    child.join();
    assertEquals("a", seen.get());
    assertEquals("a", TraceHolder.get(Constant.PIN));
    assertNull(TraceHolder.get("child"));
  }

  @Test
  public void runnableSeesSnapshotAtWrap() throws Exception {
    TraceHolder.set(Constant.PIN, "a");
    AtomicReference<Object> seen = new AtomicReference<>();
    TraceHolderRunnable task = TraceHolderRunnable.get(() -> {
      seen.set(TraceHolder.get(Constant.PIN));
      // The value set inside the task does not escape. The caller keeps "b", and the pool thread
      // is back to "pool" afterwards.
      TraceHolder.set(Constant.PIN, "task");
    });
    TraceHolder.set(Constant.PIN, "b");
    pool.submit(task).get();
    assertEquals("a", seen.get());
    assertEquals("b", TraceHolder.get(Constant.PIN));
    assertEquals("pool", pool.submit(readPin).get());
    // Wrapping null gives null. A task that is already wrapped is returned as is, not wrapped
    // twice.
    assertNull(TraceHolderRunnable.get(null));
    assertSame(task, TraceHolderRunnable.get(task));
  }

  @Test
  public void callableSeesSnapshotAtWrap() throws Exception {
    TraceHolder.set(Constant.PIN, "a");
    TraceHolderCallable<Object> task = TraceHolderCallable.get(readPin);
    // gets wraps each element and keeps null entries as null.
    List<Callable<Object>> wrapped = (List<Callable<Object>>) TraceHolderCallable.gets(Arrays.asList(readPin, null));
    TraceHolder.set(Constant.PIN, "b");
    assertEquals("a", pool.submit(task).get());
    assertEquals("a", pool.submit(wrapped.get(0)).get());
    assertNull(wrapped.get(1));
    assertEquals("pool", pool.submit(readPin).get());
    assertSame(task, TraceHolderCallable.get(task));
    assertEquals(Collections.emptyList(), TraceHolderCallable.gets(null));
  }

  @Test
  public void executorTasksSeeSubmitterValues() throws Exception {
    ExecutorService executor = TraceHolderExecutors.getTraceHolderExecutorService(pool);
    CountDownLatch release = new CountDownLatch(1);
    TraceHolder.set(Constant.PIN, "a");
    // This task holds the only pool thread until release, so the two tasks queued behind it run
    // only after the pin has become "b". They still see "a", so the context is captured when a
    // task is submitted, not when it runs.
    executor.execute(() -> awaitQuietly(release));
    Future<Object> submitted = executor.submit(readPin);
    AtomicReference<Object> executed = new AtomicReference<>();
    executor.execute(() -> executed.set(TraceHolder.get(Constant.PIN)));
    TraceHolder.set(Constant.PIN, "b");
    release.countDown();
    assertEquals("a", submitted.get());
    // invokeAll waits for its own task. The single thread runs that task after the executed one,
    // so executed is already set on the next line.
    assertEquals("b", executor.invokeAll(Collections.singletonList(readPin)).get(0).get());
    assertEquals("a", executed.get());
  }

  @Test
  public void scheduledTaskSeesValuesAtSchedule() throws Exception {
    ScheduledExecutorService executor = TraceHolderExecutors.getTraceHolderScheduledExecutorService(pool);
    TraceHolder.set(Constant.PIN, "a");
    // The 50 ms delay lets the pin change to "b" before the task runs, and the task still sees
    // "a".
    Future<Object> scheduled = executor.schedule(readPin, 50, TimeUnit.MILLISECONDS);
    TraceHolder.set(Constant.PIN, "b");
    assertEquals("a", scheduled.get());
  }

  private static void awaitQuietly(CountDownLatch latch) {
    try {
      latch.await();
    } catch (InterruptedException e) {
      // Restores the interrupt status, for example after shutdownNow, instead of dropping it.
      Thread.currentThread().interrupt();
    }
  }
}

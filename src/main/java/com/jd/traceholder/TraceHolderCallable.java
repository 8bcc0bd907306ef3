/*
 * Wraps Callables so they run with the trace context captured at wrapping time, and each call is
 * delegated to a TtlCallable. The batch form wraps every task and returns an empty list for a null
 * collection.
 */
package com.jd.traceholder;

import com.alibaba.ttl.TtlCallable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class TraceHolderCallable<V> implements Callable<V> {

  private final TtlCallable<V> callable;

  private TraceHolderCallable(TtlCallable<V> callable) {
    this.callable = callable;
  }

  public static <T> Collection<? extends Callable<T>> gets(Collection<? extends Callable<T>> tasks) {
    if (null == tasks) {
      return Collections.emptyList();
    }

    List<TraceHolderCallable<T>> copy = new ArrayList<>();
    for (Callable<T> task : tasks) {
      copy.add(get(task));
    }
    return copy;
  }

  @Override
  public V call() throws Exception {
    return callable.call();
  }

  public static <V> TraceHolderCallable<V> get(Callable<V> callable) {
    if (null == callable) {
      return null;
    }
    // A task that is already wrapped is returned unchanged, so wrapping twice does not capture
    // twice.
    if (callable instanceof TraceHolderCallable) {
      return (TraceHolderCallable)callable;
    }
    return new TraceHolderCallable<>(TtlCallable.get(callable, false, true));
  }
}

/*
 * Decorates executor services so that submitted tasks carry the submitting thread's transmittable
 * thread-locals, including the trace Context, into the pool thread; both factories delegate to
 * TtlExecutors.
 */
package com.jd.traceholder;

import com.alibaba.ttl.threadpool.TtlExecutors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * TraceHolder线程池代理工厂。
 */
public final class TraceHolderExecutors {

  public static ExecutorService getTraceHolderExecutorService(ExecutorService executorService) {
    return TtlExecutors.getTtlExecutorService(executorService);
  }

  public static ScheduledExecutorService getTraceHolderScheduledExecutorService(ScheduledExecutorService scheduledExecutorService) {
    return TtlExecutors.getTtlScheduledExecutorService(scheduledExecutorService);
  }

  private TraceHolderExecutors() {
    // 防止开发人员实例化
  }

}

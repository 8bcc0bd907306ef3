/*
 * Wraps Runnables so they run with a snapshot of the caller's trace context, with run delegated to
 * a TtlRunnable.
 */
package com.jd.traceholder;

import com.alibaba.ttl.TtlRunnable;

public final class TraceHolderRunnable implements Runnable {

  private final TtlRunnable runnable;

  private TraceHolderRunnable(TtlRunnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void run() {
    runnable.run();
  }

  public static TraceHolderRunnable get(Runnable runnable) {
    if (null == runnable) {
      return null;
    }

    if (runnable instanceof TraceHolderRunnable) {
      return (TraceHolderRunnable)runnable;
    } else {
      Context ctx = Context.getContext();
      //让任务捕获当前上下文的副本，而不是当前上下文本身
      Context.setContext(ctx.copy());
      TraceHolderRunnable thRunnable = new TraceHolderRunnable(TtlRunnable.get(runnable, false, true));
      // Putting the original instance back leaves the caller's thread as it was, while the wrapper
      // keeps its own captured copy.
      Context.setContext(ctx);
      return thRunnable;
    }
  }
}

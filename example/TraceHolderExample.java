/*
 * Runs the caller's context through each way it can reach another thread, and each path prints the
 * pin and order it sees: an executor wrapped by TraceHolderExecutors, a Runnable and a Callable
 * wrapped by hand, and a plain child thread. It then switches the forcebot flag on and off, and
 * shows that setting that key through set is refused.
 */
import com.jd.traceholder.Constant;
import com.jd.traceholder.TraceHolder;
import com.jd.traceholder.TraceHolderCallable;
import com.jd.traceholder.TraceHolderExecutors;
import com.jd.traceholder.TraceHolderRunnable;
import com.jd.traceholder.exception.TraceHolderRuntimeException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows what wrapped tasks and child threads see of the caller's context.
 */
public class TraceHolderExample {

  public static void main(String[] args) throws Exception {
    ExecutorService pool = TraceHolderExecutors.getTraceHolderExecutorService(Executors.newFixedThreadPool(1));
    TraceHolder.set(Constant.PIN, "alice");
    TraceHolder.set("order", 42);

    // Calling get() on the future waits for the task, so its line prints before the next path
    // runs.
    pool.submit(() -> print("executor task")).get();
    Thread worker = new Thread(TraceHolderRunnable.get(() -> print("wrapped Runnable")));
    worker.start();
    worker.join();
    System.out.println("wrapped Callable sees " + TraceHolderCallable.get(() -> TraceHolder.get(Constant.PIN)).call());
    // This thread is not wrapped, yet it sees both values, because a new thread starts with a copy
    // of its creator's context.
    Thread child = new Thread(() -> print("child thread"));
    child.start();
    child.join();

    TraceHolder.setForcebot();
    System.out.println("after setForcebot: isForcebot=" + TraceHolder.isForcebot() + ", t=" + TraceHolder.get(Constant.FORCEBOT));
    TraceHolder.removeForcebot();
    System.out.println("after removeForcebot: isForcebot=" + TraceHolder.isForcebot());
    // Only setForcebot may write this key; set throws a TraceHolderRuntimeException for it.
    try {
      TraceHolder.set(Constant.FORCEBOT, "1");
    } catch (TraceHolderRuntimeException e) {
      System.out.println("set(\"t\", \"1\") refused: " + e.getMessage());
    }
    // The worker thread from newFixedThreadPool is not a daemon, so without shutdown it would keep
    // the JVM from exiting.
    pool.shutdown();
  }

  private static void print(String who) {
    System.out.println(who + " sees pin=" + TraceHolder.get(Constant.PIN) + ", order=" + TraceHolder.get("order"));
  }
}

/*
 * Holds a per-thread map of named values in a TransmittableThreadLocal, so the map follows tasks
 * passed to wrapped thread pools and threads started by the owning thread. Each thread gets its
 * own empty Context on first access. Propagation hands the receiver a shallow copy, so later puts
 * or removes on either side stay apart while mutable values in the map remain shared.
 */
package com.jd.traceholder;

import com.alibaba.ttl.TransmittableThreadLocal;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 上下文
 */
 class Context {

  private static final Logger logger = LoggerFactory.getLogger(Context.class);


  /**
   * Both copy and childValue go through copyContext, so a null parent propagates as null instead
   * of a fresh context.
   */
  private static final ThreadLocal<Context> tl = new TransmittableThreadLocal<Context>() {
    @Override
    protected Context initialValue() {
      return new Context();
    }

    @Override
    public Context copy(Context parentValue) {
      return copyContext(parentValue);
    }

    @Override
    protected Context childValue(Context parentValue) {
      return copyContext(parentValue);
    }

    private Context copyContext(Context srcContext) {
      if (srcContext != null) {
        return srcContext.copy();
      } else {
        return null;
      }
    }
  };

  /**
   * 该context中保存的变量
   */
  private Map<String, Object> vars = new HashMap<>(8);


  /**
   * 标记该context的标识，为了方便打印，实际上是对象的hash值
   */
  private long hashCode;

  {
    // Identity hash taken once per instance, used only to tell contexts apart in debug logs.
    hashCode = this.hashCode();
  }

  protected static Context getContext() {
    return tl.get();
  }

  /**
   * 主要用于显式的继承父上下文的情况，重新设置线程上下文
   */
  protected static void setContext(Context ctx) {
    tl.set(ctx);
  }

  public void set(String key, Object value) {
    logger.debug("set context@{} key: {}, value: {}", hashCode, key, value);
    vars.put(key, value);
  }

  public <T> T get(String key) {
    T o = (T)vars.get(key);
    logger.debug("get key: {} from context@{} value: {}", key, hashCode, o);
    return o;
  }

  public void remove(String key) {
    logger.debug("remove key: {} from context@{}", key, hashCode);
    vars.remove(key);
  }

  public void clear() {
    logger.debug("clear context@{}", hashCode);
    vars.clear();
  }

  /**
   * 浅拷贝
   */
  protected Context copy() {
    Context ctx = new Context();
    ctx.vars.putAll(this.vars);
    return ctx;
  }


}

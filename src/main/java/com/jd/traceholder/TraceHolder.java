/*
 * Static facade over the current thread's Context: every call fetches that thread's context and
 * delegates to it. The forcebot key is reserved: set rejects it, and setForcebot writes it through
 * internalSet to bypass that guard.
 */
package com.jd.traceholder;

import com.jd.traceholder.exception.TraceHolderRuntimeException;

public class TraceHolder {


  public static void set(String key, Object value) {

    // 对于forcebot的设置，必须通过setForcebot方法
    if (Constant.FORCEBOT.equals(key)) {
      throw new TraceHolderRuntimeException("the setting of Forcebot should use method setForcebot");
    }

    Context.getContext().set(key, value);

  }


  private static void internalSet(String key, Object value) {
    Context.getContext().set(key, value);
  }


  public static <T> T get(String key) {
    return Context.getContext().get(key);
  }


  public static void remove(String key) {
    Context.getContext().remove(key);
  }


  public static void clear() {
    Context.getContext().clear();
  }

  /**
   * forcebot 只能通过该方法设置，set 方法会拒绝该 key
   */
  public static void setForcebot() {
    TraceHolder.internalSet(Constant.FORCEBOT, Constant.FORCEBOT_TAG_1);
  }

  public static Boolean isForcebot() {
    String v = TraceHolder.get(Constant.FORCEBOT);
    // Any value other than "1", including the "0" tag or a missing key, reads as false.
    if (v == null || !Constant.FORCEBOT_TAG_1.equals(v)) {
      return false;
    }
    return true;
  }


  public static void removeForcebot() {
    TraceHolder.remove(Constant.FORCEBOT);

  }


}

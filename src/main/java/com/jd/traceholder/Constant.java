/*
 * Keys and flag values for the trace context; TraceHolder guards the forcebot key, and only tag
 * "1" reads as forced.
 */
package com.jd.traceholder;

public class Constant {

  /**
   * 当前版本
   */
  protected static final String TRACE_HOLDER_VERSION = "1.0.0-20210128";

  public static final String PIN = "pin";

  public static final String FORCEBOT = "t";

  /**
   * forcebot 对应值，1表示强制bot
   */
  protected static final String FORCEBOT_TAG_1 = "1";

  /**
   * forcebot 对应值，0表示非强制bot
   */
  protected static final String FORCEBOT_TAG_0 = "0";


}

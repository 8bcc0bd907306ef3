/*
 * Unchecked error that TraceHolder throws when set receives the reserved forcebot key.
 */
package com.jd.traceholder.exception;

public class TraceHolderRuntimeException extends RuntimeException {

  public TraceHolderRuntimeException(String msg) {
    super(msg);
  }
}

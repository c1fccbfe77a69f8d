/*
 * Checked exception for debugger operations that logs many new instances to
 * MDBCommonExceptionTrapLogger at Level.FINER, so a failure is logged where it is created rather
 * than where it is caught. Message-only instances are always logged. Wrapped causes are logged
 * only when they are an MDBCommonDebugException whose internal error value is not E_FAILED,
 * E_NOT_FOUND or E_OUTOFSCOPE. Coded instances are logged only when the code is not NOT_FATAL.
 */
package com.microchip.mplab.mdbcore.debugger;

import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;

import java.util.logging.Level;

public class DebugException extends Exception {
  public static final int NOT_FATAL = 10;
  public static final int PARTITION_MODE_MISMATCH=11;

  public DebugException(String msg) {
    super(msg);
    MDBCommonExceptionTrapLogger.LogException(msg, Level.FINER);
  }

  public DebugException(Throwable cause) {
    // cause.getMessage() throws NullPointerException for a null cause before any logging happens.
    super(cause.getMessage(), cause);
    if (cause instanceof MDBCommonDebugException == true) {
      switch (((MDBCommonDebugException)cause).getInternalErrValue()) {
        default:
          MDBCommonExceptionTrapLogger.LogException(cause, Level.FINER);
          break;
        case E_FAILED:
        case E_NOT_FOUND:
        case E_OUTOFSCOPE:
          break;
      }
    }
  }

  public DebugException(String msg, Throwable cause) {
    super(msg, cause);
    if (cause instanceof MDBCommonDebugException == true) {
      switch (((MDBCommonDebugException)cause).getInternalErrValue()) {
        default:
          MDBCommonExceptionTrapLogger.LogException(cause, Level.FINER);
          break;
        case E_FAILED:
        case E_NOT_FOUND:
        case E_OUTOFSCOPE:
          break;
      }
    }
  }

  public DebugException(String msg, int code) {
    super(msg);
    // Only this constructor sets code; the others leave it at 0, so Code() returns 0 for them.
    this.code = code;
    if(code!=NOT_FATAL) {
          MDBCommonExceptionTrapLogger.LogException(msg, code, Level.FINER);
      }
  }

  public int Code() {
    return code;
  }

  private int code = 0;

}

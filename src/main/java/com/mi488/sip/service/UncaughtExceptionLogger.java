/*
 * Uncaught-exception handler that logs each stack frame of the throwable as class:method
 * (file:line) through Logger.error. It then passes the thread and throwable on to the handler it
 * wraps, when there is one.
 */
package com.mi488.sip.service;

import com.voipswitch.util.Logger;

public final class UncaughtExceptionLogger
  implements Thread.UncaughtExceptionHandler
{
  final SipService service;
  private Thread.UncaughtExceptionHandler previousHandler;

  public UncaughtExceptionLogger(SipService service, Thread.UncaughtExceptionHandler previousHandler)
  {
    this.service = service;
    this.previousHandler = previousHandler;
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable) {
    // A null throwable logs nothing but is still passed on below.
    if ((throwable != null) && 
      (throwable.getStackTrace() != null)) {
      for (StackTraceElement element : throwable.getStackTrace()) {
        Logger.error(String.format("%s:%s (%s:%d)", element.getClassName(), element.getMethodName(), element.getFileName(), element.getLineNumber()));
      }

    }

    // With no previous handler, logging is the only handling.
    if (previousHandler != null)
      previousHandler.uncaughtException(thread, throwable);
  }
}

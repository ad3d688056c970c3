package com.mi488.sip.service;

import com.voipswitch.util.Logger;

public final class UncaughtExceptionLogger
  implements Thread.UncaughtExceptionHandler
{
  final SipService service;
  private Thread.UncaughtExceptionHandler previousHandler;

  public UncaughtExceptionLogger(SipService sipservice, Thread.UncaughtExceptionHandler uncaughtexceptionhandler)
  {
    service = sipservice;
    previousHandler = uncaughtexceptionhandler;
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable) {
    // Only the stack frames are logged, each as class:method (file:line), not the exception type
    // or message.
    if ((throwable != null) && 
      (throwable.getStackTrace() != null)) {
      StackTraceElement[] stackTrace = throwable.getStackTrace();
      int i = stackTrace.length;

      for (int j = 0; j < i; ) {
        StackTraceElement element = stackTrace[j];
        Logger.error(String.format("%s:%s (%s:%d)", new Object[] { element.getClassName(), element.getMethodName(), element.getFileName(), Integer.valueOf(element.getLineNumber()) }));

        j++;
      }

    }

    // Passing on to the previous handler keeps the default crash behaviour. With no previous
    // handler the exception is only logged.
    if (previousHandler != null)
      previousHandler.uncaughtException(thread, throwable);
  }
}

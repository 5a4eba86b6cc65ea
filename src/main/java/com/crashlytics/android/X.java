/*
 * Callable that forwards the stored timestamp, thread and throwable to F.access$3800 on the stored
 * controller, so it can run wherever a Callable is needed. It always returns null.
 */
package com.crashlytics.android;

import java.util.Date;
import java.util.concurrent.Callable;

final class X implements Callable {
     private F d;
     private Date a;
     private Thread b;
     private Throwable c;

     X(F controller, Date timestamp, Thread thread, Throwable exc) {
          this.d = controller;
          this.a = timestamp;
          this.b = thread;
          this.c = exc;
     }

     @Override
     public final Object call() throws Exception {
          F.access$3800(this.d, this.a, this.b, this.c);
          return null;
     }
}

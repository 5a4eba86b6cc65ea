/*
 * Runnable that forwards the timestamp, thread and throwable to F.access$4200, but only while the
 * controller's m flag reads false. Once m is true, run does nothing.
 */
package com.crashlytics.android;

import java.util.Date;

final class Z implements Runnable {
     private F d;
     private Date a;
     private Thread b;
     private Throwable c;

     Z(F controller, Date timestamp, Thread thread, Throwable exc) {
          this.d = controller;
          this.a = timestamp;
          this.b = thread;
          this.c = exc;
     }

     @Override
     public final void run() {
          if (!this.d.m.get()) {
               F.access$4200(this.d, this.a, this.b, this.c);
          }
     }
}

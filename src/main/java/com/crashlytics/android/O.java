/*
 * Runnable that passes the result of F.access$4000 on the controller and n.a into a().
 */
package com.crashlytics.android;

final class O implements Runnable {
     private F a;

     O(F controller) {
          this.a = controller;
     }

     @Override
     public final void run() {
          a.a(F.access$4000(this.a, n.a));
     }
}

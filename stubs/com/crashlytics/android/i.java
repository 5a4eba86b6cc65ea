// Stand-in for the crash library's core (no registry serves it), written from the calls of B, O, X, Z, u and x.
package com.crashlytics.android;

/** A task whose work is a(). */
abstract class i implements Runnable {
    @Override
    public final void run() {
        a();
    }

    public abstract void a();
}

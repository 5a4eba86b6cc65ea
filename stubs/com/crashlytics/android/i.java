// Stand-in for the crash library's core (no registry serves it), written from its callers.
package com.crashlytics.android;

/** A task whose work is a(). */
abstract class i implements Runnable {
    @Override
    public final void run() {
        a();
    }

    public abstract void a();
}

// Stand-in for the crash library's core (no registry serves it), written from its callers.
package com.crashlytics.android;

import java.util.concurrent.CountDownLatch;

/** The answer the prompt hands back: true to send. */
final class D {
    private final CountDownLatch a = new CountDownLatch(1);
    private volatile boolean b;

    void a(boolean send) {
        b = send;
        a.countDown();
    }

    /** Waits for the answer. */
    boolean a() {
        try {
            a.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return b;
    }
}

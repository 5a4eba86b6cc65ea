// Stand-in for the crash library's core (no registry serves it), written from its callers.
package com.crashlytics.android;

/** Decides whether stored reports are sent: Boolean.TRUE to send. */
interface E {
    Object a(aT request);
}

// Stand-in for the crash library's core (no registry serves it), written from the calls of B, O, X, Z, u and x.
package com.crashlytics.android;

import android.util.Log;

final class ba {
    static void b(String message, Throwable t) {
        Log.e("Crashlytics", message, t);
    }
}

// Stand-in for the crash library's core (no registry serves it), written from its callers.
package com.crashlytics.android;

import android.util.Log;

final class ba {
    static void b(String message, Throwable t) {
        Log.e("Crashlytics", message, t);
    }
}

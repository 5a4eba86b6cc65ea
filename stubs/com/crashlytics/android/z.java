// Stand-in for the crash library's core (no registry serves it), written from its callers.
package com.crashlytics.android;

import android.content.DialogInterface;

/** The prompt's Don't Send button. */
final class z implements DialogInterface.OnClickListener {
    private final x a;

    z(x prompt) {
        this.a = prompt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        a.a.a(false);
    }
}

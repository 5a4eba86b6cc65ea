// Stand-in for the crash library's core (no registry serves it), written from its callers.
package com.crashlytics.android;

import android.content.DialogInterface;

/** The prompt's Always Send button. */
final class A implements DialogInterface.OnClickListener {
    private final x a;

    A(x prompt) {
        this.a = prompt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        a.b.n();
        a.a.a(true);
    }
}

// Stand-in for the crash library's core (no registry serves it), written from its callers.
package com.crashlytics.android;

import android.content.DialogInterface;

/** The prompt's Send button. */
final class y implements DialogInterface.OnClickListener {
    private final x a;

    y(x prompt) {
        this.a = prompt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        a.a.a(true);
    }
}

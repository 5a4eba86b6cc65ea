// Stand-in for the crash library's core (no registry serves it), written from its callers.
package com.crashlytics.android;

/** A request to send the stored reports, with the prompt to show for it. */
final class aT {
    final ay c;

    aT(ay prompt) {
        this.c = prompt;
    }
}

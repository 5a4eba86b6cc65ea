// Stand-in for the crash library's core (no registry serves it), written from the calls of B, O, X, Z, u and x.
package com.crashlytics.android;

/** A request to send the stored reports, with the prompt to show for it. */
final class aT {
    final ay c;

    aT(ay prompt) {
        this.c = prompt;
    }
}

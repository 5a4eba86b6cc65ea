// Stand-in for the crash library's core (no registry serves it), written from its callers.
package com.crashlytics.android;

/** The prompt's settings: which optional buttons it offers, and its texts. */
final class ay {
    /** Offer Don't Send. */
    final boolean d;
    /** Offer Always Send. */
    final boolean f;
    final String a = "Send crash report?";
    final String b = "The app stopped unexpectedly. A report of where it stopped can be sent to its developers.";
    final String c = "Send";
    final String e = "Always Send";
    final String g = "Don't Send";

    ay(boolean dontSend, boolean alwaysSend) {
        this.d = dontSend;
        this.f = alwaysSend;
    }
}

// Stand-in for the crash library's core (no registry serves it), written from its callers.
package com.crashlytics.android;

/** The prompt's texts. */
final class ak {
    private final ay f;

    ak(ay prompt) {
        this.f = prompt;
    }

    String a() {
        return f.a;
    }

    String b() {
        return f.b;
    }

    String c() {
        return f.c;
    }

    String d() {
        return f.e;
    }

    String e() {
        return f.g;
    }
}

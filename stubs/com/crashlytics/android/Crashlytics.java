// Stand-in for the crash library's core (no registry serves it), written from its callers.
package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.CountDownLatch;

public final class Crashlytics {
    /** The controller that writes, lists and sends the reports. */
    F h;
    /** The send check. */
    E g;
    private Context j;

    /** Runs the start-up step (B) on its own thread and waits until B releases the latch. */
    public static synchronized void start(Context context) {
        Crashlytics crashlytics = new Crashlytics();
        CountDownLatch latch = new CountDownLatch(1);
        new Thread(new B(crashlytics, context, 0f, latch), "Crashlytics").start();
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private SharedPreferences k() {
        return j.getSharedPreferences("com.crashlytics.prefs", Context.MODE_PRIVATE);
    }

    /** Prompting is on until the user picks Always Send. */
    boolean m() {
        return !k().getBoolean("always_send", false);
    }

    /** Always Send: prompting off for good. */
    void n() {
        k().edit().putBoolean("always_send", true).commit();
    }

    /** The crash-report endpoint: the "crash_report_url" setting, this machine's stand-in server by default. */
    String o() {
        return k().getString("crash_report_url", "http://localhost:8765/crash_reports");
    }

    /** Density-independent pixels to pixels. */
    static int access$3700(Crashlytics crashlytics, float density, int dp) {
        return (int) (dp * density + 0.5f);
    }

    /** The start-up step: F becomes the uncaught-exception handler, ahead of the previous one. */
    static void access$3900(Crashlytics crashlytics, Context context, float delaySeconds) {
        crashlytics.j = context;
        crashlytics.g = new u(crashlytics, context);
        crashlytics.h = new F(crashlytics, context, Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(crashlytics.h);
    }

    /** Asks the user in a dialog on the main thread and waits for the answer. */
    static boolean access$4000(Crashlytics crashlytics, Activity activity, ay prompt) {
        D decision = new D();
        activity.runOnUiThread(new x(crashlytics, activity, decision, new ak(prompt), prompt));
        return decision.a();
    }
}

// Stand-in for the crash library's core (no registry serves it), written from its callers.
package com.crashlytics.android;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/** The controller: writes a report for each crash and logged exception, and sends the stored ones. */
final class F implements Thread.UncaughtExceptionHandler {
    /** True while a crash is being handled. */
    final AtomicBoolean m = new AtomicBoolean(false);
    private final Crashlytics a;
    private final File b;
    private final Thread.UncaughtExceptionHandler c;
    private final ExecutorService d = Executors.newSingleThreadExecutor();

    F(Crashlytics crashlytics, Context context, Thread.UncaughtExceptionHandler previous) {
        this.a = crashlytics;
        this.b = new File(context.getFilesDir(), "crash_reports");
        this.c = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        m.set(true);
        try {
            d.submit(new X(this, new Date(), thread, ex)).get();
        } catch (Exception e) {
            ba.b("Could not write the crash report.", e);
        } finally {
            m.set(false);
            if (c != null) c.uncaughtException(thread, ex);
        }
    }

    /** Hands the stored reports to O. */
    void e() {
        d.execute(new O(this));
    }

    static void access$3800(F f, Date time, Thread thread, Throwable ex) throws IOException {
        f.a("fatal", time, thread, ex);
    }

    static void access$4200(F f, Date time, Thread thread, Throwable ex) {
        try {
            f.a("non-fatal", time, thread, ex);
        } catch (IOException e) {
            ba.b("Could not write the report.", e);
        }
    }

    static File[] access$4000(F f, FilenameFilter filter) {
        File[] reports = f.b.listFiles(filter);
        return reports == null ? new File[0] : reports;
    }

    private void a(String kind, Date time, Thread thread, Throwable ex) throws IOException {
        b.mkdirs();
        PrintWriter report = new PrintWriter(new FileWriter(File.createTempFile(kind + "-" + time.getTime() + "-", n.b, b)));
        report.println(kind);
        report.println("time: " + time);
        report.println("thread: " + thread.getName());
        ex.printStackTrace(report);
        report.close();
    }

    /**
     * Asks the send check once for all the reports; each one is removed once it is sent, or at once
     * when the user said Don't Send.
     */
    void a(File[] reports) {
        if (reports.length == 0) return;
        // The prompt offers both Don't Send and Always Send.
        boolean send = Boolean.TRUE.equals(a.g.a(new aT(new ay(true, true))));
        for (File report : reports) {
            try {
                if (send) b(report);
                report.delete();
            } catch (IOException e) {
                ba.b("Could not send the report " + report.getName(), e);
            }
        }
    }

    private void b(File report) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(a.o() + "/" + report.getName()).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            OutputStream body = connection.getOutputStream();
            InputStream in = new FileInputStream(report);
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) body.write(buffer, 0, read);
            in.close();
            body.close();
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("Server answered " + connection.getResponseCode());
            }
        } finally {
            connection.disconnect();
        }
    }
}

/*
 * Tests crash report handling under Robolectric against a local HTTP endpoint whose folder
 * collects what it receives. Setup stores the endpoint's URL in the crash_report_url preference
 * and calls Crashlytics.access$3900 with an activity. The tests then create reports, read them
 * back through reports(), and count what arrived with sent().
 */
package com.crashlytics.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import server.StubServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {
    /**
     * A new folder for each test, deleted afterwards, so sent() starts from zero every time.
     */
    @Rule
    public TemporaryFolder endpointFolder = new TemporaryFolder();

    /**
     * JUnit makes a new test object for each test method, so every test gets its own instance.
     */
    private final Crashlytics crashlytics = new Crashlytics();
    private HttpServer endpoint;

    @Before
    public void startUp() throws Exception {
        // The port actually in use is read back from getAddress for the URL below, so any free
        // port works.
        endpoint = StubServer.start(0, endpointFolder.getRoot());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commit writes synchronously, so the URL is stored before anything reads it.
        activity.getSharedPreferences("com.crashlytics.prefs", 0).edit()
                .putString("crash_report_url", "http://localhost:" + endpoint.getAddress().getPort() + "/crash_reports").commit();
        // The process-wide default handler is saved and put back after the call, so later tests
        // keep their own handler even if the call replaces it.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Crashlytics.access$3900(crashlytics, activity, 0);
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @After
    public void stopEndpoint() {
        // Stops with no grace delay, freeing the port for the next test.
        endpoint.stop(0);
    }

    private String[] reports() throws Exception {
        // Reads as UTF-8 text every file listed by F.access$4000 for crashlytics.h and n.a; the
        // tests take their count as the number of stored reports.
        File[] files = F.access$4000(crashlytics.h, n.a);
        String[] reports = new String[files.length];
        for (int i = 0; i < files.length; i++) reports[i] = new String(Files.readAllBytes(files[i].toPath()), "UTF-8");
        return reports;
    }

    private void logException(String message) {
        // Calls run directly on this thread, so its work is finished when logException returns.
        new Z(crashlytics.h, new Date(), Thread.currentThread(), new RuntimeException(message)).run();
    }

    private int sent() {
        // Zero until the endpoint's crash_reports directory exists, otherwise the number of
        // entries in it.
        return new File(endpointFolder.getRoot(), "crash_reports").exists() ? new File(endpointFolder.getRoot(), "crash_reports").list().length : 0;
    }

    @Test
    public void startReleasesTheLatchEvenWhenTheStartUpStepFails() {
        CountDownLatch latch = new CountDownLatch(1);
        // With null as the second argument, run must still count the latch down to zero.
        new B(new Crashlytics(), null, 0, latch).run();
        assertEquals(0, latch.getCount());
    }

    @Test
    public void aCrashIsWrittenBeforeThePreviousHandlerRuns() throws Exception {
        // An array, so the lambda can change a value it captures. The -1 shows the lambda never
        // ran.
        final int[] reportsBeforePrevious = {-1};
        // The lambda records the stored report count at the moment it is called.
        new F(crashlytics, RuntimeEnvironment.getApplication(), (thread, ex) -> reportsBeforePrevious[0] = F.access$4000(crashlytics.h, n.a).length)
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        // Exactly one report existed when the lambda ran, so the report was written before that
        // call.
        assertEquals(1, reportsBeforePrevious[0]);
        // The text starts with "fatal" and holds the exception's class and message.
        assertTrue(reports()[0].startsWith("fatal") && reports()[0].contains("IllegalStateException: boom"));
    }

    @Test
    public void aLoggedExceptionIsWrittenUnlessACrashIsBeingHandled() throws Exception {
        logException("logged");
        // With h.m set to true, the second call must store nothing: one report remains, starting
        // with "non-fatal" and holding the first message.
        crashlytics.h.m.set(true);
        logException("during a crash");

        assertEquals(1, reports().length);
        assertTrue(reports()[0].startsWith("non-fatal") && reports()[0].contains("logged"));
    }

    @Test
    public void storedReportsAreSentAndRemovedWithoutAskingWhenTheContextIsNoActivity() throws Exception {
        // This time the application context, which is not an Activity, is passed instead of the
        // setup's activity.
        Crashlytics.access$3900(crashlytics, RuntimeEnvironment.getApplication(), 0);
        logException("sent");
        // Run on the test thread with no dialog answered, yet afterwards no report is stored and
        // the endpoint holds one.
        new O(crashlytics.h).run();

        assertEquals(0, reports().length);
        assertEquals(1, sent());
    }

    /** Sends a report off the main thread, as F does, and answers the prompt with the button. */
    private void send(int button) throws Exception {
        logException("asked");
        // Runs on another thread so this one stays free to show and answer the dialog; get() below
        // waits for it to finish.
        Future<?> sending = Executors.newSingleThreadExecutor().submit(new O(crashlytics.h));
        // Polls up to 100 times at 20 ms, about two seconds, idling the main looper each time so a
        // dialog posted there is shown.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // If no dialog appeared within the polls, this throws NullPointerException and fails the
        // test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        // Clears the recorded dialog so the next send waits for a new one instead of finding this
        // one.
        ShadowAlertDialog.reset();
        // get rethrows any failure from the other thread as an ExecutionException, failing the
        // test.
        sending.get();
        // Whichever button is pressed, no stored report is left afterwards.
        assertEquals(0, reports().length);
    }

    @Test
    public void thePromptDecidesAndAlwaysSendTurnsItOff() throws Exception {
        // Runs x directly with a fresh activity; the dialog it leaves has only its neutral button
        // visible.
        new x(crashlytics, Robolectric.buildActivity(Activity.class).setup().get(), new D(), new ak(new ay(false, false)), new ay(false, false)).run();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        ShadowAlertDialog.reset();

        // The negative answer removes the report without sending it: the endpoint count stays
        // zero.
        send(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, sent());
        send(DialogInterface.BUTTON_NEUTRAL);
        // After the neutral answer, crashlytics.m() returns true; after the positive answer below,
        // it returns false.
        assertTrue(crashlytics.m());
        send(DialogInterface.BUTTON_POSITIVE);
        assertFalse(crashlytics.m());
        // Two arrivals in total, from the neutral and positive answers.
        assertEquals(2, sent());
        assertEquals(true, crashlytics.g.a(new aT(new ay(true, true))));
    }
}

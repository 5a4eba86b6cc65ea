/*
 * Robolectric tests of UserEntityUploadService, driven directly through onHandleIntent against a
 * local HTTP server. upload() seeds response 1 (pending, event 3), response 2 (already uploaded)
 * and one answer. It then points the api_base_url preference at the given port, runs the service
 * for gathering 1 and counts the responses whose uploaded_at is still null. One test checks the
 * posted JSON and where it lands; the other checks that a refusing or missing server leaves the
 * response pending.
 */
package com.zenmebex.android.services;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.zenmebex.android.Start;
import com.zenmebex.android.data.providers.EventSurveryResponseProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import server.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserEntityUploadServiceTest {
    @Rule
    public TemporaryFolder api = new TemporaryFolder();

    /** Uploads to the server on this port and counts the responses still pending. */
    private String upload(int port) {
        // INSERT OR IGNORE lets upload() run twice in one test without failing on the same ids.
        Start.exec(1, "INSERT OR IGNORE INTO event_survey_responses (id, event_id, survey_id, uploaded_at) VALUES (1, 3, 2, NULL), (2, 4, 2, '9');\n"
                + "INSERT OR IGNORE INTO event_survey_answers (id, event_id, survey_id, survey_question_id, answer) VALUES (1, 3, 2, 11, 'yes')");
        // Only create() is run. onHandleIntent is then called on the test thread, so the upload
        // has finished when it returns.
        UserEntityUploadService service = Robolectric.buildService(UserEntityUploadService.class).create().get();
        PreferenceManager.getDefaultSharedPreferences(service).edit()
                .putString("api_base_url", "http://localhost:" + port).commit();
        service.onHandleIntent(new Intent().putExtra("gathering_id", 1L));
        Cursor cursor = service.getContentResolver().query(EventSurveryResponseProvider.getContentUri(1),
                new String[]{"id"}, "uploaded_at IS NULL", null, null);
        String pending = cursor.getCount() + " pending";
        cursor.close();
        return pending;
    }

    @Test
    public void sendsEachPendingResponseWithItsAnswersAndMarksItUploaded() throws Exception {
        HttpServer server = StubServer.start(0, api.getRoot());
        // The server stores each POST body as a file at the request path.
        assertEquals("0 pending", upload(server.getAddress().getPort()));
        server.stop(0);
        // The body for event 3 holds its event and survey ids and its answers, each with
        // survey_question_id and answer.
        assertEquals("{\"event_id\":3,\"survey_id\":2,\"answers\":[{\"survey_question_id\":11,\"answer\":\"yes\"}]}",
                new String(Files.readAllBytes(new File(api.getRoot(), "gatherings/1/events/3/surveys/2/response").toPath()), "UTF-8"));
        // Only event 3 was posted; response 2, already marked uploaded, was skipped.
        assertEquals("[3]", java.util.Arrays.toString(new File(api.getRoot(), "gatherings/1/events").list()));
    }

    @Test
    public void leavesTheResponsePendingWhenTheServerRefusesOrIsAbsent() throws Exception {
        // Answers every request with 503 and no body.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        refusing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        refusing.start();
        // The 503 leaves the response pending. After stop(0), the second call finds nothing
        // listening on the port, and the response stays pending as well.
        assertEquals("1 pending", upload(refusing.getAddress().getPort()));
        refusing.stop(0);
        assertEquals("1 pending", upload(refusing.getAddress().getPort()));
    }
}

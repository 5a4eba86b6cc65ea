/*
 * Uploads a gathering's pending survey responses on the IntentService worker thread.
 * uploadSurveyResponses queues an intent that carries only the gathering id. onHandleIntent then
 * walks the pending responses, builds each one's JSON from its answer rows, and posts it. A
 * response is marked only when its post returns normally, so one failure never stops the rest.
 */
package com.zenmebex.android.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenmebex.android.R;
import com.zenmebex.android.data.models.Gathering;
import com.zenmebex.android.data.providers.EventSurveryResponseProvider;
import com.zenmebex.android.data.providers.EventSurveyAnswerProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends what the user entered to the conference's server. A survey response is sent with its
 * answers while its uploaded_at is empty; once the server accepts it, uploaded_at is set.
 */
public class UserEntityUploadService extends IntentService {

    public UserEntityUploadService() {
        // The name labels the worker thread; intents are handled one at a time, in the order they
        // arrive.
        super("UserEntityUploadService");
    }

    public static void uploadSurveyResponses(Context context, Gathering gathering) {
        context.startService(new Intent(context, UserEntityUploadService.class).putExtra("gathering_id", gathering.getId()));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no extra the id is 0.
        long gatheringId = intent.getLongExtra("gathering_id", 0);
        // The API's base URL is the "api_base_url" setting.
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("api_base_url", getString(R.string.api_base_url)) + "/gatherings/" + gatheringId;

        // The columns are read by position below: 0 is id, 1 is event_id and 2 is survey_id.
        Cursor responses = getContentResolver().query(EventSurveryResponseProvider.getContentUri(gatheringId),
                new String[]{"id", "event_id", "survey_id"}, "uploaded_at IS NULL", null, null);
        while (responses.moveToNext()) {
            long responseId = responses.getLong(0);
            // The event and survey ids stay strings because they go straight into the URL and into
            // the answer query's arguments.
            String eventId = responses.getString(1);
            String surveyId = responses.getString(2);
            try {
                // Example: gathering 5, event 9 and survey 3 post to the base URL followed by
                // /gatherings/5/events/9/surveys/3/response.
                post(baseUrl + "/events/" + eventId + "/surveys/" + surveyId + "/response",
                        surveyResponseJson(gatheringId, eventId, surveyId));

                ContentValues uploaded = new ContentValues();
                // Reached only when post returned, meaning the server answered with a 2xx status.
                // The current time in milliseconds takes the row out of the uploaded_at IS NULL
                // set.
                uploaded.put("uploaded_at", System.currentTimeMillis());
                // Matched by the id column on the collection URI, so the base class's rowid
                // narrowing does not apply.
                getContentResolver().update(EventSurveryResponseProvider.getContentUri(gatheringId), uploaded,
                        "id = ?", new String[]{String.valueOf(responseId)});
            } catch (Exception e) {
                // Left pending; the next upload tries again.
                Log.w("UserEntityUploadService", "Survey response " + responseId + " not uploaded", e);
            }
        }
        // Closed after every row has been tried, including those whose upload failed.
        responses.close();
    }

    private String surveyResponseJson(long gatheringId, String eventId, String surveyId) throws JSONException {
        JSONArray answers = new JSONArray();
        // Takes the answer rows that share this response's event and survey ids.
        Cursor cursor = getContentResolver().query(EventSurveyAnswerProvider.getContentUri(gatheringId),
                new String[]{"survey_question_id", "answer"}, "event_id = ? AND survey_id = ?",
                new String[]{eventId, surveyId}, null);
        while (cursor.moveToNext()) {
            // Each answer becomes {"survey_question_id": n, "answer": text}; a null answer leaves
            // out the answer key.
            answers.put(new JSONObject().put("survey_question_id", cursor.getLong(0)).put("answer", cursor.getString(1)));
        }
        cursor.close();

        // Gives for example {"event_id":9,"survey_id":3,"answers":[...]}. parseLong turns the ids
        // back into numbers, and a non-numeric id throws, which the caller's catch handles.
        return new JSONObject().put("event_id", Long.parseLong(eventId)).put("survey_id", Long.parseLong(surveyId))
                .put("answers", answers).toString();
    }

    private static void post(String url, String json) throws IOException {
        // The connection is released in finally whether or not the body was sent.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Output must be enabled before getOutputStream for the request to carry a body.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream body = connection.getOutputStream();
            body.write(json.getBytes("UTF-8"));
            body.close();
            // Integer division puts every 2xx code in one class: 201 / 100 is 2 and counts as
            // success, while 404 or 500 throws and leaves the response pending.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("Server answered " + connection.getResponseCode());
            }
        } finally {
            connection.disconnect();
        }
    }
}

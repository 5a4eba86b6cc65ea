/*
 * Handles event survey answers under a single list pattern per gathering (code 1) with the
 * event_survey_answers table. It overrides update so that list-URI updates target exactly one row
 * by the id in the values.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

public class EventSurveyAnswerProvider extends AbstractProvider {
    public static String AUTHORITY = "edu.okstate.gd.cooperativeextensionconf2014.EventSurveyAnswerProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(
                AUTHORITY,
                "gatherings/#/event_survey_answers",
                1
        );
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/event_survey_answers");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "event_survey_answers";
    }

    @Override
    int update(int match, Uri uri, ContentValues values, String where, String[] selectionArgs) {
        int rowsUpdated = 0;

        // For code 1, where and selectionArgs are ignored: values {id: 42, ...} become an update
        // of the row with id = 42 in the database chosen by the gathering in the URI. The id is
        // also written back unchanged because it stays in values.
        switch (match) {
            case 1:
                Long recordId = values.getAsLong("id");
                // Without an id in the values the update fails with this exception rather than
                // touching several rows.
                if (recordId == null)
                    throw new UnsupportedOperationException("values must contain the record id (id) to do updates");

                rowsUpdated = getDatabase(getGatheringId(uri)).update(getPrimaryTableName(), values, "id = ?", new String[]{String.valueOf(recordId)});
                break;
            default:
                rowsUpdated = super.update(match, uri, values, where, selectionArgs);
        }

        return rowsUpdated;
    }
}

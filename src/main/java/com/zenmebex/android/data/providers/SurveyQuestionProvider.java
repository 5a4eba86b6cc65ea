/*
 * Serves survey questions from a gathering's file, either as a plain list through the base class
 * or, for one event's URI, joined with that event's answers. Only codes 1 and 3 are registered, so
 * no URI ever gets the base class's rowid narrowing and selections always pass through unchanged.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Match code 1 lists a gathering's survey questions, and code 3 is the questions left-joined with one
 * event's answers as "sa", so unanswered questions still show.
 */
public class SurveyQuestionProvider extends AbstractProvider {
    public static String AUTHORITY = "edu.okstate.gd.cooperativeextensionconf2014.SurveyQuestionProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/survey_questions", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/#/survey_questions", 3);
    }

    public static Uri getEventSurveyAnswersUri(long gatheringId, long eventId) {
        // Example: gathering 5 and event 9 give .../gatherings/5/events/9/survey_questions. Path
        // segment 3 holds the event id that the join reads.
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/events/" + eventId + "/survey_questions");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "survey_questions";
    }

    @Override
    Cursor query(int match, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only code 3 joins. There, the caller's projection and selection apply to the joined
        // rows, so columns held by both tables, such as survey_id, need a table prefix.
        if (match != 3) {
            return super.query(match, uri, projection, selection, selectionArgs, sortOrder);
        }

        // The event id is the join's parameter, so it comes before the selection's own.
        return getDatabase(getGatheringId(uri)).query(
                "survey_questions LEFT JOIN event_survey_answers sa"
                        + " ON sa.survey_question_id = survey_questions._id AND sa.event_id = ?",
                projection, selection, prepend(uri.getPathSegments().get(3), selectionArgs), null, null, sortOrder);
    }
}

/*
 * Registers two URI patterns for event survey responses under its authority: code 1 for a
 * gathering's whole list and code 2 for one record by id. It also names the event_survey_responses
 * table as the primary table for AbstractProvider.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class EventSurveryResponseProvider extends AbstractProvider {
    public static String AUTHORITY = "edu.okstate.gd.cooperativeextensionconf2014.EventSurveryResponseProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(
                AUTHORITY,
                "gatherings/#/event_survey_responses",
                1
        );

        URI_MATCHER.addURI(
                AUTHORITY,
                "gatherings/#/event_survey_responses/#",
                2
        );
    }

    /**
     * Builds only the list URI (code 1); the single-record form, code 2, is this URI with the
     * record id appended.
     */
    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/event_survey_responses");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "event_survey_responses";
    }
}

/*
 * Serves the events table of each gathering's file. Both patterns carry the gathering id in path
 * segment 1, which the base class reads to choose the database.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

/**
 * Match code 1 lists a gathering's events, and code 2 is one by id.
 */
public class EventProvider extends AbstractProvider {
    public static String AUTHORITY = "edu.okstate.gd.cooperativeextensionconf2014.EventProvider";
    /**
     * Shared by every instance. Codes 1 and 2 are the collection and item codes that the base
     * class's rowid narrowing expects.
     */
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        // Example: gathering 5 gives .../gatherings/5/events. The two-argument form appends the
        // event id and so matches code 2.
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/events");
    }

    public static Uri getContentUri(long gatheringId, long id) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), id);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "events";
    }
}

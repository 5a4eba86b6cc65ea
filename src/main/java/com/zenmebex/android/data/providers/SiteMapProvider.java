/*
 * Registers two URI patterns for site maps under its authority: code 1 for a gathering's list and
 * code 2 for one map by id. It names the site_maps table, and its two getContentUri overloads
 * build matching URIs for callers such as SiteMapActivity.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class SiteMapProvider extends AbstractProvider {
    public static String AUTHORITY = "edu.okstate.gd.cooperativeextensionconf2014.SiteMapProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(
                AUTHORITY,
                "gatherings/#/site_maps",
                1
        );

        URI_MATCHER.addURI(
                AUTHORITY,
                "gatherings/#/site_maps/#",
                2
        );
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/site_maps");
    }

    /**
     * Appends the id to the list URI, so gathering 3 and id 7 give ".../gatherings/3/site_maps/7",
     * which matches code 2.
     */
    public static Uri getContentUri(long gatheringId, long id) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), id);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "site_maps";
    }
}

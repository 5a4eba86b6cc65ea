/*
 * A ContentProvider over one SQLite file per gathering: the gathering id in the URI picks the
 * file, and a subclass names the table and the URI patterns. Every call first matches the URI and
 * rejects unknown ones. For an item URI it then narrows the selection to the rowid at the end of
 * the path. Writes that change rows notify the URI, so watching cursors reload. Every table in
 * SCHEMA is created in each file, whichever provider opens it first.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves one table of a gathering's own database. Match code 1 is the collection, code 2 one row by
 * the id at the end of the URI (the table's rowid).
 */
public abstract class AbstractProvider extends ContentProvider {
    /** The tables and columns the app reads and writes; answers and responses are keyed by "id". */
    static final String[] SCHEMA = {
            "CREATE TABLE events (_id INTEGER PRIMARY KEY)",
            "CREATE TABLE surveys (_id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE survey_questions (_id INTEGER PRIMARY KEY, id INTEGER, survey_id INTEGER, name TEXT, "
                    + "question_type TEXT, question_data TEXT)",
            "CREATE TABLE event_survey_answers (id INTEGER PRIMARY KEY, event_id INTEGER, survey_id INTEGER, "
                    + "survey_question_id INTEGER, answer TEXT)",
            "CREATE TABLE event_survey_responses (id INTEGER PRIMARY KEY, event_id INTEGER, survey_id INTEGER, "
                    + "uploaded_at TEXT)",
            "CREATE TABLE site_maps (_id INTEGER PRIMARY KEY, name TEXT, center TEXT, zoom_start INTEGER, "
                    + "zoom_levels INTEGER, tile_url_template TEXT, map_image_hash TEXT)",
            "CREATE TABLE locations (_id INTEGER PRIMARY KEY, name TEXT, latitude REAL, longitude REAL)"
    };

    /**
     * One helper per gathering id for this provider instance, kept for its whole life. Providers
     * for different tables each keep their own helper on the same file.
     */
    private final Map<Long, SQLiteOpenHelper> databases = new HashMap<Long, SQLiteOpenHelper>();

    /**
     * Must map collection URIs to 1 and item URIs to 2 for the rowid narrowing to apply. Any other
     * code passes the selection through unchanged.
     */
    abstract UriMatcher getUriMatcher();

    /**
     * The table that every default query, insert, update and delete acts on.
     */
    abstract String getPrimaryTableName();

    @Override
    public boolean onCreate() {
        // No database is opened here; getDatabase opens one lazily on the first request for each
        // gathering.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    synchronized SQLiteDatabase getDatabase(long gatheringId) {
        // Synchronized because provider calls can arrive on several threads, and two first
        // requests for one gathering must not create two helpers.
        SQLiteOpenHelper helper = databases.get(gatheringId);
        if (helper == null) {
            // Example: gathering 5 uses the file "gathering_5.db" at schema version 1, and
            // onCreate runs only when that file is first created.
            helper = new SQLiteOpenHelper(getContext(), "gathering_" + gatheringId + ".db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Creates every table, not just this provider's, so the first provider to open
                    // a file leaves it complete for the others.
                    for (String statement : SCHEMA) {
                        db.execSQL(statement);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            databases.put(gatheringId, helper);
        }
        // Creates or opens the file on first use and returns the database that is already open
        // after that.
        return helper.getWritableDatabase();
    }

    long getGatheringId(Uri uri) {
        return Long.parseLong(uri.getPathSegments().get(1));
    }

    int match(Uri uri) {
        // An unknown URI fails here with IllegalArgumentException, before any database is opened.
        int match = getUriMatcher().match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    String selection(int match, String selection) {
        // Only item URIs are narrowed; collection URIs keep the caller's selection, which may be
        // null.
        if (match != 2) return selection;
        // The caller's selection is put in parentheses so an OR in it cannot escape the rowid
        // test: "a OR b" becomes "rowid = ? AND (a OR b)". The rowid placeholder comes first, to
        // line up with selectionArgs.
        return selection == null ? "rowid = ?" : "rowid = ? AND (" + selection + ")";
    }

    String[] selectionArgs(int match, Uri uri, String[] selectionArgs) {
        // For .../events/9 with args {"x"} this gives {"9", "x"}, matching the placeholder order
        // that selection builds.
        return match == 2 ? prepend(uri.getLastPathSegment(), selectionArgs) : selectionArgs;
    }

    static String[] prepend(String first, String[] selectionArgs) {
        // A null array counts as empty, so prepend("9", null) returns {"9"}.
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = first;
        if (count > 0) System.arraycopy(selectionArgs, 0, args, 1, count);
        return args;
    }

    void notifyChange(Uri uri) {
        // The null observer means no observer is left out: every cursor registered on this URI is
        // told.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // match runs before the database is touched, because Java evaluates arguments left to
        // right.
        Cursor cursor = query(match(uri), uri, projection, selection, selectionArgs, sortOrder);
        // Registers the cursor for notifyChange on this URI, so a CursorLoader holding it reloads
        // after later writes.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    Cursor query(int match, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getDatabase(getGatheringId(uri)).query(getPrimaryTableName(), projection, selection(match, selection),
                selectionArgs(match, uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Called only to reject unknown URIs; the match code it returns is not used.
        match(uri);
        // insertOrThrow throws SQLException instead of returning -1, so reaching the notify means
        // a row was written.
        long rowId = getDatabase(getGatheringId(uri)).insertOrThrow(getPrimaryTableName(), null, values);
        notifyChange(uri);
        // Example: inserting at .../events and getting row 12 returns .../events/12.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated = update(match(uri), uri, values, selection, selectionArgs);
        // No notification when nothing changed, so watching lists do not reload needlessly.
        if (rowsUpdated > 0) notifyChange(uri);
        return rowsUpdated;
    }

    int update(int match, Uri uri, ContentValues values, String where, String[] selectionArgs) {
        return getDatabase(getGatheringId(uri)).update(getPrimaryTableName(), values, selection(match, where),
                selectionArgs(match, uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The code is kept so an item URI is narrowed to its rowid here too, through the same
        // helpers that query and update use.
        int match = match(uri);
        int rowsDeleted = getDatabase(getGatheringId(uri)).delete(getPrimaryTableName(), selection(match, selection),
                selectionArgs(match, uri, selectionArgs));
        if (rowsDeleted > 0) notifyChange(uri);
        return rowsDeleted;
    }
}

/*
 * LoaderManager callbacks that build a CursorLoader for one content URI and feed each loaded
 * cursor into an adapter. initializeLoader must run before the loader starts, because it sets the
 * context, URI and adapter that onCreateLoader and the finish and reset callbacks use. Subclasses
 * fill the selection lists, and they are joined here, so a subclass adds conditions without
 * writing the glue SQL.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a content URI into a CursorAdapter. Subclasses give the adapter, the projection, the
 * selection (joined with AND) and the sort order from the loader's arguments.
 */
public abstract class CursorAdapterLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    private Context context;
    private Uri uri;
    private CursorAdapter adapter;

    public void initializeLoader(Context context, int listItemResourceId, Uri uri) {
        this.context = context;
        this.uri = uri;
        this.adapter = createAdapter(context, listItemResourceId);
    }

    public CursorAdapter getAdapter() {
        return adapter;
    }

    protected abstract CursorAdapter createAdapter(Context context, int listItemResourceId);

    protected abstract String[] createProjection(Bundle loaderArgs);

    /**
     * Adds one condition per list entry and appends its ? values to selectionArgs in the same
     * order. It receives the projection that has already been built for these args.
     */
    protected abstract void prepareLoaderSelection(Bundle loaderArgs, String[] projection, List<String> selection,
            List<String> selectionArgs);

    protected abstract String createSortOrder(Bundle loaderArgs);

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = createProjection(args);
        List<String> selection = new ArrayList<String>();
        List<String> selectionArgs = new ArrayList<String>();
        prepareLoaderSelection(args, projection, selection, selectionArgs);

        // Example: the entries "event_id = ?" and "survey_id = ?" become "event_id = ? AND
        // survey_id = ?", and the argument list turns into an array in the same order.
        return new CursorLoader(context, uri, projection, TextUtils.join(" AND ", selection),
                selectionArgs.toArray(new String[selectionArgs.size()]), createSortOrder(args));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the old cursor; the loader owns the cursors it delivers and
        // closes them itself.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor before the loader closes it, so the list never reads a closed
        // cursor.
        adapter.swapCursor(null);
    }
}

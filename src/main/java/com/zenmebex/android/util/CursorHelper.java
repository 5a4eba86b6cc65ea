/*
 * Reads the cursor's current row by column name, so callers need no column indexes. A missing
 * column throws IllegalArgumentException from getColumnIndexOrThrow.
 */
package com.zenmebex.android.util;

import android.database.Cursor;

import org.osmdroid.util.GeoPoint;

public class CursorHelper {
    private Cursor cursor;

    public CursorHelper(Cursor cursor) {
        this.cursor = cursor;
    }

    public String getString(String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public int getInt(String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public double getDouble(String column) {
        return cursor.getDouble(cursor.getColumnIndexOrThrow(column));
    }

    /** The column holds "latitude,longitude". */
    public GeoPoint getGeoPoint(String column) {
        // The text comes from getString, so the same name lookup and its exception apply.
        return GeoPoint.fromDoubleString(getString(column), ',');
    }
}

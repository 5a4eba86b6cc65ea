/*
 * Lays out one child view per adapter row in a vertical LinearLayout and rebuilds every row
 * whenever the adapter reports a change, so the list's height always fits all its rows.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Shows every row of its adapter one below the other and does not scroll by itself, so it can sit
 * inside a screen's own ScrollView.
 */
public class StaticListView extends LinearLayout {
    private ListAdapter adapter;

    /**
     * A change and an invalidation both trigger the same full rebuild.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showRows();
        }

        @Override
        public void onInvalidated() {
            showRows();
        }
    };

    public StaticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // Registered before the first build so later changes rebuild the rows; the adapter must
        // not be null.
        adapter.registerDataSetObserver(observer);
        showRows();
    }

    private void showRows() {
        removeAllViews();
        // convertView is null because removeAllViews has already dropped the old rows, so there is
        // no view to reuse.
        for (int position = 0; position < adapter.getCount(); position++) {
            addView(adapter.getView(position, null, this));
        }
    }
}

/*
 * List adapter backed by a database cursor of received randos. reloadCursor closes the old cursor
 * before swapping in a fresh one and tells the list to redraw. Each row view is a ReceivedItem,
 * inflated once and linked to this adapter, then bound to the Rando read at its position. Items
 * and ids are not exposed: getItem returns null and getItemId returns zero.
 */
package com.lanvavik.rando.overview;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanvavik.rando.R;
import com.lanvavik.rando.data.Rando;
import com.lanvavik.rando.data.RandoDatabase;

/**
 * List adapter that populates a list with the user's "received" messages.
 */
public final class ReceivedAdapter extends BaseAdapter {

    private Context context;
    /**
     * The application context is used for database lookups, while the plain context is used only
     * to inflate row layouts.
     */
    private Context appContext;
    private Cursor cursor;

    public ReceivedAdapter(Context context) {
        this.context = context;
        this.appContext = context.getApplicationContext();
        reloadCursor();
    }

    /**
     * Reloads the data source cursor.
     */
    public final void reloadCursor() {
        if ((cursor != null) && (!cursor.isClosed())) {
            cursor.close();
        }
        cursor = RandoDatabase.getInstance(appContext).getReceivedCursor();
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return cursor.getCount();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.received_item, parent, false);
            ((ReceivedItem) view).setAdapter(this);
        }
        // A cursor closed elsewhere is reopened here first, so moveToPosition never runs on a
        // closed cursor.
        if (cursor.isClosed()) {
            reloadCursor();
        }
        // Recycled views can land on any position, so each call moves the shared cursor and
        // rebinds the view with that row's data.
        cursor.moveToPosition(position);
        Rando rando = RandoDatabase.fromCursor(cursor);
        ((ReceivedItem) view).setItem(rando);
        return view;
    }

    @Override
    public final boolean isEmpty() {
        return cursor.getCount() == 0;
    }
}

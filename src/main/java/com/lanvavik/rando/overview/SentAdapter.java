/*
 * Lists sent items from a database cursor. refresh closes any previous cursor, opens a new one
 * from RandoDatabase and notifies the list. getView moves the cursor to each row, builds a Rando
 * from it and gives it to a SentItem view, which is reused when one is offered. Count and
 * emptiness are read from the same cursor.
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
 * Adapter for the list of sent items.
 */
public final class SentAdapter extends BaseAdapter {

   /** Data cursor. */
   private Cursor cursor;

   /** Application context. */
   private Context appContext;

   /** Activity context. */
   private Context context;

   /**
    * Constructor.
    * 
    * @param context Activity context.
    */
   public SentAdapter(Context context) {
      this.context = context;
      this.appContext = context.getApplicationContext();

      // Runs in the constructor so the cursor exists before getCount or isEmpty is called.
      refresh();
   }

   /** Refresh the cursor. */
   public final void refresh() {
      // The old cursor is closed before it is replaced, so each refresh leaves only one open.
      if (cursor != null && !cursor.isClosed()) {
         cursor.close();
      }
      cursor = RandoDatabase.getInstance(appContext).getSentCursor();
      super.notifyDataSetChanged();
   }

   @Override
   public final int getCount() {
      return cursor.getCount();
   }

   @Override
   public final Object getItem(int position) {
      // Rows are read straight from the cursor in getView, so no item object or id is exposed.
      return null;
   }

   @Override
   public final long getItemId(int position) {
      return 0;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      View view;

      if (convertView == null) {
         // Fresh views get this adapter; recycled views already have it.
         view = LayoutInflater.from(context).inflate(R.layout.sent_item, parent, false);
         ((SentItem) view).setAdapter(this);
      } else {
         view = convertView;
      }

      // A cursor closed elsewhere is reopened here before it is read.
      if (cursor.isClosed()) {
         refresh();
      }
      cursor.moveToPosition(position);
      Rando item = RandoDatabase.fromCursor(cursor);

      ((SentItem) view).setItem(item);
      return view;
   }

   @Override
   public final boolean isEmpty() {
      return cursor.getCount() == 0;
   }

}

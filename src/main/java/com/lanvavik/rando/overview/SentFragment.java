package com.lanvavik.rando.overview;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavik.rando.R;
import com.lanvavik.rando.data.RandoDatabase;
import com.lanvavik.rando.data.RandoManager;
import com.lanvavik.rando.debug.DebugLog;

/**
 * Fragment to display the contents of the sent viewpager pane.
 */
public class SentFragment extends PageFragment {
   
   /** Sent item list view. */
   private ListView listView;
   
   /** Sent adapter. */
   SentAdapter adapter;
   
   /** Info text when the list is empty. */
   private TextView infoText;
   
   /** Tracks when a sent refresh is running. */
   boolean loading = false;
   
   @Override
   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      
      Context context = getActivity().getApplicationContext();
      
      infoText = (TextView) getView().findViewById(R.id.sent_textview_info);
      listView = (ListView) getView().findViewById(R.id.sent_listview);
         
      // Add an empty footer as high as the button and its margins
      Resources res = context.getResources();
      // Footer height is the button size plus its top and bottom margins, e.g. 64 + 2 × 16 = 96
      // px.
      int footerHeight = res.getDimensionPixelSize(R.dimen.rando_button_size);
      footerHeight += res.getDimensionPixelSize(R.dimen.rando_button_vertical_margin) * 2;
      
      View footer = new FrameLayout(context);
      // The empty FrameLayout gets its height from top padding alone.
      footer.setPadding(0, footerHeight, 0, 0);
      // Added before setAdapter, since older Android versions reject footers added after an
      // adapter is set.
      listView.addFooterView(footer);
      
      adapter = new SentAdapter(getActivity());
      listView.setAdapter(adapter);
   }
   
   @Override
   public final void onResume() {
      super.onResume();
      
      // Reloads from the local database first, so the list and empty state reflect stored data
      // before any network fetch.
      adapter.refresh();
      updateEmptyState();
      
      // Not forced, so a fetch starts only if the stored and expected counts differ.
      refreshSent(false);
   }
   
   @Override
   public final void onPause() {
      // Refresh each visible sent item
      if (listView != null) {
         // Only visible children are refreshed; views outside the list's children are left alone.
         int itemCount = listView.getChildCount();
         for (int i = 0; i < itemCount; i++) {
            View item = listView.getChildAt(i);
            if (item instanceof SentItem) {
               ((SentItem) item).refresh();
            }
         }
      }
      
      // The items are cleared before the superclass step runs.
      super.onPause();
   }
   
   /**
    * Called when a refresh of the current pane is requested.
    * 
    * @param force Force refresh.
    */
   @Override
   public final void onRefreshRequested(boolean force) {
      // Ignored when there is no activity or it is finishing.
      if (getActivity() == null || getActivity().isFinishing()) return;
      
      refreshSent(force);
   }
   
   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.sent, null);
   }
   
   /**
    * Refresh the sent list.
    * 
    * @param force Force refresh.
    */
   private void refreshSent(boolean force) {
      // Only one refresh runs at a time; SentRefreshRunnable clears the flag.
      if (loading) return;
      
      Context context = getActivity().getApplicationContext();
      
      int sentCountDbRandos = RandoDatabase.getInstance(context).getSentCount();
      int sentCountApiRandos = RandoManager.getSentCount(context);
      // Differing counts mean the stored sent list is stale.
      boolean sentCountChange = (sentCountDbRandos != sentCountApiRandos);
      
      // force fetches even when the counts match; sentCountChange is still passed and may be
      // false.
      if (force) {
         DebugLog.traceIfDebug();
      } else if (sentCountChange) {
         DebugLog.traceIfDebug();
      } else {
         DebugLog.traceIfDebug();
         // Counts match and no force, so no thread is started.
         return;
      }
      
      // Set before the thread starts, so a call arriving meanwhile returns at the guard above.
      loading = true;
      new Thread(new SentRefreshRunnable(this, sentCountChange)).start();
   }
   
   /** Update the sent list view empty state. */
   final void updateEmptyState() {
      // An empty list is hidden and the info text shown in its place.
      if (adapter.isEmpty()) {
         listView.setVisibility(View.GONE);
         infoText.setVisibility(View.VISIBLE);
      } else {
         listView.setVisibility(View.VISIBLE);
         infoText.setVisibility(View.GONE);
      }
   }
   
}

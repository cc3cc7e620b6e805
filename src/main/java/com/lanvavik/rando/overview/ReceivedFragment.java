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

import com.lanvavik.rando.GCMIntentService;
import com.lanvavik.rando.R;
import com.lanvavik.rando.data.RandoDatabase;
import com.lanvavik.rando.data.RandoManager;
import com.lanvavik.rando.debug.DebugLog;
import com.lanvavik.rando.cache.ImageCache;

/**
 * "Received" fragment which displays a list of the messages received by the user.
 */
public class ReceivedFragment extends PageFragment {

    ReceivedAdapter adapter;
    boolean fetching = false;

    private View newRandoButton;
    private ListView receivedList;
    private TextView infoText;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getActivity().getApplicationContext();
        // init the cache manager
        ImageCache.getInstance().init(context);
        // grab a reference to the info text label
        infoText = (TextView) getView().findViewById(R.id.received_textview_info);
        // grab a reference to the list view
        receivedList = (ListView) getView().findViewById(R.id.received_listview_randos);
        // add footer so that the last item in the list makes room for the new button
        Resources res = context.getResources();
        int buttonSize = res.getDimensionPixelSize(R.dimen.rando_button_size);
        int buttonMargin = res.getDimensionPixelSize(R.dimen.rando_button_vertical_margin);
        // Footer height is two margins plus the button size: 20px margins and a 56px button give
        // 96px.
        int buttonHeight = buttonMargin * 2 + buttonSize;
        FrameLayout footerView = new FrameLayout(context);
        // Top padding gives the last row space to scroll clear of the floating new button.
        footerView.setPadding(0, buttonHeight, 0, 0);
        receivedList.addFooterView(footerView);
        // init and populate the list adapter
        adapter = new ReceivedAdapter(getActivity());
        receivedList.setAdapter(adapter);
        // init the new button
        newRandoButton = getView().findViewById(R.id.received_imageview_new_rando);
        newRandoButton.setOnClickListener(new NewRandoClickListener(this));
        // init the GCM registration (on a separate thread)
        new Thread(new GcmRegistrationRunnable(this)).start();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.received, null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        GCMIntentService.clearNotifications(getActivity().getApplicationContext());
        // refresh the adapter
        adapter.reloadCursor();
        // update the empty state
        updateEmptyState();
        // ensure the user's messages are up to date
        loadReceived(false);
    }

    @Override
    public final void onPause() {
        // pause every visible item
        if (receivedList != null) {
            int count = receivedList.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = receivedList.getChildAt(i);
                if (view instanceof ReceivedItem) {
                    ((ReceivedItem) view).clearImages();
                }
            }
        }
        super.onPause();
    }

    @Override
    public final void onRefreshRequested(boolean changed) {
        // Refreshes can come from a background thread after the activity has gone, so those are
        // ignored.
        if ((getActivity() == null) || (getActivity().isFinishing())) {
            return;
        }
        loadReceived(changed);
    }

    /**
     * Loads the "received" messages.
     *
     * @param userOverride if true, the request is made because the user details changed.
     *                     If false, the request only runs if the counts differ.
     */
    private void loadReceived(boolean userOverride) {
        // The fetching flag allows only one sync thread at a time; the worker clears it.
        if (!fetching) {
            Context context = getActivity().getApplicationContext();
            int storedCount = RandoDatabase.getInstance(context).getReceivedCount();
            int serverCount = RandoManager.getReceivedCount(context);
            // Database and manager counts differ when the server knows of messages not stored
            // locally.
            boolean changed = storedCount != serverCount;
            if (userOverride) {
                DebugLog.traceIfDebug();
            } else if (changed) {
                DebugLog.traceIfDebug();
            } else {
                DebugLog.traceIfDebug();
                // With no override and equal counts nothing is fetched.
                return;
            }
            fetching = true;
            // Passes changed, not userOverride, so an override with equal counts still syncs with
            // changed set to false.
            new Thread(new ReceivedSyncRunnable(this, changed)).start();
        }
    }

    /**
     * Updates the empty state UI. If there are messages, shows the messages list
     * and hides the text indicating there are no messages. Otherwise, the text view is shown
     * and the list is hidden.
     */
    final void updateEmptyState() {
        if (adapter.isEmpty()) {
            // GONE hides the list and removes it from layout while the info text shows.
            receivedList.setVisibility(View.GONE);
            infoText.setVisibility(View.VISIBLE);
        } else {
            receivedList.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the visibility of the new button.
     */
    public final void setNewButtonVisible(boolean visible) {
        // INVISIBLE keeps the button's space, so the footer padding stays correct.
        newRandoButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}

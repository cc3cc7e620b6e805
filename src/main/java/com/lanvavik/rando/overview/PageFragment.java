package com.lanvavik.rando.overview;

import android.support.v4.app.Fragment;

/**
 * Base class for fragments that are part of the {@link OverviewActivity}.
 */
public abstract class PageFragment extends Fragment {

    /**
     * Indicates that a refresh of items is requested.
     *
     * @param changed whether the counts changed.
     */
    protected void onRefreshRequested(boolean changed) {

    }
}

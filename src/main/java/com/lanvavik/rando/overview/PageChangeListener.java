package com.lanvavik.rando.overview;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page listener: hides the fixed new button on the first page and shows the received page's new button
 * only while it is settled.
 */
final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final OverviewActivity activity;

    PageChangeListener(OverviewActivity overviewActivity) {
        this.activity = overviewActivity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Page 0 is the sent page, without the fixed new button.
        if (position == 0) {
            activity.newRandoButton.setVisibility(View.GONE);
            // Slot 1 always holds a ReceivedFragment once created, so the cast is valid when it is
            // non-null.
            if (activity.fragments[1] != null) {
                ((ReceivedFragment) activity.fragments[1]).setNewButtonVisible(true);
            }
        } else {
            activity.newRandoButton.setVisibility(View.VISIBLE);
            // Any drag away from page 1 hides the new button until page 0 is reached again.
            if (positionOffset > 0.0f) {
                if (activity.fragments[1] != null) {
                    ((ReceivedFragment) activity.fragments[1]).setNewButtonVisible(false);
                }
            }
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // Stores the selected page index on the activity.
        activity.currentPage = position;
    }
}

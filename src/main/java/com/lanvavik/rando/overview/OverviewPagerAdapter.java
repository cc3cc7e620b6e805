/*
 * Pager adapter for the overview's three pages: sent at 0, received at 1 and help at 2. It creates
 * each page fragment on demand and records it in the activity's fragments array at its position,
 * then clears that slot when the pager destroys the page. Other code can therefore reach through
 * the array only pages that are currently alive.
 */
package com.lanvavik.rando.overview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

final class OverviewPagerAdapter extends FragmentPagerAdapter {
    final OverviewActivity activity;

    public OverviewPagerAdapter(OverviewActivity overviewActivity, FragmentManager fm) {
        super(fm);
        this.activity = overviewActivity;
    }

    @Override
    public final Fragment getItem(int i) {
        PageFragment fragment;
        switch (i) {
            case 0:
                fragment = (PageFragment) Fragment.instantiate(activity.getApplicationContext(),
                        SentFragment.class.getName());
                break;
            case 1:
                fragment = (PageFragment) Fragment.instantiate(activity.getApplicationContext(),
                        ReceivedFragment.class.getName());
                break;
            case 2:
                fragment = (PageFragment) Fragment.instantiate(activity.getApplicationContext(),
                        HelpFragment.class.getName());
                break;
            default:
                // Positions outside 0 to 2 fail fast; getCount returning 3 keeps the pager from
                // asking for them.
                throw new RuntimeException("Invalid ViewPager position: " + i);
        }
        // The activity's array must hold at least three slots, since each position is stored at
        // its own index.
        activity.fragments[i] = fragment;
        return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Emptying the slot keeps refresh code, which skips null entries, from calling into a
        // destroyed fragment.
        activity.fragments[position] = null;
    }

    @Override
    public final int getCount() {
        return 3;
    }
}

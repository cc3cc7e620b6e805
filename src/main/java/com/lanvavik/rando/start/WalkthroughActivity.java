/*
 * Shows a one-time paged walkthrough, or goes straight to the overview once a stored preference
 * marks it as seen. The pages are declared as children of the pager in the layout. onCreate
 * detaches them into the shared items list, gives each its index and a next listener, and hands
 * them to an adapter that serves them back from that list.
 */
package com.lanvavik.rando.start;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.lanvavik.rando.R;
import com.lanvavik.rando.RandoActivity;
import com.lanvavik.rando.overview.OverviewActivity;

import java.util.ArrayList;
import java.util.List;

public class WalkthroughActivity extends RandoActivity {

	ViewPager pager;
	List items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Any stored value above 0 counts as seen; markWalkthroughViewed writes 1.
		boolean viewedCurrentWalkthrough = preferences.getInt("viewed_version", 0) > 0;

		if (!viewedCurrentWalkthrough) {
			setContentView(R.layout.walkthrough);

			// Pager
			pager = (ViewPager) findViewById(R.id.walkthrough_viewpager);

			// Walkthrough items
			items = new ArrayList();
			for (int i = 0; i < pager.getChildCount(); i++) {
				WalkthroughItem item = (WalkthroughItem) pager.getChildAt(i);
				item.setPageIndicator(i, pager.getChildCount());
				item.setNextClickListener(new WalkthroughNextListener(this, item));
				items.add(item);
			}
			// The pages are removed only after the loop has read the child count, because the
			// adapter adds each page back to the pager itself.
			pager.removeAllViews();

			// Pager adapter
			pager.setAdapter(new WalkthroughPagerAdapter(this));
		} else {
			startActivity(new Intent(getApplicationContext(), OverviewActivity.class));
			finish();
		}

	}

	public static void markWalkthroughViewed(Context appContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		// commit writes synchronously, so the flag is stored before the overview starts.
		prefsEditor.putInt("viewed_version", 1);
		prefsEditor.commit();
	}

}

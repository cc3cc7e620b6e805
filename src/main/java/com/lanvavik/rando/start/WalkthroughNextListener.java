/*
 * Handles a walkthrough page's next button: it moves the pager one page on, or, on the last page,
 * records the walkthrough as seen and opens the overview.
 */
package com.lanvavik.rando.start;

import android.content.Intent;
import android.view.View;

import com.lanvavik.rando.overview.OverviewActivity;

final class WalkthroughNextListener implements View.OnClickListener {
	final WalkthroughActivity activity;
	final WalkthroughItem item;

	WalkthroughNextListener(WalkthroughActivity activity, WalkthroughItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		// With 3 items, pages 0 and 1 advance, and page 2, the last, finishes.
		if (item.getCurrentPage() < activity.items.size() - 1) {
			activity.pager.setCurrentItem(item.getCurrentPage() + 1);
		} else {
			WalkthroughActivity.markWalkthroughViewed(activity.getApplicationContext());
			activity.startActivity(new Intent(activity.getApplicationContext(), OverviewActivity.class));
			activity.finish();
		}
	}
}

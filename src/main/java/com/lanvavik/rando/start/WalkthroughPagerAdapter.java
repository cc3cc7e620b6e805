/*
 * Serves the walkthrough pages to the pager from the activity's items list. It adds each pre-built
 * view when the pager asks for it and removes it when the pager drops it; no pages are created
 * here.
 */
package com.lanvavik.rando.start;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class WalkthroughPagerAdapter extends PagerAdapter {
	final WalkthroughActivity activity;

	WalkthroughPagerAdapter(WalkthroughActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		WalkthroughItem view = (WalkthroughItem) activity.items.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same list entry that instantiateItem added, looked up by position.
		container.removeView((View) activity.items.get(position));
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so an identity match is enough.
		return view == object;
	}

	@Override
	public final int getCount() {
		return activity.items.size();
	}
}

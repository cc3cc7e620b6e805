/*
 * Custom frame layout for one walkthrough page. It inflates its own content, fills the title,
 * subtitle, example image and next-button image from XML attributes, and draws a row of page dots.
 * Until setPageIndicator runs, the page index is -1. The next listener compares that index with
 * the page count to decide whether to advance or finish.
 */
package com.lanvavik.rando.start;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.rando.AttributeIds;
import com.lanvavik.rando.R;

public class WalkthroughItem extends FrameLayout {

	/**
	 * Holds -1 until setPageIndicator assigns the page's position.
	 */
	private int currentPage = -1;

	public WalkthroughItem(Context context) {
		this(context, null);
	}

	public WalkthroughItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WalkthroughItem(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is not passed to super; it is used only when reading the attributes below.
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.walkthrough_item, this);

		// Entries 0 to 3 are read as the title, subtitle, example drawable and next-button
		// drawable; any attribute left unset keeps what the inflated layout shows.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, AttributeIds.WALKTHROUGH_ITEM, defStyle, 0);

		String titleText = (String) typedArray.getText(0);
		if (titleText != null) {
			((TextView) findViewById(R.id.walkthrough_item_textview_title)).setText(titleText);
		}
		String subtitleText = (String) typedArray.getText(1);
		if (subtitleText != null) {
			((TextView) findViewById(R.id.walkthrough_item_textview_subtitle)).setText(subtitleText);
		}
		Drawable drawable = typedArray.getDrawable(2);
		if (drawable != null) {
			((ImageView) findViewById(R.id.walkthrough_item_imageview_example)).setImageDrawable(drawable);
		}
		Drawable nextButtonDrawable = typedArray.getDrawable(3);
		if (nextButtonDrawable != null) {
			((ImageButton) findViewById(R.id.walkthrough_item_button_next)).setImageDrawable(nextButtonDrawable);
		}

		// Recycled once all four values have been read, as TypedArray requires.
		typedArray.recycle();
	}

	public final void setNextClickListener(OnClickListener listener) {
		findViewById(R.id.walkthrough_item_button_next).setOnClickListener(listener);
	}

	public final void setPageIndicator(int currentPage, int pageCount) {
		this.currentPage = currentPage;
		LinearLayout pageIndicatorGroup = (LinearLayout) findViewById(R.id.walkthrough_item_viewgroup_page_indicator);
		// Cleared first, so a repeated call rebuilds the dots rather than appending more.
		pageIndicatorGroup.removeAllViews();
		int pageDotPadding = getResources().getDimensionPixelSize(R.dimen.walkthrough_page_dot_padding);
		// Adds one dot per page, with the active dot at currentPage, and right padding on every
		// dot except the last; page 1 of 3 gives inactive, active, inactive.
		for (int i = 0; i < pageCount; i++) {
			ImageView pageDotView = new ImageView(getContext());
			if (i == currentPage) {
				pageDotView.setImageResource(R.drawable.walkthrough_item_page_active_dot);
			} else {
				pageDotView.setImageResource(R.drawable.walkthrough_item_page_inactive_dot);
			}
			if (i < pageCount - 1) {
				pageDotView.setPadding(0, 0, pageDotPadding, 0);
			}
			pageIndicatorGroup.addView(pageDotView);
		}
	}

	public final int getCurrentPage() {
		return currentPage;
	}

}

package com.lanvavik.rando.overview;

import com.lanvavik.rando.R;

/** Runnable to reset the save button image. */
final class ResetImageRunnable implements Runnable {

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            Parent runnable.
	 */
	ResetImageRunnable(ConfirmImageRunnable parent) {
		this.parent = parent;
	}

	/** Parent runnable. */
	final ConfirmImageRunnable parent;

	public final void run() {
		parent.parent.item.saveButton
				.setImageDrawable(parent.parent.item.getResources()
						.getDrawable(R.drawable.overview_save_button));
		// Runs last, after the normal save image is back in place.
		parent.parent.item.setButtonsEnabled(true);
	}
}

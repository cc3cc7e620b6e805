package com.lanvavik.rando.overview;

import com.lanvavik.rando.R;

/** Runnable to replace the save button image. */
final class ConfirmImageRunnable implements Runnable {

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            Parent runnable.
	 * @param success
	 *            Whether or not the save was successful.
	 */
	ConfirmImageRunnable(SaveImageRunnable parent, boolean success) {
		this.parent = parent;
		this.success = success;
	}

	/** Parent runnable. */
	final SaveImageRunnable parent;

	/** Whether or not the save was successful. */
	final boolean success;

	/**
	 * Shows a tick on success or a cross on failure for 1000 ms, then ResetImageRunnable restores
	 * the normal image.
	 */
	public final void run() {
		// Stops any animation still running on the button before the image is swapped.
		parent.item.saveButton.clearAnimation();
		parent.item.saveButton
				.setImageDrawable(parent.item.getResources().getDrawable(
						success ? R.drawable.walkthrough_btn_confirm_normal
								: R.drawable.overview_button_cross));
		parent.item.postDelayed(new ResetImageRunnable(this), 1000);
	}
}

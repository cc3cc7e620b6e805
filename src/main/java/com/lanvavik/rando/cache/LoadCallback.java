package com.lanvavik.rando.cache;

import android.graphics.Bitmap;

/**
 * Callbacks are invoked on the worker thread that ran the task.
 */
public interface LoadCallback
{
	/**
	 * Called when the image has been loaded.
	 */
	public void onBitmapLoaded(Bitmap b, CacheTask task);
	
	/**
	 * Called when the image failed to load.
	 * @param e If available, the error that caused the failure; otherwise null.
	 */
	public void onLoadFailed(CacheTask task, Throwable e);
}

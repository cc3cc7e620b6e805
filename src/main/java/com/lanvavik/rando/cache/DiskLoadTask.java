/*
 * Runs on ImageCache's single disk thread. It looks up the cached path for the key, which also
 * stamps that entry's last-used time, decodes the file, and calls the listener once: with the
 * bitmap on success, or with onLoadFailed and a null error otherwise.
 */
package com.lanvavik.rando.cache;

import android.graphics.Bitmap;

public final class DiskLoadTask extends CacheTask
{
	final ImageCache imageCache;
	private Bitmap.Config config;

	public DiskLoadTask(ImageCache imageCache, String key, Bitmap.Config preferredConfig, LoadCallback listener)
	{
		super(key, listener);
		this.imageCache = imageCache;
		this.config = preferredConfig;
	}

	@Override
	public final void cancel()
	{
		super.cancel();
		// Removing the task from the queue stops it if it has not started; a task that is already
		// running checks the flag before decoding.
		imageCache.executor.remove(this);
	}

	@Override
	public final void run()
	{
		// Get path and update its last used time
		String path = imageCache.index.touchPath(getKey());

		Bitmap b = null;

		// A missing index entry, a cancellation or a failed decode all end in onLoadFailed.
		if (path != null && !isCancelled())
		{
			b = ImageCache.decodeFile(path, config);
		}

		if (b != null)
		{
			// The callback runs on the executor thread, not on the caller's thread.
			getListener().onBitmapLoaded(b, this);
		}
		else
		{
			getListener().onLoadFailed(this, null);
		}
	}
}

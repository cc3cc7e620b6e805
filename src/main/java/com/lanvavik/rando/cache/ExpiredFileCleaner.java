/*
 * Deletes index rows whose expiry has passed, then deletes every file in the external .bitmaps
 * directory that no remaining row points to, keeping .nomedia. Any error is logged and ends the
 * pass without being thrown.
 */
package com.lanvavik.rando.cache;

import android.content.Context;

import com.lanvavik.rando.debug.DebugLog;

import java.io.File;

final class ExpiredFileCleaner implements Runnable
{
	final ImageCache imageCache;
	final Context context;

	ExpiredFileCleaner(ImageCache imageCache, Context context)
	{
		this.imageCache = imageCache;
		this.context = context;
	}

	@Override
	public final void run()
	{
		try
		{
			// Delete records of expired files
			imageCache.index.deleteExpired();

			// Delete files that are no longer in the index
			File[] fileList = ImageCache.listCachedFiles(context);

			for (File f : fileList)
			{
				// This works because addEntry stores getAbsolutePath, which makes exact string
				// comparison valid; .nomedia is never indexed, so it is excluded by name.
				if (!imageCache.index.containsPath(f.getAbsolutePath()) && !f.getName().equals(".nomedia"))
				{
					DebugLog.traceIfDebug();
					f.delete();
				}
			}
		}
		catch (Throwable e)
		{
			DebugLog.logError();
		}
	}
}

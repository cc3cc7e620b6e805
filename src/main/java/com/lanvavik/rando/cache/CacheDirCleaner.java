package com.lanvavik.rando.cache;

import android.content.Context;

import com.lanvavik.rando.debug.DebugLog;

import java.io.File;

// Deletes the files in both bitmap cache directories after the index
// database was recreated.  The directories themselves are kept.
final class CacheDirCleaner implements Runnable
{
	/**
	 * The directories are recreated on the next save, so only their contents need clearing.
	 */
	final ImageCache imageCache;
	final Context context;

	CacheDirCleaner(ImageCache imageCache, Context context)
	{
		this.imageCache = imageCache;
		this.context = context;
	}

	@Override
	public final void run()
	{
		DebugLog.traceIfDebug();
		File directory = new File(context.getExternalCacheDir(), ".bitmaps");

		if (directory.exists())
		{
			// Deletes every file, including the .nomedia marker, so only new saves repopulate the
			// directories.
			File[] fileList = directory.listFiles();

			for (File f : fileList)
			{
				f.delete();
			}
		}

		directory = new File(context.getCacheDir(), ".bitmaps");

		if (directory.exists())
		{
			File[] fileList = directory.listFiles();

			for (File f : fileList)
			{
				f.delete();
			}
		}
	}
}

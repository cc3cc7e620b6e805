/*
 * Singleton that owns the disk index and a one-thread executor for disk loads. init must run
 * before load or save, because both use the executor and the index. init creates them only once,
 * starts a directory-clearing thread after a schema upgrade, and starts an expired-file cleaner on
 * every call. save writes a JPEG into a .bitmaps cache directory, evicts least recently used
 * entries until the size limit fits, and then indexes the file; load queues a DiskLoadTask that
 * reports through the listener.
 */
package com.lanvavik.rando.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lanvavik.rando.debug.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ImageCache
{
	private static ImageCache instance = null;
	private boolean initialized = false;
	/**
	 * These fields are package-visible so that the tasks and cleaners can reach the queue and the
	 * index directly.
	 */
	ThreadPoolExecutor executor;
	BitmapDiskIndex index;

	private ImageCache()
	{
	}

	public final void init(Context context)
	{
		if (!initialized)
		{
			initialized = true;
			final LinkedBlockingQueue<Runnable> diskQueue = new LinkedBlockingQueue<Runnable>();
			// One core thread with an unbounded queue makes disk loads run one at a time in the
			// order they were submitted.
			executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, diskQueue);
			index = new BitmapDiskIndex(context);

			if (index.isUpgraded())
			{
				// Delete prior files that are no longer indexed
				Thread thread = new Thread(new CacheDirCleaner(this, context));
				thread.start();
			}
		}

		if (DebugLog.isDebuggable())
		{
			DebugLog.traceIfDebug();
		}

		// Always clean up expired files on init
		Thread thread = new Thread(new ExpiredFileCleaner(this, context));
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	public static synchronized ImageCache getInstance()
	{
		if (instance == null)
			instance = new ImageCache();
		return instance;
	}

	public final DiskLoadTask load(String url, Bitmap.Config preferredConfig, LoadCallback listener)
	{
		DiskLoadTask task = new DiskLoadTask(this, url, preferredConfig, listener);
		// After a shutdown, the task is returned without being run, so its listener is never
		// called.
		if (!executor.isShutdown())
			executor.execute(task);
		return task;
	}

	private static void createNoMediaFile(File folder)
	{
		try
		{
			File noMedia = new File(folder, ".nomedia");
			if (!noMedia.exists())
				noMedia.createNewFile();
		}
		catch (Exception e)
		{
			DebugLog.logError();
		}
	}

	public static File[] listCachedFiles(Context context)
	{
		// When external storage is unavailable or the directory is missing, the result stays an
		// empty array.
		File[] fileList = new File[]{};
		boolean sdAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		File directory = null;

		if (sdAvailable)
			directory = new File(context.getExternalCacheDir(), ".bitmaps");
		
		if (directory != null && directory.exists() && directory.isDirectory())
		{
			fileList = directory.listFiles();
		}

		return fileList;
	}

	static Bitmap decodeFile(String path, Bitmap.Config preferredConfig)
	{
		Bitmap b = null;
		// At most two decodes are tried. The first OutOfMemoryError triggers a gc and one retry; a
		// second one, or any other exception, returns null.
		int attempts = 1;
		boolean retry;

		do
		{
			retry = false;
			try
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inPreferredConfig = preferredConfig;
				b = BitmapFactory.decodeFile(path, options);
			}
			catch (OutOfMemoryError e)
			{
				if (attempts < 2)
				{
					System.gc();
					attempts++;
					retry = true;
				}
				else
				{
					DebugLog.logInfo();
				}
			}
			catch (Exception e)
			{
				DebugLog.logInfo();
			}
		}
		while (retry);

		return b;
	}

	public final void save(Context context, String key, Bitmap bitmap)
	{
		// The success flag from saveBitmap is discarded.
		saveBitmap(context, key, bitmap);
	}

	private boolean saveBitmap(Context context, String key, Bitmap bitmap)
	{
		boolean succeeded = true;
		// With external cache the limit is 100,000,000 bytes under source 1; otherwise it is
		// 5,000,000 bytes under source 0. Sizes are summed per source, so each limit applies on
		// its own.
		boolean sdAvailable = context.getExternalCacheDir() != null;
		File cacheDirectory;
		int maxCacheSize;
		int cacheSource;

		// Prefer the external cache, which gets the larger size limit.
		if (sdAvailable)
		{
			maxCacheSize = 100000000;
			cacheDirectory = new File(context.getExternalCacheDir(), ".bitmaps");
			cacheSource = 1;
		}
		else
		{
			maxCacheSize = 5000000;
			cacheDirectory = new File(context.getCacheDir(), ".bitmaps");
			cacheSource = 0;
		}

 		if (!cacheDirectory.exists())
		{
			cacheDirectory.mkdir();
			createNoMediaFile(cacheDirectory);
		}
		else if (!cacheDirectory.isDirectory())
		{
			// A plain file that holds the directory name is deleted and replaced by a directory.
			cacheDirectory.delete();
			cacheDirectory.mkdir();
			createNoMediaFile(cacheDirectory);
		}

		try
		{
			// createTempFile gives each save a unique name, so saving the same key again produces
			// a separate file.
			final File nf = File.createTempFile("img", ".jpg", cacheDirectory);
			final FileOutputStream fos = new FileOutputStream(nf);
			final boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();

			if (compressed)
			{
				final long fileSize = nf.length();
				long cacheSize = index.getSizeBySource(cacheSource);

				// Example: with a limit of 5,000,000, an indexed 4,900,000 and a new file of
				// 200,000, eviction continues until 4,800,000 or less remains. evictOldest picks
				// across both sources, so it may remove the other source's rows without lowering
				// this sum.
				while (cacheSize + fileSize > maxCacheSize)
				{
					String path = index.evictOldest();

					// An empty index returns null, which breaks the loop, and the new file is then
					// added even if it exceeds the limit.
					if (path != null)
						new File(path).delete();
					else
						break;

					cacheSize = index.getSizeBySource(cacheSource);
				}

				final String filePath = nf.getAbsolutePath();
				index.addEntry(key, filePath, cacheSource, fileSize);

				try
				{
					DebugLog.traceIfDebug();
				}
				catch (Throwable e)
				{
					DebugLog.logError();
				}
			}
			else
			{
				succeeded = false;
			}
		}
		catch (Throwable e)
		{
			DebugLog.logError();
			succeeded = false;
		}

		return succeeded;
	}
}

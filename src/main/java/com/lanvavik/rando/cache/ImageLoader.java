/*
 * Singleton that runs DownloadTasks on a single-thread executor created on the first load.
 * Downloads therefore run one at a time in request order. load returns the task so that the caller
 * can cancel it, and a task that has not started is then removed from the queue.
 */
package com.lanvavik.rando.cache;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ImageLoader
{
	private static ImageLoader instance;
	ThreadPoolExecutor executor;

	private ImageLoader()
	{
	}

	public static synchronized ImageLoader getInstance()
	{
		if (instance == null)
			instance = new ImageLoader();
		return instance;
	}
	
	public final DownloadTask load(String url, LoadCallback listener)
	{
		DownloadTask task = new DownloadTask(this, url, listener);
		// Initialize executor on first use
		if (executor == null)
		{
			// The unbounded queue accepts every request, and the executor's one core thread stays
			// alive between downloads.
			final LinkedBlockingQueue<Runnable> downloadQueue = new LinkedBlockingQueue<Runnable>();
			executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, downloadQueue);
		}
		if (!executor.isShutdown())
			executor.execute(task);
		// After a shutdown, the task is returned without being run, so its listener is never
		// called.
		return task;
	}
}

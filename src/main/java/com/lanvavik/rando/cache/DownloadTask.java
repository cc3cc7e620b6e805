package com.lanvavik.rando.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvavik.rando.debug.AesCrypto;
import com.lanvavik.rando.debug.DebugLog;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public final class DownloadTask extends CacheTask
{
	final ImageLoader loader;

	public DownloadTask(ImageLoader loader, String url, LoadCallback listener)
	{
		super(url, listener);
		this.loader = loader;
	}

	@Override
	public final void cancel()
	{
		super.cancel();
		// Removing from the executor only helps if the task is still queued; a running task sees
		// the flag only on its next loop check.
		loader.executor.remove(this);
	}

	@Override
	public final void run()
	{
		try
		{
			Bitmap b = null;
			int attempts = 0;
			boolean retry = false;
			Throwable lastError = null;

			// At most two attempts: every failure adds one, and a non-200 response sets the count
			// straight to two.
			do
			{
				if (!isCancelled())
				{
					HttpURLConnection urlConnection = null;
					try
					{
						String url = getKey();

						// Keys that do not start with "http" are decrypted before being used as
						// the URL.
						if (!url.startsWith("http"))
							url = AesCrypto.decrypt("shared_preferences_last_timestamp", url);

						URL feedUrl = new URL(url);
						urlConnection = (HttpURLConnection)feedUrl.openConnection();
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(false);
						urlConnection.setReadTimeout(10000);
						urlConnection.setRequestMethod("GET");
						urlConnection.connect();
						int response = urlConnection.getResponseCode();

						if (response == 200)
						{
							// The decode result may still be null for data that is not an image,
							// and that counts as a failed attempt, retried once as well.
							b = BitmapFactory.decodeStream(urlConnection.getInputStream());
							if (b == null)
								attempts++;
						}
						else
						{
							DebugLog.logInfo();
							// A server error ends the loop without a retry.
							attempts = 2;
						}
					}
					catch (OutOfMemoryError e)
					{
						DebugLog.logError();
						// Asks for a garbage collection so the single retry has a chance of
						// finding enough memory.
						System.gc();
						attempts++;
						lastError = e;
					}
					catch (SocketTimeoutException e)
					{
						DebugLog.logError();
						attempts++;
						lastError = e;
					}
					catch (Throwable e)
					{
						DebugLog.logError();
						attempts++;
						lastError = e;
					}
					finally
					{
						// Also closes the response stream and frees the socket.
						if (urlConnection != null)
							urlConnection.disconnect();
					}

					// Retry once after a failed attempt.
					retry = attempts < 2 && b == null;
				}
				else
				{
					retry = false;
				}
			}
			while (retry);

			// Exactly one callback is delivered, even when the task was cancelled before the first
			// attempt.
			if (b != null)
				getListener().onBitmapLoaded(b, this);
			else
				getListener().onLoadFailed(this, lastError);
		}
		catch (Exception e)
		{
			DebugLog.logError();
			getListener().onLoadFailed(this, e);
		}
	}
}

package com.lanvavik.rando.cache;

/**
 * Cancellation is a flag only; subclasses check it before doing work, and a cancelled task still
 * reports through its listener.
 */
public abstract class CacheTask implements Runnable
{
	private String key;
	private LoadCallback listener;
	private boolean cancelled;

	public CacheTask(String key, LoadCallback listener)
	{
		this.key = key;
		this.listener = listener;
	}

	public final LoadCallback getListener()
	{
		return listener;
	}

	public void cancel()
	{
		cancelled = true;
	}

	public final boolean isCancelled()
	{
		return cancelled;
	}

	/**
	 * Get the resource to be downloaded or loaded from disk.
	 * @return The resource's identifier
	 */
	public final String getKey()
	{
		return key;
	}
}

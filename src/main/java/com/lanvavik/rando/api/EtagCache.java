package com.lanvavik.rando.api;

import android.content.Context;

import com.lanvavik.rando.debug.AesCrypto;
import com.lanvavik.rando.debug.DebugLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Utility class for loading and persisting Etag header information related to
 * API calls.
 */
public final class EtagCache {
	private static final int VERSION = 2;

	/**
	 * In-memory cache of ETags, keyed by the encrypted API call. This is
	 * initialized the first time anything calls getEtag(), putEtag() or clear().
	 */
	private static HashMap cache;

	/**
	 * Read an ETag value for the given API call.
	 * 
	 * @param url The API call
	 * @return the cached ETag, or null if there is none
	 */
	public static synchronized String getEtag(final Context context, final String url) {
		if (cache == null) cache = loadCache(context);
		// Keys are stored encrypted, so getEtag and putEtag must use the same key string or
		// lookups will miss.
		final String encUrl = AesCrypto.encrypt("shared_preferences_etag_timestamp", url);
		return encUrl != null ? (String) cache.get(encUrl) : null;
	}

	/**
	 * Write an ETag value for the given API call to the cache.
	 * 
	 * @param url The API call
	 * @param etag The ETag value to store
	 */
	public static synchronized void putEtag(final Context context, final String url, final String etag) {
		if (cache == null) cache = loadCache(context);
		final String encUrl = AesCrypto.encrypt("shared_preferences_etag_timestamp", url);
		// If encryption fails the ETag is silently not cached.
		if (encUrl != null) {
			cache.put(encUrl, etag);
			// Every put rewrites the whole file; a failed write only logs, leaving memory and disk
			// out of step.
			saveCache(context, cache);
		}
	}

	public static synchronized void clear(final Context context) {
		// Clearing does not load the old file; the empty map overwrites it.
		if (cache == null) cache = new HashMap();
		cache.clear();
		saveCache(context, cache);
	}

	private static synchronized HashMap loadCache(final Context context) {
		HashMap etags = new HashMap();
		FileInputStream is = null;

		try {
			is = context.openFileInput("etag.cache");

			final ObjectInputStream ois = new ObjectInputStream(is);
			final int vers = ois.readInt();
			// A mismatched version falls through to the generic catch, which deletes the file and
			// starts empty.
			if (vers != VERSION) throw new Exception();
			etags = (HashMap) ois.readObject();
		} catch (FileNotFoundException ex) {
			// No cache file yet: start with an empty cache
		} catch (Exception ex) {
			// Unreadable or outdated cache file: discard it
			context.deleteFile("etag.cache");
			DebugLog.logError();
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception ex) {
			}
		}

		return etags;
	}

	private static synchronized void saveCache(final Context context, final HashMap cache) {
		FileOutputStream os = null;

		try {
			os = context.openFileOutput("etag.cache", Context.MODE_PRIVATE);

			final ObjectOutputStream oos = new ObjectOutputStream(os);
			// The version int is written before the map so loadCache can reject a file from
			// another format without deserializing it.
			oos.writeInt(VERSION);
			oos.writeObject(cache);
		} catch (Exception ex) {
			DebugLog.logError();
		} finally {
			try {
				if (os != null) os.close();
			} catch (Exception ex) {
			}
		}
	}
}

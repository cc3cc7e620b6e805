/*
 * Holds one rando's id, image URL, sent and read coordinates and modification time, moving values
 * between plain and AES-encrypted text through AesCrypto under the constant KEY. Coordinates use
 * two markers: Double.MAX_VALUE means no location, and Double.MIN_VALUE means an encrypted string
 * still has to be decrypted. The double constructor is fed from parsed JSON and encrypts the image
 * URL on first request. The string constructor is fed from database rows and decrypts each
 * coordinate on its first getter call, caching the parsed value in the field.
 */
package com.lanvavik.rando.data;

import com.lanvavik.rando.debug.AesCrypto;
import com.lanvavik.rando.debug.DebugLog;

public final class Rando
{
	private int randoId;
	private long modified;
	/**
	 * Double.MAX_VALUE marks a missing location, which hasSentLocation and hasReadLocation test
	 * for.
	 */
	private double sentLongitude = Double.MAX_VALUE;
	private double sentLatitude = Double.MAX_VALUE;
	private double readLongitude = Double.MAX_VALUE;
	private double readLatitude = Double.MAX_VALUE;
	
	private String imageUrl;
	private String plainImageUrl;
	
	/**
	 * The image URL passed here is plain; getImageUrl encrypts it on first use and caches the
	 * result.
	 */
	public Rando(int randoId, String imageUrl, double sLongitude, double sLatitude, double rLongitude, double rLatitude, long modified)
	{
		this.randoId = randoId;
		this.plainImageUrl = imageUrl;
		this.sentLongitude = sLongitude;
		this.sentLatitude = sLatitude;
		this.readLongitude = rLongitude;
		this.readLatitude = rLatitude;
		this.modified = modified;
	}
	
	private String encryptedSentLongitude;
	private String encryptedSentLatitude;
	private String encryptedReadLongitude;
	private String encryptedReadLatitude;
	
	public Rando(int randoId, String imageUrl, String sLongitude, String sLatitude, String rLongitude, String rLatitude, long modified)
	{
		this.randoId = randoId;
		this.imageUrl = imageUrl;
		this.encryptedSentLongitude = sLongitude;
		this.encryptedSentLatitude = sLatitude;
		// A pair is marked for decryption only when both halves are present; otherwise it keeps
		// the MAX_VALUE default and reads as absent.
		if (encryptedSentLongitude != null && encryptedSentLatitude != null)
		{
			// we got encrypted locations, so they are decrypted lazily by the getters
			sentLongitude = Double.MIN_VALUE;
			sentLatitude = Double.MIN_VALUE;
		}
		this.encryptedReadLongitude = rLongitude;
		this.encryptedReadLatitude = rLatitude;
		if (encryptedReadLongitude != null && encryptedReadLatitude != null)
		{
			// we got encrypted locations, so they are decrypted lazily by the getters
			readLongitude = Double.MIN_VALUE;
			readLatitude = Double.MIN_VALUE;
		}
		
		this.modified = modified;
	}
	
	public final String getImageUrl()
	{
		// The string constructor sets imageUrl directly, so only a Rando built from plain values
		// reaches encryption here.
		if (this.imageUrl == null){
			imageUrl = encrypt(plainImageUrl);
			return imageUrl;
		}
		return this.imageUrl;
	}

	public final boolean hasSentLocation()
	{
		// A missing location survives a database round trip: MAX_VALUE is written as the encrypted
		// text of "1.7976931348623157E308", then decrypted and parsed back to MAX_VALUE, so this
		// still returns false.
		return (getSentLatitude() != Double.MAX_VALUE && getSentLongitude() != Double.MAX_VALUE);
	}
	
	public final double getSentLongitude(){
		// Parsing overwrites the MIN_VALUE marker, so decryption runs at most once per field.
		if (this.sentLongitude == Double.MIN_VALUE)
			this.sentLongitude = Double.parseDouble(AesCrypto.decrypt(KEY, this.encryptedSentLongitude));
		return sentLongitude;
	}
	public final double getSentLatitude(){
		if ( this.sentLatitude == Double.MIN_VALUE )
			this.sentLatitude = Double.parseDouble(AesCrypto.decrypt(KEY, this.encryptedSentLatitude));
		return sentLatitude;
	}
	
	public final boolean hasReadLocation()
	{
		return (getReadLatitude() != Double.MAX_VALUE && getReadLongitude() != Double.MAX_VALUE);
	}
	
	public final double getReadLongitude(){
		if ( this.readLongitude == Double.MIN_VALUE )
			this.readLongitude = Double.parseDouble(AesCrypto.decrypt(KEY, this.encryptedReadLongitude));
		return readLongitude;
	}
	
	public final double getReadLatitude(){
		if ( this.readLatitude == Double.MIN_VALUE )
			this.readLatitude = Double.parseDouble(AesCrypto.decrypt(KEY, this.encryptedReadLatitude));
		return readLatitude;
	}
	
	public final int getRandoId()
	{ return randoId; }
		
	public final long getModified()
	{ return modified; }
	
	
	private static final String KEY = "shared_preferences_last_timestamp";
	
	/**
	 * If AesCrypto throws, an error is logged and the input is returned unchanged, so a failed
	 * encryption yields the plain value.
	 */
	public static String encrypt(String value){
		String encryptedstring = value;
		try
		{
			encryptedstring = AesCrypto.encrypt(KEY, value);
		}
		catch (Exception ex)
		{
			DebugLog.logError();
		}
		
		return encryptedstring;
	}

}

/*
 * Fetches the user's received and sent randos, a new rando and the user's counts from RandoApi,
 * and keeps the results in RandoDatabase and SharedPreferences. The two fetch methods page through
 * the API from page 1 and parse each page with parseRandos and parseRando. The refresh methods
 * replace a database table only with a non-empty result. Counts live in static fields where -1
 * means not yet loaded; setters write both the field and preferences, and getters fall back to
 * preferences with a default of 0.
 */
package com.lanvavik.rando.data;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.lanvavik.rando.api.ApiResponse;
import com.lanvavik.rando.api.EtagCache;
import com.lanvavik.rando.api.RandoApi;
import com.lanvavik.rando.debug.DebugLog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RandoManager
{
	private static int receivedCount = -1;
	private static int sentCount = -1;
	private static int toReceiveCount = -1;
	private static int toSendCount = -1;
	
	/**
	 * SimpleDateFormat is not thread-safe; it is used only from parseRando, whose static
	 * synchronized lock serializes access.
	 */
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
	
	static
	{ timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC")); }
	
	private static Rando[] fetchReceivedRandos(Context context, boolean fromCache)
	{
		ArrayList<Rando> randos = new ArrayList<Rando>();
		
		boolean done = false;
		
		// Pages start at 1. The loop ends at an empty page or at a 304 on a later page, and any
		// other non-200 status aborts with null. Example: pages of 5 and 3 randos followed by an
		// empty page return 8 randos.
		for (int i = 1; !done; i++)
		{
			ApiResponse response = RandoApi.getReceived(context, i, !fromCache);
			
			int statusCode = response.getStatusCode();
			
			// A 304 on page 1 falls through to the non-200 branch and returns null, so
			// refreshReceivedRandos leaves its table untouched.
			if (statusCode == 304 && i > 1)
			{
				done = true;
			}
			else
			{
				if (statusCode == 200)
				{
					try
					{
						JSONObject json = response.getJson();
						
						// A 200 with no JSON adds nothing and moves on to the next page.
						if (json != null)
						{
							ArrayList<Rando> pageRandos = parseRandos(context, json);
							
							if (pageRandos.size() == 0)
							{
								done = true;
							}
							else
							{
								randos.addAll(pageRandos);
							}
						}
					}
					catch (JSONException ex)
					{
						DebugLog.logError();
						
						// Calls EtagCache.clear and returns null, so one bad page discards the
						// whole fetch, including pages already parsed.
						EtagCache.clear(context);
						
						return null;
					}
				}
				else
				{
					return null;
				}
			}
		}
		
		return randos.toArray(new Rando[randos.size()]);
	}
	
	private static Rando[] fetchSentRandos(Context context, boolean fromCache)
	{
		ArrayList<Rando> randos = new ArrayList<Rando>();
		
		boolean done = false;
		
		for (int i = 1; !done; i++)
		{
			// Follows the same paging and termination rules as fetchReceivedRandos, against the
			// sent list.
			ApiResponse response = RandoApi.getSent(context, i, !fromCache);
			
			int statusCode = response.getStatusCode();
			
			if (statusCode == 304 && i > 1)
			{
				done = true;
			}
			else
			{
				if (statusCode == 200)
				{
					try
					{
						JSONObject json = response.getJson();
						
						if (json != null)
						{
							ArrayList<Rando> pageRandos = parseRandos(context, json);
							
							if (pageRandos.size() == 0)
							{
								done = true;
							}
							else
							{
								randos.addAll(pageRandos);
							}
						}
					}
					catch (JSONException ex)
					{
						DebugLog.logError();
						
						EtagCache.clear(context);
						
						return null;
					}
				}
				else
				{
					return null;
				}
			}
		}
		
		return randos.toArray(new Rando[randos.size()]);
	}
	
	private static synchronized ArrayList<Rando> parseRandos(Context context, JSONObject json) throws JSONException
	{
		ArrayList<Rando> randos = new ArrayList<Rando>();
		
		// A missing "array" key makes org.json throw JSONException, which the fetch loops handle.
		JSONArray array = json.getJSONArray("array");
		
		if (array != null)
		{
			for (int i = 0; i < array.length(); i++)
			{
				randos.add(parseRando(context, array.getJSONObject(i)));
			}
		}
		
		return randos;
	}
	
	private static synchronized Rando parseRando(Context context, JSONObject json) throws JSONException
	{
		int randoId = json.getInt("id");
		
		JSONObject photoJson = json.getJSONObject("photo");
		JSONObject urlsJson = photoJson.getJSONObject("urls");
		
		String imageUrl = null;
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Screens 320 pixels wide or narrower get the "standard" URL; anything wider, for example
		// 480, gets "retina".
		int width = windowManager.getDefaultDisplay().getWidth();
		
		if (width <= 320)
		{
			imageUrl = urlsJson.getString("standard");
		}
		else
		{
			imageUrl = urlsJson.getString("retina");
		}
		
		// A coordinate pair with no matching geopoint stays at Double.MAX_VALUE, the Rando marker
		// for no location.
		double sLongitude = Double.MAX_VALUE;
		double sLatitude = Double.MAX_VALUE;
		double rLongitude = Double.MAX_VALUE;
		double rLatitude = Double.MAX_VALUE;
		
		JSONArray geopointsArray = json.getJSONArray("geopoints");
		
		for (int i = 0; i < geopointsArray.length(); i++)
		{
			JSONObject geopointJson = geopointsArray.getJSONObject(i);
			
			double longitude = geopointJson.getDouble("longitude");
			double latitude = geopointJson.getDouble("latitude");
			String source = geopointJson.getString("source");
			
			// A later geopoint with the same source overwrites an earlier one; sources other than
			// "sent" and "read" are ignored.
			if (source.equals("sent"))
			{
				sLongitude = longitude;
				sLatitude = latitude;
			}
			else if (source.equals("read"))
			{
				rLongitude = longitude;
				rLatitude = latitude;
			}
		}
		
		// The current time is used when updated_at does not match the UTC pattern.
		long timeStamp = System.currentTimeMillis();
		
		try
		{
			timeStamp = timestampFormat.parse(json.getString("updated_at")).getTime();
		}
		catch (ParseException ex)
		{
			DebugLog.logInfo();
		}
		
		return new Rando(randoId, imageUrl, sLongitude, sLatitude, rLongitude, rLatitude, timeStamp);
	}
	
	public static Rando fetchNewRando(Context context)
	{
		String country = null;
		String city = null;
		
		Double latitude = null;
		Double longitude = null;
		
		boolean mockLocationsDisabled = false;
		
		String mockLocations = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
		// Location is read only when the mock-location setting is absent or "0"; otherwise null
		// coordinates, city and country are sent.
		mockLocationsDisabled = (mockLocations == null || mockLocations.equals("0"));
		
		if (mockLocationsDisabled)
		{
			try
			{
				LocationManager locService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				String locProvider = locService.getBestProvider(criteria, true);
				
				// getBestProvider can return null when no provider is enabled, and
				// getLastKnownLocation rejects null with IllegalArgumentException, which is caught
				// below.
				Location loc = locService.getLastKnownLocation(locProvider);
				
				if (loc != null)
				{
					latitude = loc.getLatitude();
					longitude = loc.getLongitude();
					
					if (Geocoder.isPresent())
					{
						Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
						// If geocoding throws IOException, the coordinates already set are still
						// sent, and only city and country stay null.
						List<Address> addresses = geocoder.getFromLocation( latitude, longitude, 1);
						
						if (addresses != null && addresses.size() > 0)
						{
							Address address = addresses.get(0);
							
							country = address.getCountryName();
							city = address.getLocality();
						}
					}
				}
			}
			catch (IllegalArgumentException ex)
			{
				// nothing really to do in this case
			}
			catch (IOException ex)
			{
				// nothing really to do in this case
			}
		}
		
		// latitude and longitude are boxed Doubles so that null can be passed when no location was
		// read.
		ApiResponse response = RandoApi.updateLocation(context, longitude, latitude, city, country);
		
		// A non-200 status, missing JSON or unparseable rando all yield null.
		if (response.getStatusCode() == 200)
		{
			try
			{
				JSONObject json = response.getJson();

				if (json != null)
					return parseRando(context, json);
			}
			catch (JSONException ex)
			{
				// nothing really to do in this case
			}
		}
		
		return null;
	}
	
	public static boolean refreshCounts(Context context)
	{
		ApiResponse response = RandoApi.fetchUserDetails(context);
		
		if (response.getStatusCode() == 200)
		{
			JSONObject json = response.getJson();
			
			if (json != null)
			{
				try
				{
					// Counts are stored in this order, so a missing key partway leaves the earlier
					// counts updated before the method returns false.
					toReceiveCount = json.getInt("number_of_randos_to_receive");
					context.getSharedPreferences("RandoManager_storage", Context.MODE_PRIVATE).edit().putInt("num_randos_to_receive", toReceiveCount).commit();
					
					setReceivedCount(context, json.getInt("number_of_received_randos"));
					
					toSendCount = json.getInt("number_of_randos_to_send");
					context.getSharedPreferences("RandoManager_storage", Context.MODE_PRIVATE).edit().putInt("num_randos_to_send", toSendCount).commit();
					
					setSentCount(context, json.getInt("number_of_sent_randos"));
					
					return true;
				}
				catch (JSONException ex)
				{
					DebugLog.logError();
					
					EtagCache.clear(context);
				}
			}
		}
		
		return false;
	}
	
	public static void setReceivedCount(Context context, int count)
	{
		receivedCount = count;
		context.getSharedPreferences("RandoManager_storage", Context.MODE_PRIVATE).edit().putInt("num_randos_received", receivedCount).commit();
	}
	
	public static void setSentCount(Context context, int count)
	{
		sentCount = count;
		context.getSharedPreferences("RandoManager_storage", Context.MODE_PRIVATE).edit().putInt("num_randos_sent", sentCount).commit();
	}
	
	public static int getToReceiveCount(Context context)
	{
		// -1 means not loaded yet; the stored value, or 0 when none is stored, replaces it.
		if (toReceiveCount < 0)
			toReceiveCount = context.getSharedPreferences("RandoManager_storage", Context.MODE_PRIVATE).getInt("num_randos_to_receive", 0);
		
		return toReceiveCount;
	}
	
	public static int getReceivedCount(Context context)
	{
		if (receivedCount < 0)
			receivedCount = context.getSharedPreferences("RandoManager_storage", Context.MODE_PRIVATE).getInt("num_randos_received", 0);
		
		return receivedCount;
	}
	
	public static int getSentCount(Context context)
	{
		if (sentCount < 0)
			sentCount = context.getSharedPreferences("RandoManager_storage", Context.MODE_PRIVATE).getInt("num_randos_sent", 0);
		
		return sentCount;
	}
	
	/**
	 * Only the stored preferences are cleared; static count fields already loaded keep their
	 * values.
	 */
	public static void clearPreferences(Context context)
	{ context.getSharedPreferences("RandoManager_storage", Context.MODE_PRIVATE).edit().clear().commit(); }
	
	public static boolean refreshReceivedRandos(Context context, boolean fromCache)
	{
		Rando[] randos = fetchReceivedRandos(context, fromCache);
		
		// A failed fetch (null) and an empty result both return false without touching the table,
		// so stored randos are not wiped here.
		if (randos != null && randos.length > 0)
		{
			RandoDatabase.getInstance(context).replaceReceivedRandos(randos);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean refreshSentRandos(Context context, boolean fromCache)
	{
		Rando[] randos = fetchSentRandos(context, fromCache);
		
		if (randos != null && randos.length > 0)
		{
			RandoDatabase.getInstance(context).replaceSentRandos(randos);
			return true;
		}
		else
		{
			return false;
		}
	}
}

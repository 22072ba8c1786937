/*
 * Queues analytics events as small JSON objects and builds one session payload string from them.
 * Each registerEvent overload validates its input, lowercases the name, wraps it through
 * createJsonEvent and appends it to mEventData. Touch input is bit-packed per screen id into a
 * TouchEvent buffer under a lock on mTouchEvents, and closeTouchEvents turns a finished buffer
 * into a "tch" event. generateEventData merges device and session fields, the queued events,
 * custom key data and caller extras into JSON without emptying the queue; clearEvents does that.
 */
package com.calvotor.hlsdk.events;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.Display;
import android.view.WindowManager;

import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.error.Error;
import com.calvotor.hlsdk.identification.Platform;
import com.calvotor.hlsdk.identification.internal.KeysListener;
import com.calvotor.hlsdk.identification.internal.Properties;
import com.calvotor.hlsdk.identification.internal.SessionState;
import com.calvotor.hlsdk.network.Connectivity;
import com.calvotor.hlsdk.stream.BitStreamOutputStream;
import com.calvotor.hlsdk.utilities.Base64Coder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event 
{
	/**
	 * Queued events in registration order; getEventData hands out this same list and
	 * appendEventData adds to it, so changes made there appear in the next payload.
	 */
	private List<JSONObject> mEventData;
	
	/**
	 * One open touch buffer per screen id; registerTouchEvent and closeTouchEvents read and change
	 * it only while holding its monitor.
	 */
	private HashMap<String,TouchEvent> mTouchEvents;
	
	/**
	 * Per-screen buffer: bitStream packs records into byteStream, size counts records written, and
	 * full is set once a write is refused at MAX_SIZE records.
	 */
	public class TouchEvent
	{
		public BitStreamOutputStream bitStream;
		public ByteArrayOutputStream byteStream;
		public static final int MAX_SIZE = 10000;
		int size = 0;
		boolean full = false;
	}
		
	public Event()
	{
		mEventData = new ArrayList<JSONObject>();	
		mTouchEvents = new HashMap<String,TouchEvent>();			
	}
	
	/**
	 * Common event shape: "t" wall-clock millis, "ts" millis since boot, "e" the event name;
	 * callers add "p" themselves.
	 */
	private JSONObject createJsonEvent(final String eventName) throws Exception {
		final JSONObject tmp = new JSONObject();
		tmp.put("t", System.currentTimeMillis());							// Epoch time stamp
		tmp.put("ts", SystemClock.elapsedRealtime());		// Millis since boot
		tmp.put("e", eventName);										// Event type
		return tmp;
	}
	
	/**
	 * For single string values: both name and value must be non-empty, otherwise it logs, sets
	 * INVALID_PARAMETERS and returns null; any exception while building also yields null with
	 * EXCEPTION set.
	 */
	private JSONObject formatEventDataAsJsonObject(final String eventOccured, final String eventValue, final Logging.DebugChannel channel)
	{
		JSONObject result = null;
		
		try 
		{
			if ((eventOccured != null && eventOccured.length() != 0) && (eventValue != null && eventValue.length() != 0))
			{
				result = createJsonEvent(eventOccured);
				result.put("p", eventValue);										// Parameter associated with the event e.g. The quest number
				
			}
			else
			{
				Logging.log(channel, Logging.Level.ERROR, "Unable to format JSON object if Event or Value is null");
								
				Error.setLastError(Error.Type.INVALID_PARAMETERS);
			}
			
		}
		catch(JSONException e)
		{
			Logging.log(channel, Logging.Level.ERROR, "JSONException exception raised when restoring event logs %s", e.getMessage());
			Error.setLastError(Error.Type.EXCEPTION);

			result = null;
		}
		catch(Throwable e)
		{
			Logging.log(channel, Logging.Level.ERROR, "Throwable exception raised when restoring event logs %s", e.getMessage());

			Error.setLastError(Error.Type.EXCEPTION);
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Only the name is required; "p" is left out when eventValue is null, so a plain event has
	 * just t, ts and e. An empty name returns null without setting an Error type, but the
	 * registerEvent callers reject that case first.
	 */
	private JSONObject formatEventDataAsJsonObject(final String eventOccured, final JSONObject eventValue, final Logging.DebugChannel channel)
	{
		JSONObject result = null;
		
		try 
		{
			if (eventOccured != null && eventOccured.length() != 0)
			{
				result = createJsonEvent(eventOccured);
				if (eventValue != null)
				{
					result.put("p", eventValue);										// Parameter associated with the event e.g. The quest number
				}
			}
			else
			{
				Logging.log(channel, Logging.Level.ERROR, "Unable to format JSON object with null data");
				
				
				result = null;
			}
			
		}
		catch(JSONException e)
		{
			Logging.log(channel, Logging.Level.ERROR, "JSONException exception raised when restoring event logs %s", e.getMessage());
			Error.setLastError(Error.Type.EXCEPTION);
			result = null;
		}
		catch(Throwable e)
		{
			Logging.log(channel, Logging.Level.ERROR, "Throwable exception raised when restoring event logs %s", e.getMessage());

			Error.setLastError(Error.Type.EXCEPTION);
			result = null;
		}
		
		return result;
	}

	/**
	 * Pins a value into Min..Max so it fits a fixed bit width, e.g. 9000 with 0..8191 gives 8191
	 * and -5 gives 0; values in range pass unchanged.
	 */
	private short clamp(short Dst, int Min, int Max) 
	{
        if (Dst < Min) 
		{
            Dst = (short)Min;
        } 
		else if (Dst > Max) 
		{
            Dst = (short)Max;
        }

        return Dst;
    }
	
	
	public void appendEventData(List<JSONObject> sessionEvents) {
		mEventData.addAll(sessionEvents);
	}
	
	
	/**
	 * Clear all the registered events.
	 */
	public void clearEvents() {
		mEventData.clear();
	}

	
	/**
	 * Closes the bit stream and, if any bytes were written, removes the buffer and queues one
	 * "tch" event with id, ff ("1" if a record was refused when full), cnt (records written) and d
	 * (Base64 of the packed bytes). An unknown screen id sets INVALID_PARAMETERS and an
	 * IOException sets EXCEPTION, both returning false.
	 */
	public boolean closeTouchEvents(final String screenId, final Logging.DebugChannel channel)
	{
		synchronized (mTouchEvents)
		{
		final TouchEvent event = mTouchEvents.get(screenId);

		if (event != null) 
		{
			boolean result = true;

			try
			{
				event.bitStream.close();
				// With no bytes written nothing is queued, the buffer stays in the map, and the
				// method still returns true.
				if (event.byteStream.toByteArray().length > 0)
				{
					HashMap<String,String> params = new HashMap<String,String>();

					params.put("id", screenId);
					params.put("ff", event.full ? "1" : "0");
					params.put("cnt", String.valueOf(event.size));
					params.put("d", new String(Base64Coder.encode(event.byteStream.toByteArray())));
					// Java monitors are reentrant, so taking the lock already held above does not
					// block.
					synchronized (mTouchEvents)
					{
						mTouchEvents.remove(screenId);
					}
					result = registerEvent("tch", params, channel);
				}
			} 
			catch (IOException e) 
			{
				Error.setLastError(Error.Type.EXCEPTION);
				result = false;
			}

			return result;
		}
		else
		{
			Logging.log(channel, Logging.Level.ERROR, "Screen id=" + screenId + " was never logged");
			Error.setLastError(Error.Type.INVALID_PARAMETERS);
			return false;
		}
		}
	}
	

	// Are there any registered events
	public boolean eventsRegistered() {
		
		// True when at least one event is queued.
		return mEventData.size() == 0 ? false : true;
	}

    
	/**
	 * Returns null when there is no context, no current keys or no session id; a null id uses the
	 * current session identifier. Entries go into one map keyed by ReservedKeys names, so a later
	 * put with the same key replaces the earlier value, and custom key data and extras, added
	 * last, can override any reserved field.
	 */
	public String generateEventData(Map<String, String> extraParameters, final String id)
	{
		if (Properties.context() == null)
		{
			return null;
		}
	    KeysListener.Components currentKeys = KeysListener.currentKeys();
	    if (currentKeys == null)
	    {
			return null;
	    }
		String sessionId = id == null ? SessionState.identifier() : SessionState.identifier(id);
	    if (sessionId == null)
	    {
	    	return null;
	    }

		String lang = "Unknown";
		try
		{
		  // getISO3Language throws MissingResourceException when the locale has no three-letter
		  // code; lang then stays "Unknown".
		  lang = Locale.getDefault().getISO3Language();
		  lang = lang.replace('"', '\'');
		}
		catch(MissingResourceException x)
		{
		}


		String arc = Locale.getDefault().getCountry().replace('"', '\'');

		// Version of OS
		String osv = Build.VERSION.RELEASE.replace('"', '\'');

		String bi = Properties.context().getApplicationContext().getPackageName().replace('"', '\'');

		String deviceName = Build.MANUFACTURER.replace('"', '\'');
		String modelName = Build.MODEL.replace('"', '\'');

		// Build list of additional JSON keys/values
        LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();
        parameters.put(Keys.ReservedKeys[Keys.SessionParameters.SESSION_ID], sessionId);
        parameters.put(Keys.ReservedKeys[Keys.SessionParameters.EPOCH_TIME], System.currentTimeMillis());
        parameters.put(Keys.ReservedKeys[Keys.SessionParameters.SESSION_END_LAST_BOOT], SystemClock.elapsedRealtime());
        parameters.put(Keys.ReservedKeys[Keys.SessionParameters.SESSION_START_LAST_BOOT], SessionState.sessionStartTime());
        parameters.put(Keys.ReservedKeys[Keys.SessionParameters.BUNDLE_IDENTIFIER], bi);
        parameters.put(Keys.ReservedKeys[Keys.SessionParameters.JAIL_BROKEN], "no");
        parameters.put(Keys.ReservedKeys[Keys.SessionParameters.GAME_ID], Properties.gameId());
        parameters.put(Keys.ReservedKeys[Keys.SessionParameters.PLATFORM], Platform.getShortCode(Properties.platform()));
        parameters.put(Keys.ReservedKeys[Keys.SessionParameters.LOCALE], arc);
        parameters.put(Keys.ReservedKeys[Keys.SessionParameters.KEY_IDENTIFIER], currentKeys.KeyIdentifier);
        parameters.put(Keys.ReservedKeys[Keys.SessionParameters.TRACKING_LIMITED], currentKeys.TrackingLimited == true ? "yes" : "no");
        parameters.put(Keys.ReservedKeys[Keys.SessionParameters.LANGUAGE], lang);
        parameters.put(Keys.ReservedKeys[Keys.SessionParameters.OS_VERSION], osv);
        parameters.put(Keys.ReservedKeys[Keys.SessionParameters.SDK_VERSION], "3.2.13");
        parameters.put(Keys.ReservedKeys[Keys.SessionParameters.NETWORK_TYPE], Connectivity.detectConnectionType(Properties.context()));
		parameters.put(Keys.ReservedKeys[Keys.SessionParameters.BYTES_RX], SessionState.bytesRx());
		parameters.put(Keys.ReservedKeys[Keys.SessionParameters.BYTES_TX], SessionState.bytesTx());

		if (Properties.context() != null)
		{
			final WindowManager wm = (WindowManager) Properties.context().getSystemService(Context.WINDOW_SERVICE);
			// Screen size fields are added only when the window service is available; otherwise
			// they are absent from the payload.
			if (wm != null)
			{
				final Display display = wm.getDefaultDisplay();
				parameters.put(Keys.ReservedKeys[Keys.SessionParameters.SCREEN_XMAX], display.getWidth());
				parameters.put(Keys.ReservedKeys[Keys.SessionParameters.SCREEN_YMAX], display.getHeight());
			}
		}

        // If the package lookup fails, the stack trace is printed and the payload is built without
        // a game version.
        try
        {
			parameters.put(Keys.ReservedKeys[Keys.SessionParameters.GAME_VERSION], Properties.context().getPackageManager().getPackageInfo(Properties.context().getApplicationContext().getPackageName(), 0).versionName);
        }
        catch(PackageManager.NameNotFoundException e)
        {
	        e.printStackTrace();
        }
        parameters.put(Keys.ReservedKeys[Keys.SessionParameters.DEVICE_TYPE], String.format("%s %s", deviceName, modelName));

		// The "l" array appears only when events are queued, while event_count is always written,
		// 0 for an empty queue.
		if(mEventData.size() > 0)
		{
			JSONArray jsonArray = new JSONArray();
			for(JSONObject obj : mEventData)
			{
				jsonArray.put(obj);
			}
			parameters.put(Keys.ReservedKeys[Keys.SessionParameters.METRICS_DATA], jsonArray);
		}

		parameters.put(Keys.ReservedKeys[Keys.SessionParameters.EVENT_COUNT], mEventData.size());

		// Extras are put after the custom key data, so when both hold a key the caller's extra
		// value is the one sent.
		final Map<String,String> additionalKeyEventData = Properties.customKeyData();
		if (additionalKeyEventData != null)
		{
			if (additionalKeyEventData.size() > 0)
			{
				for (Map.Entry<String, String> entry : additionalKeyEventData.entrySet())
				{
					parameters.put(entry.getKey(), entry.getValue());
				}
			}
		}

		if (extraParameters != null)
		{
			if (extraParameters.size() > 0)
			{
				for (Map.Entry<String, String> entry : extraParameters.entrySet())
				{
					parameters.put(entry.getKey(), entry.getValue());
				}
			}
		}

		// The queue is not cleared here; a caller that has sent the payload empties it with
		// clearEvents.
		return new JSONObject(parameters).toString();
	}

    public List<JSONObject> getEventData()
	{
		return mEventData;
	}
	
	
	// Log an event with no parameters
	public boolean registerEvent(final String eventName, final Logging.DebugChannel channel) 
	{
		boolean result = false;
		
		if (eventName == null || eventName.length() == 0)
		{
			Logging.log(channel, Logging.Level.ERROR, "Event name is null OR empty");

			Error.setLastError(Error.Type.INVALID_PARAMETERS);
			result = false;
		}
		else
		{
			
			// The cast picks the JSONObject overload, which accepts a missing value and so omits
			// "p".
			final JSONObject event = formatEventDataAsJsonObject(eventName.toLowerCase(Locale.UK), (JSONObject)null, channel);
			
			if(event == null)
			{
				// Error has already been set when formatting to Json	
				result = false;
			}
			else
			{
				result = mEventData.add(event);
			}

		}
		
		return result;
		
	}
	
	// Register a event with a single value parameter 
	public boolean registerEvent(final String eventName, final String eventValue, final Logging.DebugChannel channel) 
	{
		boolean result = false;
		
		if (eventName == null || eventName.length() == 0)
		{
			Logging.log(channel, Logging.Level.ERROR, "Event name is null OR empty");

			Error.setLastError(Error.Type.INVALID_PARAMETERS);
			result = false;

		}
		else if (eventValue == null || eventValue.length() == 0)
		{
			Logging.log(channel, Logging.Level.ERROR, "Event value is null OR empty");

			Error.setLastError(Error.Type.INVALID_PARAMETERS);
			result = false;

		}
		else
		{
			final JSONObject event = formatEventDataAsJsonObject(eventName.toLowerCase(Locale.UK), eventValue, channel);
			
			if(event == null)
			{
				//Error has already been set from formatting the json		
				result = false;
				
			}
			else
			{
				result = mEventData.add(event);
			}
		}
		
		return result;
		
	}
	
	// Register a event with a key/value list parameter
	public boolean registerEvent(final String eventName, Map<String, String> eventValue, final Logging.DebugChannel channel) 
	{
		boolean result = false;
		
		if (eventName == null || eventName.length() == 0)
		{
			Logging.log(channel, Logging.Level.ERROR, "Event name is null OR empty");

			Error.setLastError(Error.Type.INVALID_PARAMETERS);
			result = false;

		}
		else if (eventValue == null || eventValue.size() == 0)
		{
			Logging.log(channel, Logging.Level.ERROR, "Param Map is null OR empty");

			Error.setLastError(Error.Type.INVALID_PARAMETERS);
			result = false;

		}
		else
		{
			
			// Set the Keys to lower case

			HashMap<String,String> lowercaseMap = new HashMap<String,String>(eventValue.size());
			
			for (Map.Entry<String, String> entry : eventValue.entrySet())
			{
				// Keys differing only by case collapse into one entry, e.g. "Level" and "LEVEL"
				// both become "level" and only one of their values is kept.
				lowercaseMap.put(entry.getKey().toLowerCase(Locale.UK), entry.getValue());
			}

			JSONObject jsonValues = new JSONObject(lowercaseMap);
			
			final JSONObject event = formatEventDataAsJsonObject(eventName.toLowerCase(Locale.UK), jsonValues, channel);
			
			if(event == null)
			{
				//Error has already been set from formatting the json		
				result = false;
				
			}
			else
			{
				result = mEventData.add(event);
			}
		}
		
		return result;

	}

	/**
	 * Appends one record, creating the screen's buffer on first use: time since session start,
	 * then x and y in 13 bits each and ax and ay in 8 bits each. Once MAX_SIZE records are stored,
	 * further calls mark the buffer full, set OUT_OF_MEMORY and return false.
	 */
	public boolean registerTouchEvent(final String screenId, final short x, final short y, final int ax, final int ay, final Logging.DebugChannel channel)
	{
		synchronized (mTouchEvents)
		{
			if (!mTouchEvents.containsKey(screenId))
			{
				final TouchEvent event = new TouchEvent();
				event.byteStream = new ByteArrayOutputStream();
				event.bitStream = new BitStreamOutputStream(event.byteStream);
				event.size = 0;
				event.full = false;
				mTouchEvents.put(screenId, event);
			}
		}

		// sessionStartTime() is scaled by 1000, so it is taken as seconds since boot; e.g.
		// elapsedRealtime 125000 with a start of 100 gives 125000 - 100000 = 25000 ms into the
		// session.
		final long epochTime = SystemClock.elapsedRealtime() - (SessionState.sessionStartTime() * 1000L);	

		try
		{
			synchronized (mTouchEvents)
			{
				// size counts records, not bytes, so the cap is 10000 touches per screen.
				if (mTouchEvents.get(screenId).size >= TouchEvent.MAX_SIZE)
				{
					Logging.log(channel, Logging.Level.ERROR, "Screen id=" + screenId + " buffer is full");
					mTouchEvents.get(screenId).full = true;
					Error.setLastError(Error.Type.OUT_OF_MEMORY);
					return false;
				}
				else
				{
					final BitStreamOutputStream stream = mTouchEvents.get(screenId).bitStream;
					stream.writeBitFieldCompact((int) epochTime);
					// 13 bits hold 0..8191, so x = 9000 is written as 8191 and x = -3 as 0.
					stream.writeBitFieldEx(clamp(x, 0, 8191), 13);
					stream.writeBitFieldEx(clamp(y, 0, 8191), 13);
					// ax and ay are narrowed to short first, then clamped to 0..255 for their
					// 8-bit fields, e.g. 300 becomes 255.
					stream.writeBitFieldEx(clamp((short) ax, 0, 255), 8);
					stream.writeBitFieldEx(clamp((short) ay, 0, 255), 8);
					mTouchEvents.get(screenId).size++;
					return true;
				}
			}
		}
		catch (IOException e)
		{
			Logging.log(channel, Logging.Level.ERROR, e.getMessage());
			Error.setLastError(Error.Type.EXCEPTION);
			return false;
		}
	}
}

package com.calvotor.gamelib;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import hardlight.hlcore.HLOutput;

import java.io.File;
import java.util.Locale;

public final class SLGlobal 
{
	/**
	 * GetCurrentLocale returns the ordinal of this enum, so the order is the contract with
	 * callers. Reordering or inserting a constant changes the numbers: Other=0, US=1, Brazil=2,
	 * Japan=3, Korea=4, China=5.
	 */
	private enum GameLocaleID
	{
		LocaleID_Other,
		LocaleID_US,
		LocaleID_Brazil,
		LocaleID_Japan,
		LocaleID_Korea,
		LocaleID_China
	}
	
	
	/**
	 * Limit ad tracking stays true until RestoreIDs or SetIDs supplies a value.
	 */
	private static boolean ADVERTISING_LAT = true;
	private static String ADVERTISING_ID = null;
	private static final String vAdvertisingIDKey = "advertising_id_key";
	private static final String vAdvertisingLATKey = "advertising_lat_key";
	private static String ANDROID_ID = null;
	private static final String vAndroidIDKey = "android_id_key";
	
	
	private static int DEFAULT_ACCELEROMETER_ROTATION = 1;
	private static boolean s_hasConnection = false;
	
	
	private static class MyClipboardRunnable implements Runnable
	{
		private String text;
		
		public MyClipboardRunnable(String _text)
		{
			this.text = _text;
		}
		@Override
		public void run()
		{
			ClipboardManager clipboard = (ClipboardManager) ActivityGame.GetActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			// text must be non-null. A null throws on the UI thread, not in the caller.
			ClipData clip = ClipData.newPlainText("Sonic Dash clipboard data", text.subSequence(0, text.length()));
			clipboard.setPrimaryClip(clip);
		}
		
	}
	
	
	/***
	 * Convenience  method that checks whether the advertising ID has been set
	 * 
	 * @return       returns true if the ID exists
	 */
	public static boolean AdvertisingIDReady()
	{
		return ADVERTISING_ID != null;
	}
	/***
	 * Convenience  method that checks whether the android ID has been set
	 * 
	 * @return       returns true if the ID exists
	 */
	public static boolean AndroidIDReady()
	{
		return ANDROID_ID != null;
	}
	/***
	 * Copies the given text to the system clipboard on the UI thread
	 * 
	 * @param        _text the text to copy
	 */
	public static void CopyToClipboard(String _text)
	{
		// The copy runs later on the UI thread, so the clipboard may not hold the text yet when
		// this returns.
		ActivityGame.GetActivity().runOnUiThread(new MyClipboardRunnable(_text));
	}
	
	 /***
     * Method to find the get android save location. We do this by check if external storage is present,
     * if so, we use it. Otherwise, we use the internal files directory.
     *
     * @return       returns the save directory
     */
    public static String FindWallpaperSaveDir()
    {
    	String _savePath;
    	String _storageState = Environment.getExternalStorageState();
    	if (_storageState.equals(Environment.MEDIA_MOUNTED))
    	{
    		// The path keeps a trailing separator so callers can append a file name directly.
    		_savePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "SonicDash" + File.separator;
    	}
    	else
    	{
    		_savePath = ActivityGame.GetAppContext().getFilesDir().getPath() + File.separator + "SonicDash" + File.separator;
    	}
    	
    	// Ensure the directories are created
    	File _file = new File(_savePath);
    	// mkdirs returns false when the folder already exists, so success is judged by exists()
    	// instead.
    	_file.mkdirs();
    	if (_file.exists())
	    	HLOutput.Log("HL_GENERAL", "Returning wallpaper save location at " + _savePath);
    	else
    	{
	    	HLOutput.Log("HL_GENERAL", "Unable to find a location for wallpaper!");
	    	// A null return means no folder could be made, and callers must check for it.
	    	_savePath = null;
    	}
    	
    	return _savePath;
    }
    
    /***
     * Convenience method to minimize the app by sending the user to the home screen
     */
    public static void ForceMinimize()
    {
    	HLOutput.Log("HL_GENERAL", "ForceMinimize");
    	Intent _intent = new Intent(Intent.ACTION_MAIN);
    	_intent.addCategory(Intent.CATEGORY_HOME);
        _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityGame.GetActivity().startActivity(_intent);
    }
    
    /***
	 * Get an Advertising ID for this phone
	 * 
	 * @return       returns the advertising ID
	 */
    public static String GetAdvertisingID()
    {
    	HLOutput.Log("HL_GENERAL", "AdvertisingID = " + ADVERTISING_ID);
    	return ADVERTISING_ID; 
    }
    /***
	 * Get an Android ID for this phone
	 * 
	 * @return       returns the android ID
	 */
    public static String GetAndroidID()
    {
    	HLOutput.Log("HL_GENERAL", "AndroidID = " + ANDROID_ID);
    	return ANDROID_ID;
    }
    
    /***
     * Method to get the current locale id
     * 
     * @return       returns the locale id
     */
    public static int GetCurrentLocale() 
    {
    	Locale _myLocale = Locale.getDefault();
    	GameLocaleID _myLocaleID = GameLocaleID.LocaleID_Other;
    	// Locale.equals compares language, country and variant together. So en_GB maps to Other.
    	// Plain "ja" matches JAPANESE and ja_JP matches JAPAN. TAIWAN and TRADITIONAL_CHINESE are
    	// both zh_TW.
    	if(_myLocale.equals(Locale.US))
    		_myLocaleID = GameLocaleID.LocaleID_US;
    	else if(_myLocale.equals(new Locale("pt", "BR")))
    		_myLocaleID = GameLocaleID.LocaleID_Brazil;
    	else if(_myLocale.equals(Locale.JAPAN) || _myLocale.equals(Locale.JAPANESE))
    		_myLocaleID = GameLocaleID.LocaleID_Japan;
    	else if(_myLocale.equals(Locale.KOREA) || _myLocale.equals(Locale.KOREAN))
    		_myLocaleID = GameLocaleID.LocaleID_Korea;
    	else if(_myLocale.equals(Locale.CHINA) || _myLocale.equals(Locale.CHINESE) ||
    			_myLocale.equals(Locale.TAIWAN) || _myLocale.equals(Locale.TRADITIONAL_CHINESE))
    		_myLocaleID = GameLocaleID.LocaleID_China;

        return _myLocaleID.ordinal();
    }
    
	/***
	 * Method to get the external storage path
	 * 
	 * @return       External storage path, null if it does not exist
	 */
	public static String GetExternalStoragePath() 
	{
		String _returnString = null;
		String _storageState = Environment.getExternalStorageState();
		if (_storageState.equals(Environment.MEDIA_MOUNTED))
		{
			// This is the app's own external folder, not the shared one used for wallpapers. It
			// can be null even when storage is mounted.
			File storageDir = ActivityGame.GetAppContext().getExternalFilesDir(null);
	        if (storageDir != null) 
	        	_returnString = storageDir.getPath();
		}
		return _returnString;
	}
	
	
	/***
     * Method to get the three digit ISO abbreviation for the country
     * 
     * @return       returns the locale country as three digit ISO abbreviation
     */
    public static String GetISOLocale_ThreeDigit() 
    {
    	String _isoStr = "";
    	Locale _myLocale = Locale.getDefault();
        try 
        {
        	// getISO3Country throws when the country has no three-letter code. That case falls
        	// through to the empty string, and so does a locale with no country.
        	_isoStr = _myLocale.getISO3Country();
        } 
        catch (Exception e) 
        {
        }
        return _isoStr;
    }
    
    /***
	 * Method to get the path to the internal storage directory
	 * 
	 * @return       returns the path to the internal storage directory
	 */
	public static String GetInternalStoragePath() 
	{
        return ActivityGame.GetAppContext().getFilesDir().getPath();
	}
	
	
	/***
	 * Get the stored limit ad tracking value
	 * 
	 * @return       returns true if the LAT enabled
	 */
	public static boolean GetLimitAdTracking()
	{
		HLOutput.Log("HL_GENERAL", "LimitAdTracking = " + ADVERTISING_LAT);
		return ADVERTISING_LAT;
	}
    
    
    /***
	 * Method to get the current connection status.
	 * 
	 * @return       current connection status
	 */
	public static boolean IsConnected() 
	{
		ConnectivityManager _conMan = (ConnectivityManager) ActivityGame.GetAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo _netInfo = _conMan.getActiveNetworkInfo();
        // isAvailable counts a network that is possible but not yet connected, so true here does
        // not promise working traffic.
        if (_netInfo != null && (_netInfo.isConnectedOrConnecting() || _netInfo.isAvailable())) 
        {
        	if (!s_hasConnection)
        		s_hasConnection = true;
        }
        else
        {
        	if (s_hasConnection)
        		s_hasConnection = false;
        }
        
        return s_hasConnection;
    }
	
	public static boolean IsDevicePortrait()
	{
		return (ActivityGame.GetActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}
	
	/***
	 * Method for determining if the settings for acceleration is turned off
	 * 
	 * @return       boolean value indicating whether the locking is turned on
	 */
	public static boolean IsRotationLocked() 
	{
		// The setting is 1 when auto-rotate is on. If the setting is missing, the default of 1
		// means the screen is treated as not locked.
		return (Settings.System.getInt(ActivityGame.GetAppContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, DEFAULT_ACCELEROMETER_ROTATION) != 1);
	}
	
	/***
	 * Detect based on phone characteristics whether or not a tablet is in use
	 * 
	 * @return       returns whether the device in use is of tablet formfactor
	 */
	public static boolean IsTablet()
	{
	    DisplayMetrics metrics = new DisplayMetrics();
	    ActivityGame.GetActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    float _widthPixels = (float) metrics.widthPixels;
	    float _dpi = metrics.density;
	    float _thresholdDIP = 728.0f;
	    // The threshold is in density-independent pixels, scaled to pixels here. At density 2.0 it
	    // is 1456 px, so a width of 1536 counts as a tablet and 1080 does not. widthPixels follows
	    // the current orientation, so the answer can change on rotation.
	    return _widthPixels >= _dpi * _thresholdDIP;
	}
	
	/***
	 * Recover the IDs stored by a previous session
	 */
	public static void RestoreIDs()
	{
		// This must open the same file and keys that SetIDs writes.
		SharedPreferences s_prefs = ActivityGame.GetActivity().getSharedPreferences(ActivityGame.GetAppContext().getPackageName(), Context.MODE_PRIVATE);
		// ID(s)
		if (s_prefs.contains(vAdvertisingIDKey))
		{
			ADVERTISING_ID = s_prefs.getString(vAdvertisingIDKey, null);
			// The tracking flag is restored only when an advertising ID was saved.
			ADVERTISING_LAT = s_prefs.getBoolean(vAdvertisingLATKey, true); // Default to true
			HLOutput.Log("HL_GENERAL", "Restored advertising ID from prefs, ID = " + ADVERTISING_ID);
		}
		if (s_prefs.contains(vAndroidIDKey))
		{
			ANDROID_ID = s_prefs.getString(vAndroidIDKey, null);
			HLOutput.Log("HL_GENERAL", "Restored android ID from prefs, ID = " + ANDROID_ID);
		}
	}
	
	/***
	 * Method for setting the current android ID, advertising ID and limit ad tracking value,
	 * and saving them to preferences.
	 */
	public static void SetIDs(String _setAndroidID, String _setAdvertisingID,  boolean _LimitAdTracking)
	{
		HLOutput.Log("HL_GENERAL", "Fetched Advertising ID, saving to preferences = " + _setAdvertisingID);
		HLOutput.Log("HL_GENERAL", "Fetched Android ID, saving to preferences = " + _setAndroidID);
		// ID(s)
		ADVERTISING_ID = _setAdvertisingID;
		ADVERTISING_LAT = _LimitAdTracking;
		ANDROID_ID = _setAndroidID;
		SharedPreferences.Editor _editor = ActivityGame.GetActivity().getSharedPreferences(ActivityGame.GetAppContext().getPackageName(), Context.MODE_PRIVATE).edit();
		// A null ID is stored as a removal of its key. RestoreIDs then skips that ID, and skips
		// the tracking flag along with it.
		_editor.putString(vAdvertisingIDKey, ADVERTISING_ID);
		_editor.putBoolean(vAdvertisingLATKey, ADVERTISING_LAT);
		_editor.putString(vAndroidIDKey, ANDROID_ID);
		// commit writes to disk before returning, which blocks the calling thread.
		_editor.commit();
	}
    
    
	public static void DebugLog(DebugLogType _type, String _message)
	{
		HLOutput.Log(_type.toString(), _message);
	}

	public static boolean isDEBUG()
	{
		return (BuildInfo.GetBuildType() == BuildInfo.Build.Development);
	}
	
	/***
	 * This method will tell the media scanner about a new file so it becomes visible to other apps
	 * 
	 * @param        _location location of the wallpaper file
	 */
	public static void UpdateWallpaperMedia(String _location)
	{
		HLOutput.Log("HL_GENERAL", "Adding wallpaper to media");
		if (_location != null)
		{
			String _scannerMessage[] = { _location };
	    	// No callback is passed, so the scan is fire-and-forget and this method does not wait
	    	// for it.
	    	MediaScannerConnection.scanFile(ActivityGame.GetActivity(), _scannerMessage, null, null);
		}
	}
	
	
	
	
}

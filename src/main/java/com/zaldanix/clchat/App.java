package com.zaldanix.clchat;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zaldanix.clchat.database.Database;
import com.zaldanix.clchat.helpers.BillingHelper;
import com.zaldanix.clchat.helpers.Inet;
import com.zaldanix.clchat.helpers.Log;
import com.zaldanix.clchat.prefs.Prefs;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Application subclass that owns the process-wide statics AppContext, DB and Prefs. They are set
 * in onCreate and live as long as the process.
 */
public class App extends Application 
{
	private static boolean m_bFolderIsAppSpecific = true;
	private Thread.UncaughtExceptionHandler m_DefaultUncaughtExceptionHandler = null;
	private static final String TAG = "App";
	// The main application context
	public static App AppContext               = null;               

	// The application database
	public static Database DB                  = null;              

	// The application preferences
	public static Prefs Prefs           = null; 
	
	private static int StoredVolume = -1;
	/**
	 * A one-shot flag read once in initialize and cleared with clearListenOnLaunch.
	 */
	private static boolean ListenOnLaunch = false;
	private static Activity m_currentActivity = null;
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		// AppContext is assigned before initialize, so code reached from initialize can use
		// getContext().
		AppContext = this;

		// Callbacks are registered before any activity is created, so the first activity is
		// tracked.
		initializeActivityLifecycleCallbacks();
		initializeUncaughtExceptions();
		
		initialize(AppContext);
	}

	@Override
	public void onTerminate()
	{
		// Android only calls onTerminate in emulated processes, never on real devices, so billing
		// may not be disconnected.
		super.onTerminate();
		Log.d(TAG, "onTerminate()");
		
		// Disconnect any billing connections
		BillingHelper.endConnection();
	}
	
	public static Activity getCurrentActivity()
	{
		return m_currentActivity;
	}
	
	private void initializeActivityLifecycleCallbacks()
	{
		/*
		 * Keeps track of the activity that is currently in the foreground.
		 */
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() 
		{

			@Override
			public void onActivityCreated(Activity paramActivity, Bundle paramBundle) 
			{
				m_currentActivity = paramActivity;
			}

			@Override
			public void onActivityStarted(Activity paramActivity) 
			{
				m_currentActivity = paramActivity;
			}
			
			@Override
			public void onActivityResumed(Activity paramActivity) 
			{
				m_currentActivity = paramActivity;
			}

			// Each clear only happens when the activity being paused, stopped or destroyed is
			// still the tracked one. When A starts B, B resumes before A stops, so A's onStop must
			// not wipe out B. Between a pause and the next resume the value is null.
			@Override
			public void onActivityPaused(Activity paramActivity) 
			{
				if (m_currentActivity == paramActivity)
					m_currentActivity = null;
			}

			@Override
			public void onActivityStopped(Activity paramActivity) 
			{
				if (m_currentActivity == paramActivity)
					m_currentActivity = null;
			}

			@Override
			public void onActivitySaveInstanceState(Activity paramActivity,
					Bundle paramBundle) 
			{
				
			}

			@Override
			public void onActivityDestroyed(Activity paramActivity) 
			{
				if (m_currentActivity == paramActivity)
					m_currentActivity = null;
			}
		});
	}
	
	private void initializeUncaughtExceptions()
	{
		// Remember the original uncaught exception handler so it can still be called
		if (m_DefaultUncaughtExceptionHandler == null) 
			m_DefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Log any uncaught exception before passing it on
	    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() 
	    {
	        public void uncaughtException(Thread thread, Throwable ex) 
	        {
        		StringWriter  sw = new StringWriter();
    			PrintWriter   pw = new PrintWriter(sw);
    			String        sStack = "";
    				
    			ex.printStackTrace(pw);
    			pw.flush();
    			sStack = sw.toString();

    			Log.e(TAG, "UncaughtException: " + ex.toString() + "\r\n" + sStack);

        		// Passing the exception on lets the platform's normal crash handling still run
        		// after the stack is logged.
        		if (m_DefaultUncaughtExceptionHandler != null) 
        			m_DefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
	        }
	    });
	} 
	
	/**
	  * Returns the folder location where the application data is stored
	  * If the folder does not exist, it will be created
	  * @param ctx
	  * @return the folder location where the application data is stored
	  */
	public static String getAppFolder(Context ctx)
	{
		String                sAppFolder   = null;
		File                  fldrApp      = null;

		// Returns null when external storage is not available. Otherwise the path always ends in
		// "/" so a file name can be appended directly.
		fldrApp = ctx.getExternalFilesDir(null);
		if (fldrApp != null)
		{
			if (!fldrApp.exists())
				fldrApp.mkdir();

			sAppFolder = fldrApp.getPath();
			if (sAppFolder != null && !sAppFolder.endsWith("/"))
				sAppFolder += "/";
		}

		return sAppFolder;
	}
	
	/**
	 * Returns the database file name (default is "jenai.db")
	 * @return the database file name (default is "jenai.db")
	 */
	public static String getDatabaseName()
	{
		return("jenai.db");
	}
	
	/**
	 * Returns the database file name with full path
     * @param ctx
	 * @return the database file name with full path
	 */
	public static String getDatabaseFile(Context ctx)
	{
		return(getAppFolder(ctx)+getDatabaseName());
	}
	
	/**
	 * Returns the file location to store the log to
     * @param ctx
	 * @return the file location to store the log to
	 */
	public static String getLogFile(Context ctx)
	{
		return(getAppFolder(ctx)+"log.txt");
	}
	
	/**
	 * Returns the file location to store the account image
	 * @param ctx
	 * @return the file location to store the account image
	 */
	public static String getAccountImageFile(Context ctx)
	{
		return(getAppFolder(App.getContext())+"account_image.png");
	}
	
	/**
	  * Returns the folder location where the application data is stored on internal storage
	  * @param ctx
	  * @return the folder location where the application data is stored on internal storage
	  */
	public static String getStorageLocationLocalStorage(Context ctx)
	{
		String                sFolder = null;

		if (ctx == null)
			return(null);
		
		// Get the folder specific for my application
		File fldr = ctx.getDir(getAppFolderName(ctx), Context.MODE_PRIVATE);
		if (fldr != null)
		{
			sFolder = fldr.toString();
			if (!sFolder.endsWith("/"))
				sFolder += "/";

			if (!fldr.exists())
			{
				Log.d(TAG, "getStorageLocationLocalStorage() Folder does not exist, forcing creation");
				try
				{
			        // Make sure the folder exists
					boolean bCreateResult = fldr.mkdirs();
					Log.d(TAG, "getStorageLocationLocalStorage() Directory creation result: " + bCreateResult);
				}
				catch(Exception ex)
				{
					Log.e(TAG, "getStorageLocationLocalStorage()", ex);
				}
			}
		}

		return(sFolder);
	}
	
	/**
	  * Returns the folder location for the application data on the alternate storage location that can be removed (typically the sd card)
	  * @param ctx
	  * @return the folder location for the application data on the alternate storage location that can be removed (typically the sd card)
	  */
	
	public static String getStorageLocationSDCardAlt(Context ctx)
	{
		String                sAppFolder   = null;
		File                  fldrApp      = null;			// The application's folder object

		if (ctx != null)
		{
			fldrApp = ctx.getExternalFilesDir(null);
			if (fldrApp != null)
			{
				if (!fldrApp.exists())
					fldrApp.mkdir();
	
				sAppFolder = fldrApp.getPath();
				if (sAppFolder != null && !sAppFolder.endsWith("/"))
					sAppFolder += "/";
			}
		}

		return sAppFolder;
	}
	
	/**
	 * Returns the string to use for the saved data folder
     * @param ctx
	 * @return the string to use for the saved data folder
	 */
	private static String getAppFolderName(Context ctx)
	{
		return("jenai");
	}

	/**
	 * Returns the screen size
	 * @param ctx the context to use
	 * @return 0 for small, 1 for normal, 2 for large, 3 for extra large
	 */
	public static int getScreenSize(Context ctx)
	{
		int iResult = 0;
		DisplayMetrics metrics = new DisplayMetrics();

		WindowManager windowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);

		// Get the real screen size
		iResult = (int)((windowManager.getDefaultDisplay().getWidth() * windowManager.getDefaultDisplay().getHeight()) / metrics.density);

		if (iResult >= 691200)			// xlarge
			iResult = 3;
		else if (iResult >= 307200)		// large
			iResult = 2;
		else if (iResult >= 150400)		// normal
			iResult = 1;
		else
			iResult = 0;
		
		return(iResult);
	}

	/**
	 * Returns true if the screen is small
	 * @return true if the screen is small
	 */
	public static boolean isSmallScreen(Context ctx)
	{
		return(getScreenSize(ctx) == 0? true : false);
	}

	/**
	 * Returns true if the screen is normal size
	 * @return true if the screen is normal sized
	 */
	public static boolean isNormalScreen(Context ctx)
	{
		return(getScreenSize(ctx) == 1? true : false);
	}

	/**
	 * Returns true if the screen is large
	 * @return true if the screen is large
	 */
	public static boolean isLargeScreen(Context ctx)
	{
		return(getScreenSize(ctx) == 2? true : false);
	}
	
	/**
	 * Returns true if the screen is extra large
	 * @return true if the screen is extra large
	 */
	public static boolean isXLargeScreen(Context ctx)
	{
		return(getScreenSize(ctx) == 3? true : false);
	}
    
	public static boolean hasPermission(Context ctx, String sPermission)
	{
		int res = ContextCompat.checkSelfPermission(ctx, sPermission);
		return(res == PackageManager.PERMISSION_GRANTED);
	}
	
	public static boolean hasPermission(Context ctx, String[] sPermissions)
	{
		// An empty array returns true.
		for(String perm : sPermissions)
		{
			if (!hasPermission(ctx, perm))
				return(false);
		}
		return(true);
	}
	
	/**
	 * Requests the permission
	 * @param ctx the current activity
	 * @param sPermission the permission to request
	 * @param requestCode the request code to identify the result with (unique to your activity)
	 */
	public static void requestPermission(Activity ctx, String sPermission, int requestCode)
	{
		if (ctx == null) {
			Log.d(TAG, "requestPermission() failed, invalid activity");
			return;
		}
		if (sPermission == null || sPermission.length() == 0) {
			Log.d(TAG, "requestPermission() failed, blank permission");
			return;
		}
		
		requestPermission(ctx, new String[] { sPermission }, requestCode);
	}
	
	/**
	 * Requests permissions
	 * @param ctx the current activity
	 * @param sPermissions the permissions to request
	 * @param requestCode the request code to identify the result with (unique to your activity)
	 */
	public static void requestPermission(Activity ctx, String[] sPermissions, int requestCode)
	{
		if (ctx == null) {
			Log.d(TAG, "requestPErmission() failed, invalid activity");
			return;
		}
		if (sPermissions == null || sPermissions.length == 0) {
			Log.d(TAG, "requestPermission() failed, blank permissions");
			return;
		}
		
		// The result is delivered to that activity's onRequestPermissionsResult with requestCode.
		ActivityCompat.requestPermissions(ctx, sPermissions, requestCode);
	}
	
	/**
	 * Returns true if the running thread is the UI thread
	 * @return true if the running thread is the UI thread
	 */
	public static boolean isUIThread()
	{
		// myLooper() is null on threads without a looper, which gives false.
		return (Looper.getMainLooper().equals(Looper.myLooper()));
	}
	
	/**
	 * Stores a string value in the local settings
     * @param ctx 
     * @param sName 
     * @param sValue
	 */
	public static void setLocalSetting(Context ctx, String sName, String sValue)
	{
		if (ctx == null)
			return;
		
		if (ctx != null)
		{
			SharedPreferences prefs = ctx.getSharedPreferences("CLChat", Context.MODE_PRIVATE);
			// commit() writes synchronously and blocks the calling thread until the value is on
			// disk. Every local setting shares the "CLChat" preferences file, so getters and
			// setters must use the same name.
			prefs.edit().putString(sName, sValue).commit();
		}
	}

	/**
	 * Stores a long value in the local settings
     * @param ctx 
     * @param sName 
     * @param lValue
	 */
	public static void setLocalSetting(Context ctx, String sName, long lValue)
	{
		if (ctx == null)
			return;
		
		if (ctx != null)
		{
			SharedPreferences prefs = ctx.getSharedPreferences("CLChat", Context.MODE_PRIVATE);
			prefs.edit().putLong(sName, lValue).commit();
		}
	}

	/**
	 * Returns the string value of the local setting with the name sName
     * @param ctx 
     * @param sName 
     * @param sDefault 
	 * @return the string value of the local setting, or sDefault if not set
	 */
	public static String getLocalSetting(Context ctx, String sName, String sDefault)
	{
		if (ctx == null)
			return(sDefault);
		
		String sResult = sDefault;

		// A null or empty name returns sDefault without touching the preferences. The long
		// overload does not check the name.
		if (sName != null && sName.length() != 0 && ctx != null)
		{
			SharedPreferences prefs = ctx.getSharedPreferences("CLChat", Context.MODE_PRIVATE);
			if (prefs != null)
				sResult = prefs.getString(sName, sDefault);
		}

		return(sResult);
	}

	/**
	 * Returns the long value of the local setting with the name sName
     * @param ctx 
     * @param sName 
	 * @param lDefault 
     * @return the long value of the local setting, or lDefault if not set
	 */
	public static long getLocalSetting(Context ctx, String sName, long lDefault)
	{
		long lResult = lDefault;
		
		if (ctx != null)
		{
			SharedPreferences prefs = ctx.getSharedPreferences("CLChat", Context.MODE_PRIVATE);
			if (prefs != null)
				lResult = prefs.getLong(sName, lDefault);
		}
		
		return(lResult);
	}
	
	/**
	 * Returns the current date/time format for display
	 * @return the current date/time format for display
	 */
	public static SimpleDateFormat getDateTimeFormatCL()
	{
		return(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * Returns the date/time value as a string in the format "yyyy-MM-dd HH:mm:ss"
	 * @param lMilli the time in milliseconds
	 * @param bUTC true to format in UTC, false to format in the default time zone
	 * @return the date/time value as a string in the format "yyyy-MM-dd HH:mm:ss"
	 */
	public static String dateTimeToStringCL(long lMilli, boolean bUTC)
	{
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe and
		// setTimeZone changes it. For example, 0 with bUTC gives "1970-01-01 00:00:00".
		SimpleDateFormat sdf = getDateTimeFormatCL();
        if (bUTC)
        	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        else
        	sdf.setTimeZone(TimeZone.getDefault());
		
		return(sdf.format(new Date(lMilli)));
	}
	
	public static void initialize(Context ctx)
	{
		// Any failure is logged and skips every later step, so DB or Prefs can be left null or
		// half set while the app keeps running.
		try
		{
			// Set up the log file (must be done first)
			Log.setLogFile(getLogFile(ctx));
			// Log files not modified today, or larger than 10,000,000 bytes, are wiped before
			// anything else is written this launch.
			if (!Log.isLogModifiedToday() || Log.getLogSize() > 10000000)
				Log.clear();		// Clear the log if it is from another day or more than 10 Meg

			Log.d(TAG, "initialize() starting");

			File f = new File(getDatabaseFile(ctx));
			// Only set the last version if the database did not exist
			boolean bNewDatabase = !f.exists();
			
			// Create the DB object using our default context
			DB = new Database(ctx);

			DB.openDatabase(getDatabaseFile(ctx));
			
	        // Create the preferences and load the values
			Prefs = new Prefs();
			Prefs.load();
			
			Log.setEnabled(Prefs.General.getLogging());
			Log.d(TAG, "initialize()");
			
			// This returns at once and the default commands are added on a background thread, so
			// they may not be in the database yet when the steps below run, onVersionUpdate
			// included.
			addDBDefaults();
			// Check the Version Code Information and execute any necessary actions
			long lLastVersionCode           = Prefs.General.getLastVersionCode();
			long lVersionCode               = App.getVersionCode(ctx);

			if (bNewDatabase)
				lLastVersionCode = lVersionCode;
			
			if (lVersionCode != lLastVersionCode)
				onVersionUpdate(lLastVersionCode, lVersionCode);
				
			// If the version changed then update it in the preferences
			if (lVersionCode != lLastVersionCode)
				Prefs.General.setLastVersionCode(lVersionCode);

			// update the initial launch time (if not yet set)
			if (Prefs.General.getInitialLaunchTime() == 0)
				Prefs.General.setInitialLaunchTime(System.currentTimeMillis());
			// update the number of launches and the last launch time
			Prefs.General.setLaunchCount(Prefs.General.getLaunchCount()+1);
			Prefs.General.setLastLaunchTime(System.currentTimeMillis());
			Prefs.saveInBackground();
			
			ListenOnLaunch = Prefs.Audio.isListenOnLaunch();
			Log.d(TAG, "ListenOnLaunch: " + ListenOnLaunch);
			
			// Have the media scanner pick up the app folder
			MediaScannerConnection.scanFile(ctx, new String[] { getAppFolder(ctx) }, null, null);
			
			// initialize the billing connection
			BillingHelper.initialize(ctx);
			BillingHelper.startConnection(new Runnable() {
				@Override
					public void run()
					{
						BillingHelper.queryPurchases();
					}
			});
		}
		catch(Exception ex)
		{
			Log.e(TAG, "initialize()", ex);
		}	
		
		Log.d(TAG, "Initialize() completed");
	}
	
	/**
	 * Resets the database
	 * @param ctx The context to use
	 */
	public static void resetDatabase(Context ctx)
	{
		Log.d(TAG, "resetDatabase()");
		
		try
		{
			// Close the database
			DB.close();
			DB = null;
			
			// Now delete the database
			File f = new File(getDatabaseFile(ctx));
			f.delete();
			
			// Reinitialize
			initialize(ctx);
		}
		catch(Exception ex)
		{
			Log.e(TAG, "resetDatabase()", ex);
		}
	}
	
	/**
	 * Returns true if the WiFi is both turned on and connected 
	 * @param ctx The context to use
	 * @return true if the WiFi is both turned on and connected
	 */
	public static boolean isWifiConnected(Context ctx)
	{
		boolean   bResult = false;
		WifiManager w;
		
		w = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		if (w != null)
		{
			// A network id of -1 means the radio is on but not associated with any network
			if (w.isWifiEnabled() && w.getConnectionInfo() != null && w.getConnectionInfo().getNetworkId() != -1)
				bResult = true;
		}
		
		return(bResult);
	}

	/**
	 * Returns whether the carrier network is available or not
     * @param ctx 
	 * @return whether the carrier network is available or not
	 */
	public static boolean isCarrierConnected(Context ctx)
	{
		boolean bIsNetworkAvailable = false;

		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null)
		{
			NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
			for (NetworkInfo netInfo : networkInfos)
			{
				// The first connected mobile-type network is enough to return true.
				if (netInfo.isConnected())
				{ 
					if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE ||
						netInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN ||
						netInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI ||
						netInfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS ||
						netInfo.getType() == ConnectivityManager.TYPE_MOBILE_SUPL)
					{
						bIsNetworkAvailable = true;
						break;
					}
				}
			}
		}
		return bIsNetworkAvailable;
	}

	/**
	 * Returns the current date/time format for display
     * @param ctx The context to use
	 * @return the current date/time format for display
	 */
	public static SimpleDateFormat getDateTimeFormatCL(Context ctx)
	{
		return(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * Returns the specified date/time formatted with getDateTimeFormatCL(ctx)
     * @param ctx The context to use
	 * @return the specified date/time as a string
	 */
	public static String formatCL(Context ctx, long lValue)
	{
		// DateFormat.format(Object) treats a Long as epoch milliseconds and uses the default time
		// zone.
		return(getDateTimeFormatCL(ctx).format(lValue));
	}
	
	/**
	 * Returns the default context (set during onCreate())
	 * @return the default context (set during onCreate())
	 */
	public static Context getContext()
	{
		return(AppContext);
	}

	/**
	 * Makes sure the music stream volume is audible, using the app volume setting if enabled
     * @param ctx The context to use
	 */
	public static void verifyVolume(Context ctx, boolean bSetStored)		// bSetStored=true to set the StoredVolume variable before changing it, otherwise it will not (to make code more re-usable)
	{
		Log.d(TAG, "verifyVolume()");
		
		try
		{
			AudioManager audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);

			int iCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int iMax     = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			
			Log.d(TAG, "Stream volume: " + iCurrent + " of " + iMax);
			
			// StoredVolume records the volume from before any change, so updateAppVolume can put
			// it back later. -1 means nothing has been stored.
			if (bSetStored)
				StoredVolume = iCurrent;
			// If the volume is currently zero then set it to half or if set prefs, use that
			int iNewVolume = iCurrent;
			// Integer division: a max of 15 gives 7.
			if (iNewVolume <= 0)
				iNewVolume = iMax / 2;

			// If specified, set the volume based on app setting
			if (Prefs.Audio.getUseAppVolume()) 
			{
				iNewVolume = (int)Prefs.Audio.getAppVolume();
				if (iNewVolume <= 0)
				{
					iNewVolume = iMax / 2;
					Prefs.Audio.setAppVolume(iNewVolume);
				}
			}

			// If we changed the volume, then update the audio manager
			if (iNewVolume != iCurrent) 
			{
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, iNewVolume, AudioManager.FLAG_SHOW_UI);
			}
		}
		catch(Exception ex)
		{
			Log.e(TAG, "verifyVolume()", ex);
		}
	}
	
	/**
	 * Updates the app speaker volume setting to the current speaker volume
	 * @param ctx The context to use
	 * @param bRestoreVolume true to restore the stored system volume (if it was set)
	 */
	public static void updateAppVolume(Context ctx, boolean bRestoreVolume)
	{
		if (!Prefs.Audio.getUseAppVolume()) 
			return;

		try
		{
			int iVolume = 0;
			
			AudioManager audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
			
			iVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			Log.d(TAG, "updateAppVolume() " + iVolume);
			
			// The user's current level becomes the app volume before the system volume is
			// restored. StoredVolume is not reset, so a later restore uses the same value again.
			Prefs.Audio.setAppVolume(iVolume);
			
			if (StoredVolume != -1 && bRestoreVolume)
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, StoredVolume, 0);
		}
		catch(Exception ex)
		{
			Log.e(TAG, "updateAppVolume()", ex);
		}
	}
	
	/**
	 * Returns the current version code
	 * @param ctx The context to use
	 * @return the current version code
	 */
	public static long getVersionCode(Context ctx)
	{
		long lResult = 0;
		try
		{
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			// The int versionCode is widened to long. Returns 0 if the lookup fails.
			lResult = pInfo.versionCode;
		}
		catch (Exception ex)
		{
			Log.e(TAG, "getVersionCode()", ex);
		}
		return(lResult);
	}
	
	/**
	 * Called when the version of the application being executed changes
     * @param lOldVersion 
     * @param lNewVersion
	 */
	protected static void onVersionUpdate(long lOldVersion, long lNewVersion)
	{
		Log.d(TAG, "onVersionUpdate(" + lOldVersion + ", " + lNewVersion + ")");
		
		// Only versions up to 15 force the command defaults to be re-added.
		if (lNewVersion <= 15)			// Update commands
			DB.Commands.addDefaults(true);
	}

	/**
	 * Returns the listen on launch boolean (read from the audio preferences during initialize())
	 */
	public static boolean isListenOnLaunch()
	{
		return(ListenOnLaunch);
	}

	/**
	 * Clears the listen on launch boolean
	 */
	public static void clearListenOnLaunch()
	{
		ListenOnLaunch = false;
	}
	
	public static String getAppName(Context ctx)
	{
		return(getAppName(ctx, false, false));
	}
	
	/**
	 * Returns the application name (optionally including the version)
     * @param ctx 
     * @param bIncludeVersion 
     * @param bIncludeBuild 
	 * @return the application name (optionally including the version)
	 */
	public static String getAppName(Context ctx, boolean bIncludeVersion, boolean bIncludeBuild)
	{
		// With a null ctx, AppContext is used. If that is also null the result is null.
		if (ctx == null)
			ctx = AppContext;
		if (ctx == null)
			return(null);
		
		String          sResult = null;
		PackageManager  pm      = ctx.getPackageManager();
		PackageInfo     pi      = null;

		try
		{
			pi = pm.getPackageInfo(ctx.getPackageName(), 0);
		}
		catch (Exception ex)
		{
			// If the package lookup fails the plain app name is used, without the version.
			sResult = ctx.getString(R.string.app_name);
		}
		if (pi != null)
		{
			if (bIncludeBuild && bIncludeVersion)
				sResult = ctx.getString(R.string.app_name) + " " + pi.versionName + " (build " + pi.versionCode + ")";
			else if (bIncludeVersion)
				sResult = ctx.getString(R.string.app_name) + " " + pi.versionName;
			else
				sResult = ctx.getString(R.string.app_name);
		}

		return(sResult);
	}
	
	/**
	 * Copy text to the clipboard
     * @param ctx 
     * @param sText 
	 */
	public final static void copyToClipboard(Context ctx, String sText)
	{
		copyToClipboard(ctx, ctx.getString(R.string.app_name), sText);
	}

	/**
	 * Copy text to the clipboard
	 * @param ctx context
	 * @param sLabel label to use for the clipboard save
	 * @param sText text to copy
	 */
	public final static void copyToClipboard(Context ctx, String sLabel, String sText)
	{
		copyToClipboardNew(ctx, sLabel, sText);
	}
	
	/**
	 * Copy text to clipboard using the legacy text clipboard manager
	 * @param ctx
	 * @param sText
	 */
	private final static void copyToClipboardOld(Context ctx, String sText)
	{
		ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(sText);
	}
	
	/**
	 * Copy text to clipboard as a plain text clip
	 * @param ctx
	 * @param sLabel
	 * @param sText
	 */
	private final static void copyToClipboardNew(Context ctx, String sLabel, String sText)
	{
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE); 
		ClipData  clip = ClipData.newPlainText(sLabel, sText);
	    clipboard.setPrimaryClip(clip);
	}
	
	// Gets the display metrics and saving it to minimize calls
	static DisplayMetrics m_metrics = null;
	public static DisplayMetrics getDisplayMetrics(Context ctx)
	{
		if (ctx == null)
			return(null);
		// The metrics are cached on the first call. Later calls ignore ctx and do not pick up
		// rotation or display changes.
		if (m_metrics != null)
			return(m_metrics);
		m_metrics = new DisplayMetrics();
		((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(m_metrics);
		return(m_metrics);
	}

	/**
	 * Adds any commands normally added on startup (non-blocking)
	 */
	private static void addDBDefaults()
	{
		addDBDefaults(false);
	}
	
	/**
	 * Adds any commands normally added on startup (non blocking)
	 * @param bReAdd true to readd any that already exist
	 */
	public static void addDBDefaults(final boolean bReAdd)
	{
		addDBDefaults(bReAdd, null);
	}

	/**
	 * Adds any commands normally added on startup (non blocking)
	 * @param bReAdd true to readd any that already exist
	 * @param onComplete optional callback
	 */
	public static void addDBDefaults(final boolean bReAdd, final Runnable onComplete)
	{
		if (DB == null)
			return;

		Log.d(TAG, "addDBDefaults()");
		
		Thread thrd = new Thread()
		{
			@Override
			public void run()
			{
				super.run();

				try
				{
					// DB is checked again here because resetDatabase can set it to null after the
					// thread was started.
					if (DB != null)
					{
						if (DB.Commands.getRecordCount() == 0 || bReAdd)
						{
							Log.d(TAG, "addDBDefaults() Adding commands");
							
							// See if there is an updated list of commands available on the website
							Prefs.General.setLastCommandCheckTime(System.currentTimeMillis());
							Prefs.save();
							Inet.InetParams p = new Inet.InetParams();
							p.URL = "https://www.chatapp.example/commands/commands.txt";
							String sExtra = null;
						    
							Inet.getInetData(p);
							sExtra = p.getResultString();
							// Remove byte order mark
							if (sExtra != null && sExtra.startsWith("\uFEFF"))
								sExtra = sExtra.substring(1);
							// An empty or failed download falls back to the built-in command list.
							if (sExtra != null && sExtra.length() > 0)
								DB.Commands.addDefaults(bReAdd, sExtra);
							else
								DB.Commands.addDefaults(bReAdd);
						}
						// This runs whether or not the commands were re-added.
						DB.addDefaults(bReAdd);
					}

					// Call onComplete callback if set
					if (onComplete != null)
						onComplete.run();
				}
				catch(Exception ex)
				{
					Log.e(TAG, "addDBDefaults()", ex);
				}
			}
		};
		
		thrd.start();
	}
	
	/**
	 * Returns the URL to use for the Google Play Store
	 * @param ctx The context to use
	 * @return the URL to use for the Google Play Store
	 */
	public static String getPackageURL(Context ctx)
	{
		// The market: scheme only opens in an app that handles it. Starting the intent without one
		// throws ActivityNotFoundException.
		return("market://details?id=" + ctx.getPackageName());
	}

	/**
	 * Returns an intent that will open the current package in the app store
	 * @param ctx The context to use
	 * @return an intent that will open the current package in the app store
	 */
	public static Intent getAppStoreIntent(Context ctx)
	{
		return(new Intent(Intent.ACTION_VIEW, Uri.parse(getPackageURL(ctx))));
	}
	

	/**
	 * iCurrent and iMax describe progress within the step given by iStep.
	 */
	public interface GenericProgressCallback
	{
		/**
		 * Reports progress of an operation
		 * @param sOperation the name of the operation that is in progress
		 * @param iCurrent the current progress counter value
		 * @param iMax the maximum progress value
		 * @param iStep the current step
		 * @return return false to cancel, true to continue
		 */
		boolean onProgress(String sOperation, int iCurrent, int iMax, int iStep);
		
		/**
		 * Called when the process is complete
		 */
		void onComplete();
	}
	
	/**
	 * Returns the support email address
	 * @return the support email address
	 */
	public static String getSupportEmail()
	{
		return("support@officeapp.example");
	}
}

package com.zaldanix.clchat.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import androidx.navigation.NavBackStackEntry;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Writes every message to the Android console and, when enabled and a log file is set, also
 * appends it to that file.
 */
public class Log {
    // -----------------------------------------------------------------------------------------------------------------------------
    // Private Data
    // -----------------------------------------------------------------------------------------------------------------------------
    private static final String TAG = "Log";

    /** The name of the file to store any log output */
    private static String m_sLogFile = null;

    /** Optimize disk access by enabling logging only when requested.  When disabled all output
     * is sent to the console only. */
    private static boolean m_bEnabled = false;

    /** Keep track of line number in log */
    private static long m_lLogLine = 1;

    /** The format of the timestamp in the log */
    private static SimpleDateFormat DateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    // -----------------------------------------------------------------------------------------------------------------------------
    // Constants
    // -----------------------------------------------------------------------------------------------------------------------------
    private final static int OUTPUT_TYPE_DEBUG = 0;
    private final static int OUTPUT_TYPE_ERROR = 1;
    private final static int OUTPUT_TYPE_WARNING = 2;

    // -----------------------------------------------------------------------------------------------------------------------------
    // Public Methods
    // -----------------------------------------------------------------------------------------------------------------------------
    public static void setEnabled(boolean bEnabled) {
        m_bEnabled = bEnabled;
    }

    public static boolean isEnabled() {
        return m_bEnabled;
    }

    public static void setLogFile(String sLogFile) {
        m_sLogFile = sLogFile;
    }


    public static void d(String sTAG, String sMessage) {
        logConsole(sTAG, sMessage, OUTPUT_TYPE_DEBUG);
        if(m_bEnabled) logLine(sTAG, sMessage, OUTPUT_TYPE_DEBUG);
    }
    public static void d(String sTAG, String sMessage, Exception err) {
        logConsole(sTAG, sMessage + "\r\n" + err.toString(), OUTPUT_TYPE_DEBUG);
        if(m_bEnabled) logLine(sTAG, sMessage + "\r\n" + "  " + err.toString(), OUTPUT_TYPE_DEBUG);
    }
    public static void e(String sTAG, String sMessage) {
        logConsole(sTAG, sMessage, OUTPUT_TYPE_ERROR);
        if(m_bEnabled) logLine(sTAG, sMessage, OUTPUT_TYPE_ERROR);
    }
    public static void e(String sTAG, String sMessage, Exception err) {
        logConsole(sTAG, sMessage + "\r\n" + err.toString(), OUTPUT_TYPE_ERROR);
        if(m_bEnabled) logLine(sTAG, sMessage + "\r\n" + "  " + err.toString(), OUTPUT_TYPE_ERROR);
    }

    /**
     * Messages over 2000 characters are split into chunks. For example, 4500 characters become
     * chunks of 2000, 2000 and 500, each logged at the same level.
     */
    private static void logConsole(String sTAG, String sMessage, int nLevel) {
        List<String> chunks = new ArrayList<>();

        // Split long messages into chunks of at most 2000 characters for the console
        if(sMessage.length() > 2000) {
            while (sMessage.length() > 0) {
                int nLength = 2000;
                if(sMessage.length() <= 2000) nLength = sMessage.length();

                String sChunk = sMessage.substring(0, nLength);
                sMessage = sMessage.substring(nLength);
                chunks.add(sChunk);
            }
        } else if(nLevel == OUTPUT_TYPE_DEBUG) {
            android.util.Log.d(sTAG, sMessage);
        } else if(nLevel == OUTPUT_TYPE_ERROR) {
            android.util.Log.e(sTAG, sMessage);
        }

        for(String sChunk : chunks) {
            if(nLevel == OUTPUT_TYPE_DEBUG) {
                android.util.Log.d(sTAG, sChunk);
            } else if(nLevel == OUTPUT_TYPE_ERROR) {
                android.util.Log.e(sTAG, sChunk);
            }
        }
    }

    /** Remove the log file */
    public static void clear() {
        File fLog = null;

        try {
            fLog = new File(m_sLogFile);
            if(fLog.exists())
                fLog.delete();

        } catch(Exception err) {
        }
        // Resetting the counter makes the next logLine write "---- Start Log ----" again and
        // restart numbering at 1.
        m_lLogLine = 1;
    }

    /**
     * Add a new line to the log file.
     * This function always creates a line in the log even if Log.enabled==false
     * @param sTAG The TAG to identify this message
     * @param sMessage The message
     * @param nLevel The log level (unused)
     */
    public synchronized static void logLine(String sTAG, String sMessage, int nLevel) {
        File fLog = null;
        boolean bCreateNew = false;

        // Without a file name nothing is written, even when logging is enabled.
        if(m_sLogFile == null) return;              // We have no log file defined yet (ie. called without context)

        if(sMessage == null) sMessage = "";
        fLog = new File(m_sLogFile);
        // Existence is checked before the append writer creates the file, so the header is written
        // only to a new file.
        if(fLog.exists() == false) bCreateNew = true;

        // The file is opened in append mode and closed on every call, also when a write fails, so
        // each line reaches disk before the next call.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(fLog, true), 256)) {
            Date dNow = null;

            // Get the time of this event
            dNow = Calendar.getInstance().getTime();

            // Write the header to a new file
            if(bCreateNew) {
                createLogHeader(writer);
            }

            if(m_lLogLine == 1) {
                // Show the start of any session
                writer.append("---- Start Log ----\r\n");
            }

            // Timestamp and line number
            writer.append(Long.toString(m_lLogLine++) + ") ");
            writer.append(DateFormat.format(dNow));

            // Add the tag if we have one
            if(sTAG != null && sTAG.length() > 0) {
                // The separator is added only if it is not already present, so a tag passed as
                // "Inet: " is not doubled.
                if(sTAG.endsWith(": ") == false) sTAG += ": ";
                writer.append(" " + sTAG);
            }

            // Append the data & newline
            writer.append(sMessage);
            writer.append("\r\n");

            // cleanup
            writer.flush();

        } catch(IOException e) {
        }
    }

    /** Write the most basic data to the log */
    private static void createLogHeader(BufferedWriter writer) {
        Date d = null;

        // Get the time of this event
        d = Calendar.getInstance().getTime();

        try {
            TimeZone tz = TimeZone.getDefault();
            // Boot time is wall-clock time minus time since boot. For example, 1,000,000 ms minus
            // 400,000 ms elapsed gives a boot at 600,000 ms.
            long lBootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();

            String sVersion = "";
            // Without an app context, the version stays empty and the app path line is left out.
            if(App.AppContext != null) {
                try {
                    PackageInfo pInfo = App.AppContext.getPackageManager().getPackageInfo(App.AppContext.getPackageName(), 0);
                    sVersion = String.format("%1$s (build %2$d)", pInfo.versionName, pInfo.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    // Unexpected- result empty string
                }
            }
            writer.append("----- LOG START " + DateFormat.format(d) + " -----\r\n");
            writer.append("OS Version:     " + android.os.Build.VERSION.RELEASE + "\r\n");
            writer.append("SDK Version:    " + android.os.Build.VERSION.SDK_INT + "\r\n");
            writer.append("App Version:    " + sVersion + "\r\n");
            writer.append("Brand:          " + Build.BRAND + "\r\n");
            writer.append("Device:         " + Build.DEVICE + "\r\n");
            writer.append("Model:          " + Build.MODEL + "\r\n");
            writer.append("Manufacturer:   " + Build.MANUFACTURER + "\r\n");
            if(App.AppContext != null) writer.append("App Path:       " + App.getAppFolder(App.AppContext) + "\r\n");
            writer.append("Time Zone:      " + tz.getID() + " ( " + tz.getDisplayName() + ")\r\n");
            writer.append("Device Bootup:  " + DateFormat.format(new Date(lBootTime)) + "\r\n");
        } catch(IOException e) {
            // An error occurred writing the file
        }

    }

    public static long getLogSize() {
        File fLog = null;
        long lLocalReturn = 0;

        if(m_sLogFile == null) return lLocalReturn;

        fLog = new File(m_sLogFile);

        // File.length() returns 0 when the file does not exist.
        lLocalReturn = fLog.length();

        return lLocalReturn;
    }

    /**
     * Either zips data and shares the zip, or opens a plain mailto: compose screen. If building
     * the zip fails, no email is started.
     */
    public static void emailLog(Context context, boolean bZipLog, boolean bZipDatabaseAndAttachments) {
        Intent intent = null;
        Log.d(TAG, "emailLog()");
        String sZipFile = null;
        boolean bEmailReady = false;
        File file = null;

        // If we need to create a zip file do that here
        if(bZipLog == true || bZipDatabaseAndAttachments == true) {
            try {
                // The zip goes to a fixed "log.zip" in the app's external files folder, so each
                // call overwrites the last zip.
                sZipFile = context.getExternalFilesDir("").getAbsolutePath();
                if(sZipFile.endsWith("/") == false) sZipFile += "/";
                sZipFile += "log.zip";

                // Create the backup zip file
                if(BackupHelper.createBackupZip(context, sZipFile, bZipDatabaseAndAttachments, bZipDatabaseAndAttachments, true, false, false)) {
                    Log.d(TAG, "emailLog() created zip file");
                    bEmailReady = true;
                } else {
                    Log.d(TAG, "emailLog() failed to create zip file");
                    bEmailReady = false;
                }
            } catch(Exception err) {
                Log.e(TAG, "emailLog()", err);
                bEmailReady = false;
            }
        } else {
            bEmailReady = true;
        }

        if(bEmailReady) {
            try {
                // Send the data as an email to support & attach the zip file if one was created
                if (bZipLog == false && bZipDatabaseAndAttachments == false) {
                    intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                } else {
                    file = new File(sZipFile);            // Attach the zip file to the email
                    intent = SharedFileHelper.getSharedFileIntent(context, file, "application/zip");
                }
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{App.getSupportEmail()});
                intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " Support");
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " Support");
                context.startActivity(intent);
            } catch (Exception err) {
                Log.e(TAG, "emailLog()", err);
            }
        }
    }

    public static void logBackStack(List<NavBackStackEntry> entries) {
        logBackStack(entries, null);
    }

    public static void logBackStack(List<NavBackStackEntry> entries, String sTAG) {
        String sBackStack = "";
        String sShortName = null;
        int nPos = 0;

        // A null or empty list logs "Empty list" and nothing else.
        if(entries == null || entries.size() == 0) {
            Log.d(TAG, "logBackStack() Empty list");
            return;
        }

        // Get a loggable list of all of the items in the backstack in a chained list (so it's easier to read)
        for(NavBackStackEntry entry : entries) {
            if(entry == null) continue;
            if(sBackStack.length() > 0) sBackStack += " => ";
            sShortName = entry.getDestination().getDisplayName();
            if(sShortName != null) {
                // Extract just the fragment name
                nPos = sShortName.indexOf("/");
                if(nPos >= 0) sShortName = sShortName.substring(nPos + 1);
            } else {
                sShortName = "Unknown";
            }
            sBackStack += sShortName;
        }

        if(sTAG != null) {
            Log.d(TAG, "logBackStack() [" + sTAG + "] " + sBackStack);
        } else {
            Log.d(TAG, "logBackStack() " + sBackStack);
        }
    }

    /** Get the modified time of the log */
    public static long getModifiedTimeOfLog() {
        long lLocalReturn = 0;

        // Returns 0 when no log file is set or the file is missing, and callers treat 0 as "no
        // log".
        if(m_sLogFile == null || m_sLogFile.length() == 0) return lLocalReturn;
        File logFile = new File(m_sLogFile);
        if(logFile.exists() == false) return lLocalReturn;
        lLocalReturn = logFile.lastModified();

        return lLocalReturn;
    }

    /** Return true if the modified time of the log is from today or false if not */
    public static boolean isLogModifiedToday() {
        boolean bLocalReturn = false;

        long lModifiedTime = getModifiedTimeOfLog();
        if(lModifiedTime == 0) return bLocalReturn;

        Calendar cNow = Calendar.getInstance();
        Calendar cModified = Calendar.getInstance();
        cModified.setTimeInMillis(lModifiedTime);

        // Compares the calendar day in the default time zone, so only the date counts and not the
        // last 24 hours.
        if(cNow.get(Calendar.YEAR) == cModified.get(Calendar.YEAR) &&
                cNow.get(Calendar.MONTH) == cModified.get(Calendar.MONTH) &&
                cNow.get(Calendar.DATE) == cModified.get(Calendar.DATE)) {
            bLocalReturn = true;
        }
        return bLocalReturn;
    }
}

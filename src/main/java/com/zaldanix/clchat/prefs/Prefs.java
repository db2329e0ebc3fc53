package com.zaldanix.clchat.prefs;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.database.Preferences;
import com.zaldanix.clchat.helpers.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Loads, caches and saves the application preferences
 */
public class Prefs
{
    private static final String TAG = "Prefs";

    /**
     * Unknown marks entries loaded from the database and unchanged since. save() writes a value
     * column only for Long or String mode.
     */
    public enum ValueMode     { Unknown, String, Long };

    // Structure that stores the data for a preference in a one-stop shop manner
    public static class PrefData {
        /**
         * 0 means no database row exists yet. save() inserts the row and stores the new row ID
         * here.
         */
        public long     ID;
        public String   Name;	
        public String   ValueStr;
        public long     ValueLong;

        public ValueMode Mode;

        /**
         * Set by every setter and cleared once the row is written; save() skips any entry where
         * this is false.
         */
        public boolean  Modified;

        public PrefData()
        {
            ID = 0;
            Name = null;
            ValueStr = null;
            ValueLong = 0;

            Mode = ValueMode.Unknown;

            Modified = false;
        }
    }

    // In-memory cache of all preferences by name
    private HashMap<String, PrefData> m_prefs = new HashMap<String, PrefData>();

    /**
     * These stay null until load() runs.
     */
    public GeneralPrefs General      = null;
    public AudioPrefs   Audio        = null;

    private List<OnPrefChangedListener> ListOnPrefChangedListener = null;
    private List<BasePrefs> ListPrefs = null;

    public interface OnPrefChangedListener {
        void onPrefChanged(String preferenceName);
    }

    /**
     * Bridges each wrapper's single listener slot to the list of listeners kept here.
     */
    private OnPrefChangedListener InternalPrefChangedListener = new OnPrefChangedListener() {

        @Override
        public void onPrefChanged(String preferenceName) {
            Prefs.this.onPrefChanged(preferenceName);
        }
    };

    /**
     * Loads the preferences into in memory cache so they're faster to access
     *
     */
    public void load() {
        Cursor cursorPrefs = null;

        try {
            cursorPrefs = App.DB.Preferences.getRecords();
            if (cursorPrefs != null) {
                for (boolean hasRecord = cursorPrefs.moveToFirst(); hasRecord;
                     hasRecord = cursorPrefs.moveToNext()) {
                    PrefData pref = new PrefData();

                    // Columns are read by position as row ID, name, text value and long value, so
                    // getRecords must return them in this order. Both value slots are loaded, so
                    // the typed getters work however the value was written.
                    pref.ID = cursorPrefs.getLong(Preferences.Fields.COL_ID);
                    pref.Name = cursorPrefs.getString(Preferences.Fields.COL_NAME);
                    pref.ValueStr = cursorPrefs.getString(Preferences.Fields.COL_VALUE_STR);
                    pref.ValueLong = cursorPrefs.getLong(Preferences.Fields.COL_VALUE_INT);

                    pref.Mode = ValueMode.Unknown;  // Set when the value is changed

                    m_prefs.put(pref.Name, pref);
                }
            }
        } catch (Exception ex) {
            // A failed read is logged, and the rows read so far stay cached. The wrappers below
            // are still created, so General and Audio are non-null after load().
            Log.e(TAG, "load()", ex);
        } finally {
            if (cursorPrefs != null)
                cursorPrefs.close();
        }

        // The wrappers are built after the rows are read and share m_prefs, so they see the loaded
        // values.
        General = new GeneralPrefs(m_prefs);
        Audio = new AudioPrefs(m_prefs);

        ListPrefs = new ArrayList<BasePrefs>();
        ListPrefs.add(General);
        ListPrefs.add(Audio);

        // Attach a listener to all the BasePrefs instances so that their change events
        // are forwarded to our listeners
        for (BasePrefs prefs : ListPrefs) {
            prefs.setOnPrefChangedListener(InternalPrefChangedListener);
        }
    }

    /**
     * Saves the preferences from the in-memory cache
     *
     */
    public synchronized void save() {
        // The method is synchronized, so overlapping saveInBackground threads run one after
        // another.
        boolean ownTransaction = false;
        PrefData pref = null;

        try {
            for (Iterator<String> i = m_prefs.keySet().iterator(); i.hasNext(); ) {
                String key = i.next();
                pref = m_prefs.get(key);

                // Should we even bother saving this?
                if (!pref.Modified)
                    continue;

                ContentValues cvPref = new ContentValues();
                // Only the column matching the mode is written; the other column keeps its stored
                // value.
                if (pref.Mode == ValueMode.Long)
                    cvPref.put("value_int", pref.ValueLong);
                else if (pref.Mode == ValueMode.String)
                    cvPref.put("value_str", pref.ValueStr);

                // Only start a transaction once something actually needs saving
                if (!ownTransaction) {
                    // A transaction starts only when a modified entry is found, so a save with no
                    // changes never opens one.
                    App.DB.beginTransaction();
                    ownTransaction = true;
                }

                // Does it already exist or should we add a new one?
                if (pref.ID > 0)
                    App.DB.Preferences.updateRecord(pref.ID, cvPref);
                else {
                    cvPref.put("name", pref.Name);
                    // Keeping the returned ID makes the next save update this row instead of
                    // inserting a duplicate.
                    pref.ID = App.DB.Preferences.addRecord(cvPref);
                }

                // Cleared per entry as it is written, so the next save writes only entries changed
                // since then.
                pref.Modified = false;
            }

            if (ownTransaction)
                App.DB.commitTransaction();
        } catch (Exception ex) {
            Log.e(TAG, "save()", ex);
            // The entries written so far are committed, so a failed save does not leave the
            // database locked by an open transaction.
            if (ownTransaction)
                App.DB.commitTransaction();
        }
    }

    /**
     * Saves the preferences from the in-memory cache in its own thread
     */
    public void saveInBackground() {
        // Each call starts a new thread. The caller gets no signal when it finishes, and errors
        // are only logged.
        Thread cThread = new Thread(new Runnable() {
            @Override
            public void run() {
                save();
            }
        });
        cThread.start();
    }

    /**
     * Adds a listener to get notifications when preferences have changed values.
     *
     * The Listener MUST be removed manually when it's not longer used.
     *
     * @param listener
     */
    public void addOnPrefChangedListener(OnPrefChangedListener listener) {
        if (ListOnPrefChangedListener == null)
            ListOnPrefChangedListener = new ArrayList<OnPrefChangedListener>();

        // Duplicates are allowed: a listener added twice is notified twice and must be removed
        // twice.
        ListOnPrefChangedListener.add(listener);
    }

    /**
     * Removes a listener so it doesn't keep getting notified of any prefs changes
     *
     * @param listener
     */
    public void removeOnPrefChangedListener(OnPrefChangedListener listener) {
        if (ListOnPrefChangedListener != null)
            ListOnPrefChangedListener.remove(listener);
    }

    /**
     * Handler for when the internal preferences have changed
     *
     * @param preferenceName
     */
    private void onPrefChanged(String preferenceName) {
        if (ListOnPrefChangedListener != null) {
            for (OnPrefChangedListener listener : ListOnPrefChangedListener) {
                // Called on the thread that made the change. A listener must not add or remove
                // listeners inside this callback, because the list is being iterated.
                listener.onPrefChanged(preferenceName);
            }
        }
    }
}

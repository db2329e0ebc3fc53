package com.zaldanix.clchat.prefs;

import com.zaldanix.clchat.helpers.AESEncrypt;

import java.util.HashMap;

/**
 * This class is the base class for most prefs classes. So if you have a part of prefs associated with an editor
 * create a separate class that inherits from this and it will be handled better.
 */
public class BasePrefs
{
    /**
     * Shared with Prefs and every other wrapper built on the same map, so a preference name must
     * be unique across all wrapper classes. When null, setters do nothing and getters return their
     * defaults.
     */
    private HashMap<String, Prefs.PrefData>     m_cPrefs                    = null;
    /**
     * Holds only one listener per wrapper, and setting a new one replaces the old. Prefs fills
     * this slot with a forwarder to its own listener list.
     */
    private Prefs.OnPrefChangedListener         m_cOnPrefChangedListener    = null;

    /**
     * The constructor (well, kind of) basically handles setting the preferences source
     *
     * @param prefsMap
     */
    public BasePrefs(HashMap<String, Prefs.PrefData> prefsMap) {
        m_cPrefs = prefsMap;
    }

    /**
     * Sets a specified preference with a long configuration value and brings up the onPreferenceChange()
     * event
     * 
     * @param preferenceName
     * @param value
     */
    protected void setPref(String preferenceName, long value) {
        // With no map the value is dropped silently and no change event fires.
        if (m_cPrefs == null)
            return;
        
        // getPref(preferenceName, true) will add/create the preference if necessary 
        // which also doesn't screw up if we haven't created the prefs values yet
        Prefs.PrefData pref = getPref(preferenceName, true);
        pref.ValueLong = value;
        // Mode decides which column save() writes; the text slot keeps whatever it held before.
        pref.Mode = Prefs.ValueMode.Long;
        pref.Modified = true;

        // The listener runs synchronously on the caller's thread, after the new value and the
        // Modified flag are in place.
        onPrefChanged(pref);
    }

    /**
     * Sets a specified preference with a boolean configuration value and brings up the onPreferenceChange()
     * event
     *
     * @param preferenceName
     * @param value
     */
    protected void setPref(String preferenceName, boolean value) {
        if (m_cPrefs == null)
            return;

        // getPref(preferenceName, true) will add/create the preference if necessary
        // which also doesn't screw up if we haven't created the prefs values yet
        Prefs.PrefData pref = getPref(preferenceName, true);
        // Booleans are stored as 1 or 0 in the long slot, and getPrefBool reads only 1 back as
        // true.
        pref.ValueLong = (value) ? 1l : 0;
        pref.Mode = Prefs.ValueMode.Long;
        pref.Modified = true;

        onPrefChanged(pref);
    }

    /**
     * Sets a specified preference with an integer configuration value and brings up the onPreferenceChange()
     * event
     *
     * @param preferenceName
     * @param value
     */
    protected void setPref(String preferenceName, int value) {
        if (m_cPrefs == null)
            return;

        // getPref(preferenceName, true) will add/create the preference if necessary
        // which also doesn't screw up if we haven't created the prefs values yet
        Prefs.PrefData pref = getPref(preferenceName, true);
        pref.ValueLong = value;
        pref.Mode = Prefs.ValueMode.Long;
        pref.Modified = true;

        onPrefChanged(pref);
    }

    /**
     * Sets a specified preference with a String configuration value and brings up the onPreferenceChange() 
     * event
     * 
     * @param preferenceName
     * @param value
     */
    protected void setPref(String preferenceName, String value) {
        if (m_cPrefs == null)
            return;

        // getPref(preferenceName, true) will add/create the preference if necessary 
        // which also doesn't screw up if we haven't created the prefs values yet
        Prefs.PrefData pref = getPref(preferenceName, true);
        pref.ValueStr = value;
        pref.Mode = Prefs.ValueMode.String;
        pref.Modified = true;
        
        onPrefChanged(pref);
    }

    /**
     * Sets a specified preference with a double configuration value and brings up the onPreferenceChange()
     * event
     *
     * @param preferenceName
     * @param value
     */
    protected void setPref(String preferenceName, double value) {
        if (m_cPrefs == null)
            return;

        // getPref(preferenceName, true) will add/create the preference if necessary
        // which also doesn't screw up if we haven't created the prefs values yet
        Prefs.PrefData pref = getPref(preferenceName, true);
        // Doubles are kept as text, e.g. 2.5 becomes "2.5", and getPrefDouble parses them back.
        pref.ValueStr = Double.toString(value);
        pref.Mode = Prefs.ValueMode.String;
        pref.Modified = true;

        onPrefChanged(pref);
    }

    /**
     * Gets a long preference value
     *
     * @param preferenceName
     * @param defaultValue
     * @return
     */
    protected long getPrefLong(String preferenceName, long defaultValue) {
        // Reading never creates an entry, so a name that is only read is never saved. For an entry
        // written by a String setter this returns the long slot, which is 0 unless a long value
        // was loaded for it.
        Prefs.PrefData pref = getPref(preferenceName, false);
        if (pref != null)
            return pref.ValueLong;
        else
            return defaultValue;
    }

    /**
     * Gets a boolean preference value
     *
     * @param preferenceName
     * @param defaultValue
     * @return
     */
    protected boolean getPrefBool(String preferenceName, boolean defaultValue) {
        Prefs.PrefData pref = getPref(preferenceName, false);
        // Any stored value other than exactly 1, such as 2 or -1, reads as false.
        if (pref != null)
            return (pref.ValueLong == 1) ? true : false;
        else
            return defaultValue;
    }

    /**
     * Gets a String preference value
     *
     * @param preferenceName
     * @param defaultValue
     * @return
     */
    protected String getPrefStr(String preferenceName, String defaultValue) {
        Prefs.PrefData pref = getPref(preferenceName, false);
        if (pref != null)
            return pref.ValueStr;
        else
            return defaultValue;
    }

    /**
     * Gets an integer preference value
     *
     * @param preferenceName
     * @param defaultValue
     * @return
     */
    protected int getPrefInt(String preferenceName, int defaultValue) {
        Prefs.PrefData pref = getPref(preferenceName, false);
        // The cast keeps only the low 32 bits, so 4294967297 reads as 1.
        if (pref != null)
            return (int)pref.ValueLong;
        else
            return defaultValue;
    }

    /**
     * Gets a decrypted String preference value
     *
     * @param preferenceName
     * @param defaultValue
     * @return
     */
    protected String getPrefStrEncrypted(String preferenceName, String defaultValue) {
        Prefs.PrefData pref = getPref(preferenceName, false);
        // An entry that exists but holds null or empty text yields "" rather than defaultValue,
        // and that text is never passed to decryptString.
        if (pref != null) {
            if (pref.ValueStr != null && pref.ValueStr.length() > 0)
                return AESEncrypt.decryptString("YOUR_ENCRYPTION_PASSWORD", pref.ValueStr);
            else
                return "";
        } else
            return defaultValue;
    }

    /**
     * Sets an encrypted String preference value
     *
     * @param preferenceName
     * @param value
     */
    protected void setPrefEncrypted(String preferenceName, String value) {
        // Goes through the String setter, so the ciphertext is stored in String mode and the
        // change event carries the preference name.
        String encrypted = AESEncrypt.encryptString("YOUR_ENCRYPTION_PASSWORD", value);
        setPref(preferenceName, encrypted);
    }

    /**
     * Gets a Double preference value
     *
     * @param preferenceName
     * @param defaultValue
     * @return
     */
    protected double getPrefDouble(String preferenceName, double defaultValue) {
        Prefs.PrefData pref = getPref(preferenceName, false);
        if (pref != null) {
            // An entry that exists but is empty yields 0, not defaultValue. Non-numeric text makes
            // Double.parseDouble throw NumberFormatException.
            if (pref.ValueStr != null && pref.ValueStr.length() != 0)
                return Double.parseDouble(pref.ValueStr);
            else
                return 0;
        }
        else
            return defaultValue;
    }

    /**
     * Retrieves a specified preference object
     * 
     * @param preferenceName
     * @param createIfMissing   If true and we can't find the specified preference we create a new one
     * @return                  Returns a preference object or null if we don't find one matching the 
     *                          preference name
     */
    protected Prefs.PrefData getPref(String preferenceName, boolean createIfMissing) {
        Prefs.PrefData pref = null;
        
        if (m_cPrefs == null)
            return null;
        
        // First try to find it
        pref = m_cPrefs.get(preferenceName);
        // A new entry starts with ID 0 and Mode Unknown. The calling setter then sets the mode,
        // and save() inserts a row for it.
        if (pref == null && createIfMissing) {
            pref = new Prefs.PrefData();
            pref.Name = preferenceName;
            
            // Add it so other's can find it
            m_cPrefs.put(pref.Name, pref);
        }
        
        return pref;
    }

    /**
     * Handle's when a preference has changed value
     * 
     * @param pref
     */
    protected void onPrefChanged(Prefs.PrefData pref) {
        if (pref != null) 
            onPrefChanged(pref.Name);
    }

    /**
     * Handle's when a preference has changed value
     *
     * @param preferenceName
     */
    protected void onPrefChanged(String preferenceName) {
        if (m_cOnPrefChangedListener != null)
            m_cOnPrefChangedListener.onPrefChanged(preferenceName);
    }

    /**
     * Sets the listener that gets notified when prefs have been changed
     * 
     * @param listener
     */
    public void setOnPrefChangedListener(Prefs.OnPrefChangedListener listener) {
        m_cOnPrefChangedListener = listener;
    }
}

/*
 * Typed accessors for audio and listening settings over the shared preference map passed in by
 * Prefs.load, which hands the same map to GeneralPrefs, so every key in PrefNames must stay
 * distinct from the keys there. Each getter returns its default only while no entry with that key
 * exists. Each setter goes through BasePrefs.setPref, which creates the entry if needed, flags it
 * modified and fires the change listener; writing to the database waits for Prefs.save.
 */
package com.zaldanix.clchat.prefs;

import java.util.HashMap;

public class AudioPrefs extends BasePrefs
{
    /**
     * Each key string is also the name column of its stored row, so renaming one leaves values
     * already saved under the old name unread.
     */
    public static class PrefNames {
        public static final String VoiceType = "voiceType";
        public static final String VoiceSpeed = "voiceSpeed";
        public static final String VoicePitch = "voicePitch";
        public static final String AppVolume = "appVolume";

        public static final String UseAppVolume = "useAppVolume" ;
        public static final String ListenWhileSpeaking = "listenWhileSpeaking" ;
        public static final String TargetAmplitude = "targetAmplitude" ;
        public static final String AutoDisableMicMS = "autoDisableMicMS" ;
        public static final String ListenOnLaunch = "listenOnLaunch" ;
    }

    public AudioPrefs(HashMap<String, Prefs.PrefData> prefsMap) { super(prefsMap); }

    public String getVoiceType() { return getPrefStr(PrefNames.VoiceType, "nova"); }
    public void setVoiceType(String value) { setPref(PrefNames.VoiceType, value); }

    public long getVoiceSpeed() { return getPrefLong(PrefNames.VoiceSpeed, 100); }
    public void setVoiceSpeed(long value) { setPref(PrefNames.VoiceSpeed, value); }

    public long getVoicePitch() { return getPrefLong(PrefNames.VoicePitch, 100); }
    public void setVoicePitch(long value) { setPref(PrefNames.VoicePitch, value); }

    // Application volume
    public long getAppVolume() { return getPrefLong(PrefNames.AppVolume, 0); }
    public void setAppVolume(long value) { setPref(PrefNames.AppVolume, value); }

    // Use the application volume or just the system volume
    public boolean getUseAppVolume() { return getPrefBool(PrefNames.UseAppVolume, true); }
    public void setUseAppVolume(boolean value) { setPref(PrefNames.UseAppVolume, value); }

    // Keep listening while speech is being output
    public boolean isListenWhileSpeaking() { return getPrefBool(PrefNames.ListenWhileSpeaking, false); }
    public void setListenWhileSpeaking(boolean value) { setPref(PrefNames.ListenWhileSpeaking, value); }

    // Sets the target amplitude for how sensitive the listener is
    public long getTargetAmplitude() { return getPrefLong(PrefNames.TargetAmplitude, 0); }
    public void setTargetAmplitude(long value) { setPref(PrefNames.TargetAmplitude, value); }

    // Auto disable the Mic after this many milliseconds
    public long getAutoDisableMicMS() { return getPrefLong(PrefNames.AutoDisableMicMS, 300000); }
    public void setAutoDisableMicMS(long value) { setPref(PrefNames.AutoDisableMicMS, value); }

    // Begin listening immediately after launching
    public boolean isListenOnLaunch() { return getPrefBool(PrefNames.ListenOnLaunch, false); }
    public void setListenOnLaunch(boolean value) { setPref(PrefNames.ListenOnLaunch, value); }

}

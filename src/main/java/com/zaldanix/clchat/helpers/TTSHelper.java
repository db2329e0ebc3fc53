/*
 * Base for the text-to-speech engines. It holds the state that the subclasses share and update:
 * the context, the speaking, initialized and paused flags, the voice, speed and pitch, and the
 * listener. Each subclass supplies speak, stop and getVoices, and create maps each TTSType to its
 * subclass. pause calls the subclass stop before it sets Paused, and resume only clears that flag
 * unless a subclass adds a restart.
 */
package com.zaldanix.clchat.helpers;

import android.content.Context;

import java.util.List;

public abstract class TTSHelper
{
	private static final String TAG = "TTSHelper";
	
	public enum TTSType
	{
		Android,		///< Android built-in text to speech
		ChatGPT			///< Chat GPT with API connectivity

	}

	public static class TTSVoice
	{
		public String Name = null;
		public Object Data = null;
		public boolean Default = false;

		public TTSVoice(String sName, Object oData)
		{
			Name = sName;
			Data = oData;
		}
	}

	public static class TTSStash
	{

	}

	protected Context      m_cContext      = null;    ///< Android context used for the cache folder and resources
	protected boolean      m_bIsSpeaking   = false;

	protected TTSType TypeOfTTS = TTSType.Android;

	protected boolean IsInitialized = false;
	protected boolean Paused = false;

	protected String    Voice       = null;
	/**
	 * Speed and pitch are percentages, and the Android subclass divides them by 100, so 150 gives
	 * a rate of 1.5.
	 */
	protected int	    VoiceSpeed  = 100;
	protected int	    VoicePitch  = 100;

	protected OnSpeakingListener SpeakingListener = null;

	public TTSHelper(Context cContext)
	{
		this(cContext, TTSType.Android);
	}

	public TTSHelper(Context cContext, TTSType type)
	{
		m_cContext = cContext;
		TypeOfTTS = type;
	}

	public TTSType getTTSType() { return TypeOfTTS; }

	public static TTSHelper create(Context cContext, TTSType type)
	{
		TTSHelper helper = null;
		switch(type)
		{
			case Android: helper = new TTSHelperAndroid(cContext); break;
			case ChatGPT: helper = new TTSHelperChatGPT(cContext); break;
		}
		return helper;
	}

	public interface OnSpeakingListener
	{
		void onSpeechStart();
		void onSpeechEnd();
		void onSegmentError();
		void onInitialized();
	}

	protected Context getContext() { return m_cContext; }

	public void setListener(OnSpeakingListener listener)
	{
		SpeakingListener = listener;
		// A listener that is attached after initialization has already finished still receives
		// onInitialized here.
		if(IsInitialized == true && listener != null)
			listener.onInitialized();
	}

	public void setVoice(String sVoice) { Voice = sVoice; }
	public void setVoiceSpeed(int speed) { VoiceSpeed = speed; }
	public void setVoicePitch(int pitch) { VoicePitch = pitch; }

	public boolean isSpeaking() { return m_bIsSpeaking; }

	public abstract void speak(String sText);
	public abstract void stop();

	public abstract List<TTSVoice> getVoices();

	public void pause()
	{
		Log.d(TAG, "pause()");
		stop();

		Paused = true;
	}

	public void resume()
	{
		Paused = false;
	}

	public boolean isPaused() { return Paused; }

	/**
	 * By default nothing is stashed, and loadStash ignores its argument.
	 */
	public TTSStash stash() { return null; }
	public void loadStash(TTSStash stash) { }

	public static void clearCache(Context cContext)
	{
		// Clears the audio files cached by the ChatGPT subclass, whichever engine type is in use.
		TTSHelperChatGPT.clearCache(cContext);
	}
}

/*
 * Speaks text through the Android TextToSpeech engine and chooses the engine language from the
 * text itself. The constructor starts the engine, whose asynchronous onInit sets IsInitialized,
 * and registers progress callbacks that keep m_bIsSpeaking and the listener in step with playback.
 * speak waits on a background thread until the engine is ready, then runs ML Kit language
 * identification. Both the success and the failure path set the language and speak with
 * QUEUE_FLUSH, so new text replaces whatever is playing.
 */
package com.zaldanix.clchat.helpers;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class TTSHelperAndroid extends TTSHelper
{
	private static final String TAG = "TTSHelperAndroid";
	
	private TextToSpeech TTSAndroid             = null;
	/**
	 * One utterance id, created on the first speak and reused for every later one.
	 */
	private String TTSAndroidUtterance          = null;

	private String LastTTS = null;
	/**
	 * The language code handled last, so that setLanguage returns early when the same code
	 * repeats.
	 */
	private String LastLanguage = null;

	/**
	 * Caches each language code that was resolved by scanning the available locales.
	 */
	private HashMap<String, Locale> HashLanguageCodeToLocale = new HashMap<String, Locale>();

	public TTSHelperAndroid(Context cContext)
	{
		super(cContext, TTSType.Android);

		TTSAndroid = new TextToSpeech(
				cContext,
				new TextToSpeech.OnInitListener()
				{
					@Override
					public void onInit(int status)
					{
						if(status== TextToSpeech.SUCCESS)
						{
							Log.d(TAG, "onInit() succeeded");
							IsInitialized = true;
							if(SpeakingListener != null)
								SpeakingListener.onInitialized();
						}
						else
						{
							// A failed init leaves IsInitialized false, so the wait thread in
							// speak gives up and the text is dropped.
							Log.d(TAG, "onInit() failed with status: " + status);
						}
					}
				});

		//-----------------------------------------------------------------------
		// Text to speech events
		//-----------------------------------------------------------------------
		TTSAndroid.setOnUtteranceProgressListener
		(
			new UtteranceProgressListener ()
			{
				@Override
				public void onStart(String utteranceId)
				{
					m_bIsSpeaking = true;
					if(SpeakingListener != null)
						SpeakingListener.onSpeechStart();
				}

				@Override
				public void onDone(String utteranceId)
				{
					m_bIsSpeaking = false;
					if(SpeakingListener != null)
						SpeakingListener.onSpeechEnd();
				}

				@Override
				public void onError(String utteranceId)
				{
					m_bIsSpeaking = false;
					if(SpeakingListener != null)
						SpeakingListener.onSegmentError();
				}
			}
		);	
	}

	public void speak(final String sText)
	{
		Log.d(TAG, "speak() " + sText);
		// Until the engine is ready, a thread polls every 100 ms up to 50 times (about 5 seconds)
		// and then calls speak again. If the engine is still not ready when polling stops, the
		// text is dropped.
		if(IsInitialized == false)
		{
			Log.d(TAG, "speakAndroid() not initialized, waiting a moment and trying again");
			
			Thread thread = new Thread()
			{
		        @Override
		        public void run()
		        {
		        	super.run();
		        	for(int i=0; i<50; i++)
		        	{
			        	try
			        	{
			        		sleep(100);
			        		if(IsInitialized == true)
			        			break;
			        	}
			        	catch(Exception ex)
			        	{
			        		break;
			        	}
		        	}
			        	
		        	if(IsInitialized == true)
		        		speak(sText);
		        }
		    };
		    thread.start();
		    return;
		}
		
		if(TTSAndroidUtterance == null)
			TTSAndroidUtterance = UUID.randomUUID().toString();		// Used to listen for events

		// Stored before the asynchronous language lookup so that resume can replay it.
		LastTTS = sText;
		speakWithLanguage(sText);
	}

	private void speakWithLanguage(final String sText)
	{
		LanguageIdentifier languageIdentifier =
				LanguageIdentification.getClient();
		// Identification runs asynchronously. On failure a null code is passed, which keeps the
		// current language.
		Task<String> result = languageIdentifier.identifyLanguage(sText);
		result.addOnSuccessListener(new OnSuccessListener<String>()
		{
			@Override
			public void onSuccess(String languageCode)
			{
				speakWithLanguage(sText, languageCode);
			}
		});
		result.addOnFailureListener(new OnFailureListener()
		{
			@Override
			public void onFailure(Exception e)
			{
				speakWithLanguage(sText, null);
			}
		});
	}

	private synchronized void setLanguage(String sLanguageCode)
	{
		if(sLanguageCode == null || sLanguageCode.equalsIgnoreCase(LastLanguage) == true)
			return;

		Locale locale = Locale.getDefault();
		// A code that matches the default locale's language uses that whole locale. With a default
		// of en_US, the code "en" keeps the US variant instead of the first English locale found.
		if(sLanguageCode.equalsIgnoreCase(locale.getLanguage()) == true)
			TTSAndroid.setLanguage(locale);
		else
		{
			// Try and get the locale from the provided language code
			Locale localeLanguageCode = null;
			if(HashLanguageCodeToLocale.containsKey(sLanguageCode) == true)
				localeLanguageCode = HashLanguageCodeToLocale.get(sLanguageCode);

			if(localeLanguageCode == null)
			{
				Locale[] arrayofLocales = Locale.getAvailableLocales();
				if(arrayofLocales != null && arrayofLocales.length > 0)
				{
					// Loop through array of locales and compare language codes
					for (Locale localeTest : arrayofLocales)
					{
						// The first available locale with the same language wins and is cached for
						// later calls.
						if(sLanguageCode.equalsIgnoreCase(localeTest.getLanguage()) == true)
						{
							HashLanguageCodeToLocale.put(sLanguageCode, localeTest);
							localeLanguageCode = localeTest;
							break;
						}
					}
				}
			}

			if(localeLanguageCode != null)
				TTSAndroid.setLanguage(localeLanguageCode);
			else
			{
				Log.d(TAG, "setLanguage() failed to find locale for language: " + sLanguageCode);
			}
		}
		// Recorded even when no locale was found, so the same code is not searched again and the
		// engine keeps its previous language.
		LastLanguage = sLanguageCode;
	}

	private void speakWithLanguage(final String sText, String sLanguageCode)
	{
		setLanguage(sLanguageCode);
		TTSAndroid.speak(sText, TextToSpeech.QUEUE_FLUSH, null, TTSAndroidUtterance);
	}

	@Override
	public void setVoiceSpeed(int voiceSpeed)
	{
		super.setVoiceSpeed(voiceSpeed);
		// For example, 150 becomes a rate of 1.5, which the engine applies to later speech.
		TTSAndroid.setSpeechRate(voiceSpeed / 100.0f);
	}

	@Override
	public void setVoicePitch(int voicePitch)
	{
		super.setVoicePitch(voicePitch);
		TTSAndroid.setPitch(voicePitch / 100.0f);
	}

	public void stop()
	{
		Log.d(TAG, "stop()");
		TTSAndroid.stop();
		// Cleared here rather than left to the progress callbacks.
		m_bIsSpeaking = false;
	}

	@Override
	public void resume()
	{
		super.resume();
		if(LastTTS != null && LastTTS.length() > 0)
		{
			// The flag is set before the engine reports onStart, and the text starts again from
			// its beginning.
			m_bIsSpeaking = true;
			speak(LastTTS);
		}
	}

	@Override
	public List<TTSVoice> getVoices()
	{
		return new ArrayList<TTSVoice>();
	}
}

package com.zaldanix.clchat.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.UUID;

/**
 * One recognizer for the whole app, built on Android's SpeechRecognizer. It keeps listening: after
 * a final result, or when nothing was heard, it starts again unless it is paused or closed. Each
 * final result carries the next sent index, and partial results carry the index of the final one
 * they lead to.
 */
public class SpeechRecognition
{
	private static final String TAG = "SpeechRecognition";

	public enum ProcessingState
	{
		Listening,				///< Ready and waiting for speech
		ProcessingPartial,		///< Speech is being heard, partial results are coming
		ProcessingFull			///< Speech ended, waiting for the final result
	}

	private static SpeechRecognizer Recognizer = null;
	private static SpeechRecognitionListener Listener = null;
	private static Intent ListenIntent = null;
	private static String SessionUUID = null;

	private static boolean Active = false;		///< A listen was started and has not ended yet
	private static boolean Paused = false;
	private static int SpeechMode = 0;			///< 1 while the app speaks: loud input calls onLoudSpeech()
	private static long SentIndex = 0;

	private static int TargetAmplitude = 0;
	private static int LastSpeechAmplitude = 0;
	private static ArrayList<Float> SpeechAmplitudes = new ArrayList<Float>();	///< RMS of the speech so far

	private static long SpeechStartTime = 0;
	private static long SpeechEndTime = 0;
	private static int SpeechPointsSent = 0;

	/**
	 * Default handling of the recognizer's events; the fragments add their own on top.
	 */
	public static class SpeechRecognitionListener
	{
		public SpeechRecognitionListener(Context cContext) { }		// The default handling needs no context

		public void onReadyForSpeech(Bundle params) { }
		public void onBeginningOfSpeech() { }

		/**
		 * @param results Texts heard, the best first
		 * @param amplitude RMS (dB) of the speech so far
		 * @param lSpeechLength Milliseconds of speech
		 * @param lSentIndex Index of the final result these results belong to
		 * @param iSpeechPoints Whole seconds of speech since the last call, billed as seconds
		 */
		public void onVoiceResults(ArrayList<String> results, float[] amplitude, boolean bFinal, String sSessionUUID, long lSpeechLength, long lSentIndex, int iSpeechPoints) { }

		public void showProgress(boolean bShow) { }
		public void updateSpeechPoints(int iPoints) { }
		public void onLoudSpeech() { }
		public void onAmplitudeStatus(int iCurrentAmplitude, int iAverageAmplitude, int iTargetAmplitude, int iLastSpeechAmplitude) { }
		public void onError(int iError) { }
		public void onProcessing(ProcessingState state) { }
		public void onPause() { }
		public void onResume() { }

		public String getErrorMessage(int iError)
		{
			switch(iError)
			{
				case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: return "Network timeout";
				case SpeechRecognizer.ERROR_NETWORK: return "Network error";
				case SpeechRecognizer.ERROR_AUDIO: return "Audio recording error";
				case SpeechRecognizer.ERROR_SERVER: return "Speech server error";
				case SpeechRecognizer.ERROR_CLIENT: return "Speech recognition client error";
				case SpeechRecognizer.ERROR_SPEECH_TIMEOUT: return "No speech heard";
				case SpeechRecognizer.ERROR_NO_MATCH: return "Speech not recognized";
				case SpeechRecognizer.ERROR_RECOGNIZER_BUSY: return "Speech recognition is busy";
				case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS: return "No permission to use the microphone";
				case SpeechRecognizer.ERROR_TOO_MANY_REQUESTS: return "Too many requests";
				case SpeechRecognizer.ERROR_SERVER_DISCONNECTED: return "Speech service disconnected";
				case SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED: return "Language not supported";
				case SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE: return "Language not available yet";
				case SpeechRecognizer.ERROR_CANNOT_CHECK_SUPPORT: return "Cannot check language support";
				case SpeechRecognizer.ERROR_CANNOT_LISTEN_TO_DOWNLOAD_EVENTS: return "Cannot follow the language download";
			}
			return "Speech recognition error " + iError;
		}
	}

	private static final RecognitionListener RecognizerListener = new RecognitionListener()
	{
		@Override
		public void onReadyForSpeech(Bundle params)
		{
			Listener.showProgress(false);
			Listener.onReadyForSpeech(params);
			Listener.onProcessing(ProcessingState.Listening);
		}

		@Override
		public void onBeginningOfSpeech()
		{
			SpeechStartTime = SystemClock.elapsedRealtime();
			SpeechEndTime = 0;
			SpeechPointsSent = 0;
			SpeechAmplitudes.clear();
			Listener.onBeginningOfSpeech();
		}

		@Override
		public void onRmsChanged(float rmsdB)
		{
			int iAmplitude = Math.round(rmsdB);
			if(SpeechStartTime > 0 && SpeechEndTime == 0)
				SpeechAmplitudes.add(rmsdB);

			if(SpeechMode == 1 && iAmplitude > TargetAmplitude)
				Listener.onLoudSpeech();

			Listener.onAmplitudeStatus(iAmplitude, getSpeechAmplitude(), TargetAmplitude, LastSpeechAmplitude);
		}

		@Override
		public void onBufferReceived(byte[] buffer) { }

		@Override
		public void onEndOfSpeech()
		{
			SpeechEndTime = SystemClock.elapsedRealtime();
			Listener.onProcessing(ProcessingState.ProcessingFull);
		}

		@Override
		public void onError(int iError)
		{
			Log.d(TAG, "onError(" + iError + ")");
			Active = false;
			SpeechStartTime = 0;

			// Silence or unrecognized sound only means listening again
			if(iError == SpeechRecognizer.ERROR_NO_MATCH || iError == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
				listen();
			else
				Listener.onError(iError);
		}

		@Override
		public void onPartialResults(Bundle partialResults)
		{
			Listener.onProcessing(ProcessingState.ProcessingPartial);
			sendResults(partialResults, false);
		}

		@Override
		public void onResults(Bundle results)
		{
			Active = false;
			LastSpeechAmplitude = getSpeechAmplitude();
			sendResults(results, true);
			SentIndex++;
			SpeechStartTime = 0;
			listen();
		}

		@Override
		public void onEvent(int eventType, Bundle params) { }
	};

	private static void sendResults(Bundle bundle, boolean bFinal)
	{
		long lSpeechLength = 0;
		int iSpeechPoints = 0;
		if(SpeechStartTime > 0)
		{
			lSpeechLength = (SpeechEndTime > 0 ? SpeechEndTime : SystemClock.elapsedRealtime()) - SpeechStartTime;

			// Only whole seconds are sent, the rest is carried to the next call
			iSpeechPoints = (int) (lSpeechLength / 1000) - SpeechPointsSent;
			SpeechPointsSent += iSpeechPoints;
		}

		float[] amplitude = new float[SpeechAmplitudes.size()];
		for(int i = 0; i < amplitude.length; i++)
			amplitude[i] = SpeechAmplitudes.get(i);

		Listener.onVoiceResults(bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION), amplitude, bFinal, SessionUUID, lSpeechLength, SentIndex, iSpeechPoints);
		Listener.updateSpeechPoints(iSpeechPoints);
	}

	private static int getSpeechAmplitude()
	{
		if(SpeechAmplitudes.size() == 0)
			return 0;

		float fTotal = 0;
		for(float fAmplitude : SpeechAmplitudes)
			fTotal += fAmplitude;
		return Math.round(fTotal / SpeechAmplitudes.size());
	}

	/**
	 * Starts a listen when none is running. While paused it only listens in speech mode 1.
	 */
	private static void listen()
	{
		if(Recognizer != null && Active == false && (Paused == false || SpeechMode == 1))
		{
			Active = true;
			Recognizer.startListening(ListenIntent);
		}
	}

	public static void startSpeechRecognition(Context cContext, SpeechRecognitionListener listener)
	{
		Log.d(TAG, "startSpeechRecognition()");
		Listener = listener;
		SessionUUID = UUID.randomUUID().toString();
		Paused = false;

		ListenIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		ListenIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		ListenIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

		Recognizer = SpeechRecognizer.createSpeechRecognizer(cContext.getApplicationContext());
		Recognizer.setRecognitionListener(RecognizerListener);
		Listener.showProgress(true);
		listen();
	}

	public static void closeSpeechRecognition()
	{
		if(Recognizer != null)
		{
			Log.d(TAG, "closeSpeechRecognition()");
			Recognizer.destroy();
			Recognizer = null;
		}
		Active = false;
		Paused = false;
	}

	public static boolean isSpeechRecognitionStarted() { return Recognizer != null; }

	public static void setSpeechRecognitionListener(SpeechRecognitionListener listener) { Listener = listener; }

	/**
	 * In speech mode 1 the recognizer keeps listening, so loud input can still interrupt the app.
	 */
	public static void pauseSpeechRecognition()
	{
		if(Recognizer == null)
			return;

		Paused = true;
		if(SpeechMode != 1 && Active)
		{
			Active = false;
			Recognizer.cancel();
		}
		Listener.onPause();
	}

	public static void resumeSpeechRecognition()
	{
		if(Recognizer == null || Paused == false)
			return;

		Paused = false;
		listen();
		Listener.onResume();
	}

	public static void setSpeechMode(int iMode)
	{
		SpeechMode = iMode;

		// Set from the TTS thread, and the recognizer only takes calls on the main thread
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listen();
			}
		});
	}

	/** @return The index the next final result carries */
	public static long getSentIndex() { return SentIndex; }

	public static void setTargetAmplitude(int iAmplitude) { TargetAmplitude = iAmplitude; }
	public static int getLastSpeechAmplitude() { return LastSpeechAmplitude; }
}

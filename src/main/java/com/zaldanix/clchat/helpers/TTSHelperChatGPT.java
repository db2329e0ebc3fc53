package com.zaldanix.clchat.helpers;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

import com.zaldanix.clchat.R;
import com.zaldanix.clchat.chatgpt.ChatGPT;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TTSHelperChatGPT extends TTSHelper
{
	private static final String TAG = "TTSHelperAndroid";

	private static class Segment
	{
		public int Index = 0;
		public String Text = null;
		public byte[] Data = null;
		public boolean Downloading = false;
	}

	public static class TTSStashChatGPT extends TTSStash
	{
		public List<Segment> Segments = null;
	}

	private int SegmentSize = 20;			///< Break up long messages into smaller chunks

	protected boolean               InSpeakingSegmentSection = false;

	private android.media.MediaPlayer MediaPlayer               = null;

	private List<Segment> Segments = new ArrayList<Segment>();

	public TTSHelperChatGPT(Context cContext)
	{
		super(cContext, TTSType.ChatGPT);

		// No setup is needed, so onInitialized reaches a listener as soon as it is set.
		IsInitialized = true;       // We don't have any special setup to perform, just flag as initialized
		Voice = "nova";
	}

	public void speak(final String sText)
	{
		Log.d(TAG, "speak() " + sText);

		// Replace any pending segments with the new text
		List<String> listTextSegments = splitSegments(sText);
		synchronized (Segments)
		{
			Segments.clear();

			int index = 0;
			for (String sTextSegment : listTextSegments)
			{
				Segment segment = new Segment();
				segment.Text = sTextSegment;
				segment.Index = index;
				Segments.add(segment);

				index++;
			}
		}

		if(Paused)
			Paused = false;

		// The new text replaces the one being spoken, so its player is stopped here
		if(isSpeaking())
			stop(false);

		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				// When the thread of an earlier speak has started the download already, no second
				// one starts here.
				if (isSpeaking() == false)
				{
					m_bIsSpeaking = true;

					Segment segment = null;
					synchronized (Segments)
					{
						if (Segments.size() >= 1)
							segment = Segments.get(0);
					}

					if (segment != null)
						loadSegmentData(segment);
				}
			}
		};
		thread.start();
	}

	private List<String> splitSegments(String sText)
	{
		if(sText == null || sText.length() == 0)
			return new ArrayList<String>();

		List<String> list = new ArrayList<String>();

		int start = 0;
		int end = sText.length();
		int segmentSize = SegmentSize;
		// Text of 20 characters or fewer stays as one segment. Otherwise each cut is searched for
		// from 20 characters past the segment start, at the first end character such as . ? ! ; :
		// or a newline. Following end characters are then taken as well, so "..." or "?!" stays
		// with its sentence. For example, in a 50 character text whose first period is at index
		// 30, the first segment is characters 0 to 30. A period before index 20 never ends a
		// segment.
		if (segmentSize >= end)
		{
			list.add(sText);
			Log.d(TAG, "Segment (" + sText.length() + " characters) " + sText);
		}
		else
		{
			int curStart = start;
			while (curStart < end)
			{
				int curEnd = curStart + segmentSize;
				if (curEnd >= end)
					curEnd = end;
				else
				{
					// Find end of segment
					while (curEnd < end)
					{
						if(isEndOfSegmentCharacter(sText.charAt(curEnd), curEnd > 0? sText.charAt(curEnd-1):0, curEnd < end-1? sText.charAt(curEnd+1):0) == true)
							break;
						else
							curEnd++;
					}
					while (curEnd < end)
					{
						if (isEndOfSegmentCharacter(sText.charAt(curEnd), curEnd > 0? sText.charAt(curEnd-1):0, curEnd < end-1? sText.charAt(curEnd+1):0) == false)
							break;
						else
							curEnd++;
					}
				}

				String sTextBlock = sText.substring(curStart, curEnd).trim();
				list.add(sTextBlock);

				Log.d(TAG, "Segment (" + sTextBlock.length() + " characters) " + sTextBlock);
				curStart = curEnd;
			}
		}
		return list;
	}

	private boolean isEndOfSegmentCharacter(char c, char cPrevious, char cNext)
	{
		if(c == '.' || c == '\n' || c == '\r' || c == '?' || c == '!' || c == ';' || c == ':')
			return true;

		return false;
	}

	private void loadSegmentData(final Segment segment)
	{
		if(segment == null)
			return;

		// The Downloading flag keeps a segment from being fetched twice, once by speak and once by
		// the prefetch or head download in speakSegment.
		if(segment.Downloading == true)
			return;

		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					segment.Downloading = true;

					boolean bLoadedFromCache = loadSegmentDataFromCache(segment);
					if(bLoadedFromCache == false)
					{
						// Speed is sent to the service. Pitch is applied only at playback, and
						// "alloy" is used when no voice is set.
						segment.Data = ChatGPT.getSpeechFromText(segment.Text, Voice != null?Voice:"alloy", VoiceSpeed);

						// Only audio that arrived is cached; a failed download goes on to the
						// removal below.
						String sCacheFile = getAudioFileName(segment);
						if(segment.Data != null)
							Utility.binaryToFile(sCacheFile, segment.Data);
					}

					segment.Downloading = false;

					// A segment without audio is removed and reported through onSegmentError.
					if(segment.Data == null)
					{
						// We were not able to download the data, remove this segment
						synchronized (Segments)
						{
							for(int i=Segments.size()-1; i>=0; i--)
							{
								if(Segments.get(i) == segment)
									Segments.remove(i);
							}
						}
						if(SpeakingListener != null)
							SpeakingListener.onSegmentError();

						// The next segment takes the place of the failed one; with none left the
						// speech has ended.
						if(isSegmentsRemaining())
							speakSegment();
						else
							m_bIsSpeaking = false;
					}

					if(segment.Data != null)
					{
						// Speak it if it is next in line
						synchronized (Segments)
						{
							// Only the head segment starts playback once loaded; later segments
							// wait until speakSegment reaches them.
							if(Segments.size() > 0 && Segments.get(0) == segment)
							{
								speakSegment();
							}
						}
					}


				}
				catch(Exception ex)
				{
					Log.e(TAG, "loadSegmentData()", ex);
				}
			}
		};
		thread.start();
	}

	public void stop()
	{
		Log.d(TAG, "stop()");
		stop(true);
	}

	protected void stop(boolean bClearSegments)
	{
		Log.d(TAG, "stop()");
		m_bIsSpeaking = false;

		if(MediaPlayer != null)
		{
			MediaPlayer.stop();
			MediaPlayer.release();
		}

		MediaPlayer = null;

		if(bClearSegments == true)
		{
			// Clear the pending segments
			synchronized (Segments)
			{
				Segments.clear();
			}
		}

		InSpeakingSegmentSection = false;
	}

	private boolean isSegmentsRemaining()
	{
		synchronized (Segments)
		{
			return Segments.size() > 0;
		}
	}

	private void speakSegment()
	{
		// Make sure we have not been paused
		if(isSpeaking() == false)
		{
			Log.d(TAG, "speakSegment() skipping, speaking disabled");
			return;
		}

		final Segment segmentSpeak;

		// Load the data for the next segment while this one is speaking
		synchronized (Segments)
		{
			Segment segmentNext = null;
			if (Segments.size() > 0)
			{
				Segment segment = Segments.get(0);
				// The head segment stays in the list until its playback completes. While it plays,
				// the second segment is downloaded in advance. A head segment without audio is
				// downloaded first, and its download starts the playback.
				segmentSpeak = (segment.Data != null ? segment : null);
				if (segmentSpeak == null)
					loadSegmentData(segment);

				if (segmentSpeak != null && Segments.size() >= 2)
				{
					segmentNext = Segments.get(1);
					if (segmentNext.Downloading == false && segmentNext.Data == null)
					{
						Log.d(TAG, "Loading next segment data from web while this one speaks");
						loadSegmentData(segmentNext);
					}
				}
			}
			else
				segmentSpeak = null;
		}

		if(segmentSpeak == null)
			return;

		// This guard is cleared only by stop or on completion, so overlapping calls cannot start
		// two players.
		if(InSpeakingSegmentSection)
		{
			Log.d(TAG, "speakSegment() ignoring, currently in speech");
			return;
		}

		// Mark that we are speaking this segment immediately so it is not started twice
		InSpeakingSegmentSection = true;
		try
		{
			Log.d(TAG, "speakSegment() " + segmentSpeak.Text + " (" + segmentSpeak.Data.length + " bytes)");

			String sCacheFile = getAudioFileName(segmentSpeak);

			MediaPlayer = new android.media.MediaPlayer();
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.build();
			MediaPlayer.setAudioAttributes(audioAttributes);

			MediaPlayer.setDataSource(getContext(), Uri.fromFile(new File(sCacheFile)));

			MediaPlayer.setOnCompletionListener
			(
				new android.media.MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(android.media.MediaPlayer mp)
					{
						// The finished player is released and the finished head segment is removed
						// here, and the next one is started on a new thread.
						mp.release();
						MediaPlayer = null;
						synchronized (Segments)
						{
							if (Segments.size() > 0)
								Segments.remove(0);
						}

						if (isSegmentsRemaining())
						{
							Log.d(TAG, "speakSegment() Next fragment");
							Thread thread = new Thread()
							{
								@Override
								public void run()
								{
									InSpeakingSegmentSection = false;
									if (Paused == false)
									{
										Log.d(TAG, "speakSegment() Starting next segment");
										speakSegment();
									}
									else
									{
										Log.d(TAG, "speakSegment() Speaking is paused, ignoring next segment");
										if (SpeakingListener != null)
											SpeakingListener.onSpeechEnd();
									}
								}
							};
							thread.start();
						}
						else
						{
							Log.d(TAG, "speakSegment() completed all segments");
							InSpeakingSegmentSection = false;
							if (SpeakingListener != null)
								SpeakingListener.onSpeechEnd();
						}
					}
				}
			);
			PlaybackParams playbackParams = new PlaybackParams();
			// For example, a pitch of 150 plays at 1.5.
			playbackParams.setPitch((float)VoicePitch / 100);
			MediaPlayer.setPlaybackParams(playbackParams);
			MediaPlayer.prepare();

			if(SpeakingListener != null)
				SpeakingListener.onSpeechStart();

			MediaPlayer.start();
		}
		catch(Exception ex)
		{
			Log.e(TAG, "speakSegment()", ex);

			// A segment that cannot be played ends the speech, and its player is released
			if(MediaPlayer != null)
				MediaPlayer.release();
			MediaPlayer = null;
			m_bIsSpeaking = false;
			InSpeakingSegmentSection = false;
			if(SpeakingListener != null)
				SpeakingListener.onSpeechEnd();
		}
	}

	@Override
	public TTSStash stash()
	{
		super.stash();

		Log.d(TAG, "stash()");
		TTSStashChatGPT stash = new TTSStashChatGPT();
		synchronized (Segments)
		{
			stash.Segments = new ArrayList<Segment>();
			stash.Segments.addAll(Segments);
			// This moves the pending segments into the stash and leaves this helper with none.
			Segments.clear();
		}
		return stash;
	}

	@Override
	public void loadStash(TTSStash stash)
	{
		// A null stash passes the cast and returns below. A stash of another TTSStash type throws
		// ClassCastException.
		TTSStashChatGPT chatGPTStash = (TTSStashChatGPT)stash;
		if(chatGPTStash == null || chatGPTStash.Segments == null || chatGPTStash.Segments.size() == 0)
			return;

		Log.d(TAG, "loadStash()");
		synchronized (Segments)
		{
			// This appends the segments without starting playback.
			Segments.addAll(chatGPTStash.Segments);
		}
	}

	@Override
	public void pause()
	{
		Log.d(TAG, "pause()");
		// Segments are kept, so resume(true) can continue from the head segment.
		stop(false);

		Paused = true;
	}

	@Override
	public void resume()
	{
		super.resume();
		// This only clears the paused flag; restarting playback needs resume(true).
		resume(false);
	}

	public void resume(boolean bRestart)
	{
		Log.d(TAG, "resume()");
		// Check if we need to start everything in motion again
		if(bRestart)
		{
			m_bIsSpeaking = true;
			Thread thread = new Thread()
			{
				@Override
				public void run()
				{
					speakSegment();
				}
			};
			thread.start();
		}
	}

	private String getAudioFileName(Segment segment)
	{
		if(segment == null)
			return null;

		int idText = (segment.Text != null?segment.Text.hashCode():0);
		int len = (segment.Text != null?segment.Text.length():0);
		// The name depends only on the text hash, its length and the segment index. For example,
		// "Hi." at index 0 gives tts_<hash>_0_3.mp3. Voice and speed are not part of the name.
		// clearCache matches these files by the "tts_" prefix and the ".mp3" suffix.
		String sFile = "tts_" + idText + "_" + segment.Index + "_" + len + ".mp3";

		File file = new File(getContext().getCacheDir(), sFile);
		return file.getPath();
	}

	private boolean loadSegmentDataFromCache(Segment segment)
	{
		if(segment == null)
			return false;

		if(segment.Data != null)
			return true;

		File fCache = new File(getAudioFileName(segment));
		if(fCache.exists() == true)
			segment.Data = Utility.fileToBinary(fCache.getPath());

		return segment.Data != null;
	}

	public static void clearCache(Context cContext)
	{
		Log.d(TAG, "clearCache()");
		int iDeleted = 0;
		try
		{
			File directory = cContext.getCacheDir();
			File[] files = directory.listFiles();
			if (files != null)
			{
				for (File file : files)
				{
					String sFile = file.getName().toLowerCase();
					if(sFile.startsWith("tts_") == true && sFile.endsWith(".mp3") == true)
					{
						file.delete();
						iDeleted++;
					}
				}
			}
		}
		catch(Exception ex)
		{
			Log.e(TAG, "clearCache()", ex);
		}
		Log.d(TAG, "clearCache() deleted " + iDeleted + " files");
	}

	@Override
	public List<TTSVoice> getVoices()
	{
		List<TTSVoice> list = new ArrayList<TTSVoice>();
		list.add(new TTSVoice(getContext().getString(R.string.voice_alloy), "alloy"));
		list.add(new TTSVoice(getContext().getString(R.string.voice_echo), "echo"));
		list.add(new TTSVoice(getContext().getString(R.string.voice_fable), "fable"));
		list.add(new TTSVoice(getContext().getString(R.string.voice_onyx), "onyx"));
		list.add(new TTSVoice(getContext().getString(R.string.voice_nova), "nova"));
		list.add(new TTSVoice(getContext().getString(R.string.voice_shimmer), "shimmer"));
		return list;
	}

}

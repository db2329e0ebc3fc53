package com.zaldanix.clchat.fragments;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.databinding.FragmentAudioSettingsBinding;
import com.zaldanix.clchat.helpers.BaseOption;
import com.zaldanix.clchat.helpers.Log;
import com.zaldanix.clchat.helpers.TTSHelper;
import com.zaldanix.clchat.helpers.Utility;

import java.util.ArrayList;
import java.util.List;

public class AudioSettingsFragment extends BaseSettingsFragment {
    private static final String TAG = "AudioSettingsFragment";
    
    /**
     * The user interface elements.
     */
    private FragmentAudioSettingsBinding binding = null;
    
	/**
	 * The last voice that the user selected, this allows us to 
	 * detect changes and know if we need to clear the cache.
	 */
	private String LastVoice = null;
	
	/**
	 * Just like LastVoice but for the speech speed, normalized at 100.
	 */
	private long LastVoiceSpeed = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);
	    
        binding = FragmentAudioSettingsBinding.inflate(inflater, container, false);

        //Add any speech related options
        loadVoices();
        
        //Add options for voice playback speed
        List<BaseOption> listSpeedOptions = new ArrayList<BaseOption>();
        // Speed IDs are percentages of normal rate, e.g. 120 means 1.2 times. They are the values
        // stored by setVoiceSpeed, so a stored value must be in this list for setOptionByID to
        // match it.
        listSpeedOptions.add(new BaseOption(60, getString(R.string.percent60)));
        listSpeedOptions.add(new BaseOption(80, getString(R.string.percent80)));
        listSpeedOptions.add(new BaseOption(100, getString(R.string.percent100)));
        listSpeedOptions.add(new BaseOption(110, getString(R.string.percent110)));
        listSpeedOptions.add(new BaseOption(120, getString(R.string.percent120)));
        binding.spinnerVoicesSpeed.setOptions(listSpeedOptions);

        //Add options for voice playback pitch
        List<BaseOption> listPitchOptions = new ArrayList<BaseOption>();
        // Pitch uses the same percent scale, from 80 to 120.
        listPitchOptions.add(new BaseOption(80, getString(R.string.percent80)));
        listPitchOptions.add(new BaseOption(90, getString(R.string.percent90)));
        listPitchOptions.add(new BaseOption(100, getString(R.string.percent100)));
        listPitchOptions.add(new BaseOption(110, getString(R.string.percent110)));
        listPitchOptions.add(new BaseOption(120, getString(R.string.percent120)));
        binding.spinnerVoicePitch.setOptions(listPitchOptions);
        
        //Add options for when the microphone is auto-disabled, in milliseconds
        List<BaseOption> listDurationOptions = new ArrayList<BaseOption>();
        // IDs are milliseconds while the labels take seconds, so keep each pair in step. For
        // example, 300000L ms pairs with 300 s, which is five minutes.
        listDurationOptions.add(new BaseOption(30000L, Utility.getDurationSeconds(getContext(), 30)));
        listDurationOptions.add(new BaseOption(60000L, Utility.getDurationSeconds(getContext(), 60)));
        listDurationOptions.add(new BaseOption(300000L, Utility.getDurationSeconds(getContext(), 300)));
        listDurationOptions.add(new BaseOption(600000L, Utility.getDurationSeconds(getContext(), 600)));
        binding.spinnerAutoDisableMic.setOptions(listDurationOptions);
        
        //Setup the events
        binding.buttonPlaySample.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		        onPlaySample();
		    }		    
		});
        
        binding.checkListenWhileSpeaking.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // These handlers are skipped until IsLoaded is set, so filling the controls from
                // prefs shows no warning and asks for no permission.
                if( !IsLoaded ) return; //Nothing to do
                onListenWhileSpeakingChanged();
            }                    
        });
        
        binding.checkListenOnLaunch.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if( !IsLoaded ) return; //Nothing to do
                onListenOnLaunch();
            }                    
        });
        
        binding.spinnerVoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> a_parentView, View a_selectedItemView, int a_nPosition, long a_nID) {
                // Selections made while loading are ignored so they do not count as a voice
                // change.
                if( IsLoaded == false ) return;
                checkClearTTSCache();
            }

            // Losing the selection also triggers a compare, since a null tag is treated as an
            // empty voice.
            @Override
            public void onNothingSelected(AdapterView<?> a_parentView) {
                if( IsLoaded == false ) return;
                checkClearTTSCache();
            }
        });
        
        binding.spinnerVoicesSpeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> a_parentView, View a_selectedItemView, int a_nPosition, long a_nID) {
                if( IsLoaded == false ) return;
                checkClearTTSCache();
            }

            @Override
            public void onNothingSelected(AdapterView<?> a_parentView) {
                if( IsLoaded == false ) return;
                checkClearTTSCache();
            }
        });
        
        return binding.getRoot();
	}

	@Override
	protected void loadSettings() {
	    super.loadSettings();
	    
        // The cache baseline is taken from prefs before the spinners are set, so loading does not
        // count as a change.
        LastVoice = App.Prefs.Audio.getVoiceType();
        LastVoiceSpeed = App.Prefs.Audio.getVoiceSpeed();
      
        // With no voices the spinner is empty and there is nothing to select.
        if( binding.spinnerVoices.getCount() > 0 ) binding.spinnerVoices.setOptionByTag(App.Prefs.Audio.getVoiceType());
        binding.spinnerVoicesSpeed.setOptionByID(App.Prefs.Audio.getVoiceSpeed());
        binding.spinnerVoicePitch.setOptionByID(App.Prefs.Audio.getVoicePitch());
	    binding.checkSaveVolume.setChecked(App.Prefs.Audio.getUseAppVolume());
	    binding.checkListenWhileSpeaking.setChecked(App.Prefs.Audio.isListenWhileSpeaking());
	    binding.spinnerAutoDisableMic.setOptionByID(App.Prefs.Audio.getAutoDisableMicMS());
	    binding.checkListenOnLaunch.setChecked(App.Prefs.Audio.isListenOnLaunch());
	}

	@Override
	protected void saveSettings() {
	    super.saveSettings();

	    // The voice is saved only while its spinner is visible. When no voices are listed, the
	    // stored voice is kept.
	    if( binding.spinnerVoices.getVisibility() == View.VISIBLE ) App.Prefs.Audio.setVoiceType((String)binding.spinnerVoices.getSelectedTag());
        App.Prefs.Audio.setVoiceSpeed(binding.spinnerVoicesSpeed.getSelectedLong());
        App.Prefs.Audio.setVoicePitch(binding.spinnerVoicePitch.getSelectedLong());
	    App.Prefs.Audio.setUseAppVolume(binding.checkSaveVolume.isChecked());
	    App.Prefs.Audio.setListenWhileSpeaking(binding.checkListenWhileSpeaking.isChecked());
	    App.Prefs.Audio.setAutoDisableMicMS(binding.spinnerAutoDisableMic.getSelectedLong());
	    App.Prefs.Audio.setListenOnLaunch(binding.checkListenOnLaunch.isChecked());
	}
	
	/**
	 * Called when the user presses the test button for voices. This will cause the
	 * speech engine to speak a sentence.
	 */
	private void onPlaySample() {
	    Log.d(TAG, "onPlaySample()");
	    // Saving first makes the stored prefs match the screen when the sample is spoken.
	    saveSettings();
	    
	    startSpeaking(getString(R.string.play_sample_text));
	}

	/**
	 * Called when the user adjusts the listen while speaking option.
	 */
	private void onListenWhileSpeakingChanged() {
	    Log.d(TAG, "onListenWhileSpeakingChanged()");
	    
	    if( binding.checkListenWhileSpeaking.isChecked() ) {
	        showMessage(getString(R.string.listen_while_speaking_warning));
	    }
	}

	/**
	 * Called when the user changes the listen on launch option.
	 */
	private void onListenOnLaunch() {
        // Permission is asked only when the option is turned on without RECORD_AUDIO granted. On
        // cancel the box is unchecked; the listener fires again but does nothing, because the box
        // is then off.
        if( binding.checkListenOnLaunch.isChecked() && hasPermission(Manifest.permission.RECORD_AUDIO) == false ) {
            requestPermission(Manifest.permission.RECORD_AUDIO, null, new Runnable() {
                @Override
                public void run() {
                    //Canceled so don't listen
                    binding.checkListenOnLaunch.setChecked(false);
                }
            });
        }
	}
	
    /**
     * This will compare the current voice settings to the last settings used to create
     * the TTS cache and clear the cache if the voice or speed changed.
     */
	private void checkClearTTSCache() {
    	// With no voices listed there is nothing to compare, so the cache is never cleared from
    	// here.
    	if( binding.spinnerVoices.getCount() == 0 ) return; //Nothing to check.
    	
    	String sVoice = (String)binding.spinnerVoices.getSelectedTag();
    	long   nSpeed = binding.spinnerVoicesSpeed.getSelectedLong();
    	// Null is treated as empty on both sides, so a null tag against a null LastVoice counts as
    	// no change.
    	if( sVoice == null ) sVoice = "";
    	if( LastVoice == null ) LastVoice = "";
    	
        //See if any of the voice options changed
        if( sVoice.equalsIgnoreCase(LastVoice) == false || nSpeed != LastVoiceSpeed) {
            //Then clear the cache
        	clearTTSCache();
        }
    }
	
    /**
     * Clears the TTS cache to ensure the user is getting all the most
     * up to date dictation if they made changes to the voice or speed.
     */
	private void clearTTSCache() {
        Log.d(TAG, "clearTTSCache()");
        
        // The baseline is updated on the worker only after the cache is cleared. A change made
        // while it runs is compared against the old values.
        Thread pThread = new Thread() {
            @Override
            public void run() {
                TTSHelper.clearCache(getContext());
                LastVoice = (String)binding.spinnerVoices.getSelectedTag();
                LastVoiceSpeed = binding.spinnerVoicesSpeed.getSelectedLong();
            }
        };
        pThread.start();
    }
	
	/**
	 * This will be called in the UI thread after the TTSHelper has been
	 * initialized and we should be able to call most methods.
	 */
	@Override
	protected void onTTSHelperInitialized() {
	    super.onTTSHelperInitialized();
	    
	    loadVoices();
	}
	
    /**
     * This will load the list of voices into the TTS option spinner on the UI.
     */
    private void loadVoices() {
        List<BaseOption> listOptions = new ArrayList<BaseOption>();
        List<TTSHelper.TTSVoice>   listVoices = null;
        Object pPreferred = null;
        // TTSHelper may still be null during onCreateView. onTTSHelperInitialized calls this
        // again to fill the list once it is ready.
        if( TTSHelper != null ) listVoices = TTSHelper.getVoices();
        
        // With no voices, both the spinner and its divider are hidden, and saveSettings then
        // leaves the voice pref alone.
        if( listVoices == null || listVoices.size() == 0 ) {
            //Don't show any options.
            binding.spinnerVoices.setVisibility(View.GONE);
            binding.dividerVoices.setVisibility(View.GONE);
        }
        else {
            binding.spinnerVoices.setVisibility(View.VISIBLE);
            binding.dividerVoices.setVisibility(View.VISIBLE);
            
            for( TTSHelper.TTSVoice voice : listVoices ) {
                // Every voice gets ID 0, so voices are matched only by tag (voice.Data), never by
                // ID.
                listOptions.add(new BaseOption(0, voice.Name, null, voice.Data));
                // If several voices are marked default, the last one wins. If none is, pPreferred
                // stays null.
                if( voice.Default ) pPreferred = voice.Data;
            }
            binding.spinnerVoices.setOptions(listOptions);
            if( binding.spinnerVoices.getCount() > 0 ) {
                // The saved voice wins; the engine's default is used only when the saved tag
                // matches no option.
                if( !binding.spinnerVoices.setOptionByTag(App.Prefs.Audio.getVoiceType()) ) {
                    binding.spinnerVoices.setOptionByTag(pPreferred);
                }
            }
        }
    }
}

package com.zaldanix.clchat.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.MainActivity;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.helpers.CommandParser;
import com.zaldanix.clchat.helpers.Log;
import com.zaldanix.clchat.helpers.SpeechRecognition;
import com.zaldanix.clchat.helpers.TTSHelper;
import com.zaldanix.clchat.helpers.Utility;
import com.zaldanix.clchat.prefs.Prefs;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseFragment extends Fragment {
    public static final String ARG_ID = "id";
    public static final String ARG_COMMAND_ID ="commandID";
    public static final String ARG_CATEGORY_ID = "appID";
    public static final String ARG_DUPLICATE = "duplicate";

    /**
     * Replaced in the constructor by the subclass's simple name.
     */
    protected String TAG = "BaseFragment";
    protected Handler m_handler = null;
    protected int MenuID = 0; //Option menu
    protected boolean IsAttached = false;

    //Speech recognizer, TTS, and sending
    protected boolean Listening = false;          //True while the microphone should be listening
    protected boolean ResumeListeningAfterSpeech = false; //If true, then when TTS is stopped (stopSpeaking) then reset and resume listening
    protected boolean AutoSpeakResponsesIfMicrophoneActive = true; //If the microphone is currently active (Listening = true) then automatically start TTS
    /**
     * sentIndex of the next final speech result expected in order. -1 means recognition was
     * aborted and the next final result is accepted whatever its index. Kept across recreation
     * through onSaveInstanceState/onCreate.
     */
    protected long NextSentIndex = 0;
    /**
     * Bundles with "text" and "index", sorted ascending by "index". Always accessed while
     * synchronized on the list itself.
     */
    private List<Bundle> ListOutOfOrderSpeechResults = new ArrayList<Bundle>();
    protected TTSHelper TTSHelper = null; //Android TTS helper
    private Prefs.OnPrefChangedListener PrefChangedListener = null;
    /**
     * Used as a stack: stashTTS pushes and loadStashTTS pops the last entry.
     */
    private List<TTSHelper.TTSStash> TTSStashList = null;
    /**
     * 0 means no TTS start is recorded. Set on the first onSpeechStart and reset in onSpeechEnd,
     * it gives onLoudSpeech its one-second grace period.
     */
    private long TTSStartTime = 0;
    protected String LastTTSText = null; //The last text that was sent to TTS
    /**
     * -1 until the first speech begins, then reset to 0 at each beginning of speech and
     * accumulated per result.
     */
    protected double LastCreditsUsedVoice = -1; //Total credits used for voice input since the beginning of speech
    private int m_iPermissionCallbackID = 5000000;
    private HashMap<Integer, PermissionInfo> m_hashPermissionCallbacks = new HashMap<Integer, PermissionInfo>();

    private static class PermissionInfo {
        public int CallbackID = 0;
        public Runnable OnSuccess = null;
        public Runnable OnFailure = null;
        public String[] Permissions = null;
    };

    public enum SpeakingState {
        Off,
        Preparing,
        Playing
    };

    public enum MicrophoneState {
        Off,
        Preparing,
        Listening,
        Sending
    };

    public interface OnSpeakingListener {
        /**
         * The parent or hosting activity is listening to the local TTS (text to speech)
         * @param state Off - no speech, Playing - playing text to speech, Preparing - not playing yet
         */
        void onSpeakingState(SpeakingState state);
    }

    public interface OnMicrophoneListener {
        /**
         * The parent or hosting activity is listening to the microphone
         * @param state Off - no microphone, Listening - recording microphone, Preparing - have not started recording yet
         */
        void onMicrophoneState(MicrophoneState state);
    }
    private TTSHelper.OnSpeakingListener TTSHelperListener = null;
    private OnMicrophoneListener MicrophoneListener = null;
    private OnSpeakingListener SpeakingListener = null;
    private ActivityResultLauncher PermissionLauncher = null;

    /**
     * registerForActivityResult must be called before the fragment reaches the created state,
     * which the constructor satisfies.
     */
    public BaseFragment() {
        TAG = this.getClass().getSimpleName();

        //Permission launcher
        PermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String,Boolean> permissions) {
                        onPermissionResult(permissions);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handler bound to the current thread's looper, the main thread in lifecycle callbacks, so
        // posted work runs on the UI thread. It is recreated in onViewCreated.
        m_handler = new Handler();

        //Restore NextSentIndex
        if(savedInstanceState != null && savedInstanceState.containsKey("NextSentIndex"))
            NextSentIndex = savedInstanceState.getLong("NextSentIndex");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        m_handler = new Handler();

        //Register menu provider
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                // Add menu items here
                menu.clear();

                // MenuID 0 means this fragment shows no options menu; clear() drops items added
                // before this provider.
                if(MenuID != 0)
                    menuInflater.inflate(MenuID, menu);
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                // Handle the menu selection
                return (IsAttached ? onMenuItem(menuItem.getItemId()) : false); //If detached from the context, then ignore it and allow the app to continue
            }
        }, getViewLifecycleOwner()); // Removed with the view, so a recreated view does not add a second one

        scaleFonts();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.d(TAG,"onDetach()");
        IsAttached = false;
        Log.d(TAG,"IsAttached = false");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Log.d(TAG,"onAttach()");
        IsAttached = true;
        Log.d(TAG,"IsAttached = true");
    }

    /**
     * Check if a specific permission has been granted
     * @param sPermission android.Manifest.permission.*
     * @return True if permission is granted by the user
     */
    protected boolean hasPermission(String sPermission) {
        return App.hasPermission(getContext(), sPermission);
    }

    /**
     * Check if specific permissions has been granted
     * @param permissionArray android.Manifest.permission.*
     * @return True if all permissions are granted by the user
     */
    protected boolean hasPermission(String[] permissionArray) {
        return App.hasPermission(getContext(), permissionArray);
    }

    /**
     * Shortcut to check and request a permission, simply calls iOnSuccess immediately if already has permission
     * @param arrayPermissions One or more Manifest.permission.* values to check
     * @param iOnSuccess Call this if all permissions were already granted OR after permissions have been granted by the user
     */
    protected void requestPermission(ArrayList<String> arrayPermissions, Runnable iOnSuccess) {
        requestPermission(arrayPermissions, iOnSuccess, null);
    }

    /**
     * Shortcut to check and request a permission, simply calls iOnSuccess immediately if already has permission
     * @param arrayPermissions One or more Manifest.permission.* values to check
     * @param iOnSuccess Call this if all permissions were already granted OR after permissions have been granted by the user
     * @param iOnFail Call this if the user denies any permission or if the permission request fails to prompt
     */
    protected void requestPermission(ArrayList<String> arrayPermissions, Runnable iOnSuccess, Runnable iOnFail) {
        // An empty list takes the null path, which treats the request as granted.
        if(arrayPermissions == null || arrayPermissions.size() == 0)
            requestPermission((String[])null, iOnSuccess, iOnFail);
        else
            requestPermission(arrayPermissions.toArray(new String[arrayPermissions.size()]), iOnSuccess, iOnFail);
    }

    /**
     * Shortcut to check and request a permission, simply calls iOnSuccess immediately if already has permission
     * @param sPermission Manifest.permission.* value to check
     * @param iOnSuccess Call this if all permissions were already granted OR after permissions have been granted by the user
     */
    protected void requestPermission(String sPermission, Runnable iOnSuccess) {
        requestPermission(sPermission, iOnSuccess, null);
    }

    /**
     * Shortcut to check and request a permission, simply calls iOnSuccess immediately if already has permission
     * @param sPermission Manifest.permission.* value to check
     * @param iOnSuccess Call this if all permissions were already granted OR after permissions have been granted by the user
     * @param iOnFail Call this if the user denies any permission or if the permission request fails to prompt
     */
    protected void requestPermission(String sPermission, Runnable iOnSuccess, Runnable iOnFail) {
        requestPermission(new String[] { sPermission }, iOnSuccess, iOnFail);
    }

    /**
     * Shortcut to check and request a permission, simply calls iOnSuccess immediately if already has permission
     * @param arrayPermissions One or more Manifest.permission.* values to check
     * @param iOnSuccess Call this if all permissions were already granted OR after permissions have been granted by the user
     */
    protected void requestPermission(String[] arrayPermissions, Runnable iOnSuccess) {
        requestPermission(arrayPermissions, iOnSuccess, null);
    }

    /**
     * Shortcut to check and request a permission, simply calls iOnSuccess immediately if already has permission
     * @param arrayPermissions One or more Manifest.permission.* values to check
     * @param iOnSuccess Call this if all permissions were already granted OR after permissions have been granted by the user
     * @param iOnFail Call this if the user denies any permission or if the permission request fails to prompt
     */
    protected void requestPermission(String[] arrayPermissions, Runnable iOnSuccess, Runnable iOnFail) {
        if(arrayPermissions == null || arrayPermissions.length == 0) //No permissions, then treat as granted
        {
            if(iOnSuccess != null)
                iOnSuccess.run();

            return;
        }

        // Only permissions not yet granted are requested. If all are granted, iOnSuccess runs
        // synchronously with no prompt.
        ArrayList<String> filteredPermissionArray = new ArrayList<String>();
        for(String currentPermission : arrayPermissions) {
            if(App.hasPermission(getContext(), currentPermission) == false)
                filteredPermissionArray.add(currentPermission);
        }

        if(filteredPermissionArray.size() == 0) {
            if(iOnSuccess != null)
                iOnSuccess.run();
            return;
        } else { //Add callbacks to activity result launcher
            PermissionInfo permissionInfo = new PermissionInfo();
            // IDs count up from 5000000 and are only used as keys into m_hashPermissionCallbacks.
            permissionInfo.CallbackID = m_iPermissionCallbackID++;
            permissionInfo.OnSuccess = iOnSuccess;
            permissionInfo.OnFailure = iOnFail;
            permissionInfo.Permissions = filteredPermissionArray.toArray(new String[filteredPermissionArray.size()]);

            if(m_hashPermissionCallbacks != null)
                m_hashPermissionCallbacks.put(permissionInfo.CallbackID, permissionInfo);

            try {
                Log.d(TAG, "requestPermission() " + filteredPermissionArray.toString());
                // The prompt is asynchronous; the outcome arrives in onPermissionResult. If launch
                // throws, iOnFail runs right away.
                PermissionLauncher.launch(permissionInfo.Permissions);
            } catch(Exception e) {
                Log.e(TAG, "requestPermission()", e);

                if(iOnFail != null)
                    iOnFail.run();
            }
        }

        return;
    }

    /**
     * Called after the user dismisses the requestPermission() prompt (or if it fails)
     * Then find our saved callbacks and call the appropriate callback (OnSuccess, OnFailure)
     * @param permissionMap Boolean results of each requested permission
     */
    protected void onPermissionResult(Map<String,Boolean> permissionMap) {
        Log.d(TAG, "onPermissionResult()");

        if(m_hashPermissionCallbacks == null)
            return;

        //Debugging
        for(String iterKey : permissionMap.keySet()) {
            Log.d(TAG, "onPermissionResult() " + iterKey + ": " + permissionMap.get(iterKey));
        }

        //Find the matching permission request
        boolean permissionResult = true;
        PermissionInfo permissionInfo = null;
        // A stored request matches when every permission it asked for is a key in the result map.
        // The first match in hash iteration order is used, and the method returns after handling
        // it.
        for(int iterHash : m_hashPermissionCallbacks.keySet()) {
            permissionInfo = m_hashPermissionCallbacks.get(iterHash);
            permissionResult = true;
            for(String permissionName : permissionInfo.Permissions) {
                if(permissionMap.containsKey(permissionName) == false) {
                    Log.d(TAG, "onPermissionResult() failed to find matching permissionInfo");
                    permissionResult = false;
                    break;
                }
            }

            if(permissionResult == false)
                continue;

            //Found the matching permission request, now call the appropriate callback
            if(permissionInfo != null) {
                // Handled, so a later request for the same permissions does not match it
                m_hashPermissionCallbacks.remove(iterHash);

                // Success requires every value in the result map to be true. A single denial runs
                // OnFailure instead.
                permissionResult = true;
                for (String iterKey : permissionMap.keySet()) {
                    permissionResult = permissionMap.get(iterKey);

                    if(permissionResult == false)
                        break;
                }

                if(permissionResult == true) {
                    if(permissionInfo.OnSuccess != null)
                        permissionInfo.OnSuccess.run();
                } else {
                    if(permissionInfo.OnFailure != null)
                        permissionInfo.OnFailure.run();
                }
            }

            return;
        }
    }

    /**
     * Show the loading progress. Use hideProgress() to hide it.
     */
    protected void showProgress() {
        // Progress calls are forwarded only when hosted by MainActivity; otherwise they do
        // nothing.
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof MainActivity)
            ((MainActivity) getActivity()).showProgress();
    }

    /**
     * Show the loading progress. Use hideProgress() to hide it.
     * @param iProgress Current progress value
     * @param iMax Maximum progress value
     */
    protected void showProgress(int iProgress, int iMax) {
        showProgress(iProgress, iMax, null);
    }

    /**
     * Show the loading progress. Use hideProgress() to hide it.
     * @param iProgress Current progress value
     * @param iMax Maximum progress value
     * @param sMessage Text/title to show in GUI
     */
    protected void showProgress(int iProgress, int iMax, String sMessage) {
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof MainActivity)
            ((MainActivity) getActivity()).showProgress(iProgress, iMax, sMessage);
    }

    /**
     * Hide the loading progress dialog
     */
    protected void hideProgress() {
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof MainActivity)
            ((MainActivity) getActivity()).hideProgress();
    }

    /**
     * Check if the loading progress dialog is visible
     * @return True if showProgress() was called recently and hideProgress() was not called
     */
    protected boolean isProgressVisible() {
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof MainActivity)
            return ((MainActivity) getActivity()).isProgressVisibile();

        return false;
    }

    /**
     * Shortcut to close the most recent fragment
     */
    protected void closeFragment() {
        // getParentFragmentManager throws IllegalStateException when the fragment is not
        // associated with a manager; that is caught and logged.
        try {
            if(getParentFragmentManager() != null)
                getParentFragmentManager().popBackStack();
        } catch(Exception e) {
            Log.e(TAG, "closeFragment()");
        }
    }

    /**
     * Also clears IsAttached, so voice and speaking callbacks arriving after the view is gone are
     * dropped until onResume sets it again.
     */
    public void onDestroyView() {
        super.onDestroyView();

        Log.d(TAG,"onDestroyView()");
        IsAttached = false;
        Log.d(TAG,"IsAttached = false");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        // Set again here because onDestroyView clears it while the fragment can still return from
        // the back stack.
        IsAttached = true;
        Log.d(TAG,"IsAttached = true");

        FragmentActivity activity = getActivity();
        if(activity instanceof MainActivity)
            ((MainActivity)activity).onFragmentAttached(this);

        //Prefs
        if(PrefChangedListener == null) {
            PrefChangedListener = new Prefs.OnPrefChangedListener() {
                @Override
                public void onPrefChanged(String sName) {
                    BaseFragment.this.onPrefChanged(sName);
                }
            };
        }
        App.Prefs.addOnPrefChangedListener(PrefChangedListener);

        //Restart the microphone if the activity is listening
        if(getMicrophoneState() == MicrophoneState.Listening)
            startListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");

        App.Prefs.saveInBackground();
        App.Prefs.removeOnPrefChangedListener(PrefChangedListener);
    }

    /**
     * Once a pref is changed using Prefs.*, our onPrefChanged event will fire and send us here
     * @param sPrefName Name of the changed pref
     */
    protected void onPrefChanged(String sPrefName) {

    }

    protected NavController getNavController() {
        return NavHostFragment.findNavController(getFragment());
    }

    protected void navigate(int resourceID) {
        navigate(resourceID, null);
    }

    protected void navigate(int resourceID, Bundle args) {
        if(getNavController() != null) {
            Log.logBackStack(getNavController().getCurrentBackStack().getValue(), "Before");
            getNavController().navigate(resourceID, args);
            Log.logBackStack(getNavController().getCurrentBackStack().getValue(), "After");
        }
    }

    protected BaseFragment getFragment() {
        return this;
    }

    //region Speaking/TTS/Listening/SpeechRecognition (or Sending) events
    /** Set the listener notified of microphone state changes
     * @param oListener OnMicrophoneListener which will be used to send microphone events, set null to disable it
     */
    public void setMicrophoneListener(OnMicrophoneListener oListener) {
        MicrophoneListener = oListener;
    }

    /** Set the listener notified of TTS speaking state changes
     * @param oListener OnSpeakingListener which will be used to send TTS speaking events, set null to disable it
     */
    public void setSpeakingListener(OnSpeakingListener oListener) {
        SpeakingListener = oListener;
    }

    /**
     * Listening is set before checkAndLaunchSpeechRecognition because that method branches on it.
     * While TTS speaks, the state is Preparing and listening resumes after the speech.
     */
    public void startListening() {
        if(IsAttached == false)
            return;

        Log.d(TAG, "startListening()");
        Listening = true;
        checkAndLaunchSpeechRecognition();

        if(isSpeaking()) { //If we are currently speaking, then we will listen right after it is finished talking
            sendMicrophoneState(MicrophoneState.Preparing);
            ResumeListeningAfterSpeech = true;
        }
        else {
            sendMicrophoneState(MicrophoneState.Listening);
        }

        hideKeyboard();
    }

    /**
     * Call onMicrophoneState() to MicrophoneState.Off
     */
    public void stopListening() {
        if(IsAttached == false)
            return;

        Log.d(TAG, "stopListening()");
        // Cancels a pending resume only while TTS is speaking; otherwise
        // ResumeListeningAfterSpeech is left as is.
        if(isSpeaking())
            ResumeListeningAfterSpeech = false;

        Listening = false;
        checkAndLaunchSpeechRecognition();
        sendMicrophoneState(MicrophoneState.Off);
    }

    public boolean isListening() {
        // Also true while recognition is paused for TTS and waiting to resume.
        return Listening || ResumeListeningAfterSpeech;
    }

    /**
     * Builds a fresh recognition listener on every call while Listening. A running recognizer only
     * gets the listener swapped, otherwise it is closed and restarted. Either way NextSentIndex
     * resyncs to the recognizer. With Listening false the recognizer is closed.
     */
    protected void checkAndLaunchSpeechRecognition() {
        if(IsAttached == false)
            return;

        if(Listening)
            SpeechRecognition.setTargetAmplitude((int) App.Prefs.Audio.getTargetAmplitude()); //Use the saved target amplitude

        if(Listening) {
            hideProgress();

            SpeechRecognition.SpeechRecognitionListener recognitionListener = new SpeechRecognition.SpeechRecognitionListener(getContext()) {
                @Override
                public void onBeginningOfSpeech() {
                    super.onBeginningOfSpeech();
                    BaseFragment.this.onBeginningOfSpeech();

                    LastCreditsUsedVoice = 0;
                }

                @Override
                public void onVoiceResults(ArrayList<String> results, float[] amplitude, boolean bFinal, String sSessionUUID, long lSpeechLength, long lSentIndex, int iSpeechPoints) {
                    super.onVoiceResults(results, amplitude, bFinal, sSessionUUID, lSpeechLength, lSentIndex, iSpeechPoints);

                    if(bFinal) {
                        if(results != null && results.size() > 0) {
                            // During calibration the final result sets the new target amplitude
                            // (saved and applied at once) and its text is never passed to
                            // onSpeechResults.
                            if(isCalibratingMicrophone()) {
                                int iNewTargetAmplitude = SpeechRecognition.getLastSpeechAmplitude();
                                Log.d(TAG, "Microphone calibration using target amplitude: " + iNewTargetAmplitude);
                                App.Prefs.Audio.setTargetAmplitude(iNewTargetAmplitude);
                                SpeechRecognition.setTargetAmplitude(iNewTargetAmplitude);
                                stopMicrophoneCalibration();

                                // Only moves forward, so a calibration result is treated as
                                // consumed. For example, lSentIndex 4 with NextSentIndex 3 gives
                                // 5.
                                if(NextSentIndex < lSentIndex + 1) //Sync the index
                                    NextSentIndex = lSentIndex + 1;
                            }
                            else if(lSentIndex == NextSentIndex || NextSentIndex == -1) { //In order (or speech recognition restarted so reset index), so handle and increment index
                                onSpeechResults(results.get(0));

                                // Set from lSentIndex instead of incremented, so after a -1 reset
                                // the index resyncs to whatever the recognizer sent (result 7
                                // gives 8).
                                NextSentIndex = lSentIndex + 1;
                                // Must run after NextSentIndex is updated, or the queued next
                                // result would not match.
                                sendOutOfOrderSpeechResults();
                            }
                            else //Not in order, so add it to the list of out of order results
                                onSpeechResultsOutOfOrder(results.get(0), lSentIndex);
                        }
                    }
                    else if(isCalibratingMicrophone() == false) {
                        // Partial results are suppressed while calibrating.
                        if(results != null && results.size() > 0)
                            onPartialSpeechResults(results.get(0));
                    }

                    //Speech usage (credits)
                    if(isCalibratingMicrophone() == false) { //Only update the credits if we are not calibrating the microphone
                        //Record the speech usage and subtract the credits it used
                        double dCreditsUsed = App.DB.DailyTokens.updateDailySpeech(iSpeechPoints, 0);
                        // Runs for partial and final results alike, charging iSpeechPoints each
                        // time. The balance is clamped at zero: 10 credits minus 0.5 used gives
                        // 9.5, minus 12 used gives 0.
                        double dCredits = App.Prefs.General.getCredits() - dCreditsUsed;
                        if(dCredits < 0)
                            dCredits = 0;

                        // Turns the -1 "no speech yet" marker into 0 before adding.
                        if(LastCreditsUsedVoice < 0)
                            LastCreditsUsedVoice = 0;
                        LastCreditsUsedVoice += dCreditsUsed;

                        App.Prefs.General.setCredits(dCredits);
                        App.Prefs.saveInBackground();
                    }
                }

                @Override
                public void showProgress(boolean bShow) {
                    super.showProgress(bShow);

                    //Update onMicrophoneState()
                    if(getMicrophoneState() != MicrophoneState.Listening)
                        sendMicrophoneState((bShow ? MicrophoneState.Preparing : MicrophoneState.Listening));
                }

                public void updateSpeechPoints(int iPoints) {
                    super.updateSpeechPoints(iPoints);

                    onSpeechPoints(iPoints);
                }

                @Override
                public void onReadyForSpeech(Bundle params) {
                    super.onReadyForSpeech(params);

                    sendMicrophoneState(MicrophoneState.Listening);
                }

                @Override
                public void onLoudSpeech() {
                    super.onLoudSpeech();

                    BaseFragment.this.onLoudSpeech();
                }

                @Override
                public void onAmplitudeStatus(int iAmplitude, int iTargetAmplitude, int iAmplitudeStart, int iAmplitudeStop) {
                    super.onAmplitudeStatus(iAmplitude, iTargetAmplitude, iAmplitudeStart, iAmplitudeStop);

                    BaseFragment.this.onAmplitudeStatus(iAmplitude, iTargetAmplitude, iAmplitudeStart, iAmplitudeStop);
                }

                @Override
                public void onError(int iError) {
                    super.onError(iError);

                    onSpeechRecognitionError(iError, getErrorMessage(iError));

                    //The index must be reset too since speech recognition was aborted unexpectedly
                    NextSentIndex = -1; //Indicate this is a new connection and the NextSentIndex will be readjusted
                }

                @Override
                public void onProcessing(SpeechRecognition.ProcessingState state) {
                    super.onProcessing(state);

                    onSpeechProcessing(state);
                }

                public void onPause() {
                    super.onPause();

                    // Off only when nothing wants the microphone back; a pause for TTS reports
                    // Preparing.
                    if(Listening == false && ResumeListeningAfterSpeech == false) //We are still trying to fully be off, send now
                        sendMicrophoneState(MicrophoneState.Off);
                    else
                        sendMicrophoneState(MicrophoneState.Preparing);
                }

                public void onResume() {
                    super.onResume();

                    sendMicrophoneState(MicrophoneState.Listening);
                }
            };

            if(SpeechRecognition.isSpeechRecognitionStarted() == false) {
                // Closed before starting so no earlier recognizer session is left behind under the
                // new listener.
                SpeechRecognition.closeSpeechRecognition();
                SpeechRecognition.startSpeechRecognition(getContext(), recognitionListener);

                // Started paused while TTS plays. It is resumed through resumeListening when the
                // speech ends.
                if(isSpeaking())
                    SpeechRecognition.pauseSpeechRecognition();

                NextSentIndex = SpeechRecognition.getSentIndex(); //Synchronize with SpeechRecognition position
            } else {
                SpeechRecognition.setSpeechRecognitionListener(recognitionListener);
                NextSentIndex = SpeechRecognition.getSentIndex(); //Synchronize with SpeechRecognition position
            }
        } else {
            if(SpeechRecognition.isSpeechRecognitionStarted())
                SpeechRecognition.closeSpeechRecognition();
        }
    }

    protected void onBeginningOfSpeech()
    {
        Log.d(TAG, "onBeginningOfSpeech()");
    }

    protected boolean onPartialSpeechResults(String sSpeech) {
        return false;
    }

    protected void onAmplitudeStatus(int iAmplitude, int iTargetAmplitude, int iAmplitudeStart, int iAmplitudeEnd) {

    }

    /**
     * Creates the Android TTS helper only once. The listener is also created once and set again on
     * every call.
     */
    protected void verifyTTSHelper() {
        //Fully qualified since the TTSHelper field hides the class name in expressions
        if(TTSHelper == null)
            TTSHelper = com.zaldanix.clchat.helpers.TTSHelper.create(getContext(), com.zaldanix.clchat.helpers.TTSHelper.TTSType.Android);

        //Set new TTS Listener
        if(TTSHelperListener == null) {
            TTSHelperListener = new TTSHelper.OnSpeakingListener() {
                @Override
                public void onSpeechStart() {
                    BaseFragment.this.onSpeechStart();
                }

                @Override
                public void onSpeechEnd() {
                    BaseFragment.this.onSpeechEnd();
                }

                @Override
                public void onSegmentError() {
                    Log.d(TAG, "onSegmentError()");
                    // A failed segment is treated as the end of speech, so a paused microphone is
                    // resumed as well as an error being shown.
                    BaseFragment.this.onSpeechEnd();
                    showMessage(getString(R.string.server_error_unable_to_speak));
                }

                @Override
                public void onInitialized() {
                    Log.d(TAG, "onInitialized()");
                    BaseFragment.this.onTTSHelperInitialized();
                }
            };
        }
        TTSHelper.setListener(TTSHelperListener);
    }

    /**
     * Speak the text using the current voice, speed and pitch settings
     * @param sText Text to speak
     */
    private void textToSpeech(String sText) {
        // Returns without speaking when detached, when TTS is already active (there is no queue)
        // or when credits are zero or below.
        if(IsAttached == false)
            return;

        //Check if we are already playing or buffering some TTS
        if(isSpeaking()) {
            Log.d(TAG, "textToSpeech() already active, ignoring");
            return;
        }

        //Verify credits
        if(App.Prefs.General.getCredits() <= 0) {
            Log.d(TAG, "sendText() Ignoring, out of credits");

            showMessage(getString(R.string.error_out_of_credits));
            return;
        }

        Log.d(TAG, "textToSpeech(" + sText + ")");
        verifyTTSHelper();
        // Preparing is sent before speak(); Playing follows from onSpeechStart.
        onSpeakingState(SpeakingState.Preparing);

        //Update voice settings
        TTSHelper.setVoice(App.Prefs.Audio.getVoiceType());
        TTSHelper.setVoiceSpeed((int) App.Prefs.Audio.getVoiceSpeed());
        TTSHelper.setVoicePitch((int) App.Prefs.Audio.getVoicePitch());

        TTSHelper.speak(sText);

        //Remember text in case of repeat
        LastTTSText = sText;

        //Speech usage (credits)
        if(TTSHelper.getTTSType() == com.zaldanix.clchat.helpers.TTSHelper.TTSType.ChatGPT) {
            // Only the ChatGPT TTS type is charged, by character count, on a separate thread. The
            // Android TTS type is not charged here.
            int iCharacterCount = sText.length();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    //Record the spoken characters and subtract the credits they used
                    double dCredits = App.DB.DailyTokens.updateDailySpeech(0, iCharacterCount);
                    dCredits = App.Prefs.General.getCredits() - dCredits;

                    App.Prefs.General.setCredits(dCredits);
                    App.Prefs.saveInBackground();
                }
            };
            thread.start();
        }
    }

    protected boolean onSpeechResults(String text) {
        if(IsAttached == false)
            return false;

        // Voice commands are only checked while listening or paused for speech. True means the
        // text was consumed.
        if(isListening() && handleVoiceCommand(text)) { //Handled
            hideProgress();
            return true;
        }

        return false;
    }

    /**
     * A speech result has been received, but is out of sync with the previous speech result, so we must queue it
     * and process it once the results before it have been processed
     * @param sText Text to process
     * @param lSpeechIndex The results sentIndex (NextSentIndex should match the next-in-order sentIndex)
     * @return True if we have added the result to our wait-list
     */
    protected boolean onSpeechResultsOutOfOrder(String sText, long lSpeechIndex) {
        Log.d(TAG, "onSpeechResultsOutOfOrder() " + lSpeechIndex + " index, instead of " + NextSentIndex + " [" + sText + "]");

        synchronized (ListOutOfOrderSpeechResults) { //Lock since other threads will access this list
            Bundle bundle = new Bundle();
            bundle.putString("text", sText);
            bundle.putLong("index", lSpeechIndex);

            //Add this result in order with its speech_index so we can process it in order later
            int iListCount = ListOutOfOrderSpeechResults.size();
            // Keeps the list ascending by index: inserting 6 into [5, 7] gives [5, 6, 7]. An equal
            // index goes after the existing entry.
            for(int i = 0; i < iListCount; i++) {
                if(lSpeechIndex < ListOutOfOrderSpeechResults.get(i).getLong("index")) { //Insert it before here
                    ListOutOfOrderSpeechResults.add(i, bundle);
                    return true;
                }
            }

            //Not inserted, so add it to the end
            ListOutOfOrderSpeechResults.add(bundle);
        }

        return true;
    }

    /**
     * Process all queued out of order speech results which match NextSentIndex (next in-order index) and continue until the next one doesn't match;
     * Start with ListOutOfOrderSpeechResults[0]
     */
    protected void sendOutOfOrderSpeechResults() {
        synchronized (ListOutOfOrderSpeechResults) { //Lock since other threads will access this list
            if(ListOutOfOrderSpeechResults.size() > 0)
                Log.d(TAG, "sendOutOfOrderSpeechResults()");
            else
                return;

            while(ListOutOfOrderSpeechResults.size() > 0) {
                Bundle bundle = ListOutOfOrderSpeechResults.get(0);
                long lSpeechIndex = bundle.getLong("index");

                // Drains from the head and stops at the first gap. With NextSentIndex 3 and queued
                // [3, 4, 6], it handles 3 and 4, leaves 6 queued and ends with NextSentIndex 5.
                // onSpeechResults runs while the list lock is held.
                if (lSpeechIndex == NextSentIndex) {
                    String sText = bundle.getString("text");
                    // Updated before onSpeechResults so anything it triggers already sees the next
                    // expected index.
                    NextSentIndex = lSpeechIndex + 1; //Increment the next in-order index and try again

                    onSpeechResults(sText);
                    ListOutOfOrderSpeechResults.remove(0);
                } else {
                    //Not in sync yet, so wait for the missing result
                    return;
                }
            }
        }
    }

    /**
     * Pausing here sets ResumeListeningAfterSpeech so stopSpeaking or onSpeechEnd restarts
     * recognition afterwards.
     */
    protected void startSpeaking(String sText) {
        Log.d(TAG, "startSpeaking()");

        //Pause listening while speaking
        if(Listening) {
            SpeechRecognition.pauseSpeechRecognition();
            ResumeListeningAfterSpeech = true;
        }

        //Say the response
        textToSpeech(sText);
    }

    /**
     * Stop speaking and resume listening if it was paused for the speech
     */
    public void stopSpeaking() {
        Log.d(TAG, "stopSpeaking()");

        if(TTSHelper != null && TTSHelper.isSpeaking())
            TTSHelper.stop();

        onSpeakingState(SpeakingState.Off); //To stop the spinner in the microphone button

        // resumeListening clears ResumeListeningAfterSpeech, so this runs once per paused speech.
        if(ResumeListeningAfterSpeech)
            resumeListening();
    }

    /**
     * Check if the local Text To Speech is active or not!
     * @return True if the TTS helper is speaking right now
     */
    public boolean isSpeaking() {
        if(TTSHelper != null && TTSHelper.isSpeaking())
            return true;

        return false;
    }

    protected void onSpeechStart() {
        Log.d(TAG, "onSpeechStart()");

        //Update App UI
        onSpeakingState(SpeakingState.Playing);

        //Update SpeechRecognition settings
        if(App.Prefs.Audio.isListenWhileSpeaking())
            SpeechRecognition.setSpeechMode(1); //Speech mode while TTS is playing

        //Remember when TTS started
        if(TTSStartTime == 0)
            TTSStartTime = System.currentTimeMillis();
    }

    /**
     * Flags change at once so isListening stays true, but the recognizer only resumes 500 ms later
     * on m_handler.
     */
    protected void resumeListening() {
        Listening = true;
        ResumeListeningAfterSpeech = false;

        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "resumeListening() after delay");
                SpeechRecognition.resumeSpeechRecognition(); //Resume after a short delay
            }
        }, 500);
    }

    /**
     * Called by the TTS listener both on normal end and on a segment error.
     */
    protected void onSpeechEnd() {
        Log.d(TAG, "onSpeechEnd()");

        //Update SpeechRecognition settings
        boolean bResumeListening = ResumeListeningAfterSpeech; //Remember this, and clear it so stopSpeaking does not resume listening too
        ResumeListeningAfterSpeech = false;
        stopSpeaking();
        // Restores mode 0 after onSpeechStart may have switched to mode 1.
        SpeechRecognition.setSpeechMode(0); //Normal speech mode
        if(bResumeListening)
            resumeListening();

        onSpeakingState(SpeakingState.Off); //To stop the spinner in the microphone button (and ensure it is off)
        TTSStartTime = 0;
    }

    /**
     * Unlike the other host helpers, this assumes the activity is a MainActivity and casts without
     * checking.
     */
    protected void scaleFonts() {
        ((MainActivity)getActivity()).scaleFonts();
    }

    /**
     * Posted to m_handler so the listener runs on its thread. The listener is checked again at run
     * time since it may be cleared in between.
     */
    private void sendMicrophoneState(final MicrophoneState state) {
        Log.d(TAG, "sendMicrophoneState(" + state + ")");
        if(MicrophoneListener != null) { //Notify on the handler's thread
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if(MicrophoneListener != null)
                        MicrophoneListener.onMicrophoneState(state);
                }
            });
        }
    }

    /**
     * Get the current microphone state
     * @return MicrophoneState.Off if the activity does not exist
     */
    protected MicrophoneState getMicrophoneState() {
        MicrophoneState microphoneState = MicrophoneState.Off;

        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof MainActivity)
            microphoneState = ((MainActivity)getActivity()).getMicrophoneState();

        return microphoneState;
    }

    /**
     * Speaking states are dropped while not attached.
     */
    protected void onSpeakingState(final SpeakingState state) {
        if(IsAttached == false)
            return;

        Log.d(TAG, "onSpeakingState(" + state + ")");
        if(SpeakingListener != null) { //Notify on the handler's thread
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if(SpeakingListener != null)
                        SpeakingListener.onSpeakingState(state);
                }
            });
        }
    }

    /**
     * Save NextSentIndex so it can be restored in onCreate()
     * @param outState
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if(outState != null ) //Save our NextSentIndex
            outState.putLong("NextSentIndex", NextSentIndex);
    }

    /**
     * Nothing is pushed when stash() returns null.
     */
    protected void stashTTS() {
        if(TTSHelper == null) {
            Log.e(TAG, "stashTTS() failed, invalid TTSHelper");
            return;
        }

        Log.d(TAG, "stashTTS()");
        TTSHelper.TTSStash ttsStash = TTSHelper.stash();
        if(ttsStash != null) {
            if(TTSStashList == null)
                TTSStashList = new ArrayList<TTSHelper.TTSStash>();

            TTSStashList.add(ttsStash);
        }
    }

    /**
     * Pops the most recent stash (last in, first out); does nothing when the list is empty or
     * null. The list only fills through stashTTS, which needs a TTSHelper.
     */
    protected void loadStashTTS() {
        Log.d(TAG, "loadStashTTS()");
        if(TTSStashList != null && TTSStashList.size() > 0) {
            TTSHelper.TTSStash ttsStash = TTSStashList.get(TTSStashList.size() - 1);

            TTSStashList.remove(TTSStashList.size() - 1);

            onSpeakingState(SpeakingState.Preparing);
            TTSHelper.loadStash(ttsStash);
            TTSHelper.resume();
        }
    }

    /**
     * "stop" pauses TTS without stashing it, "resume" pops the latest stash, and any other text
     * returns false so it is not treated as a command.
     */
    protected boolean handleVoiceCommand(String sResult) {
        boolean bHandled = true; //Default to true, unless none of the following matched
        CommandParser commandParser = new CommandParser(sResult);

        if (commandParser.isCommand("stop")) {
            if(TTSHelper != null)
                TTSHelper.pause();
        }
        else if (commandParser.isCommand("resume")) {
            loadStashTTS();
        }
        else
            return false;

        return bHandled;
    }

    protected void onLoudSpeech() {
        //Only interrupt TTS if listening while speaking is enabled
        if(App.Prefs.Audio.isListenWhileSpeaking() == false)
            return;

        long lNow = System.currentTimeMillis();
        long lDiff = lNow - TTSStartTime;
        // Loud input in the first 1000 ms of TTS is ignored. With TTSStartTime 0 (no TTS start
        // recorded) the difference is the whole clock value, so it always halts.
        if(lDiff > 1000) { //Halt TTS and stash it so it can be resumed later
            Log.d(TAG, "onLoudSpeech() Halting TTS");

            // Order matters here. Normal speech mode is restored, then TTS is paused and stashed
            // before stopSpeaking, so the stash captures the paused position. stopSpeaking may
            // then resume listening.
            SpeechRecognition.setSpeechMode(0);

            if(TTSHelper != null)
                TTSHelper.pause();

            stashTTS();
            stopSpeaking();
        } else {
            Log.d(TAG, "onLoudSpeech() Ignoring noise that would halt TTS, since still in first second of speech");
        }
    }

    /**
     * Shortcut to show a long Snackbar message, since that is the most common message
     * @param sMessage The text shown within the Snackbar
     */
    protected void showMessage(String sMessage) {
        Log.d(TAG, "showMessage(" + sMessage + ")");
        hideKeyboard();

        //Ensure we are on the UI thread
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                // The view may be destroyed by the time the post runs, in which case no message is
                // shown.
                View rootView = getView();
                if(rootView != null)
                    Snackbar.make(rootView, sMessage, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Show a message within the snackbar duration we want
     * @param sMessage The text shown within the Snackbar
     * @param iSnackbarLength Snackbar.LENGTH_INDEFINITE (-2) if you always want to see this message until the user dismisses it, or for simple messages use Snackbar.LENGTH_SHORT (-1)
     */
    protected void showMessage(String sMessage, int iSnackbarLength) {
        Log.d(TAG, "showMessage(" + sMessage + ")");
        hideKeyboard();
        //Ensure we are on the UI thread
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                View rootView = getView();
                if(rootView != null) {
                    // An indefinite Snackbar gets an OK action so the user has a way to dismiss
                    // it.
                    if(iSnackbarLength == Snackbar.LENGTH_INDEFINITE) {
                        Snackbar.make(rootView, sMessage, iSnackbarLength)
                                .setAction(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //Do nothing, the snackbar will close
                                    }
                                })
                                .show();
                    }
                    else
                        Snackbar.make(rootView, sMessage, iSnackbarLength).show();
                }
            }
        });
    }

    /**
     * Called when an error from local SpeechRecognition occurs, just show a message
     * @param iError Error code
     * @param sError Error message
     */
    protected void onSpeechRecognitionError(int iError, String sError) {
        if(IsAttached == false)
            return;

        Log.d(TAG, "onSpeechRecognitionError(" + iError + ", " + sError + ")");

        int iSnackbarLength = Snackbar.LENGTH_SHORT;
        String sMessage = getString(R.string.server_error_unable_to_listen) + ": " + sError;

        //This error shows its own message until the user dismisses it
        if(iError == 5298142) {
            sMessage = sError;
            iSnackbarLength = Snackbar.LENGTH_INDEFINITE;
        }

        showMessage(sMessage, iSnackbarLength);
    }

    /**
     * Hide the keyboard if it is open
     */
    protected void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =(InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void onSpeechPoints(int iPoints) {

    }

    protected void onSpeechProcessing(SpeechRecognition.ProcessingState state) {
        if(IsAttached == false)
            return;

        Log.d(TAG, "onSpeechProcessing(" + state + ")");
    }

    /**
     * Check with the associated app to see if it is in a calibrating state
     * @return True if the associated app is calibrating, false otherwise
     */
    protected boolean isCalibratingMicrophone() {
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof MainActivity)
            return ((MainActivity)activity).isCalibratingMicrophone();

        return false;
    }

    /**
     * Ask the associated app to stop calibrating the microphone
     */
    protected void stopMicrophoneCalibration() {
        Log.d(TAG, "stopMicrophoneCalibration()");
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof MainActivity)
            ((MainActivity)activity).stopMicrophoneCalibration();
    }

    /**
     * @return True if we are on the main UI thread right now
     */
    protected boolean isUIThread() {
        return Looper.getMainLooper().isCurrentThread();
    }

    protected void onTTSHelperInitialized() {

    }
    //endregion

    //region showTextInput() - get text from the user
    public interface OnTextInputListener {
        void onResult(boolean bOK, String sText);
    }

    /**
     * Simple quick way to prompt the user for text.
     * @param sMessage Top message (used as an edit hint)
     * @param textInputListener After the user interacts with dialog, we will call this method with user's choice and edit text value
     */
    protected void showTextInput(String sMessage, final OnTextInputListener textInputListener) {
        TextInputInfo textInputInfo = new TextInputInfo();
        textInputInfo.Message = sMessage;

        showTextInput(textInputInfo, textInputListener);
    }

    /**
     * Inner class: creating one needs an enclosing BaseFragment instance.
     */
    public class TextInputInfo {
        public String Message = null; //Used as the edit hint
        public String OKText = null; //If null, uses getString(R.string.ok)
        public String CancelText = null; //If null, uses getString(R.string.cancel)
        public String InitialText = null;
        public String URLText = null;
        public String URL = null;
        public String URLText2 = null;
        public String URL2 = null;
    }

    /**
     * Prompt the user for text, optionally showing up to two links
     * @param textInfo Defines the hint, initial text, button texts and links of the dialog
     * @param textInputListener After the user interacts with dialog, we will call this method with user's choice and edit text value
     */
    protected void showTextInput(TextInputInfo textInfo, final OnTextInputListener textInputListener) {
        if(textInfo == null)
            return;

        Context context = getContext();
        if(context == null) {
            Log.d(TAG, "showTextInput() Unable to show dialog, invalid context");
            return;
        }

        AlertDialog.Builder dialogBuilder = null;
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.app_name);

        // Inflated against the fragment view for layout params but not attached, since the dialog
        // hosts it.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.textinput, (ViewGroup)getView(), false);
        final EditText editText = dialogView.findViewById(R.id.editText);
        editText.setHint(textInfo.Message);
        if(textInfo.InitialText != null && textInfo.InitialText.length() > 0)
            editText.setText(textInfo.InitialText);

        //URL 1
        if(textInfo.URL != null && textInfo.URL.length() > 0) {
            TextView textURL = dialogView.findViewById(R.id.textURL);
            textURL.setText(Utility.htmlText(textInfo.URL, textInfo.URLText));
            textURL.setVisibility(View.VISIBLE);
            textURL.setMovementMethod(LinkMovementMethod.getInstance());
        }

        //URL 2
        if(textInfo.URL2 != null && textInfo.URL2.length() > 0) {
            TextView textURL2 = dialogView.findViewById(R.id.textURL2);
            textURL2.setText(Utility.htmlText(textInfo.URL2, textInfo.URLText2));

            textURL2.setVisibility(View.VISIBLE);
            textURL2.setMovementMethod(LinkMovementMethod.getInstance());
        }

        dialogBuilder.setView(dialogView);
        // A null or empty OKText or CancelText falls back to the standard string.
        dialogBuilder.setPositiveButton((textInfo.OKText != null && textInfo.OKText.length() > 0 ? textInfo.OKText: getString(R.string.ok)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(textInputListener != null)
                    textInputListener.onResult(true, editText.getText().toString());
            }
        });
        dialogBuilder.setNegativeButton((textInfo.CancelText != null && textInfo.CancelText.length() > 0 ? textInfo.CancelText: getString(R.string.cancel)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(textInputListener != null)
                    textInputListener.onResult(false, null);
            }
        });
        dialogBuilder.show();

        // Posted so focus is requested after the dialog has been shown.
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
            }
        });
    }

    //endregion

    /**
     * Called when a pulldown menu item is selected
     * @param itemID item resource id
     * @return true if it was handled
     */
    protected boolean onMenuItem(int itemID) {
        return false;
    }
}

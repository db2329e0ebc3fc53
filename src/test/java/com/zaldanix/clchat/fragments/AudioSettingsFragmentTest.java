package com.zaldanix.clchat.fragments;

import static com.zaldanix.clchat.AppTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Spinner;

import com.zaldanix.clchat.FakePlayBilling;
import com.zaldanix.clchat.MainActivity;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.helpers.BaseOption;
import com.zaldanix.clchat.prefs.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The Audio settings screen as the drawer opens it: the settings are saved and shown again, and Play sample speaks with them. */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingsFragmentTest {
    @Before
    public void setUp() {
        // Spinners tell their listener of a new selection on layout, as on a device (not at once in setSelection)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // J13: speed, pitch, save-volume, listen-while-speaking, auto-disable and listen-on-launch are saved and shown again;
    // Play sample is refused without credits and speaks the sample text at that speed and pitch once credits are bought
    @Test
    @Config(shadows = FakePlayBilling.ShadowBuilder.class)
    public void settingsAreSavedAndShownAgainAndThePlaySampleSpeaksWithThem() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);   // the microphone was allowed before
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            openAudioSettings(activity);
            assertEquals(100, selected(activity, R.id.spinnerVoicesSpeed));
            assertEquals(100, selected(activity, R.id.spinnerVoicePitch));
            assertTrue(isChecked(activity, R.id.checkSaveVolume));
            assertFalse(isChecked(activity, R.id.checkListenWhileSpeaking));
            assertEquals(300000, selected(activity, R.id.spinnerAutoDisableMic));
            assertFalse(isChecked(activity, R.id.checkListenOnLaunch));

            choose(activity, R.id.spinnerVoicesSpeed, 120);
            choose(activity, R.id.spinnerVoicePitch, 90);
            activity.findViewById(R.id.checkSaveVolume).performClick();
            activity.findViewById(R.id.checkListenWhileSpeaking).performClick();
            waitForText(activity, activity.getString(R.string.listen_while_speaking_warning));
            choose(activity, R.id.spinnerAutoDisableMic, 60000);
            activity.findViewById(R.id.checkListenOnLaunch).performClick();
            assertTrue(isChecked(activity, R.id.checkListenOnLaunch));

            // No credits: refused, nothing spoken
            activity.findViewById(R.id.buttonPlaySample).performClick();
            waitForText(activity, activity.getString(R.string.error_out_of_credits));
            assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

            // Saved as the next start of the app loads them
            activity.getOnBackPressedDispatcher().onBackPressed();
            idle();
            waitFor("saved audio settings", () -> {
                Prefs saved = new Prefs();
                saved.load();
                return saved.Audio.getVoiceSpeed() == 120 && saved.Audio.getVoicePitch() == 90 && !saved.Audio.getUseAppVolume()
                        && saved.Audio.isListenWhileSpeaking() && saved.Audio.getAutoDisableMicMS() == 60000 && saved.Audio.isListenOnLaunch();
            });

            // Shown again when the screen is reopened
            buyCredits(activity);
            openAudioSettings(activity);
            assertEquals(120, selected(activity, R.id.spinnerVoicesSpeed));
            assertEquals(90, selected(activity, R.id.spinnerVoicePitch));
            assertFalse(isChecked(activity, R.id.checkSaveVolume));
            assertTrue(isChecked(activity, R.id.checkListenWhileSpeaking));
            assertEquals(60000, selected(activity, R.id.spinnerAutoDisableMic));
            assertTrue(isChecked(activity, R.id.checkListenOnLaunch));

            // With credits: the engine speaks the sample text at 1.2x speed and 0.9 pitch
            activity.findViewById(R.id.buttonPlaySample).performClick();
            waitFor("text-to-speech engine", () -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
            TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
            shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);   // what the engine's service reports when ready
            String sSample = activity.getString(R.string.play_sample_text);
            waitFor("spoken sample", () -> sSample.equals(shadowOf(engine).getLastSpokenText()));
            Bundle params = ReflectionHelpers.getField(engine, "mParams");
            assertEquals(120, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
            assertEquals(90, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        }
    }

    // The microphone asked for a second time after a first answer: the second answer goes to the second request
    @Test
    public void aSecondPermissionRequestGetsItsOwnAnswer() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            openAudioSettings(activity);
            BaseFragment fragment = (BaseFragment) currentFragment(activity);
            List<String> answers = new ArrayList<>();
            for (String sRequest : new String[] { "first", "second" }) {
                fragment.requestPermission(Manifest.permission.RECORD_AUDIO, null, () -> answers.add(sRequest));
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                // The system answers: the prompt is closed and the denial delivered
                ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
                idle();
            }
            assertEquals(List.of("first", "second"), answers);
        }
    }

    private static void openAudioSettings(MainActivity activity) {
        activity.findViewById(R.id.buttonLayoutAudioSettings).performClick();
        idle();
        assertTrue(currentFragment(activity) instanceof AudioSettingsFragment);
    }

    private static long selected(MainActivity activity, int iSpinner) {
        Spinner spinner = activity.findViewById(iSpinner).findViewById(R.id.spinnerSettingValue);
        return ((BaseOption) spinner.getSelectedItem()).ID;
    }
}

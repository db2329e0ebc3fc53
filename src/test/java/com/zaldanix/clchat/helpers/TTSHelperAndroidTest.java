/*
 * Checks that the Android voice of TTSHelper sets the engine's language to the one detected in
 * each text before speaking it, French then English.
 */
package com.zaldanix.clchat.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TTSHelperAndroidTest {

    @Test
    public void speaksEachReplyInItsLanguage() throws InterruptedException {
        // As BaseFragment.verifyTTSHelper creates it
        TTSHelper helper = TTSHelper.create(RuntimeEnvironment.getApplication(), TTSHelper.TTSType.Android);
        // create is expected to build one TextToSpeech, so the last instance is the helper's
        // engine.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);   // what the engine's service reports when ready

        // Full sentences are used because the detector may give no answer on a short text.
        speakAndWait(helper, engine, "Bonjour, je voudrais réserver une table pour deux personnes ce soir.");
        assertEquals("fr", engine.getCurrentLanguage().getLanguage());
        speakAndWait(helper, engine, "Hello, I would like to book a table for two people this evening.");
        assertEquals("en", engine.getCurrentLanguage().getLanguage());
    }

    private static void speakAndWait(TTSHelper helper, ShadowTextToSpeech engine, String text) throws InterruptedException {
        helper.speak(text);
        // The language is identified on a background thread; its listener runs on the main looper
        long deadline = System.currentTimeMillis() + 30000;
        while (!text.equals(engine.getLastSpokenText()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, engine.getLastSpokenText());
    }
}

/*
 * Drives SpeechRecognition through Robolectric's ShadowSpeechRecognizer and records each callback
 * that reaches its SpeechRecognitionListener as a short line in heard. start() opens recognition
 * before each test and idles the main looper before the shadow is fetched; close() shuts it after
 * each test. The tests fire recognizer callbacks in the order a device would and compare the
 * recorded lines as one list.
 */
package com.zaldanix.clchat.helpers;

import static com.zaldanix.clchat.AppTests.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionTest {

    private final List<String> heard = new ArrayList<>();
    private ShadowSpeechRecognizer recognizer;

    @Before
    public void start() {
        // As BaseFragment.checkAndLaunchSpeechRecognition starts it
        Context context = RuntimeEnvironment.getApplication();
        SpeechRecognition.startSpeechRecognition(context, new SpeechRecognition.SpeechRecognitionListener(context) {
            @Override
            public void onVoiceResults(ArrayList<String> results, float[] amplitude, boolean bFinal, String sSessionUUID, long lSpeechLength, long lSentIndex, int iSpeechPoints) {
                // Each line holds the kind, first result, sent index and speech points, so a
                // single list comparison checks order, text and both counters.
                heard.add((bFinal ? "final " : "partial ") + results.get(0) + " #" + lSentIndex + " " + iSpeechPoints + "s");
            }

            @Override
            public void onError(int iError) {
                heard.add("error " + getErrorMessage(iError));
            }
        });
        // Runs what startSpeechRecognition posted to the main looper before the latest recognizer
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @After
    public void close() {
        SpeechRecognition.closeSpeechRecognition();
    }

    @Test
    public void partialThenFinalResultReachTheListenerWithIndexAndSeconds() {
        long lIndex = SpeechRecognition.getSentIndex();
        // The shadow has no trigger for onBeginningOfSpeech: call the listener it holds
        Object state = ReflectionHelpers.callInstanceMethod(recognizer, "getState");
        ReflectionHelpers.<RecognitionListener>getField(state, "recognitionListener").onBeginningOfSpeech();
        // The clock advances 1.5 s before the partial result and 1 s more before the end of
        // speech; the expected list holds 1 s for both results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        recognizer.triggerOnPartialResults(results("stop"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        recognizer.triggerOnEndOfSpeech();
        // Clearing the stored intent lets the last assertion show that the final result started a
        // new listening request.
        ReflectionHelpers.setField(state, "recognizerIntent", null);
        recognizer.triggerOnResults(results("stop the music"));

        assertEquals(Arrays.asList("partial stop #" + lIndex + " 1s", "final stop the music #" + lIndex + " 1s"), heard);
        // Only the final result advances the sent index by one; both lines carry the starting
        // index.
        assertEquals(lIndex + 1, SpeechRecognition.getSentIndex());
        assertNotNull("listens again after a final result", recognizer.getLastRecognizerIntent());
    }

    @Test
    public void recognizerErrorArrivesAsReadableError() {
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);   // silence: listens again, no error shown
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK);

        // ERROR_NO_MATCH records nothing, and the network error arrives worded by getErrorMessage.
        assertEquals(Arrays.asList("error Network error"), heard);
    }
}

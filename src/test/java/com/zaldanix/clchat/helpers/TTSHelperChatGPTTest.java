/*
 * Checks the ChatGPT type of TTSHelper against the local AIServer: each text segment is posted to
 * /audio/speech and the returned audio is played by a MediaPlayer. setUp starts the server first,
 * records every MediaPlayer created, and logs start, end and segment errors in Events. Each test
 * speaks, then runs waitFor until the players, the server's request log or Events reach the
 * expected state.
 */
package com.zaldanix.clchat.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;

import com.zaldanix.clchat.chatgpt.ChatGPT;
import com.zaldanix.clchat.stubs.AIServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The ChatGPT voice: texts fetched from the loopback AIServer a segment at a time and played by MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TTSHelperChatGPTTest {
    private AIServer Server;
    private TTSHelper Helper;
    /**
     * Copy-on-write lists let the test thread read these while the helper's threads may still add
     * to them.
     */
    private final List<String> Events = new CopyOnWriteArrayList<>();
    private final List<MediaPlayer> Players = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Server = AIServer.start();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> Players.add(player));
        // Each downloaded segment plays for a second
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Helper = TTSHelper.create(RuntimeEnvironment.getApplication(), TTSHelper.TTSType.ChatGPT);
        Helper.setListener(new TTSHelper.OnSpeakingListener() {
            @Override public void onSpeechStart() { Events.add("start"); }
            @Override public void onSpeechEnd() { Events.add("end"); }
            @Override public void onSegmentError() { Events.add("error"); }
            @Override public void onInitialized() { }
        });
    }

    @After
    public void tearDown() {
        Helper.stop();
        Server.stop();
    }

    @Test
    public void aNewTextReplacesTheOneBeingSpokenAndEachPlayerIsReleased() {
        Helper.speak("Hello there.");
        // The second text is spoken only once the first player has started, so it interrupts
        // playback rather than a download.
        waitFor("first text playing", () -> Players.size() == 1 && state(0) == State.STARTED);
        Helper.speak("Good night.");
        waitFor("second text's player", () -> Players.size() == 2);
        // The replaced text's player must already be released, in state END, by the time the next
        // player exists.
        assertEquals(State.END, state(0));
        waitFor("end of speech", () -> Events.contains("end"));
        assertEquals(List.of("Hello there.", "Good night."), spokenTexts());
        // Two starts but one end: the interrupted text reports no end of its own.
        assertEquals(List.of("start", "start", "end"), Events);
        assertEquals(State.END, state(1));
    }

    @Test
    public void afterASegmentWithoutAudioTheNextIsFetchedAndTheSpeechEnds() {
        // The server answers every speech request carrying this key with 401, so no segment
        // returns audio.
        Server.refuseKey(ChatGPT.getAPIKey());
        Helper.speak("First sentence is here. Second sentence is here.");
        // The text splits at the sentence end into two segments, and the second is still requested
        // after the first fails.
        waitFor("both segments asked for", () -> spokenTexts().size() == 2 && !Helper.isSpeaking());
        assertEquals(List.of("First sentence is here.", "Second sentence is here."), spokenTexts());
        // Each failed segment reports an error, and with nothing played neither start nor end is
        // reported.
        assertEquals(List.of("error", "error"), Events);
    }

    @Test
    public void aSegmentThatCannotBePlayedEndsTheSpeechAndReleasesItsPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);   // the player refuses the audio
        Helper.speak("Hello there.");
        waitFor("end of speech", () -> Events.contains("end"));
        // A segment that was fetched but could not be played still ends the speech, and its player
        // reaches END.
        assertFalse(Helper.isSpeaking());
        assertEquals(State.END, state(0));
    }

    private State state(int iPlayer) {
        return ((ShadowMediaPlayer) shadowOf(Players.get(iPlayer))).getState();
    }

    private List<String> spokenTexts() {
        // The texts the helper sent, in request order, taken from the input field of each
        // /audio/speech body.
        List<String> texts = new ArrayList<>();
        for (AIServer.Request request : Server.getRequests())
            if (request.Path.endsWith("/audio/speech"))
                try { texts.add(new JSONObject(request.Body).getString("input")); } catch (Exception e) { throw new AssertionError(e); }
        return texts;
    }

    /** Lets the main looper's clock run, 10 ms a step, while the helper's threads download and play. */
    private static void waitFor(String sWhat, BooleanSupplier condition) {
        // Gives up after 1000 turns, about 10 s of looper time, and checks the condition after
        // each idle, before the real sleep.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("timed out waiting for " + sWhat);
    }
}

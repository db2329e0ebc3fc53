/*
 * Drives MainActivity under Robolectric through its drawer, bottom bar, microphone and speech
 * paths, with a loopback AIServer started before each test and stopped after it. Each test builds
 * and sets up a new activity inside try-with-resources, clicks views, and runs the main looper
 * with idle or stepUntil before asserting on the shown fragment, the action bar title, drawables
 * or shadows. startListening grants RECORD_AUDIO, clicks the microphone and returns the shadow of
 * the latest recognizer, so a test can feed it recognised sentences. Tests that buy credits
 * install FakePlayBilling.ShadowBuilder through @Config.
 */
package com.zaldanix.clchat;

import static com.zaldanix.clchat.AppTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.zaldanix.clchat.fragments.AccountSettingsFragment;
import com.zaldanix.clchat.fragments.AudioSettingsFragment;
import com.zaldanix.clchat.fragments.BaseFragment;
import com.zaldanix.clchat.fragments.BuyCreditsFragment;
import com.zaldanix.clchat.fragments.CategoriesListFragment;
import com.zaldanix.clchat.fragments.HistoriesListFragment;
import com.zaldanix.clchat.fragments.SupportFragment;
import com.zaldanix.clchat.fragments.TopicFragment;
import com.zaldanix.clchat.helpers.SpeechRecognition;
import com.zaldanix.clchat.stubs.AIServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Loopback AI endpoint for the activity; tests read its recorded requests, for example to
     * expect none when credits are refused.
     */
    private AIServer Server;

    @Before
    public void setUp() throws Exception {
        // Started before each activity is built so the app has a server to reach; the matching
        // stop is in tearDown.
        Server = AIServer.start();
    }

    @After
    public void tearDown() {
        // Runs before the server stops so a recognizer left listening by one test is not still
        // open when the next test builds its activity.
        SpeechRecognition.closeSpeechRecognition();   // the recognizer is app-wide (static)
        Server.stop();
    }

    @Test
    public void startsOnTheTopicScreenWithTheTutorial() {
        // The try-with-resources closes the controller, which ends the activity's lifecycle once
        // the assertions have run.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Runs the tasks the setup posted to the main looper, so the fragment read next is the
            // one actually shown.
            shadowOf(Looper.getMainLooper()).idle();
            MainActivity activity = controller.get();
            Fragment shown = currentFragment(activity);
            assertTrue("shown: " + shown, shown instanceof TopicFragment);
            // The suggestions layout being visible on a first start is the tutorial this test
            // looks for.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSuggestions).getVisibility());
        }
    }

    @Test
    @Config(shadows = FakePlayBilling.ShadowBuilder.class)
    public void drawerEntriesOpenTheirScreensAndTheHeaderShowsCreditsAndVersion() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // The three arrays are parallel: index i pairs a drawer button with the fragment class
            // it must open and the title the action bar must show, so index 4 is
            // buttonLayoutBuyCredits, BuyCreditsFragment and buy_credits.
            int[] buttons = { R.id.buttonLayoutCategories, R.id.buttonLayoutHistory, R.id.buttonLayoutAudioSettings,
                    R.id.buttonLayoutAccountSettings, R.id.buttonLayoutBuyCredits, R.id.buttonLayoutHelp };
            Class<?>[] screens = { CategoriesListFragment.class, HistoriesListFragment.class, AudioSettingsFragment.class,
                    AccountSettingsFragment.class, BuyCreditsFragment.class, SupportFragment.class };
            int[] titles = { R.string.categories, R.string.history, R.string.audio_settings,
                    R.string.account_settings, R.string.buy_credits, R.string.help };
            // The new-topic title is what the start screen shows, and it is expected again each
            // time the topic comes back.
            String sTopicTitle = activity.getString(R.string.new_topic);
            assertEquals(sTopicTitle, activity.getSupportActionBar().getTitle().toString());
            for (int i = 0; i < buttons.length; i++) {
                activity.findViewById(buttons[i]).performClick();
                idle();
                assertEquals(screens[i], currentFragment(activity).getClass());
                assertEquals(activity.getString(titles[i]), activity.getSupportActionBar().getTitle().toString());
                if (i == 0) {   // Back to the topic, which shows its own title again
                    // Only after the first entry does back return to the topic; every later button
                    // is clicked from the screen the previous one opened.
                    activity.getOnBackPressedDispatcher().onBackPressed();
                    idle();
                    assertEquals(sTopicTitle, activity.getSupportActionBar().getTitle().toString());
                }
            }
            // The loop ends on the help screen, so the bottom bar's chat icon has to bring the
            // topic and its title back.
            activity.findViewById(R.id.imageViewBottomBarChat).performClick();
            idle();
            assertEquals(sTopicTitle, activity.getSupportActionBar().getTitle().toString());

            buyCredits(activity);   // the header shows the balance as the drawer opens
            openDrawer(activity);
            TextView credits = activity.findViewById(R.id.textViewCredits);
            // The expected text uses a comma grouping separator, so this check depends on the
            // locale the test runs in.
            assertEquals(activity.getString(R.string.credits) + ": 50,000", credits.getText().toString());
            // The version is read from the package manager, so the check follows whatever
            // versionName the build carries.
            String sVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            String sShown = ((TextView) activity.findViewById(R.id.textVersion)).getText().toString();
            // Only the app-name prefix and the presence of the version are checked, so the text
            // between them may take any form; sShown is the failure message.
            assertTrue(sShown, sShown.startsWith(activity.getString(R.string.app_name)) && sShown.contains(sVersion));
        }
    }

    @Test
    public void bottomBarOpensChatAndCategoriesAndTurnsTheMicrophoneOnAndOff() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            activity.findViewById(R.id.imageViewBottomBarCategories).performClick();
            idle();
            assertEquals(CategoriesListFragment.class, currentFragment(activity).getClass());
            activity.findViewById(R.id.imageViewBottomBarChat).performClick();
            idle();
            assertEquals(TopicFragment.class, currentFragment(activity).getClass());

            ImageView microphone = activity.findViewById(R.id.imageViewBottomBarMicrophone);
            // The permission is granted before the click, and the Listening state asserted next
            // depends on it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            microphone.performClick();
            idle();
            assertEquals(BaseFragment.MicrophoneState.Listening, activity.getMicrophoneState());
            // getCreatedFromResId tells which drawable resource the icon now shows:
            // microphone_active while listening, microphone_select when off.
            assertEquals(R.drawable.microphone_active, shadowOf(microphone.getDrawable()).getCreatedFromResId());
            // The shadow is kept from the listening phase so the second click can be shown to
            // destroy this same recognizer.
            ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
            assertFalse(recognizer.isDestroyed());

            microphone.performClick();
            idle();
            assertEquals(BaseFragment.MicrophoneState.Off, activity.getMicrophoneState());
            assertEquals(R.drawable.microphone_select, shadowOf(microphone.getDrawable()).getCreatedFromResId());
            assertTrue(recognizer.isDestroyed());
        }
    }

    // Fresh install: the recognised sentence is sent, and the credit check refuses it
    @Test
    public void aRecognisedSentenceIsSentInTheTopic() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            ShadowSpeechRecognizer recognizer = startListening(activity);
            // triggerOnResults hands the sentence to the app as if the engine had heard it;
            // results comes from AppTests.
            recognizer.triggerOnResults(results("What is the weather like today"));
            waitForText(activity, activity.getString(R.string.error_out_of_credits));
            // No request reached the server, so the credit check stopped the sentence before any
            // AI call.
            assertEquals(0, Server.getRequests().size());
        }
    }

    @Test
    @Config(shadows = FakePlayBilling.ShadowBuilder.class)
    public void aRecognisedStopStopsTheSpeech() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // With credits bought, unlike the test above, the sentence goes through to the server
            // and is answered.
            buyCredits(activity);
            ShadowSpeechRecognizer recognizer = startListening(activity);
            recognizer.triggerOnResults(results("Tell me a story about a dragon"));   // its reply is spoken while listening

            // Polls until the app has created a TextToSpeech instance, which happens only once the
            // reply is being spoken.
            waitFor("the speech engine", () -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
            ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
            engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);   // what the engine's service reports when ready
            // The engine ends an utterance right after starting it: run the looper a task at a time to catch it speaking
            ImageView speaking = activity.findViewById(R.id.imageViewBottomBarSpeaking);
            // The speaking icon switching to gpt_microphone_active marks an utterance in progress.
            stepUntil("speaking", () -> speaking.getDrawable() != null && shadowOf(speaking.getDrawable()).getCreatedFromResId() == R.drawable.gpt_microphone_active);
            // The AIServer's reply echoes the question after "You said: ", and that text is what
            // the engine was asked to speak.
            assertEquals("You said: Tell me a story about a dragon", engine.getLastSpokenText());

            // The assertions follow without idling the looper, so the stop is expected to take
            // effect inside the results callback itself.
            recognizer.triggerOnResults(results("stop"));
            assertTrue(engine.isStopped());
            assertFalse(((BaseFragment) currentFragment(activity)).isSpeaking());
        }
    }

    /**
     * Grants RECORD_AUDIO, clicks the bottom bar's microphone and idles, then returns the shadow
     * of the recognizer that the click created.
     */
    private static ShadowSpeechRecognizer startListening(MainActivity activity) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.imageViewBottomBarMicrophone).performClick();
        idle();
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /** Opens the side drawer, without the slide (Robolectric draws no animation frames). */
    private static void openDrawer(MainActivity activity) {
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        // Idles after opening so tasks posted while the drawer opens have run before the header
        // views are read.
        idle();
    }

    /** Runs the main looper's due tasks one at a time until the condition holds (work may run on the app's threads). */
    private static void stepUntil(String sWhat, BooleanSupplier condition) {
        // Tasks run one at a time here, because idle would run every due task in one go and skip
        // past a state that lasts only one task.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Bounded at 10000 steps; if every step sleeps 10 ms, the wait lasts at most about 100
        // seconds.
        for (int i = 0; i < 10000 && !condition.getAsBoolean(); i++) {
            if (looper.isIdle()) {
                // When no task is due, the sleep leaves time for the app's other threads to post
                // work; an interrupt turns into a test failure.
                try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
            } else {
                looper.runOneTask();
            }
        }
        // The condition is checked again here, so it also passes when it became true on the very
        // last step.
        assertTrue("timed out waiting for " + sWhat, condition.getAsBoolean());
    }
}

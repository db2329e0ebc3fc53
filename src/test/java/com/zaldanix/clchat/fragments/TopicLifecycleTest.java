/*
 * Covers a topic across app starts and its replacement: the last topic reopens on the next start,
 * the new-topic menu item clears the screen and starts another topic, and exhausted Gemini app
 * keys lead to Help. Each test starts the AIServer stub before it runs and stops it afterwards.
 * The first test closes one activity and builds another on the same stored database and
 * preferences, which is how a restart is simulated. The second test exhausts every app key on the
 * stub before the activity starts, so the Gemini request fails with each one.
 */
package com.zaldanix.clchat.fragments;

import static com.zaldanix.clchat.AppTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.FakePlayBilling;
import com.zaldanix.clchat.MainActivity;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.chatgpt.Gemini;
import com.zaldanix.clchat.stubs.AIServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A topic's life: reopened on the next start, replaced by a new topic; the Gemini quota's way to Help. */
@RunWith(RobolectricTestRunner.class)
public class TopicLifecycleTest {
    /**
     * Stub AI server for the test; it records requests and can mark keys as used up.
     */
    private AIServer Server;

    @Before
    public void setUp() throws Exception {
        Server = AIServer.start();
    }

    @After
    public void tearDown() {
        Server.stop();
    }

    // J7, J5: the last topic comes back on the next start; the menu's new topic empties the screen,
    // shows the tutorial, and the next message starts another topic
    @Test
    @Config(shadows = FakePlayBilling.ShadowBuilder.class)
    public void theLastTopicComesBackAndANewTopicStartsEmpty() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            buyCredits(activity);
            send(activity, "Hello");
            waitForText(activity, "You said: Hello");
            // The last topic's id must be stored before the first activity closes, or the second
            // start would have nothing to reopen.
            waitFor("stored topic", () -> App.Prefs.General.getLastTopicID() != 0);
        }
        // Named from its first stored row: the sent and the reply rows are written from separate threads
        String sTopicName = App.DB.Topics.getRecordsAsValues().get(0).getAsString("name");

        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // The second start reopens the stored topic without any new message being sent.
            waitForText(activity, "You said: Hello");
            assertNotNull(findText(messages(activity), "Hello"));
            // The action bar shows the reopened topic's name.
            assertEquals(sTopicName, activity.getSupportActionBar().getTitle());
            ViewGroup suggestions = activity.findViewById(R.id.layoutSuggestions);
            // The suggestions stay hidden while a topic with messages is shown.
            assertEquals(View.GONE, suggestions.getVisibility());

            // The new-topic item clears the messages and shows the tutorial step again.
            shadowOf(activity).clickMenuItem(R.id.action_new_topic);
            idle();
            assertEquals(0, messages(activity).getChildCount());
            assertEquals(View.VISIBLE, suggestions.getVisibility());
            assertNotNull(findText(suggestions, activity.getString(R.string.tutorial_step1)));
            assertEquals(activity.getString(R.string.new_topic), activity.getSupportActionBar().getTitle());

            send(activity, "Again");
            waitForText(activity, "You said: Again");
            // Index 1 is the second request; its body must not carry the earlier topic's messages.
            assertFalse(Server.getRequests().get(1).Body.contains("Hello"));
            // The message in the new topic creates a second topic row.
            waitFor("second topic", () -> App.DB.Topics.getRecordsAsValues().size() == 2);
        }
    }

    // J19: every Gemini app key used up: the message offers the Help screen and OK opens it
    @Test
    @Config(shadows = FakePlayBilling.ShadowBuilder.class)
    public void usedUpGeminiKeysLeadToHelp() {
        // Every app key is marked as used up on the stub before the app starts.
        for (String sKey : new String[] { Gemini.getAPIKey1(), Gemini.getAPIKey2(), Gemini.getAPIKey3(), Gemini.getAPIKey4() })
            Server.exhaustKey(sKey);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            buyCredits(activity);
            activity.findViewById(R.id.buttonAISource).performClick();
            idle();
            clickDialogItem(activity.getString(R.string.ai_source_gemini_2_0_flash));

            send(activity, "Hi");
            String sOffer = activity.getString(R.string.gemini_error_resource_exhausted);
            waitForText(activity, sOffer);
            // Four requests means the app tried each of the four keys once before showing the
            // message.
            assertEquals(4, Server.getRequests().size());
            // The parent of the message text is the snackbar's content layout, which also holds
            // the action button.
            View snackbar = (View) findText(activity.getWindow().getDecorView(), sOffer).getParent();
            TextView ok = snackbar.findViewById(com.google.android.material.R.id.snackbar_action);
            assertEquals(activity.getString(R.string.ok), ok.getText().toString());
            // OK in the snackbar switches to the Help screen.
            ok.performClick();
            idle();
            assertTrue(currentFragment(activity) instanceof SupportFragment);
        }
    }
}

/*
 * Drives the topic screen of MainActivity against the AIServer stub. It checks sending with and
 * without credits, storing the topic and conversation rows, the tap-to-retry bubble, dropping a
 * failed message, a late reply after the screen was left, switching the AI source, and the copy,
 * share and speech actions on a bubble. The server field is started before each test and stopped
 * after it; tests that stop the server reassign the field when they restart it, so the stop in the
 * @After method reaches the current one. One test swaps in its own HttpServer through the
 * "clchat.url.openai" system property, so it can hold the reply back while the screen changes.
 */
package com.zaldanix.clchat.fragments;

import static com.zaldanix.clchat.AppTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.FakePlayBilling;
import com.zaldanix.clchat.MainActivity;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.stubs.AIServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TopicFragmentTest {
    /**
     * Reassigned by the tests that restart the stub, so stopServer always stops the latest
     * instance.
     */
    private AIServer server;

    @Before
    public void startServer() throws Exception {
        server = AIServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // The bubble (message layout) showing this text
    private static View bubble(MainActivity activity, String sText) {
        // findText returns the message TextView, and its parent is the whole bubble, which the
        // click tests need.
        TextView text = findText(activity.findViewById(R.id.linearLayoutMessages), sText);
        assertNotNull("bubble " + sText, text);
        return (View) text.getParent();
    }

    // J1: refused without credits; with credits sent to the current source (gpt-4o-mini), answered, stored and charged
    @Test
    @Config(shadows = FakePlayBilling.ShadowBuilder.class)
    public void aTypedMessageIsAnsweredStoredAndCharged() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            idle();
            // With no credits the send must be refused before any request reaches the server.
            send(activity, "Hello");
            waitForText(activity, activity.getString(R.string.error_out_of_credits));
            assertEquals(0, server.getRequests().size());

            buyCredits(activity);
            // Credits are recorded after buying so the charge for this message can be checked at
            // the end.
            double dCredits = App.Prefs.General.getCredits();
            send(activity, "Hello there");
            waitForText(activity, "You said: Hello there");
            List<AIServer.Request> requests = server.getRequests();
            assertEquals(1, requests.size());
            // The default source sends to the chat-completions path.
            assertEquals("/v1/chat/completions", requests.get(0).Path);
            assertTrue(requests.get(0).Body.contains("Hello there"));

            // Two conversation rows are expected, one for the sent message and one for the reply.
            waitFor("stored conversation", () -> App.DB.Conversations.getRecordsAsValues().size() == 2);
            List<ContentValues> topics = App.DB.Topics.getRecordsAsValues();
            assertEquals(1, topics.size());
            assertTrue(topics.get(0).getAsString("name").endsWith("Hello there"));
            // The sent and the reply rows are written from separate threads, in either order
            List<ContentValues> rows = App.DB.Conversations.getRecordsAsValues(null, null, "role ASC");
            assertEquals("You said: Hello there", rows.get(0).getAsString("message"));
            assertEquals("Hello there", rows.get(1).getAsString("message"));
            // Both rows must point at the single topic that was created.
            assertEquals(topics.get(0).getAsLong("_id"), rows.get(0).getAsLong("topicID"));
            assertEquals(topics.get(0).getAsLong("_id"), rows.get(1).getAsLong("topicID"));
            assertTrue(App.Prefs.General.getCredits() < dCredits);
        }
    }

    // J1 error path: no answer shows the "tap to retry" bubble; tapping it sends the message again
    @Test
    @Config(shadows = FakePlayBilling.ShadowBuilder.class)
    public void tappingTheErrorBubbleSendsAgain() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            buyCredits(activity);
            // With the stub stopped the request fails, which produces the error bubble tagged
            // "error".
            server.stop();
            send(activity, "Are you there");
            View messages = activity.findViewById(R.id.linearLayoutMessages);
            waitFor("error bubble", () -> messages.findViewWithTag("error") != null);
            View error = messages.findViewWithTag("error");
            // The error bubble's text ends with the tap-to-retry hint.
            assertTrue(((TextView) error.findViewById(R.id.textViewMessage)).getText().toString().endsWith(activity.getString(R.string.tap_to_retry)));

            // The field is reassigned so the new stub records the retry and is stopped after the
            // test.
            server = AIServer.start();
            error.performClick();
            waitForText(activity, "You said: Are you there");
            // The new stub starts counting at zero, so one request means the tap sent the message
            // exactly once.
            assertEquals(1, server.getRequests().size());
            assertNull(messages.findViewWithTag("error"));
            // The original sent bubble stays on screen after the retry replaces the error bubble.
            bubble(activity, "Are you there");
        }
    }

    // J1 error path, then a new message typed in place of the retry: the failed one goes from the screen and the request
    @Test
    @Config(shadows = FakePlayBilling.ShadowBuilder.class)
    public void aFailedMessageIsNotSentWithTheNextOne() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            buyCredits(activity);
            server.stop();
            send(activity, "Lost words");
            View messages = activity.findViewById(R.id.linearLayoutMessages);
            waitFor("error bubble", () -> messages.findViewWithTag("error") != null);

            server = AIServer.start();
            send(activity, "New words");
            waitForText(activity, "You said: New words");
            assertEquals(1, server.getRequests().size());
            // The only request must not carry the failed message as history.
            assertFalse(server.getRequests().get(0).Body.contains("Lost words"));
            // The failed message's bubble is gone from the screen as well.
            assertNull(findText(messages, "Lost words"));
        }
    }

    // J1 with the screen left while the request runs (the topic kept on the back stack): the late reply is
    // stored, the progress ends, and the reply shows on coming back (not in the gone view's progress bubble)
    @Test
    @Config(shadows = FakePlayBilling.ShadowBuilder.class)
    public void aReplyAfterTheTopicWasLeftShowsOnReturn() throws Exception {
        // asked signals that the request arrived; answer releases the held reply.
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below for the URL.
        HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        held.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            asked.countDown();
            // The handler blocks here, keeping the request in flight until the test counts answer
            // down.
            try { answer.await(); } catch (InterruptedException e) { throw new IOException(e); }
            // The reply uses the chat-completions shape: one assistant choice plus token usage.
            byte[] reply = ("{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":\"Late reply\"}}],"
                    + "\"usage\":{\"prompt_tokens\":2,\"completion_tokens\":2,\"total_tokens\":4}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(reply); }
        });
        held.start();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            buyCredits(activity);
            // The property sends the OpenAI requests to the held server; it is set after buying
            // credits and before sending.
            System.setProperty("clchat.url.openai", "http://127.0.0.1:" + held.getAddress().getPort());
            send(activity, "Hold on");
            // Waiting until the request arrives makes sure the screen is left while the request is
            // still running.
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            activity.findViewById(R.id.buttonLayoutHistory).performClick();
            idle();
            assertTrue(currentFragment(activity) instanceof HistoriesListFragment);

            // Releasing the reply only now means it arrives while the history list is showing.
            answer.countDown();
            waitFor("stored reply", () -> App.DB.Conversations.getRecordsAsValues().size() == 2);
            // The progress indicator must end even though the topic view was not on screen.
            waitFor("progress ended", () -> !activity.isProgressVisibile());
            activity.getOnBackPressedDispatcher().onBackPressed();
            idle();
            waitForText(activity, "Late reply");
            assertNotNull(findText(messages(activity), "Hold on"));
            // The Send button must be enabled again after the late reply.
            assertTrue(activity.findViewById(R.id.buttonSend).isEnabled());
        } finally {
            // The held server is stopped even when an assertion above fails.
            held.stop(0);
        }
    }

    // J2: the topic's AI button opens the sources; the choice is saved, shown, announced and used by the next message
    @Test
    @Config(shadows = FakePlayBilling.ShadowBuilder.class)
    public void theChosenAISourceAnswersTheNextMessage() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            buyCredits(activity);
            activity.findViewById(R.id.buttonAISource).performClick();
            idle();
            String sGemini = activity.getString(R.string.ai_source_gemini_2_0_flash);
            clickDialogItem(sGemini);

            // Index 7 is Gemini 2.0 Flash, matching the choice made in the dialog.
            assertEquals(7, App.Prefs.General.getAISource());
            // The database write may finish after the in-memory change, so the stored value_int is
            // polled until it is 7.
            waitFor("saved source", () -> {
                ContentValues pref = App.DB.Preferences.getRecordAsValues("name=?", new String[] { "aiSource" });
                return pref != null && pref.getAsLong("value_int") == 7;
            });
            assertEquals(sGemini, ((TextView) activity.findViewById(R.id.buttonAISource)).getText().toString());
            // Choosing Gemini announces the source with its info text.
            waitForText(activity, activity.getString(R.string.gemini_info));

            send(activity, "Hi Gemini");
            waitForText(activity, "You said: Hi Gemini");
            List<AIServer.Request> requests = server.getRequests();
            assertEquals(1, requests.size());
            // The next message goes to the Gemini generateContent path, not the chat-completions
            // one.
            assertEquals("/v1beta/models/gemini-2.0-flash:generateContent", requests.get(0).Path);
        }
    }

    // J8: long-press a bubble to copy it or share the topic; tap a reply to hear it
    @Test
    @Config(shadows = FakePlayBilling.ShadowBuilder.class)
    public void bubblesCopyShareAndSpeak() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            buyCredits(activity);
            send(activity, "Hello");
            waitForText(activity, "You said: Hello");
            View reply = bubble(activity, "You said: Hello");

            // A long press opens the bubble's options dialog, which is reopened for each action
            // below.
            reply.performLongClick();
            idle();
            clickDialogItem(activity.getString(R.string.copy_to_clipboard));
            waitForText(activity, activity.getString(R.string.copied_to_clipboard));
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clipboard holds the reply's text exactly.
            assertEquals("You said: Hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            reply.performLongClick();
            idle();
            clickDialogItem(activity.getString(R.string.share));
            // Share starts a chooser that wraps the actual ACTION_SEND intent.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // The shared text is the sent line and the received line, each built from its string
            // resource and joined by a blank line.
            assertEquals(activity.getString(R.string.sent_message).replace("%1", "Hello") + "\n\n"
                    + activity.getString(R.string.received_message).replace("%1", "You said: Hello"), share.getStringExtra(Intent.EXTRA_TEXT));

            // A plain tap on the reply starts the text-to-speech engine.
            reply.performClick();
            idle();
            // the platform's speech engine connects and reports ready
            TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
            assertNotNull(engine);
            // onInit is called by hand with SUCCESS so the app's listener can go on to speak the
            // text.
            shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            waitFor("speech", () -> "You said: Hello".equals(shadowOf(engine).getLastSpokenText()));
        }
    }
}

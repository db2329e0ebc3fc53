/*
 * Drives the history list through a full MainActivity, with an AIServer stub started for each
 * test: topics are made by sending messages on the topic screen, then the drawer's history button
 * opens the list, whose rows are checked against the Topics table. A row tap and the context
 * menu's Edit reopen a topic, and once debug mode is ticked on the Help screen the menu also
 * offers E-mail JSON, whose share intent and exported file are checked. The helpers lay out the
 * RecyclerView by hand, wait for the stub's "You said: ..." replies, and tell a newly shown dialog
 * from the one shown before.
 */
package com.zaldanix.clchat.fragments;

import static com.zaldanix.clchat.AppTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.AppTests;
import com.zaldanix.clchat.FakePlayBilling;
import com.zaldanix.clchat.MainActivity;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.helpers.Utility;
import com.zaldanix.clchat.stubs.AIServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The history list as the drawer opens it, over topics made by chatting on the topic screen. */
@RunWith(RobolectricTestRunner.class)
public class HistoriesListFragmentTest {
    // Long enough that the credits used are more than a few
    private static final String FIRST = "First topic: " + String.join(" ", Collections.nCopies(40, "one two three four five."));
    /**
     * Each message is a prefix plus 40 copies of a five-word sentence, about 200 words, so its
     * cost in credits is well above one.
     */
    private static final String SECOND = "Second topic: " + String.join(" ", Collections.nCopies(40, "six seven eight nine ten."));

    private AIServer Server;

    @Before
    public void setUp() throws Exception {
        Server = AIServer.start();
        forgetFileProviderRoots();
    }

    @After
    public void tearDown() {
        Server.stop();
    }

    // J10: the stored topics newest first with the credits used; a tap or the menu's Edit opens a topic;
    // in debug mode "E-mail JSON" sends the topic's sent and received JSON as an attachment
    @Test
    @Config(shadows = FakePlayBilling.ShadowBuilder.class)
    public void listsTopicsNewestFirstOpensThemAndMailsTheirJSON() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            buyCredits(activity);
            send(activity, FIRST);
            shadowOf(activity).clickMenuItem(R.id.action_new_topic);
            idle();
            send(activity, SECOND);
            // The balance after buyCredits is taken as 50,000, so this difference is what the two
            // exchanges cost.
            long lCreditsUsed = (long) (50000 - App.Prefs.General.getCredits());
            assertTrue("credits used: " + lCreditsUsed, lCreditsUsed > 1);

            // Each topic is named from its first stored row (the sent and the reply rows are written from separate threads)
            waitFor("stored topics", () -> App.DB.Topics.getRecordsAsValues().size() == 2);
            // Ascending _id gives creation order, so index 0 is the first topic and index 1 the
            // second.
            List<ContentValues> topics = App.DB.Topics.getRecordsAsValues(null, null, "_id ASC");
            String sFirstName = topics.get(0).getAsString("name"), sSecondName = topics.get(1).getAsString("name");
            // Either row may have been stored first, so the name may come from the sent text or
            // from the reply; the list checks below compare with the stored names, whichever they
            // are.
            assertTrue(sFirstName, sFirstName.startsWith("First") || sFirstName.startsWith("You said: First"));
            RecyclerView list = openHistory(activity);
            assertEquals(2, list.getChildCount());
            // Newest first: the second topic is on row 0, the first on row 1.
            assertEquals(sSecondName, rowName(list, 0));
            assertEquals(sFirstName, rowName(list, 1));
            // The credits-used string takes two arguments, and both are given the same total here.
            String sSummary = Utility.getString(activity.getString(R.string.credits_used), Long.toString(lCreditsUsed), Long.toString(lCreditsUsed));
            // Polled, since the summary may be filled after the rows are shown.
            waitFor("credits summary", () -> sSummary.equals(((TextView) activity.findViewById(R.id.textTokenSummary)).getText().toString()));

            // A tap opens the topic with its conversation
            list.getChildAt(1).performClick();
            idle();
            assertTopicShown(activity, FIRST, sFirstName);
            activity.getOnBackPressedDispatcher().onBackPressed();
            idle();

            // The row's menu: Edit opens it too; E-mail JSON is only offered in debug mode
            list = openedHistory(activity);
            AlertDialog menu = longPress(list.getChildAt(0));
            // Outside debug mode the menu holds Edit alone.
            assertEquals(List.of(activity.getString(R.string.edit)), titles(menu));
            shadowOf(menu).clickOnItem(0);
            idle();
            assertTopicShown(activity, SECOND, sSecondName);

            // Debug mode is ticked on the Help screen; the two backs that follow return through
            // the second topic to the history list.
            activity.findViewById(R.id.buttonLayoutHelp).performClick();
            idle();
            activity.findViewById(R.id.checkDebugMode).performClick();
            activity.getOnBackPressedDispatcher().onBackPressed();
            idle();
            activity.getOnBackPressedDispatcher().onBackPressed();
            idle();
            list = openedHistory(activity);
            menu = longPress(list.getChildAt(1));
            // With debug mode on, the menu gains a second item, E-mail JSON.
            assertEquals(List.of(activity.getString(R.string.edit), activity.getString(R.string.email_json)), titles(menu));
            // Row 1 is the first topic, so its JSON is mailed and its name becomes the subject.
            shadowOf(menu).clickOnItem(1);
            idle();

            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("application/json", share.getType());
            assertEquals(sFirstName, share.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(Uri.parse("content://com.zaldanix.clchat.fileprovider/shared_files/export.txt"), share.getParcelableExtra(Intent.EXTRA_STREAM));
            // The receiving app can read the attachment only with this read grant on the intent.
            assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The file behind the content URI's shared_files/export.txt path, read straight from
            // the app's files directory.
            File shared = new File(activity.getFilesDir(), "shared_files/export.txt");
            JSONArray exchanges = new JSONArray(new String(Files.readAllBytes(shared.toPath()), StandardCharsets.UTF_8));
            // The first topic had one message, so one exchange is exported.
            assertEquals(1, exchanges.length());
            JSONObject sent = exchanges.getJSONObject(0).getJSONObject("sent");
            JSONArray messages = sent.getJSONArray("messages");
            // The user's text is the last entry of the sent messages list.
            assertEquals(FIRST, messages.getJSONObject(messages.length() - 1).getString("content"));
            JSONObject response = exchanges.getJSONObject(0).getJSONObject("response");
            // The stored response keeps the choices, message and content nesting the reply came
            // in.
            assertEquals("You said: " + FIRST, response.getJSONArray("choices").getJSONObject(0).getJSONObject("message").getString("content"));
        }
    }

    // Leaving the history at once, before its worker threads' results arrive: they find no view and change nothing
    @Test
    public void leavingAtOnceIsHarmless() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // The screens live in the nav host's child fragment manager; running its pending
            // transactions switches screens without idling the main looper, so the workers'
            // results stay queued until after leaving.
            FragmentManager fragments = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main).getChildFragmentManager();
            activity.findViewById(R.id.buttonLayoutHistory).performClick();
            fragments.executePendingTransactions();
            assertTrue(currentFragment(activity) instanceof HistoriesListFragment);
            activity.getOnBackPressedDispatcher().onBackPressed();
            fragments.executePendingTransactions();
            // The results are posted to the main thread, which runs them here
            for (int i = 0; i < 50; i++) {
                // Fifty rounds of 10 ms give the workers about half a second to post their
                // results, and each idle runs what they posted.
                Thread.sleep(10);
                idle();
            }
            // The late results changed nothing: the topic screen is still current.
            assertTrue(currentFragment(activity) instanceof TopicFragment);
        }
    }

    // Types and sends a message on the topic screen and waits for the reply
    private static void send(MainActivity activity, String sMessage) {
        // Guards that the message is typed on the topic screen, not on whatever screen is open.
        assertTrue(currentFragment(activity) instanceof TopicFragment);
        AppTests.send(activity, sMessage);
        // Waits for the stub's reply, so the exchange is complete before the next step.
        waitForText(activity, "You said: " + sMessage);
    }

    private static RecyclerView openHistory(MainActivity activity) {
        activity.findViewById(R.id.buttonLayoutHistory).performClick();
        idle();
        return openedHistory(activity);
    }

    private static RecyclerView openedHistory(MainActivity activity) {
        assertTrue(currentFragment(activity) instanceof HistoriesListFragment);
        RecyclerView list = activity.findViewById(R.id.list);
        // RecyclerView adds rows only during layout, so each poll lays the list out until it has
        // at least one row.
        waitFor("history rows", () -> { list.measure(0, 0); list.layout(0, 0, 1000, 2000); return list.getChildCount() > 0; });
        return list;
    }

    private static String rowName(RecyclerView list, int iRow) {
        return ((TextView) list.getChildAt(iRow).findViewById(R.id.name)).getText().toString();
    }

    private static void assertTopicShown(MainActivity activity, String sMessage, String sName) {
        assertTrue(currentFragment(activity) instanceof TopicFragment);
        waitForText(activity, "You said: " + sMessage);
        assertNotNull(findText(activity.findViewById(R.id.linearLayoutMessages), sMessage));
        assertEquals(sName, activity.getSupportActionBar().getTitle().toString());
        // The other topic's text must not appear, showing that the two conversations are not
        // mixed.
        String sOther = sMessage.equals(FIRST) ? SECOND : FIRST;
        assertNull(findText(activity.findViewById(R.id.linearLayoutMessages), sOther));
    }

    // Long-presses a row and returns its context menu
    private static AlertDialog longPress(View row) {
        // The dialog shown before the press is kept, so a dialog from an earlier press is not
        // taken for the new menu.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(row.performLongClick());
        idle();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The menu must be a new dialog and showing, not the earlier one left as the latest.
        assertTrue(menu != null && menu != before && menu.isShowing());
        return menu;
    }

    private static List<String> titles(AlertDialog menu) {
        List<String> titles = new ArrayList<>();
        ListAdapter items = menu.getListView().getAdapter();
        // Each item of the menu's list is a MenuItem, so its title gives the text shown.
        for (int i = 0; i < items.getCount(); i++) titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        return titles;
    }
}

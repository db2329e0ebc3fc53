/*
 * Drives the command library and the commands editor through a full MainActivity, with an AIServer
 * stub started before each test and stopped after it to answer chat requests. Commands are seeded
 * straight into App.DB.Commands, then reached by clicking the bottom bar, a category cell and a
 * list row, and the results are checked on screen, in the stub's recorded requests and in the
 * database. The helpers share one approach: findRow lays a RecyclerView out by hand and searches
 * its children for a text, and clickRow, waitForRows and contextMenu build on it, calling idle so
 * queued main-thread work runs before the next check.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.FakePlayBilling;
import com.zaldanix.clchat.MainActivity;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.stubs.AIServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The command library (categories, commands, a command's topic) and the commands editor. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
    /**
     * A new stub per test, so the request indexes 0 and 1 used in the assertions count only this
     * test's requests.
     */
    private AIServer Server;

    @Before
    public void setUp() throws Exception {
        Server = AIServer.start();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, passed or failed, so no stub is left running into the
        // next test.
        Server.stop();
    }

    // J4: Categories -> a category's commands -> the command's topic: a game starts by itself, a
    // command with questions asks them one by one and sends the filled-in command
    @Test
    @Config(shadows = FakePlayBilling.ShadowBuilder.class)
    public void aCommandFromTheLibraryStartsItsTopic() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // The chats below need credits; buyCredits goes through the fake billing shadow named
            // in @Config.
            buyCredits(activity);
            waitFor("default commands", () -> App.DB.Commands.getRecordCount() >= 37); // the rows of assets/commands.txt

            // A game starts by itself: its command goes to the AI alone
            activity.findViewById(R.id.imageViewBottomBarCategories).performClick();
            // clickRow waits for the row to appear before clicking it, so the grid and the list
            // may still be loading at this point.
            clickRow(activity, R.id.grid_view_categories, activity.getString(R.string.category_play_game));
            clickRow(activity, R.id.list, "Word Association");
            assertTrue(currentFragment(activity) instanceof TopicFragment);
            assertEquals("Word Association", activity.getSupportActionBar().getTitle());
            String sGame = "We are playing a game. We take turns saying words that are related to the previous word.";
            // The stub's replies start with "You said:", so a last bubble of that shape means the
            // round trip has finished.
            waitFor("the reply", () -> lastBubble(activity).startsWith("You said:"));
            // Request 0 is the game's own command, sent with no text typed by the user.
            assertTrue(Server.getRequests().get(0).Body.contains(sGame));
            assertNotNull(findText(messages(activity), sGame));

            // A command with questions (as the library's Q1..Q3 columns give it)
            ContentValues command = new ContentValues();
            command.put("name", "Poem");
            command.put("command", "Write a poem about $1 in $2 style.");
            command.put("question1", "What about?");
            command.put("question2", "Which style?");
            // appID 8 places the command in the Custom category: the editor test below reads 8
            // back from a command added under Custom.
            command.put("appID", 8L);
            App.DB.Commands.addRecord(command);

            activity.findViewById(R.id.imageViewBottomBarCategories).performClick();
            clickRow(activity, R.id.grid_view_categories, activity.getString(R.string.category_custom));
            clickRow(activity, R.id.list, "Poem");
            // Only the first question is shown at first; the second must not appear until the
            // first is answered.
            waitForText(activity, "What about?");
            assertNull(findText(messages(activity), "Which style?"));
            send(activity, "cats");
            assertNotNull(findText(messages(activity), "Which style?"));
            send(activity, "haiku");
            // $1 and $2 are filled with the answers in order, so "cats" then "haiku" give this
            // text.
            String sFilled = "Write a poem about cats in haiku style.";
            waitForText(activity, "You said: " + sFilled);
            assertNotNull(findText(messages(activity), sFilled));
            // Exactly two requests: the game's and the filled-in command, so answering the
            // questions sends nothing to the AI by itself.
            assertEquals(2, Server.getRequests().size());
            assertTrue(Server.getRequests().get(1).Body.contains(sFilled));
        }
    }

    // J4: a command with its own AI source switches the topic to it; the next message goes there
    @Test
    @Config(shadows = FakePlayBilling.ShadowBuilder.class)
    public void aCommandWithItsOwnAISourceSwitchesToIt() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            buyCredits(activity);
            ContentValues command = new ContentValues();
            command.put("name", "Brief");
            command.put("command", "Answer briefly.");
            command.put("appID", 8L);
            // The test expects source 7 to show on the AI source button as Gemini 2.0 Flash and to
            // be stored as the current source in Prefs.
            command.put("defaultAISource", 7L);
            App.DB.Commands.addRecord(command);

            activity.findViewById(R.id.imageViewBottomBarCategories).performClick();
            clickRow(activity, R.id.grid_view_categories, activity.getString(R.string.category_custom));
            idle();
            waitFor("Brief", () -> findRow(activity, R.id.list, "Brief") != null);
            // The command is read after the topic screen is laid out: its loader waits for the database
            App.DB.beginTransaction();
            // The click and the idle run while the transaction is open, so the topic screen
            // finishes its layout before its loader can read the command; the commit then releases
            // the loader, and the button is polled rather than checked at once.
            findRow(activity, R.id.list, "Brief").performClick();
            idle();
            App.DB.commitTransaction();
            String sGemini = activity.getString(R.string.ai_source_gemini_2_0_flash);
            waitFor("the command's source", () -> sGemini.equals(((TextView) activity.findViewById(R.id.buttonAISource)).getText().toString()));
            assertEquals(7, App.Prefs.General.getAISource());
            assertEquals("Brief", activity.getSupportActionBar().getTitle());

            send(activity, "Hi");
            waitForText(activity, "You said: Hi");
            // The request reaches the stub under the Gemini generateContent path, showing the
            // switched source is the one that sends.
            assertEquals("/v1beta/models/gemini-2.0-flash:generateContent", Server.getRequests().get(0).Path);
        }
    }

    // J9: add a command from the commands list, edit, duplicate and delete it (list context menu),
    // delete the duplicate from the editor's menu; the list shows each change
    @Test
    public void commandsAreAddedEditedDuplicatedAndDeleted() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            activity.findViewById(R.id.imageViewBottomBarCategories).performClick();
            clickRow(activity, R.id.grid_view_categories, activity.getString(R.string.category_custom));

            // Add
            shadowOf(activity).clickMenuItem(R.id.action_add);
            idle();
            assertTrue(currentFragment(activity) instanceof CommandsEditFragment);
            // Add opened from the Custom list presets the editor's category to Custom.
            assertEquals(activity.getString(R.string.category_custom), ((TextView) activity.findViewById(R.id.textCategory)).getText().toString());
            ((EditText) activity.findViewById(R.id.editTextName)).setText("Haiku");
            ((EditText) activity.findViewById(R.id.editTextCommand)).setText("Answer in a haiku.");
            ((EditText) activity.findViewById(R.id.editTextQuestion1)).setText("About what?");
            // Saving closes the editor; waitForRows checks both that the list is back and that it
            // holds the new row.
            shadowOf(activity).clickMenuItem(R.id.action_save);
            waitForRows(activity, "Haiku");
            ContentValues added = App.DB.Commands.getRecordAsValues(commandID("Haiku"));
            assertEquals("Answer in a haiku.", added.getAsString("command"));
            assertEquals("About what?", added.getAsString("question1"));
            // The saved command gets the appID of the category it was added from.
            assertEquals(8L, (long) added.getAsLong("appID"));

            // Edit
            contextMenu(activity, "Haiku", R.string.edit);
            // The editor loads the record after it opens, so the name is overwritten only once the
            // loaded name is shown, and the loaded value cannot then replace the typed one.
            waitFor("loaded command", () -> "Haiku".equals(((EditText) activity.findViewById(R.id.editTextName)).getText().toString()));
            ((EditText) activity.findViewById(R.id.editTextName)).setText("Short haiku");
            shadowOf(activity).clickMenuItem(R.id.action_save);
            waitForRows(activity, "Short haiku");

            // Duplicate
            contextMenu(activity, "Short haiku", R.string.duplicate);
            waitFor("loaded command", () -> "Short haiku".equals(((EditText) activity.findViewById(R.id.editTextName)).getText().toString()));
            ((EditText) activity.findViewById(R.id.editTextName)).setText("Long haiku");
            shadowOf(activity).clickMenuItem(R.id.action_save);
            // Duplicate saves a new record and keeps the original, so both names are listed.
            waitForRows(activity, "Long haiku", "Short haiku");
            // The copy keeps the command text of the record it was made from.
            assertEquals("Answer in a haiku.", App.DB.Commands.getRecordAsValues(commandID("Long haiku")).getAsString("command"));

            // Delete from the list's context menu
            contextMenu(activity, "Short haiku", R.string.delete);
            // Only the row deleted from the context menu goes; the other stays.
            waitForRows(activity, "Long haiku");

            // Delete from the editor's menu
            contextMenu(activity, "Long haiku", R.string.edit);
            waitFor("loaded command", () -> "Long haiku".equals(((EditText) activity.findViewById(R.id.editTextName)).getText().toString()));
            shadowOf(activity).clickMenuItem(R.id.action_delete);
            // With no names, waitForRows waits for an empty list.
            waitForRows(activity);
            // The database confirms no appID 8 command is left, not just that the list shows none.
            assertEquals(0, App.DB.Commands.getRecordsAsValues("appID=?", new String[] { "8" }, null).size());
        }
    }

    private static String lastBubble(MainActivity activity) {
        ViewGroup messages = messages(activity);
        // With no messages the index is -1 and getChildAt gives null, so "" is returned and a
        // startsWith check keeps waiting.
        View last = messages.getChildAt(messages.getChildCount() - 1);
        return last == null ? "" : ((TextView) last.findViewById(R.id.textViewMessage)).getText().toString();
    }

    /**
     * RecyclerView creates row views only during layout; laying it out at 1000 by 2000 pixels
     * makes the rows inside that area exist as children, and rows beyond it would not be found.
     */
    private static RecyclerView layoutList(MainActivity activity, int iListID) {
        RecyclerView list = activity.findViewById(iListID);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** The row of the list showing this text. */
    private static View findRow(MainActivity activity, int iListID, String sText) {
        // Only laid-out children are searched; null when none shows the text.
        RecyclerView list = layoutList(activity, iListID);
        for (int i = 0; i < list.getChildCount(); i++)
            if (findText(list.getChildAt(i), sText) != null) return list.getChildAt(i);
        return null;
    }

    private static void clickRow(MainActivity activity, int iListID, String sText) {
        // Idling first lets a pending screen change finish, so the wait searches the list that is
        // now shown.
        idle();
        waitFor(sText, () -> findRow(activity, iListID, sText) != null);
        // findRow is called again after the wait because the layout done in each call may replace
        // the row views.
        findRow(activity, iListID, sText).performClick();
        idle();
    }

    /** Waits until the commands list shows exactly these names. */
    private static void waitForRows(MainActivity activity, String... aNames) {
        // The wait's description is the names joined, such as "Long haiku, Short haiku", or empty
        // for no names.
        waitFor(String.join(", ", aNames), () -> {
            // Saving or deleting returns to the list only after the editor closes, so the list
            // screen being current is part of the condition.
            if (!(currentFragment(activity) instanceof CommandsListFragment)) return false;
            RecyclerView list = layoutList(activity, R.id.list);
            // The count must match exactly, so a leftover row fails the check even when every
            // expected name is present.
            if (list.getAdapter() == null || list.getAdapter().getItemCount() != aNames.length) return false;
            for (String sName : aNames)
                if (findRow(activity, R.id.list, sName) == null) return false;
            return true;
        });
    }

    /** Long-presses the row and picks the item of its context menu. */
    private static void contextMenu(MainActivity activity, String sRow, int iItemTitle) {
        // A long press on a row shows its context menu as an AlertDialog, which is then taken as
        // the latest dialog.
        findRow(activity, R.id.list, sRow).performLongClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's items are MenuItems, matched by their title against the requested string.
        for (int i = 0; i < shadowOf(menu).getAdapter().getCount(); i++)
            if (activity.getString(iItemTitle).equals(((MenuItem) shadowOf(menu).getAdapter().getItem(i)).getTitle().toString())) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        // Reached only when no item has that title, failing the test with the missing item's name.
        throw new AssertionError("no " + activity.getString(iItemTitle) + " in the context menu");
    }

    private static long commandID(String sName) {
        // The record is found by name, so the names given here must be unique among the commands.
        ContentValues values = App.DB.Commands.getRecordAsValues("name=?", new String[] { sName });
        return values.getAsLong("_id");
    }
}

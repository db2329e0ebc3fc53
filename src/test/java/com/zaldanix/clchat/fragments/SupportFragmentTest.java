/*
 * Opens the Help screen through the drawer button and checks its actions on MainActivity: the
 * support mail with and without an attached zip, the release-notes dialog, the two web pages, the
 * debug and logging switches, and a private Gemini key. Each test starts an AIServer stub in setUp
 * and stops it in tearDown, which also clears the user Gemini key and the spinner property so
 * neither carries into the next test. Saved settings are checked through storedPrefs, a fresh
 * Prefs loaded from the database, instead of the in-memory App.Prefs. The key test sends real
 * messages through the send helper and reads back the key that the stub received.
 */
package com.zaldanix.clchat.fragments;

import static com.zaldanix.clchat.AppTests.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.AppTests;
import com.zaldanix.clchat.FakePlayBilling;
import com.zaldanix.clchat.MainActivity;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.chatgpt.Gemini;
import com.zaldanix.clchat.prefs.Prefs;
import com.zaldanix.clchat.stubs.AIServer;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The Help screen as the drawer opens it: support mail, release notes, links, switches, and the private Gemini key. */
@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest {
    /**
     * Stub AI server, recreated for each test and asked for the requests it recorded.
     */
    private AIServer Server;

    @Before
    public void setUp() throws Exception {
        Server = AIServer.start();
        // Resets the FileProvider roots through the AppTests helper before each test, so the
        // provider lookups in the mail test start fresh.
        forgetFileProviderRoots();
        // Spinners tell their listener of a new selection on layout, as on a device (not at once in setSelection)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        Server.stop();
        // The private key is static state on Gemini, so it is cleared here so that it cannot reach
        // later tests.
        Gemini.setUserAPIKey(null);
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // J16: mail to support without and with the zipped log, release notes, privacy policy and about, and the saved switches
    @Test
    public void helpMailsSupportShowsNotesAndPagesAndSavesTheSwitches() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            openHelp(activity);

            // E-mail support, Send without the log: a mail to the support address
            sendSupportMail(activity, false);
            // Without the log the mail is a plain SENDTO with a mailto: URI, the support address
            // and the "<app name> Support" subject.
            Intent mail = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals(Uri.parse("mailto:"), mail.getData());
            assertArrayEquals(new String[] { "support@officeapp.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals(activity.getString(R.string.app_name) + " Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));

            // With "include log": the zip (log and database) attached through the FileProvider
            sendSupportMail(activity, true);
            // With the log the intent becomes ACTION_SEND, so the zip can be attached as
            // EXTRA_STREAM.
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertArrayEquals(new String[] { "support@officeapp.example" }, share.getStringArrayExtra(Intent.EXTRA_EMAIL));
            Uri zip = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(Uri.parse("content://com.zaldanix.clchat.fileprovider/shared_files/log.zip"), zip);
            // The read grant lets the receiving mail app open the content URI.
            assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The provider serves it (name and size) from files/shared_files, where the zip holds the log and the database
            File shared = new File(activity.getFilesDir(), "shared_files/log.zip");
            // Queries through the provider itself, so the name and size it reports must match the
            // file on disk.
            try (Cursor cursor = activity.getContentResolver().query(zip, null, null, null, null)) {
                assertTrue(cursor.moveToFirst());
                assertEquals("log.zip", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
                assertEquals(shared.length(), cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            }
            List<String> entries = new ArrayList<>();
            try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(shared))) {
                // getNextEntry returns null after the last entry, which ends the loop.
                for (ZipEntry entry; (entry = zipIn.getNextEntry()) != null; ) entries.add(entry.getName());
            }
            // The entry list is the assertion message, so a failure shows what the zip actually
            // held.
            assertTrue(entries.toString(), entries.contains("log.txt"));
            assertTrue(entries.toString(), entries.contains("jenai.db"));

            // Release notes open in their dialog, with the app's name and version
            activity.findViewById(R.id.clickReleaseNotes).performClick();
            idle();
            Dialog notes = ShadowDialog.getLatestDialog();
            assertTrue(notes.isShowing());
            assertEquals(activity.getString(R.string.app_name_ReleaseNotes), ((TextView) notes.findViewById(R.id.TextViewTitle)).getText().toString());
            // The WebView shadow keeps the last HTML passed to loadData, which must contain the
            // app's name and version as a heading.
            String sNotes = shadowOf((WebView) notes.findViewById(R.id.WebViewReleaseNotes)).getLastLoadData().data;
            assertTrue(sNotes, sNotes.contains("<h2>" + App.getAppName(activity, true, true) + "</h2>"));
            // OK has to close the dialog before the next clicks reach the fragment's views.
            notes.findViewById(R.id.ButtonOK).performClick();
            assertFalse(notes.isShowing());

            // Privacy policy and about open their pages
            activity.findViewById(R.id.clickPrivacyPolicy).performClick();
            Intent privacy = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, privacy.getAction());
            assertEquals(Uri.parse("https://chat-app.example/privacy.html"), privacy.getData());
            activity.findViewById(R.id.clickAbout).performClick();
            Intent about = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, about.getAction());
            assertEquals(Uri.parse("https://chat-app.example/about/"), about.getData());

            // Debug on, logging off: saved when leaving, shown again when reopened
            assertFalse(isChecked(activity, R.id.checkDebugMode));
            assertTrue(isChecked(activity, R.id.checkLogging));
            activity.findViewById(R.id.checkDebugMode).performClick();
            activity.findViewById(R.id.checkLogging).performClick();
            // Leaving the fragment by back press is the step that saves the switches.
            activity.getOnBackPressedDispatcher().onBackPressed();
            idle();
            // Polls a fresh load from the database, because the save may finish after the back
            // press returns.
            waitFor("saved switches", () -> { Prefs saved = storedPrefs(); return saved.General.isDebugMode() && !saved.General.getLogging(); });
            // Reopening Help must show the saved states, not the defaults.
            openHelp(activity);
            assertTrue(isChecked(activity, R.id.checkDebugMode));
            assertFalse(isChecked(activity, R.id.checkLogging));
        }
    }

    // J3: a private Gemini key is asked for, kept encrypted and carried by the next Gemini request; clearing it returns to the app's keys
    @Test
    @Config(shadows = FakePlayBilling.ShadowBuilder.class)
    public void privateGeminiKeyIsUsedUntilCleared() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // Credits are bought first so the later sends are not refused.
            buyCredits(activity);

            openHelp(activity);
            // The key spinner stays hidden until a Gemini source is chosen.
            assertEquals(android.view.View.GONE, activity.findViewById(R.id.spinnerAPIKey).getVisibility());
            choose(activity, R.id.spinnerAIType, 7);   // Gemini 2.0 Flash
            assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.spinnerAPIKey).getVisibility());
            // Index 1 is the private-key entry; choosing it opens the key dialog.
            choose(activity, R.id.spinnerAPIKey, 1);   // private
            AlertDialog dialog = latestDialog(null);
            EditText editKey = dialog.findViewById(R.id.editText);
            assertEquals(activity.getString(R.string.api_key), editKey.getHint().toString());
            // The padding around the key is dropped on saving, as the trimmed comparison below
            // shows.
            editKey.setText("  my-gemini-key ");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Backing out of Help is what stores the key and the use-key flag.
            activity.getOnBackPressedDispatcher().onBackPressed();
            idle();

            // Kept encrypted in the preferences table, read back by a fresh load
            waitFor("saved key", () -> "my-gemini-key".equals(storedPrefs().General.getAPIKey()) && storedPrefs().General.getUseAPIKey());
            ContentValues row = App.DB.Preferences.getRecordAsValues("name=?", new String[] { "apiKey" });
            // The raw value_str column must not contain the key as plain text.
            assertFalse(row.getAsString("value_str"), row.getAsString("value_str").contains("my-gemini-key"));

            // Key is the key the stub saw on the Gemini request, so this proves the private key
            // was sent.
            assertEquals("my-gemini-key", send(activity, "Hello there").Key);

            // Private again, the dialog shows the saved key; emptied, the app's own keys are used again
            openHelp(activity);
            // Choosing index 0 first makes index 1 a new selection, which opens the key dialog
            // again.
            choose(activity, R.id.spinnerAPIKey, 0);
            choose(activity, R.id.spinnerAPIKey, 1);
            // Passing the old dialog makes sure a second, new dialog is the one being read.
            dialog = latestDialog(dialog);
            editKey = dialog.findViewById(R.id.editText);
            assertEquals("my-gemini-key", editKey.getText().toString());
            editKey.setText("");
            // Saving an empty key turns the use-key flag off, which is checked after the back
            // press below.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            activity.getOnBackPressedDispatcher().onBackPressed();
            idle();
            assertFalse(App.Prefs.General.getUseAPIKey());

            String sKey = send(activity, "Hello again").Key;
            assertNotEquals("my-gemini-key", sKey);
            // Without the private key the request must carry one of the four app keys Gemini
            // provides.
            assertTrue(sKey, sKey.equals(Gemini.getAPIKey1()) || sKey.equals(Gemini.getAPIKey2()) || sKey.equals(Gemini.getAPIKey3()) || sKey.equals(Gemini.getAPIKey4()));
        }
    }

    private static void openHelp(MainActivity activity) {
        activity.findViewById(R.id.buttonLayoutHelp).performClick();
        idle();
        // The click has to land on SupportFragment before any of its views are looked up.
        assertTrue(currentFragment(activity) instanceof SupportFragment);
    }

    /**
     * Opens the support-mail dialog, ticks "include log" only when bIncludeLog is true, and
     * presses Send, which uses the buttonNo view.
     */
    private static void sendSupportMail(MainActivity activity, boolean bIncludeLog) {
        activity.findViewById(R.id.clickEmailSupport).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.email_support), ((TextView) dialog.findViewById(R.id.textViewPrompt)).getText().toString());
        assertEquals(activity.getString(R.string.include_log), ((TextView) dialog.findViewById(R.id.checkBoxCheckbox)).getText().toString());
        if (bIncludeLog) dialog.findViewById(R.id.checkBoxCheckbox).performClick();
        TextView buttonSend = dialog.findViewById(R.id.buttonNo);
        assertEquals(activity.getString(R.string.send), buttonSend.getText().toString());
        buttonSend.performClick();
        idle();
        // The dialog must be closed once Send has started the mail activity.
        assertFalse(dialog.isShowing());
    }

    // The preferences as the next start of the app would load them from the database
    private static Prefs storedPrefs() {
        // A new Prefs loaded from the database shows what was actually written, independent of
        // App.Prefs in memory.
        Prefs prefs = new Prefs();
        prefs.load();
        return prefs;
    }

    /**
     * Returns the newest showing AlertDialog and fails if it is null or the same as previous; a
     * null previous accepts any dialog.
     */
    private static AlertDialog latestDialog(AlertDialog previous) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertNotEquals(previous, dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    // Types and sends a message on the topic screen; returns the request the AI server got
    private AIServer.Request send(MainActivity activity, String sMessage) {
        assertTrue(currentFragment(activity) instanceof TopicFragment);
        // Counting the requests first means only the request caused by this message is checked.
        int iBefore = Server.getRequests().size();
        AppTests.send(activity, sMessage);
        // The stub echoes the message as "You said: ...", so this waits for the full round trip.
        waitForText(activity, "You said: " + sMessage);
        List<AIServer.Request> requests = Server.getRequests();
        assertEquals(iBefore + 1, requests.size());
        AIServer.Request request = requests.get(iBefore);
        // The path ending shows the request went to the Gemini 2.0 Flash model.
        assertTrue(request.Path, request.Path.endsWith("gemini-2.0-flash:generateContent"));
        return request;
    }
}

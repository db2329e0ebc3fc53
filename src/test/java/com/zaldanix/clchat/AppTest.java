/*
 * Runs against the App that Robolectric builds from the manifest, so App's start-up has already
 * opened the database, loaded preferences and started seeding commands before any test body runs.
 * Each test then works through the static App.DB and App.Prefs objects that this start-up filled.
 * The tests check four things: that preferences and the API key survive a save and a reload, that
 * commands are seeded from the bundled asset or from given text, and that WiFi counts as connected
 * only once a network is joined.
 */
package com.zaldanix.clchat;

import static com.zaldanix.clchat.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zaldanix.clchat.database.BaseTable;
import com.zaldanix.clchat.database.Commands;
import com.zaldanix.clchat.prefs.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The app's start-up core: database, preferences, default commands, encrypted prefs, the log zip. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Robolectric gives each test a new application, so each test starts from its own data folder.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startOpensTheDatabaseLoadsPrefsAndSeedsTheCommandsFromTheAsset() throws Exception {
        // Robolectric created App from the manifest, so App.onCreate -> initialize has run on a fresh data dir.
        assertTrue(context instanceof App);
        assertTrue(new File(App.getDatabaseFile(context)).isFile());
        // Each table exists with every column the app reads (a failed query returns null)
        for (BaseTable table : List.of(App.DB.Preferences, App.DB.Topics, App.DB.Conversations, App.DB.Commands, App.DB.DailyTokens))
            try (Cursor c = table.getRecords()) {
                // The table name is the failure message, so a missing table or column names
                // itself.
                assertNotNull(table.getTableName(), c);
            }

        // Preferences save to the database and load back
        App.Prefs.General.setLastTopicID(42);
        App.Prefs.General.setAccountName("Ada");
        App.Prefs.save();
        // Loading into a new Prefs object, not the one that was saved, shows the values came back
        // from the database rather than from memory.
        Prefs reloaded = new Prefs();
        reloaded.load();
        assertEquals(42, reloaded.General.getLastTopicID());
        assertEquals("Ada", reloaded.General.getAccountName());

        // The download of the command list fails here, so the library is seeded from assets/commands.txt
        Set<String> expected = new HashSet<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(context.getAssets().open("commands.txt"), StandardCharsets.UTF_8))) {
            // Skips the header row of the tab-separated file.
            r.readLine();
            for (String line; (line = r.readLine()) != null; ) {
                // The -1 limit keeps trailing empty cells, so column 4 (the command) is still
                // counted on rows whose later cells are blank; the expected MaxTokens is always
                // MAX_TOKENS_MEDIUM, whatever the file's own column says.
                String[] cols = line.split("\t", -1);
                if (cols.length > 4) expected.add(cols[1] + "|" + cols[2] + "|" + cols[4] + "|" + Commands.MAX_TOKENS_MEDIUM);
            }
        }
        // Without this an unreadable or empty asset would give an empty set, and the comparison
        // below could pass on nothing.
        assertTrue(expected.size() > 30);
        // Seeding happens off the test thread, so this polls until at least as many rows as file
        // lines exist.
        waitFor("default commands", () -> App.DB.Commands.getRecordCount() >= expected.size());
        Set<String> seeded = new HashSet<>();
        for (ContentValues row : App.DB.Commands.getRecordsAsValues())
            seeded.add(row.getAsString(Commands.Fields.CATEGORY_ID) + "|" + row.getAsString(Commands.Fields.NAME) + "|"
                    + row.getAsString(Commands.Fields.COMMAND) + "|" + row.getAsString(Commands.Fields.MAX_TOKENS));
        // Set equality requires every file row to be seeded and no other row to be present;
        // duplicate rows collapse on both sides.
        assertEquals(expected, seeded);
    }

    @Test
    public void anImportedCommandFileWithABlankRowSeedsTheRowsAfterIt() {
        // As a spreadsheet saves it: a row of empty cells between two commands
        String sCSV = "User\tCategoryID\tName\tMaxTokens\tCommand\tQ1\tQ2\tQ3\tShowCommand\n"
                + "\t1\tFirst Command\tshort\tAnswer briefly.\t\t\t\tN\n"
                + "\t\t\t\t\t\t\t\t\n"
                + "\t2\tSecond Command\tlong\tAnswer at length.\t\t\t\tN\n";
        // contains() is used below rather than equality, since the table may already hold rows
        // seeded at start-up.
        App.DB.Commands.addDefaults(true, sCSV);

        Set<String> seeded = new HashSet<>();
        for (ContentValues row : App.DB.Commands.getRecordsAsValues())
            seeded.add(row.getAsString(Commands.Fields.CATEGORY_ID) + "|" + row.getAsString(Commands.Fields.NAME));
        assertTrue(seeded.toString(), seeded.contains("1|First Command"));
        assertTrue(seeded.toString(), seeded.contains("2|Second Command"));
    }

    @Test
    public void theGeminiApiKeyIsStoredEncryptedAndReadsBack() {
        String sKey = "AIzaSy-my-own-gemini-key-123";
        App.Prefs.General.setAPIKey(sKey);
        App.Prefs.save();

        // Reads the raw row directly, bypassing Prefs, to see exactly what the database holds.
        ContentValues row = App.DB.Preferences.getRecordAsValues("name=?", new String[] { "apiKey" });
        String sStored = row.getAsString("value_str");
        assertNotNull(sStored);
        // Checking for a fragment as well as the whole key catches a value that is only partly
        // left as plain text.
        assertFalse(sStored, sStored.isEmpty() || sStored.contains(sKey) || sStored.contains("my-own-gemini"));

        Prefs reloaded = new Prefs();
        reloaded.load();
        // Loading must decrypt back to exactly the key that was set.
        assertEquals(sKey, reloaded.General.getAPIKey());
    }

    // WiFi switched on but joined to no network is not connected; joined, it is
    @Test
    public void wifiIsConnectedOnlyWhenJoinedToANetwork() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Having WiFi enabled alone does not count as connected.
        assertFalse(App.isWifiConnected(context));
        // Only once the connection info carries a network id does App report a connection.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setNetworkId(1).build());
        assertTrue(App.isWifiConnected(context));
    }
}

/*
 * Checks that a PDF written into the shared folder is offered through a share Intent whose content
 * Uri names the file with a lower-case extension, and that querying that Uri through the app's
 * content resolver gives the file's byte size.
 */
package com.zaldanix.clchat.helpers;

import static com.zaldanix.clchat.AppTests.forgetFileProviderRoots;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedFileHelperTest {

    @Test
    public void aPdfInTheSharedFolderIsSharedUnderItsLowerCaseName() throws Exception {
        forgetFileProviderRoots();
        Context context = RuntimeEnvironment.getApplication();
        // getSharedFile gives the file for the mixed-case name in the shared folder, and the test
        // writes the bytes checked below straight into it.
        Files.write(SharedFileHelper.getSharedFile(context, "Report.PDF").toPath(), "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8));

        Intent intent = SharedFileHelper.getSharedFileIntent(context, "Report.PDF", "application/pdf", null);
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the extension is expected to change case: Report.PDF is linked as Report.pdf.
        assertEquals("Report.pdf", uri.getLastPathSegment());
        // The provider serves the file the link names, with its size
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // 15 is the UTF-8 length of "%PDF-1.4 report", one byte per ASCII character.
            assertEquals(15, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }
}

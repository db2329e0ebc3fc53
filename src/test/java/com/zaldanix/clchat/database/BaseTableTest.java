/*
 * Inserts four Conversations rows through App.DB, three for topic 9001 and one for topic 9002,
 * then checks BaseTable's record count under a selection and a grouped query with HAVING. The
 * count for topic 9001 must be 3, and grouping by topic with count(*) > 1 must return a single row
 * for 9001 holding that count.
 */
package com.zaldanix.clchat.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaldanix.clchat.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BaseTable's queries with a selection, grouping and HAVING, on the messages of two topics. */
@RunWith(RobolectricTestRunner.class)
public class BaseTableTest {

    @Test
    public void countAndGroupedQueryApplyTheirSelectionAndHaving() {
        Conversations table = App.DB.Conversations;
        // Three rows for topic 9001 and one for 9002 give the groups the HAVING clause separates.
        for (long lTopicID : new long[] { 9001, 9001, 9001, 9002 }) {
            ContentValues values = new ContentValues();
            values.put(Conversations.Fields.TOPIC_ID, lTopicID);
            values.put(Conversations.Fields.MESSAGE, "Hello");
            table.addRecord(values);
        }

        // The messages of one topic
        assertEquals(3, table.getRecordCount(Conversations.Fields.TOPIC_ID + "=?", new String[] { "9001" }));

        // The topics with more than one message
        try (Cursor c = table.getRecords(new String[] { Conversations.Fields.TOPIC_ID, "count(*)" }, Conversations.Fields.TOPIC_ID + ">=?",
                new String[] { "9001" }, Conversations.Fields.TOPIC_ID, Conversations.Fields.TOPIC_ID, "count(*) > 1")) {
            assertNotNull(c);
            // Topic 9002 has one row and fails count(*) > 1, so only the group for 9001 remains.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Column 0 is the topic id and column 1 is count(*), in the order of the projection.
            assertEquals(9001, c.getLong(0));
            assertEquals(3, c.getLong(1));
        }
    }
}

/*
 * Checks that CSVParser keeps commas and doubled quotes inside quoted fields, both when it parses
 * text directly and when it reads back what toTableString writes for a table built with addHeader,
 * addRow and setValue.
 */
package com.zaldanix.clchat.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric, as the parser logs a failed parse through android.util.Log
@RunWith(RobolectricTestRunner.class)
public class CSVParserTest {

    @Test
    public void quotedValuesKeepTheirSeparatorsOnEveryRow() {
        CSVParser parser = new CSVParser();
        // The last row ends the text with no newline, and its quoted field holds a doubled quote
        // pair that must read back as a single quote.
        assertTrue(parser.parseData("Command,Name\n\"Say hi, then wait\",Greet\n\"He said \"\"no\"\"\",Quote"));
        // No headers were made from this text, so row 0 is still the header line and the data
        // starts at row 1.
        assertEquals(Arrays.asList("Say hi, then wait", "Greet"), parser.getRow(1));
        assertEquals(Arrays.asList("He said \"no\"", "Quote"), parser.getRow(2));
    }

    @Test
    public void defaultTableStringReadsBackValuesWithCommas() {
        CSVParser parser = new CSVParser();
        parser.addHeader("Name");
        parser.addHeader("Command");
        int nRow = parser.addRow();
        parser.setValue(nRow, "Name", "List");
        parser.setValue(nRow, "Command", "Reply with eggs, milk and bread.");

        CSVParser reread = new CSVParser();
        assertTrue(reread.parseData(parser.toTableString()));
        // Once the written header line becomes the headers, the one data row is expected at index
        // 0.
        reread.makeFirstRowHeaders();
        assertEquals(Arrays.asList("Name", "Command"), reread.getHeaders());
        assertEquals(Arrays.asList("List", "Reply with eggs, milk and bread."), reread.getRow(0));
    }
}

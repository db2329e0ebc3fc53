/*
 * Checks that CommandParser.isCommand finds a command word whatever its case, alone or inside a
 * punctuated sentence, but not as the start of a longer word.
 */
package com.zaldanix.clchat.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommandParserTest {

    @Test
    public void findsVoiceCommandsSpokenAloneAsInASentence() {
        // As BaseFragment.handleVoiceCommand checks a final speech result
        assertTrue(new CommandParser("Stop").isCommand("stop"));
        assertTrue(new CommandParser("resume").isCommand("resume"));
        assertTrue(new CommandParser("Please stop, now").isCommand("stop"));
        assertFalse(new CommandParser("stopwatch").isCommand("stop"));
    }
}

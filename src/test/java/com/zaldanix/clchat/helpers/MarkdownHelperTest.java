/*
 * Checks MarkdownHelper: stripMarkdown turns list and emphasis markup into plain text for speech,
 * and addMarkdown links bare web addresses in a TextView without changing the shown text or the
 * case of an address.
 */
package com.zaldanix.clchat.helpers;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarkdownHelperTest {

    @Test
    public void listLinesAreCopiedOnceToTheLastLine() {
        // As TopicFragment strips a reply before speaking it
        assertEquals("Buy a note\nThen go", MarkdownHelper.stripMarkdown("- Buy a *note\nThen go"));
        // A bare marker as the final line, bulleted here and numbered below, is expected to become
        // an empty line plus a newline, so two newlines follow "Steps:".
        assertEquals("Steps:\n\n", MarkdownHelper.stripMarkdown("Steps:\n-"));
        assertEquals("Steps:\n\n", MarkdownHelper.stripMarkdown("Steps:\n1."));
    }

    @Test
    public void bareAddressesBecomeLinksAsTyped() {
        // As TopicFragment shows a reply
        assertLinks("See https://Example.com/Docs/A", "https://Example.com/Docs/A");
        assertLinks("Links: http://a.com/X http://b.com/Y now", "http://a.com/X", "http://b.com/Y");
    }

    private static void assertLinks(String text, String... urls) {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText(text);
        MarkdownHelper.addMarkdown(view);
        CharSequence shown = view.getText();
        assertEquals(text, shown.toString());
        // The instanceof check lets a text with no spans count as zero links; the spans are then
        // compared with the addresses in the order getSpans returns them.
        URLSpan[] spans = (shown instanceof Spanned) ? ((Spanned) shown).getSpans(0, text.length(), URLSpan.class) : new URLSpan[0];
        assertEquals(urls.length, spans.length);
        for (int i = 0; i < urls.length; i++)
            assertEquals(urls[i], spans[i].getURL());
    }
}

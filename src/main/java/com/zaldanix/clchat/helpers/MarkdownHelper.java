package com.zaldanix.clchat.helpers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.zaldanix.clchat.App;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Converts a subset of Markdown in a TextView into spans. The markers are stripped into a plain
 * string first, and then each span is applied by its offsets into that plain string.
 */
public class MarkdownHelper
{
	private static final String TAG = "MarkdownHelper";

    /**
     * Replaces the view's text only when at least one span was found. Any exception is logged and
     * swallowed, so the view keeps whatever text it had.
     */
    public static void addMarkdown(TextView textView)
	{
		if(textView == null)
			return;
			
		try
		{
			String textToParse = null;
			if(textView.getText() != null)
				textToParse = textView.getText().toString();
			
			if(textToParse == null || textToParse.isEmpty() == true)
				return;
	
			// Screen metrics for converting DP to pixels
	        DisplayMetrics dmScreen = App.getDisplayMetrics(App.getContext());
	
	        // Fix any unmarked URL's that were typed in and come back with all the markdown text
	        textToParse = fixUnmarkedURL(textToParse);

	        // Build our string and the span items.  If we did it at the same time though recursively
	        // then position will get messed up.  Imagine if we parse "happy **birthday** to you!"
	        // If we tried to set items as we parsed then the space following birthday would get
	        // cut off.  so instead we build raw string and then parse items and apply spans
	        StringBuilder sb = new StringBuilder();
	        ArrayList<SpanItem> items = getSpanItems(textToParse, sb);
	        
	        // With no spans the view keeps its original text, markers and any URL rewriting
	        // included.
	        if(items != null && items.size() > 0)
	        {
	        	// Create our new string and apply our span items
	        	SpannableString ss = new SpannableString(sb.toString());
	
	        	// Apply our span items to our string
	        	for(SpanItem item : items)
	        	{
	        		switch(item.Type) 
	        		{
	        		case Bold:
	        			ss.setSpan(new StyleSpan(Typeface.BOLD), item.StartPosition, item.EndPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        			break;	
	        		case Italics:
	        			ss.setSpan(new StyleSpan(Typeface.ITALIC), item.StartPosition, item.EndPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        			break;
	        		case BoldItalics:
	        			ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), item.StartPosition, item.EndPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        			break;
	        		case UnorderedList:
	    	            // The gap is 5dp. The left margin is 20dp per indent level plus one, e.g.
	    	            // density 2.0 at IndentLevel 1 gives 2.0 * 20 * 2 = 80 px.
	    	            UnorderedItemSpan bulletSpan = new UnorderedItemSpan((int)(5 * dmScreen.density));
	    	            bulletSpan.LeftMargin = (int)(dmScreen.density * 20.0 * (item.IndentLevel + 1));
	    	            ss.setSpan(bulletSpan, item.StartPosition, item.EndPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        			break;
	        		case OrderedList:
	    	            OrderedItemSpan numberSpan = new OrderedItemSpan((int)(5 * dmScreen.density), item.ItemNumber);
	    	            numberSpan.LeftMargin = (int)(dmScreen.density * 20.0 * (item.IndentLevel + 1));
	    	            ss.setSpan(numberSpan, item.StartPosition, item.EndPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        			break;
	        		case Header:
	        			// Header text will simply be size larger then normal
	        			float headerSize = item.HeaderNumber * 0.5f + 1.0f;
	        			// Size multiplier is HeaderNumber * 0.5 + 1, e.g. "#" gives 1.5x and "###"
	        			// gives 2.5x.
	        			ss.setSpan(new RelativeSizeSpan(headerSize), item.StartPosition, item.EndPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        			break;
	        		case URL:
	        			// Without LinkMovementMethod the URLSpan is drawn but taps on it do
	        			// nothing.
	        			ss.setSpan(new URLSpan(item.URL), item.StartPosition, item.EndPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        			// To make this work we need to set the movement method
	        			textView.setMovementMethod(LinkMovementMethod.getInstance());
	        		}
	        	}
	        	
	        	// Apply our spans and we are done
		        textView.setText(ss);
	        }
		}
		catch(Exception ex)
		{
			Log.e(TAG, "addMarkdown()", ex);
		}
	}
	
	private static ArrayList<SpanItem> getSpanItems(String input, StringBuilder sb)
	{
		if(input == null)
			return null;
		
		return getSpanItems(input, 0, input.length(), sb);
	}

	/**
	 * Appends the plain text of input[startPos, endPos) to sb and returns spans whose offsets
	 * point into sb. Returns null for empty input or a null sb. List items recurse with the same
	 * sb so nested offsets stay valid. The loop resumes at searchPos + 1, so every branch must
	 * leave searchPos on the last character it consumed.
	 */
	private static ArrayList<SpanItem> getSpanItems(String input, int startPos, int endPos, StringBuilder sb)
	{
		if(input == null || input.isEmpty() == true)
			return null;

		if(sb == null)
			return null;

		char currentChar = 0;
		char lastChar = 0;
        char futureChar = 0;

        ArrayList<SpanItem> items = new ArrayList<SpanItem>();
        SpanItem item = null;
        SpanItem previousItem = null;

        char url_LeftEnclosure = '[';
        char url_RightEnclosure = ']';

        int searchPos = 0;
        int inputLen = input.length();
        // Each pass continues right after the last character it handled
        for(int x = startPos; x < endPos; x = searchPos + 1)
        {
        	currentChar = input.charAt(x);
            futureChar = (x + 1 < endPos) ? input.charAt(x + 1) : 0;
            char futureChar2 = (x + 2 < endPos) ? input.charAt(x + 2) : 0;
            // The first character of the range counts as a line start, as does anything following
            // a newline.
            boolean isStartOfLine = (lastChar == 0 || lastChar == '\n' || x == startPos);

            // Check for an indented unordered list
            boolean foundIndents = false;
            int indentSpaces = 0;
            // Leading spaces are counted and x jumps to the list marker. Spaces not followed by a
            // marker fall through and are copied as plain text.
            if(isStartOfLine == true && currentChar == ' ')
            {
            	for(int y = x; y < inputLen; y++)
            	{
            		char indentChar = input.charAt(y);
            		if(indentChar == ' ')
            		{
            			indentSpaces++;
            			continue;
            		}
            		else if(indentChar == '*' || indentChar == '-' || indentChar == '_' || indentChar == '+')
            		{
                		foundIndents = true;
            			x = y;
            			currentChar = indentChar;
            			futureChar = (y + 1 < endPos) ? input.charAt(y + 1) : 0;
            			break;
            		}
            		else
            			break;
            	}
            }
            
            // Check for ordered list
            boolean isOrdered = false;
            // By default a character consumes only itself, so the next pass starts at x + 1.
            searchPos = x;
        	// A line starting with digits followed by '.' is an ordered item, and searchPos is
        	// left on the '.'.
        	if(Character.isDigit(currentChar) == true && isStartOfLine == true)
        	{
        		StringBuilder sbOrdered = new StringBuilder();
        		sbOrdered.append(currentChar);

        		for(; searchPos < inputLen; searchPos++)
        		{
        			char numberChar = input.charAt(searchPos);
        			if(Character.isDigit(numberChar) == true)
        				sbOrdered.append(currentChar);
        			else if(numberChar == '.')
        			{
        				isOrdered = true;
        				break;
        			}
        			else
        				break;
        		}

        		// Not a list item, so carry on from the current character
        		if(isOrdered == false)
        			searchPos = x;
        	}

        	// Each '#' raises headerNo, and spaces between them are skipped. The rest of the line,
        	// including its '\n', is copied into the header span. searchPos stops on that '\n', so
        	// the next pass starts after it.
        	if(currentChar == '#' && isStartOfLine == true)
        	{
        		// Look for a header
        		searchPos = x + 1;
        		int headerNo = 1;
        		while(searchPos < inputLen)
        		{
            		char futureCharX = input.charAt(searchPos);
            		if(futureCharX == '#')
            		{
            			headerNo++;
            			searchPos++;
            		}
            		else if(futureCharX == ' ')
            			searchPos++;
            		else
            			break;
        		}

        		// From here to the end of the line is our header
        		int headerStart = sb.length();
        		while(searchPos < inputLen)
            	{
        			char futureCharX = input.charAt(searchPos);
                    sb.append(futureCharX);
                    if(futureCharX == '\n')
                    	break;
                    searchPos++;
            	}
        		int headerEnd = sb.length();
        		item = new SpanItem(SpanType.Header, headerStart, headerEnd);
        		item.HeaderNumber = headerNo;
        		items.add(item);

        		previousItem = item;
        		// Forces the next character to be treated as the start of a line.
        		lastChar = '\n';
        		continue;
        	}
            else if((currentChar == '-' && isStartOfLine == true) || (currentChar == '+' && isStartOfLine == true) || (currentChar == '*' && futureChar == ' ' && isStartOfLine == true))
            {
            	// If we found a line that starts with a "- " then assume this is an unordered list
            	int unOrderedStart = sb.length();

        		// Look for the end of the line and then call ourself recursively
        		int lineEndPos = searchPos + 1;
        		// Skips one space after the marker so it is not part of the item text.
        		if(lineEndPos < inputLen && input.charAt(lineEndPos) == ' ')
        			lineEndPos++;
        		// lineEndPos ends on the '\n' or at inputLen. The recursive range excludes the
        		// newline, and the next pass starts past it, so the "\n" appended below replaces
        		// it.
        		while(lineEndPos < inputLen && input.charAt(lineEndPos) != '\n')
        			lineEndPos++;

            	// Shift our starting point to our first text character
            	if(futureChar == ' ')
            		searchPos++;
            	
            	// Gen any spans for our text
        		ArrayList<SpanItem> nestedItems = getSpanItems(input, searchPos + 1, lineEndPos, sb);
	        	// Nested spans are added before the list item that contains them.
	        	if(nestedItems != null && nestedItems.size() > 0)
	        		items.addAll(nestedItems);

	        	// Add what we have parsed so far as an unordered list item
        		int unOrderedEnd = sb.length();

        		// For list items we need a new line as well as each item is applied as a span
        		sb.append("\n");

        		// The span covers the item text but not the newline appended after it.
        		item = new SpanItem(SpanType.UnorderedList, unOrderedStart, unOrderedEnd);
        		item.IndentSpaces = indentSpaces;
        		items.add(item);

        		// Apply indentation level
        		if(foundIndents == true)
        		{
        			// An indented item takes the previous same-type item's level and drops one
        			// level when it has fewer spaces. Anything at 0 or below becomes 1, e.g.
        			// previous level 1 with 4 spaces followed by 2 spaces gives 0, clamped to 1.
        			// Unindented items stay at level 0.
        			if(previousItem != null && 
        				previousItem.Type == item.Type)
        			{
        				if(previousItem.IndentSpaces == item.IndentSpaces)
        					item.IndentLevel = previousItem.IndentLevel;
        				else if(item.IndentSpaces > previousItem.IndentSpaces)
        					item.IndentLevel = previousItem.IndentLevel;
        				else
        					item.IndentLevel = previousItem.IndentLevel - 1;
        			}
        			// If we never found a level then assume level 1
        			if(item.IndentLevel <= 0)
        				item.IndentLevel = 1;
        		}
        		
        		searchPos = lineEndPos;
        		lastChar = '\n';
        		previousItem = item;
        		continue;
            }
            else if(isOrdered == true)
            {
            	int orderedStart = sb.length();

        		// Look for the end of the line and then call ourself recursively
        		int lineEndPos = searchPos + 1;
        		if(lineEndPos < inputLen && input.charAt(lineEndPos) == ' ')
        			lineEndPos++;
        		while(lineEndPos < inputLen && input.charAt(lineEndPos) != '\n')
        			lineEndPos++;

            	// Shift our starting point to our first text character
            	if(searchPos + 1 < inputLen && input.charAt(searchPos + 1) == ' ')
            		searchPos++;
            	
            	// Gen any spans for our text
        		ArrayList<SpanItem> nestedItems = getSpanItems(input, searchPos + 1, lineEndPos, sb);
	        	if(nestedItems != null && nestedItems.size() > 0)
	        		items.addAll(nestedItems);

	        	// Add what we have parsed so far as an ordered list item
        		int orderedEnd = sb.length();

        		// For list items we need a new line as well as each item is applied as a span
        		sb.append("\n");
        		
        		item = new SpanItem(SpanType.OrderedList, orderedStart, orderedEnd);
        		item.IndentSpaces = indentSpaces;

        		// Continue the numbering of a previous ordered item
        		if(previousItem != null)
        		{
        			// The displayed number counts up from the last item created at this level when
        			// that item was ordered. Otherwise it starts at 1, e.g. three "1." lines
        			// render as 1., 2., 3.
        			if(previousItem.Type == SpanType.OrderedList)
        				item.ItemNumber = previousItem.ItemNumber + 1;
        		}

        		items.add(item);

        		// Apply indentation level
        		if(foundIndents == true)
        		{
        			if(previousItem != null && 
        				previousItem.Type == item.Type)
        			{
        				if(previousItem.IndentSpaces == item.IndentSpaces)
        					item.IndentLevel = previousItem.IndentLevel;
        				else if(item.IndentSpaces > previousItem.IndentSpaces)
        					item.IndentLevel = previousItem.IndentLevel;
        				else
        					item.IndentLevel = previousItem.IndentLevel - 1;
        			}
        			// If we never found a level then assume level 1
        			if(item.IndentLevel <= 0)
        				item.IndentLevel = 1;
        		}
	        	
        		searchPos = lineEndPos;
        		lastChar = '\n';
        		previousItem = item;
        		continue;
            }
            else if(currentChar == url_LeftEnclosure)
            {
            	// Possible URL of [url text](https://docs.example/file.pdf)
            	int searchState = 0;
            	// State 0 collects the display text up to ']', state 1 collects the URL up to ')',
            	// and state 2 ends the scan.
            	StringBuilder sbMarkdownURLText = new StringBuilder();
            	StringBuilder sbURL = new StringBuilder();
            	int urlSearchPos = x + 1;
            	for(; urlSearchPos < endPos; urlSearchPos++)
            	{
            		char urlChar = input.charAt(urlSearchPos);
            	
            		// If we are searching for the text to display
	        		if(searchState == 0)
	        		{
	        			if(urlChar == url_RightEnclosure)
	        				searchState++;
	        			else
	        				sbMarkdownURLText.append(urlChar);
	        		}
	        		else if(searchState == 1)
	        		{
	        			// If we are searching for the open parenthesis "("
	        			if(urlChar == '(' && sbURL.length() == 0)
	        			{
	        				// This is our opening... just continue
	        			}
	        			else if(urlChar == ')')
	        				searchState++;
	        			else
	        				sbURL.append(urlChar);
	        		}
	        		
	        		if(searchState == 2)
	        			break;
            	}
            	
            	// If we found a URL then that's quite lucky
            	if(searchState == 2 && sbMarkdownURLText.length() > 0 && sbURL.length() > 0)
            	{
            		// searchPos is left on the ')' so parsing resumes after the whole link.
            		searchPos = urlSearchPos;
            		currentChar = input.charAt(searchPos);

            		int urlTextStart = sb.length();
            		sb.append(sbMarkdownURLText);
            		int urlTextEnd = sb.length();

            		// Found a URL!
            		item = new SpanItem(SpanType.URL, urlTextStart, urlTextEnd);
            		item.URL = sbURL.toString();
            		item.URLDisplayName = sbMarkdownURLText.toString();
            		if(item.URL.toLowerCase().startsWith("http") == false)
            			item.URL = "https://" + item.URL;
            		items.add(item);
            	}
            	else
            		sb.append(currentChar);
            }
        	else if(currentChar == '*' || currentChar == '_')
            {
            	// Will be one or two characters for Italics/Bold
            	searchPos = x + 1;
            	
            	// A run of one marker means italics, two means bold and three or more means bold
            	// italics. Text is then copied until the same number of markers has been seen. The
            	// closing markers need not be adjacent, and searchPos ends on the last one.
            	// Without enough closing markers, the rest of the range becomes the span.
            	char searchChar = currentChar;
            	int typeCharCount = 1;

            	for(; searchPos < endPos; searchPos++)
            	{
            		char futureCharX = input.charAt(searchPos);
            		if(futureCharX == searchChar)
            		{
            			typeCharCount++;
            			continue;
            		}
            		else
            			break;
            	}
            	
            	// Now find the same number of characters
            	int searchCharCount = 0;
            	
        		int boldStart = sb.length();
            	for(; searchPos < endPos; searchPos++)
            	{
            		char futureCharX = input.charAt(searchPos);
            		
            		if(futureCharX == searchChar)
            			searchCharCount++;
            		else
            			sb.append(futureCharX);

            		// Once we match the correct bold/italic count then we are done
            		if(searchCharCount == typeCharCount)
            			break;
            	}

        		int boldEnd = sb.length();
        		
        		switch(typeCharCount)
        		{
        		case 1:
            		item = new SpanItem(SpanType.Italics, boldStart, boldEnd);
            		items.add(item);
        			break;
        		case 2:
            		item = new SpanItem(SpanType.Bold, boldStart, boldEnd);
            		items.add(item);
        			break;
        		default:
        			if(typeCharCount >= 3)
        			{
        				item = new SpanItem(SpanType.BoldItalics, boldStart, boldEnd);
	            		items.add(item);
        			}
        			else
        				item = null;
        		}
        		previousItem = item;
            	
                // Continue after the last character that matched
            }
        	else if(currentChar == '`')
        	{
        		// After a triple backtick the rest of the line is dropped. The newline itself is
        		// still copied on the next pass, and a lone backtick is copied as text.
        		if(futureChar == '`' && futureChar2 == '`')
        		{
        			// Ignore everything within this line of code
        			for(searchPos = x + 3; searchPos < inputLen; searchPos++)
        			{
        				char futureCharX = input.charAt(searchPos);
        				if(futureCharX == '\n')
        					break;
        			}

                	// Back up one so the line feed is handled next
                	searchPos--;
        		}
        		else
                    sb.append(currentChar);
        	}
        	else
                sb.append(currentChar);
            
            // lastChar drives isStartOfLine on the next pass.
            lastChar = currentChar;
        }
                            
        return items;
	}

	/**
	 * True only when the first '[' is followed by a ']' with '(' right after it, and then a ')'.
	 * Only the first '[' is checked, e.g. "[a] [b](c)" returns false because the '(' is not right
	 * after the first ']'.
	 */
	public static boolean hasURLMarkdown(String input)
	{
		if(input == null || input.isEmpty() == true)
			return false;

		boolean hasMarkdown = false;
		
        int leftEncloser = input.indexOf("[");
        if(leftEncloser >= 0)
        {
        	int rightEncloser = input.indexOf("]", leftEncloser);
        	if(rightEncloser >= 0)
        	{
        		int urlOpen = input.indexOf("(", rightEncloser);
        		if(urlOpen >= 0 && urlOpen == rightEncloser + 1)
        		{
        			// Find the right enclosing parenthesis
        			int urlClose = input.indexOf(")", urlOpen);
        			if(urlClose >= 0)
        			{
        				// We have this Markdown URL format "[link name](https://www.example.com)"
        				hasMarkdown = true;
        			}
        		}
        		
        	}
        }

        return hasMarkdown;
	}
	
	/**
	 * Returns the text with markers removed, without rewriting bare URLs. If nothing remains,
	 * including for null input, the original input is returned.
	 */
	public static String stripMarkdown(String input)
	{
		StringBuilder sb = new StringBuilder();
		getSpanItems(input, sb);
		String response = sb.toString();
		if(response.length() == 0)
			response = input;
		return response;
	}


	private static String fixUnmarkedURL(String input)
	{
		// Bail if invalid input
		if(input == null || input.length() == 0)
			return input;
		
        // Before we parse the string we should identify any non-Markdown URL's and make them
        // real Markdown URL's
		String workString = input.toLowerCase();
		int workStringLen = workString.length();
        int searchPos = 0;
        while(searchPos >= 0)
        {
        	int httpPos = workString.indexOf("http", searchPos);
        	int wwwPos = workString.indexOf("www.", searchPos);
        	
        	int foundPos = httpPos;
        	// Always start at the first found letters
        	if((wwwPos >= 0 && httpPos >= 0 && wwwPos < httpPos) || 
        			(httpPos < 0 && wwwPos >= 0))
        	{
        		foundPos = wwwPos;
        	}

        	if(foundPos >= 0)
        	{
        		searchPos = foundPos;
        		
        		// First make sure we aren't already in markdown format
        		if(searchPos == 0 || (workString.charAt(searchPos - 1) != '(' && workString.charAt(searchPos - 1) != '['))
        		{
        			// The URL runs up to the next line feed, space or tab, or to the end of the text
        			int urlStartPos = searchPos;
        			int searchPos2 = searchPos;
            		for(; searchPos2 <= workStringLen; searchPos2++)
            		{
            			char updateSearchChar = (searchPos2 < workStringLen) ? workString.charAt(searchPos2) : '\n';
            			if(updateSearchChar == ' ' || updateSearchChar == '\r' || updateSearchChar == '\n' || updateSearchChar == '\t')
            			{
            				// Okay we now have a few possibilities.  The ending character could be a "." or "!" or "?" meaning it isn't part of the URL
            				String potentialURL = input.substring(urlStartPos, searchPos2);
            				if(potentialURL.endsWith(".") || potentialURL.endsWith("!") || potentialURL.endsWith("?"))
            				{
            					potentialURL = potentialURL.substring(0,  potentialURL.length() - 1);
            					// The trimmed character stays in the text after the link
            					searchPos2--;
            				}

                			// Verify our string is a real URL.  Is it possible we have something bad such as [   https://example.com   ]?
                			if(isURL(potentialURL) == true)
                			{
                				// We can send in both they're "[https://example.com](https://example.com)"
                    	        String newMarkdownURL = "";
            			        if(urlStartPos > 0)
            			        	newMarkdownURL = input.substring(0, urlStartPos);
            			        newMarkdownURL += "[" + potentialURL + "](" + potentialURL + ")";
            			        // Moves the search past the inserted markup so the URL copies
            			        // inside it are not matched again.
            			        urlStartPos = newMarkdownURL.length();
            			        searchPos = urlStartPos;
            			        
            			        // Add the rest of the text before we continue, then update our
            			        // string and continue parsing
            			        newMarkdownURL += input.substring(searchPos2);
            			        input = newMarkdownURL;

            			        workString = input.toLowerCase();
            			    	workStringLen = workString.length();
                			}
                			// This whitespace ends the URL, so the scan stops here
                			break;
            			}
            		}
        		}
        	}
        	else
        		searchPos = -1;
        	
        	// Steps past the current match so indexOf finds the next one.
        	if(searchPos >= 0)
        		searchPos++;
        }
        
		return input;
	}
	
	/**
	 * java.net.URL only accepts strings with a protocol it recognises, such as http: or https:.
	 */
	private static boolean isURL(String input)
	{
		// Bail if invalid input
		if(input == null || input.length() == 0)
			return false;

    	try 
    	{
    		new URL(input);
		}
    	catch (MalformedURLException ex) 
    	{
            return false;
        }
        return true;
	}
		
	private enum SpanType
	{
		None,
		Bold, 
		Italics,
		BoldItalics,
		UnorderedList, 
		OrderedList, 
		Header,
		URL,
	}

	/**
	 * StartPosition is inclusive and EndPosition exclusive, both as offsets into the built plain
	 * string rather than the raw input.
	 */
	private static class SpanItem
	{
		private SpanType Type = SpanType.None;
		private int StartPosition = 0;
		private int EndPosition = 0;
		private int HeaderNumber = 1;
		private int ItemNumber = 1;
		private int IndentLevel = 0;
		private int IndentSpaces = 0;
		private String URL = null;
		private String URLDisplayName = null;

		public SpanItem(SpanType type, int startPos, int endPos)
		{
			Type = type;
			StartPosition = startPos;
			EndPosition = endPos;
		}
		
		@Override
		public String toString() 
		{
			return Type + " [" + StartPosition + " to " + EndPosition + "]";
		}
	}
		
	/**
	 * BulletSpan shifted right by LeftMargin, with a gap that is widened to at least the width of
	 * "• ".
	 */
	public static class UnorderedItemSpan extends BulletSpan
	{
		private int LeadingMargin = 20;
		public int LeftMargin = 0;

		public UnorderedItemSpan()
		{
			super();
		}

		public UnorderedItemSpan(int gapWidth)
		{
            LeadingMargin = gapWidth;
		}

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top,
                int baseline, int bottom,
                CharSequence text, int start, int end,
                boolean first, Layout layout) 
        {
        	// Widens the gap before drawing, so later calls to getLeadingMargin reflect the
        	// measured width.
        	measureLeadingMargin(p);
        	super.drawLeadingMargin(c, p, x + LeftMargin, dir, top, baseline, bottom, text, start, end, first, layout);
        }
        
        @Override
        public int getLeadingMargin(boolean first) 
        {
            // Total indent is the gap plus the nesting margin.
            return LeadingMargin + LeftMargin;
        }
        
        protected void measureLeadingMargin(Paint p)
        {
        	int bulletWidth = (int) p.measureText(getItemText());
        	if(bulletWidth > LeadingMargin)
        		LeadingMargin = bulletWidth;
        }
        
        private static String getItemText()
        {
        	return "\u2022 ";
        }
	}
	
	/**
	 * Draws "N." in the leading margin of the span's first line only. Wrapped lines get the indent
	 * without a number.
	 */
	public static class OrderedItemSpan extends LeadingMarginSpan.Standard
	{
		private int LeadingMargin = 20;
		public int Number = 1;
		public int LeftMargin = 0;

        public OrderedItemSpan() 
        {
            super(2);
            LeadingMargin = 20;
        }
        
        public OrderedItemSpan(int leadingMargin, int number) 
        {
            super(2);
			LeadingMargin = leadingMargin;
			Number = number;
        }

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) 
        {
        	super.drawLeadingMargin(c, p, x + LeftMargin, dir, top, baseline, bottom, text, start, end, first, layout);

        	// Only the line where this span begins gets the number.
        	if(((Spanned) text).getSpanStart(this) == start)
            {
	        	String number = getItemText(Number);	
	        	measureLeadingMargin(p);
	        	
	        	Log.d(TAG, "drawText() x=" + (x + LeftMargin) + ", Baseline: " + baseline + ", Text=" + number);
                c.drawText(number, x + LeftMargin, baseline, p);
            }        	
        }

        @Override
        public int getLeadingMargin(boolean first) 
        {
            return LeadingMargin + LeftMargin;
        }
                
        protected void measureLeadingMargin(Paint p)
        {
        	String number = getItemText(Number);
        	// The margin is at least as wide as the number plus a space, e.g. "12. ".
        	int width = (int) p.measureText(number + " ");
        	if(width > LeadingMargin)
        		LeadingMargin = width;
        }
        
        private static String getItemText(int number)
        {
        	return number + ".";
        }
	}

}

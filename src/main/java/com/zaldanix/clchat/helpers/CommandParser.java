/*
 * Splits a line of text into trimmed words at spaces, line breaks and common punctuation, and
 * reports whether a given word appears near the start. parseCommand must run first, directly or
 * through the constructor, since isCommand reads the stored list.
 */
package com.zaldanix.clchat.helpers;

import java.util.ArrayList;
import java.util.List;

public class CommandParser 
{
	private static final String TAG = "CommandParser";
	
	private String Command = null;
	
	private List<String> Words = null;
	
	public CommandParser() {}
	
	public CommandParser(String strCommand)
	{
	    parseCommand(strCommand);
	}
	
	public void parseCommand(String strCommand)
	{
	    Command = strCommand;
	    
        // Each call replaces the previous word list; a null command throws on the length call.
        Words = new ArrayList<String>();

        String strCurWord = "";
        int nLength = Command.length();
        for (int i = 0; i < nLength; i++)
        {
            char cChar = Command.charAt(i);
            
            if (isEndOfWord(cChar) == true)
            {
                if (strCurWord.trim().length() > 0)
                    Words.add(strCurWord.trim());
                strCurWord = "";
            }
            else
            {
                strCurWord = strCurWord + cChar;
            }
        }
        // The last word is always added, even if empty, so "help me." gives [help, me, ""].
        Words.add(strCurWord.trim());
	}
	
	public boolean isCommand(String strCommand)
	{
		boolean bRetVal = false;
		
		if (Words == null || Words.size() == 0)
		    return bRetVal;
		
		// Only the first few words are checked
		int nMaxWordsToSearch = Words.size();
		// At most five: in "please could you now kindly help", help is the sixth word and does not
		// match.
		if (nMaxWordsToSearch > 5)
		    nMaxWordsToSearch = 5;
		
		for (int i = 0; i < nMaxWordsToSearch; i++)
		{
		    if (Words.get(i).equalsIgnoreCase(strCommand) == true)
		    {
		        bRetVal = true;
		        break;
		    }
		}

		return bRetVal;
	}
	
	private boolean isEndOfWord(char cChar)
	{
	    boolean bRetVal = false;
	    
	    // Tabs are not word breaks; they are only removed when trim strips them from a word's
	    // ends.
	    if (cChar == ' ' || cChar == '\r' || cChar == '\n' || cChar == '?' || cChar == '.' || cChar == '!' || cChar == ';' || cChar == ',' || cChar == ':')
	        bRetVal = true;
	    
	    return bRetVal;
	}
}

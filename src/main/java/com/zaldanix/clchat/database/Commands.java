/*
 * Stores preset chat prompts in the SQLite "commands" table; each row has a category, a name, the
 * prompt text, a token limit, up to three question texts and several flags. addDefaults reads the
 * commands.txt asset with CSVParser and finds columns by header name. A row whose category is
 * SYSTEM sets the default system command preference, and every other row goes to
 * addDefaultCommand. addDefaultCommand checks a snapshot of the existing records and then inserts,
 * updates or skips. export writes a SYSTEM row from that preference, then one row per record under
 * the same header names addDefaults looks up. Record counting, querying, insert, update and the
 * context are inherited rather than defined here.
 */
package com.zaldanix.clchat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.helpers.CSVParser;
import com.zaldanix.clchat.helpers.Log;
import com.zaldanix.clchat.helpers.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Commands extends BaseTable {
	/**
	 * Used as the log tag by the static getCommandLabel, which has no instance and so cannot use
	 * TAG.
	 */
	protected static String TAG_STATIC = "Commands";
	
	/**
	 * Matches the -1 default of the defaultAISource column in getCreateTable, so a row inserted
	 * without that column gets this value.
	 */
	public static final int DEFAULT_AI_SOURCE_CURRENT = -1;
	
	// All of the valid columns for this table
	public static class Fields {
		/**
		 * Each COL_ index is the position of its name in the All array below, not in the CREATE
		 * TABLE statement. For example, COL_CATEGORY_ID is 5 because All[5] is CATEGORY_ID, even
		 * though the table declares that column third.
		 */
		public static final String  ID 						= BaseColumns._ID;
		public static final int     COL_ID 					= 0;
		public static final String  NAME 					= "name";
		public static final int     COL_NAME 				= 1;
		public static final String  COMMAND 				= "command";
		public static final int     COL_COMMAND				= 2;
		public static final String  MODIFIED 				= "modified";
		public static final int     COL_MODIFIED 			= 3;
		public static final String  CREATED 				= "created";
		public static final int     COL_CREATED 			= 4;
		/**
		 * The stored column name differs from the constant's name; this file refers to it only
		 * through this constant.
		 */
		public static final String  CATEGORY_ID 			= "appID";
		public static final int     COL_CATEGORY_ID			= 5;
		public static final String  MAX_TOKENS  			= "maxTokens";
		public static final int     COL_MAX_TOKENS			= 6;
		public static final String  QUESTION1  				= "question1";
		public static final int     COL_QUESTION1			= 7;
		public static final String  QUESTION2  				= "question2";
		public static final int     COL_QUESTION2			= 8;
		public static final String  QUESTION3  				= "question3";
		public static final int     COL_QUESTION3			= 9;
		public static final String  IS_DEFAULT  			= "isDefault";
		public static final int     COL_IS_DEFAULT			= 10;
		public static final String  IS_USER_MODIFIED 	 	= "isUserModified";
		public static final int     COL_IS_USER_MODIFIED	= 11;
		public static final String  SHOW_COMMAND 			= "showCommand";
		public static final int     COL_SHOW_COMMAND 		= 12;
		public static final String  DEFAULT_AI_SOURCE 		= "defaultAISource";	// AI source associated with the command
		
		/**
		 * The order here fixes the COL_ indexes, so reordering it or inserting into it shifts
		 * them. DEFAULT_AI_SOURCE is at position 13 and has no COL_ constant.
		 */
		public static final String[] All = { ID, NAME, COMMAND, MODIFIED, CREATED, CATEGORY_ID, MAX_TOKENS, QUESTION1, QUESTION2, QUESTION3, IS_DEFAULT, IS_USER_MODIFIED, SHOW_COMMAND, DEFAULT_AI_SOURCE };
		
		/**
		 * Maps 1, 2 and 3 to the question column names; any other number, such as 0 or 4, returns
		 * null. Loop from 1 to getQuestionCount() to stay in range.
		 */
		public static final String getQuestionColumn(int nQuestionNumber) {
			String sReturn = null;
			switch (nQuestionNumber) {
				case 1:
					sReturn = QUESTION1;
					break;
				case 2:
					sReturn = QUESTION2;
					break;
				case 3:
					sReturn = QUESTION3;
					break;
			}
			return sReturn;
		}
		
		public static final int getQuestionCount() {
			return 3;
		}
	}

	/**
	 * These values are stored in the appID column. getCommandLabel has a label for 1 through 8,
	 * while CATEGORY_ID_NONE (0) reaches its default branch and yields null.
	 */
	public static final int CATEGORY_ID_NONE				= 0;
	public static final int CATEGORY_ID_ANSWER_QUESTION 	= 1;
	public static final int CATEGORY_ID_WRITE_ARTICLE  		= 2;
	public static final int CATEGORY_ID_STORY  				= 3;
	public static final int CATEGORY_ID_TRANSLATE			= 4;
	public static final int CATEGORY_ID_COMPOSE_LETTER		= 5;
	public static final int CATEGORY_ID_PLAY_GAME			= 6;
	public static final int CATEGORY_ID_OTHER				= 7;
	public static final int CATEGORY_ID_CUSTOM				= 8;
	
	/**
	 * Import maps the words short, medium and long to 50, 200 and 600. Export maps those three
	 * values back, and writes any other value, such as 400, as medium.
	 */
	public static final int MAX_TOKENS_SHORT 				= 50;
	public static final int MAX_TOKENS_MEDIUM 				= 200;
	public static final int MAX_TOKENS_MEDIUM_LONG 			= 400;
	public static final int MAX_TOKENS_LONG 				= 600;

	public Commands(SQLiteDatabase database) {
		super(database);
	}

	@Override
	public String getTableName() {
		return "commands";
	}

	@Override
	public String getCreateTable() {
		// IF NOT EXISTS makes repeated calls harmless. Text columns default to '' and integer
		// columns to 0, except defaultAISource, which defaults to -1.
		return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" + 
				        BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
				        Fields.NAME + " TEXT DEFAULT '', " +
				        Fields.COMMAND + " TEXT DEFAULT '', " +
				        Fields.CATEGORY_ID + " INTEGER DEFAULT 0, " +
				        Fields.MAX_TOKENS + " INTEGER DEFAULT 0, " +
				        Fields.QUESTION1 + " TEXT DEFAULT '', " +
				        Fields.QUESTION2 + " TEXT DEFAULT '', " +
				        Fields.QUESTION3 + " TEXT DEFAULT '', " +
				        Fields.IS_DEFAULT + " INTEGER DEFAULT 0, " +
				        Fields.IS_USER_MODIFIED + " INTEGER DEFAULT 0, " +
				        Fields.SHOW_COMMAND + " INTEGER DEFAULT 0, " +
				        Fields.MODIFIED + " INTEGER DEFAULT 0, " +
				        Fields.CREATED + " INTEGER DEFAULT 0, " +
		                Fields.DEFAULT_AI_SOURCE + " INTEGER DEFAULT -1);";
	}

	@Override
	public String[] getAllFields() {
		return Fields.All;
	}

	@Override
	public String getIDField() {
		return BaseColumns._ID;
	}

	@Override
	public String getModifiedField() {
		return Fields.MODIFIED;
	}

	@Override
	public String getCreatedField() {
		return Fields.CREATED;
	}
	
	/**
	 * Does not force, so defaults are loaded only when the table has no rows yet.
	 */
	public void addDefaults() {
		addDefaults(false);
	}
	
	/**
	 * The asset text goes straight to the next overload, which rejects a null or empty result.
	 */
	public void addDefaults(boolean bForce) {
		String sFileName = "commands.txt";

		String sCSV = Utility.getAssetAsString(getContext(), sFileName);
		addDefaults(bForce, sCSV);
	}
	
	/**
	 * Without bForce, a table with any rows is left alone. With bForce, the file is merged into
	 * the existing rows through addDefaultCommand, which leaves user-modified rows untouched.
	 */
	public void addDefaults(boolean bForce, String sCSV) {
		if (bForce == false && getRecordCount() > 0)
			return;
		
		if (sCSV == null || sCSV.length() == 0) {
			Log.d(TAG, "addDefaults() failed, invalid file");
			return;
		}
		
		CSVParser parser = new CSVParser();
		if (parser.parseData(sCSV)) {
			// Taking the first row as headers lets the file list its columns in any order. The >=
			// 0 checks below treat a negative index as a column the file lacks.
			parser.makeFirstRowHeaders();
			
			int nCategoryIDCol = parser.indexOfHeader("CategoryID");
			int nNameCol = parser.indexOfHeader("Name");
			int nTokensCol = parser.indexOfHeader("MaxTokens");
			int nCommandCol = parser.indexOfHeader("Command");
			int nUserCol = parser.indexOfHeader("User");
			int nQ1Col = parser.indexOfHeader("Q1");
			int nQ2Col = parser.indexOfHeader("Q2");
			int nQ3Col = parser.indexOfHeader("Q3");
			int nShowCommandCol = parser.indexOfHeader("ShowCommand");
			
			// The snapshot is taken once before the loop, so records inserted during this import
			// are not in it. If two file rows share a category and name, both are inserted.
			List<ContentValues> commandList = getRecordsAsValues();
			
			int nRowCount = parser.size();
			for (int nRowIndex = 0; nRowIndex < nRowCount; nRowIndex++) {
				ArrayList<String> row = parser.getRow(nRowIndex);
			    
				// This read has no >= 0 check, so a file without a CategoryID column fails here. A
				// value of SYSTEM in any letter case marks the system-prompt row.
				String sCategory = row.get(nCategoryIDCol);
				boolean bSystemCommand = sCategory.equalsIgnoreCase("SYSTEM");
				if (bSystemCommand) {
					String sCommand = null;
					if (nCommandCol >= 0)
						sCommand = row.get(nCommandCol);
					
					// Only a non-empty command replaces the stored preference; a blank SYSTEM row
					// leaves it as it was.
					if (sCommand != null && sCommand.length() > 0)
						App.Prefs.General.setDefaultSystemCommand(sCommand);
				}
				else {
					String sName = null;
					if (nNameCol >= 0)
						sName = row.get(nNameCol);
					
					// A row without a name, such as a blank line, is skipped by addDefaultCommand,
					// so its category is not parsed.
					long lCategoryID = -1;
					// Integer.parseInt throws on a non-numeric category in a named row. Nothing in
					// this method catches that, so the rest of the import stops.
					if (nCategoryIDCol >= 0 && sName != null && sName.length() > 0)
						lCategoryID = Integer.parseInt(sCategory);
			    
					String sCommand = null;
					if (nCommandCol >= 0)
						sCommand = row.get(nCommandCol);

					String sQuestion1 = null;
					if (nQ1Col >= 0)
						sQuestion1 = row.get(nQ1Col);

					String sQuestion2 = null;
					if (nQ2Col >= 0)
						sQuestion2 = row.get(nQ2Col);
					
					String sQuestion3 = null;
					if (nQ3Col >= 0)
						sQuestion3 = row.get(nQ3Col);
					
					// Only Y, in either case, turns the flag on; N, blank or any other text leaves
					// it false.
					boolean bShowCommand = false;
					if (nShowCommandCol >= 0) {
						String sShowCommand = row.get(nShowCommandCol);
						if (sShowCommand != null)
							bShowCommand = sShowCommand.equalsIgnoreCase("Y");
					}
					
					// 200 is also kept for any word other than short, medium or long, for example
					// a blank cell or "medium_long".
					long lMaxTokens = MAX_TOKENS_MEDIUM;
					if (nTokensCol >= 0) {
						String sMaxTokens = row.get(nTokensCol);
						
						lMaxTokens = MAX_TOKENS_MEDIUM;
						if (sMaxTokens.equalsIgnoreCase("short"))
							lMaxTokens = MAX_TOKENS_SHORT;
						if (sMaxTokens.equalsIgnoreCase("medium"))
							lMaxTokens = MAX_TOKENS_MEDIUM;
						if (sMaxTokens.equalsIgnoreCase("long"))
							lMaxTokens = MAX_TOKENS_LONG;
					}

					// lMaxTokens is always 50, 200 or 600 here, so the cast to int loses nothing.
					addDefaultCommand(lCategoryID, sName, sCommand, (int)lMaxTokens, sQuestion1, sQuestion2, sQuestion3, bShowCommand, commandList);
				}
			}
		}
		else {
			Log.d(TAG, "addDefaults() failed, failed to parse file");
		}
	}
	
	/**
	 * Seeds the same table from hard-coded prompts with localized names instead of the asset.
	 * Every entry gets MAX_TOKENS_MEDIUM, no questions and a hidden command text. Like
	 * addDefaults, it does nothing on a non-empty table unless bForce is set.
	 */
	public void addDefaultsOld(boolean bForce) {
		if (bForce == false && getRecordCount() > 0)
			return;
		
		Log.d(TAG, "addDefaults(" + bForce + ")");
		
		HashMap<Long, String> idToName = new HashMap<Long, String>();
		//
		// Answer Question
		//
		List<ContentValues> commandList = getRecordsAsValues();
		// Names come from string resources, so whether a row matches an existing one depends on
		// the language active when this runs. All calls share the one snapshot taken just above.
		addDefaultCommand(CATEGORY_ID_ANSWER_QUESTION, getContext().getString(R.string.answer_eli5), 		 	"Respond as if you are explaining this to a five year old.", MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_ANSWER_QUESTION, getContext().getString(R.string.answer_teenage_girl), 	"Respond as if you are a teenage girl.", 	 MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_ANSWER_QUESTION, getContext().getString(R.string.answer_quick_facts), 	"Reply to my questions with short facts.",    MAX_TOKENS_MEDIUM, commandList);
		//
		// Write an Article
		//
		addDefaultCommand(CATEGORY_ID_WRITE_ARTICLE,   getContext().getString(R.string.article_blog_post), 	"Reply to my input in a Blog Format.",    	 MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_WRITE_ARTICLE,   getContext().getString(R.string.article_book_review), 	"Reply to my input in a book Review Format.", MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_WRITE_ARTICLE,   getContext().getString(R.string.article_research), 		"Reply to my input in the form of a Research Article.", MAX_TOKENS_MEDIUM, commandList);
		//
		// Tell a Story
		//
		addDefaultCommand(CATEGORY_ID_STORY, 			getContext().getString(R.string.story_kids_story),		"Make a story for children.", 					MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_STORY, 			getContext().getString(R.string.story_young_adult), 	"Make a story for young adults.", 				MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_STORY, 			getContext().getString(R.string.story_adult), 			"Make a story for adults.", 					MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_STORY, 			getContext().getString(R.string.story_fantasy),			"Write a story in a Fantasy Style",  			MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_STORY, 			getContext().getString(R.string.story_sci_fi), 			"Write a story in a Sci-fi Style", 				MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_STORY, 			getContext().getString(R.string.story_bedtime), 		"Write a story for bedtime.", 					MAX_TOKENS_MEDIUM, commandList);
		//
		// Translate
		//
		addDefaultCommand(CATEGORY_ID_TRANSLATE, 		getContext().getString(R.string.translate_english),		"Always reply in English.", 	 				MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_TRANSLATE, 		getContext().getString(R.string.translate_chinese),		"Always reply in Chinese.", 	 				MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_TRANSLATE, 		getContext().getString(R.string.translate_french), 		"Always reply in French.", 		 				MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_TRANSLATE, 		getContext().getString(R.string.translate_german), 		"Always reply in German.", 		 				MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_TRANSLATE, 		getContext().getString(R.string.translate_italian), 	"Always reply in Italian.", 	 				MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_TRANSLATE, 		getContext().getString(R.string.translate_japanese), 	"Always reply in Japanese.", 	 				MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_TRANSLATE, 		getContext().getString(R.string.translate_portuguese), 	"Always reply in Portuguese.", 	 				MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_TRANSLATE, 		getContext().getString(R.string.translate_russian), 	"Always reply in Russian.", 	 				MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_TRANSLATE, 		getContext().getString(R.string.translate_spanish), 	"Always reply in Spanish.",      				MAX_TOKENS_MEDIUM, commandList);
		//
		// Compose a Letter
		//
		addDefaultCommand(CATEGORY_ID_COMPOSE_LETTER,   getContext().getString(R.string.write_business_reply), "Respond as if this is a short business letter.", 	 MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_COMPOSE_LETTER,   getContext().getString(R.string.write_thank_you), 		"Respond as if this is a short thank you note.", MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_COMPOSE_LETTER,   getContext().getString(R.string.write_marketing_letter),"Respond as if this is a short marketing letter.", MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_COMPOSE_LETTER,   getContext().getString(R.string.write_dear_john),		"Respond as if this is a short Dear John letter.", MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_COMPOSE_LETTER,   getContext().getString(R.string.write_santa),			"Respond as if this is a short letter to Santa.", MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_COMPOSE_LETTER,   getContext().getString(R.string.write_get_well),		"Write a get well letter to the person I specify for the illness I specify.", MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_COMPOSE_LETTER,   getContext().getString(R.string.write_eulogy),			"Write a Eulogy that using some things I specify about the Deceased.", MAX_TOKENS_MEDIUM, commandList);
		//
		// Play a Game
		//
		addDefaultCommand(CATEGORY_ID_PLAY_GAME, 		getContext().getString(R.string.game_word_association), "We are playing a game. We take turns saying words that are related to the previous word.", MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_PLAY_GAME, 		getContext().getString(R.string.game_twenty_questions), "We are playing a game. You think of an object, and I'll try to guess what it is by asking up to 20 yes-or-no questions.", MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_PLAY_GAME, 		getContext().getString(R.string.game_rhyme_time), 		"We are playing a game. We take turns coming up with words that rhyme with a given word.", MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_PLAY_GAME, 		getContext().getString(R.string.game_trivia_quiz), 		"We are playing a game. You ask me for the topic, and I'll provide it. Then you ask questions on that topic, and I try to answer them.", MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_PLAY_GAME, 		getContext().getString(R.string.game_multiple_choice_quiz),"We are playing a game. You ask me for the topic, and I'll provide it. Then you ask questions on that topic, and give me four multiple choice answers I can guess from to try and answer your question.", MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_PLAY_GAME, 		getContext().getString(R.string.game_role_playing), 	"We are playing a game. You create a simple text-based adventure game where I make choices to determine the outcome of the story. I'll describe my actions, while you narrate the result.", MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_PLAY_GAME, 		getContext().getString(R.string.game_guess_the_number), "We are playing a game. You pick a number between 1 and 100, and I try to guess it. You tell me higher or lower until I get it right.", MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_PLAY_GAME, 		getContext().getString(R.string.game_math_puzzle), 		"We are playing a game. You generate a math puzzle for me to solve, using high school level math.", MAX_TOKENS_MEDIUM, commandList);
		addDefaultCommand(CATEGORY_ID_PLAY_GAME, 		getContext().getString(R.string.game_tic_tac_toe), 		"We are playing a game of Tic-Tac-Toe. You display the empty board to start, each location numbered 1 through 9. We each take a turn, one after the other. I'll start first.", MAX_TOKENS_MEDIUM, commandList);
	}
	
	/**
	 * Convenience form: the three questions become empty strings and the command text is not
	 * shown.
	 */
	private void addDefaultCommand(long lCategoryID, String sName, String sCommand, int nMaxTokens, List<ContentValues> commandList) {
		addDefaultCommand(lCategoryID, sName, sCommand, nMaxTokens, null, null, null, false, commandList);
	}
	
	/**
	 * Decides among insert, update and skip by comparing against commandList. With no match it
	 * inserts a new default row. If a matching row is default and not user-modified, it overwrites
	 * that row by ID. If every match is user-modified or not a default, it does nothing.
	 */
	private void addDefaultCommand(long lCategoryID, String sName, String sCommand, int nMaxTokens, String sQuestion1, String sQuestion2, String sQuestion3, boolean bShowCommand, List<ContentValues> commandList) {
		if (sName == null || sName.length() == 0)
			return;

		boolean bCommandAlreadyExists = false;
		long lExistingCommandID = 0;
		if (commandList != null) {
			bCommandAlreadyExists = false;
			for (ContentValues commandValue: commandList) {
				// Category is compared by number and name without regard to case, so "Tic-Tac-Toe"
				// matches "tic-tac-toe" in the same category but not in another one.
				if (lCategoryID == commandValue.getAsLong(Commands.Fields.CATEGORY_ID)) {
					String sCommandName = commandValue.getAsString(Commands.Fields.NAME);
					if (sCommandName.equalsIgnoreCase(sName)) {
						bCommandAlreadyExists = true;
						
						// The modified test needs exactly 1, while the default test accepts any
						// non-zero value.
						boolean bModified = commandValue.getAsLong(Commands.Fields.IS_USER_MODIFIED) == 1;
						boolean bDefault = commandValue.getAsLong(Commands.Fields.IS_DEFAULT) != 0;
						
						// Keep looking for a matching default that the user hasn't modified
						if (bModified == false && bDefault == true) {
							// The first qualifying match wins. Earlier matches that were modified
							// or not default only set bCommandAlreadyExists, so a user's edited
							// copy with the same name does not block updating the original
							// default.
							lExistingCommandID = commandValue.getAsLong(Commands.Fields.ID);
							break;
						}
					}
				}
			}
		}
		
		// A match was found, but none was an unmodified default, so the user's version is kept as
		// is.
		if (bCommandAlreadyExists == true && lExistingCommandID == 0)
			return;
		
		// Empty strings match the '' column default, so rows made here and rows made elsewhere
		// store the same value for "no question".
		if (sQuestion1 == null)
			sQuestion1 = "";
		if (sQuestion2 == null)
			sQuestion2 = "";
		if (sQuestion3 == null)
			sQuestion3 = "";
		
		long lTime = System.currentTimeMillis();
		
		ContentValues commandValues = new ContentValues();
		commandValues.put(Commands.Fields.CATEGORY_ID, lCategoryID);
		commandValues.put(Commands.Fields.NAME, sName);
		commandValues.put(Commands.Fields.COMMAND, sCommand);
		commandValues.put(Commands.Fields.QUESTION1, sQuestion1);
		commandValues.put(Commands.Fields.QUESTION2, sQuestion2);
		commandValues.put(Commands.Fields.QUESTION3, sQuestion3);
		// Marking the row as an unmodified default is what lets a later forced import find it and
		// update it again.
		commandValues.put(Commands.Fields.IS_DEFAULT, 1L);
		commandValues.put(Commands.Fields.IS_USER_MODIFIED, 0L);
		commandValues.put(Commands.Fields.MODIFIED, lTime);
		// On update CREATED is left out so the row keeps its original creation time, while
		// MODIFIED is refreshed to now.
		if (lExistingCommandID == 0)
			commandValues.put(Commands.Fields.CREATED, lTime);
		commandValues.put(Commands.Fields.SHOW_COMMAND, (bShowCommand == true) ? 1L : 0L);
		commandValues.put(Commands.Fields.MAX_TOKENS, nMaxTokens);
		if (lExistingCommandID == 0)
			addRecord(commandValues);
		else
			updateRecord(lExistingCommandID, commandValues);
	}

	/**
	 * Static, so a label can be built without a table instance. Category 0 or any value outside 1
	 * to 8 is logged and returns null, so callers must handle null.
	 */
	public static String getCommandLabel(Context context, long lCategoryID) {
		String sLabel = null;
		switch ((int)lCategoryID) {
			case CATEGORY_ID_ANSWER_QUESTION:
				sLabel = context.getString(R.string.category_answer_question);
				break;
			case CATEGORY_ID_WRITE_ARTICLE:
				sLabel = context.getString(R.string.category_write_article);
				break;
			case CATEGORY_ID_STORY:
				sLabel = context.getString(R.string.category_story);
				break;
			case CATEGORY_ID_TRANSLATE:
				sLabel = context.getString(R.string.category_translate);
				break;
			case CATEGORY_ID_COMPOSE_LETTER:
				sLabel = context.getString(R.string.category_compose_letter);
				break;
			case CATEGORY_ID_PLAY_GAME:
				sLabel = context.getString(R.string.category_play_game);
				break;
			case CATEGORY_ID_OTHER:
				sLabel = context.getString(R.string.category_other);
				break;
			case CATEGORY_ID_CUSTOM:
				sLabel = context.getString(R.string.category_custom);
				break;
			default:
				Log.e(TAG_STATIC, "getCommandLabel() failed, unknown command: " + lCategoryID);
				break;
		}
		return sLabel;
	}
	
	/**
	 * Returns true only when the file write reports success. An empty or null path returns false
	 * before any work is done.
	 */
	public boolean export(String sFile) {
		if (sFile == null || sFile.length() == 0) {
			Log.e(TAG, "export() Failed, invalid file");
			return false;
		}

		boolean bReturn = false;
		Log.d(TAG, "export(" + sFile + ")");
		try {
			CSVParser parser = new CSVParser();
			
			// The order of addHeader calls sets the output column order, and each returned index
			// addresses that column in setValue. The names match the headers addDefaults looks up,
			// and User is written blank in every row.
			int nUserCol 		 = parser.addHeader("User");
			int nCategoryIDCol 	 = parser.addHeader("CategoryID");
			int nNameCol 		 = parser.addHeader("Name");
			int nTokensCol 		 = parser.addHeader("MaxTokens");
			int nCommandCol 	 = parser.addHeader("Command");
			int nQ1Col 			 = parser.addHeader("Q1");
			int nQ2Col 			 = parser.addHeader("Q2");
			int nQ3Col 			 = parser.addHeader("Q3");
			int nShowCommandCol  = parser.addHeader("ShowCommand");
			
			List<ContentValues> commandList = getRecordsAsValues();
			// With no records, nothing beyond the headers goes into the parser, not even the
			// SYSTEM row.
			if (commandList != null && commandList.size() > 0) {
				// The SYSTEM row comes first and carries the default system command preference;
				// addDefaults stores that value back into the preference.
				int nRow = parser.addRow();
				parser.setValue(nRow, nUserCol, "");
				parser.setValue(nRow, nCategoryIDCol, "SYSTEM");
				parser.setValue(nRow, nNameCol, "");
				parser.setValue(nRow, nTokensCol, "");
				parser.setValue(nRow, nCommandCol, App.Prefs.General.getDefaultSystemCommand());
				parser.setValue(nRow, nQ1Col, "");
				parser.setValue(nRow, nQ2Col, "");
				parser.setValue(nRow, nQ3Col, "");
				parser.setValue(nRow, nShowCommandCol, "");
				
				for (ContentValues commandValue: commandList) {
					nRow = parser.addRow();
					
					// The token count is turned into the word addDefaults parses. 50 becomes
					// short, 200 medium and 600 long, and anything else, such as 400, falls
					// through to medium.
					int nTokenCount = commandValue.getAsInteger(Fields.MAX_TOKENS);
					String sTokens = "medium";
					switch (nTokenCount) {
						case Commands.MAX_TOKENS_SHORT: 
							sTokens = "short"; 
							break;
						case Commands.MAX_TOKENS_MEDIUM: 
							sTokens = "medium"; 
							break;
						case Commands.MAX_TOKENS_LONG: 
							sTokens = "long"; 
							break;
					}
					
					parser.setValue(nRow, nUserCol, "");
					// The category is written as a plain number so that Integer.parseInt in
					// addDefaults can read it back.
					parser.setValue(nRow, nCategoryIDCol, Long.toString(commandValue.getAsLong(Fields.CATEGORY_ID)));
					parser.setValue(nRow, nNameCol, commandValue.getAsString(Fields.NAME));
					parser.setValue(nRow, nTokensCol, sTokens);
					parser.setValue(nRow, nCommandCol, commandValue.getAsString(Fields.COMMAND));
					parser.setValue(nRow, nQ1Col, commandValue.getAsString(Fields.QUESTION1));
					parser.setValue(nRow, nQ2Col, commandValue.getAsString(Fields.QUESTION2));
					parser.setValue(nRow, nQ3Col, commandValue.getAsString(Fields.QUESTION3));
					// Only a stored value of exactly 1 is written as Y; every other value becomes
					// N.
					parser.setValue(nRow, nShowCommandCol, (commandValue.getAsInteger(Fields.SHOW_COMMAND) == 1) ? "Y" : "N");
				}
			}
			
			// Cells are separated by tabs and rows end with a carriage return and line feed.
			String sData = parser.toTableString("\t", "\r\n", false);
			bReturn = Utility.stringToFile(sFile, sData);
			if (bReturn == true)
				Log.d(TAG, "export() exported " + parser.size() + " records");
			else
				Log.d(TAG, "export() failed");
		}
		catch(Exception ex) {
			// Any exception is logged and swallowed. bReturn stays false if the failure happens
			// before stringToFile returns.
			Log.e(TAG, "export()", ex);
		}
		
		return bReturn;
	}
}

/*
 * Defines the table of chat messages, one row per message with its topicID, role, token counts,
 * model code, credits and the JSON sent and received, and holds the static pricing rules for those
 * messages. toModelFromAISource and toModel turn a GeneralPrefs source or an API model name into
 * one of the MODEL_ integer codes kept in the model column. The credit helpers divide token
 * counts, speech seconds or speech characters by per-model or fixed divisors, and DailyTokens
 * calls them to build its daily totals. Unknown inputs fall back to MODEL_GPT_3_5_TURBO_0125, or
 * to a divisor of 15, instead of failing.
 */
package com.zaldanix.clchat.database;

import android.database.sqlite.SQLiteDatabase;

import com.zaldanix.clchat.helpers.Log;
import com.zaldanix.clchat.prefs.GeneralPrefs;

public class Conversations extends BaseTable {
    /**
     * The MODEL_ codes are the integers written to the model column and tested by every switch
     * below, so an existing value must not be renumbered. The codes are not contiguous, and 0, the
     * column default, matches none of them, so such rows get the 15 fallback in both divisor
     * methods and 1 from getCostSymbols.
     */
    public static final int MODEL_GPT_3_5_TURBO_0125 = 7;
    public static final int MODEL_GEMINI_2_0_FLASH = 9;
    public static final int MODEL_GEMINI_2_5_PRO = 11;
    public static final int MODEL_GEMINI_1_5_FLASH = 5;
    public static final int MODEL_GPT_4o_MINI = 6;
    public static final int MODEL_GEMINI = 2;
    public static final int MODEL_GPT_o1_MINI = 8;
    public static final int MODEL_DEEPSEEK = 10;


    private static final String TAG = "Conversations";

    public Conversations(SQLiteDatabase cDB) {
        super(cDB);
    }

    public String getTableName() {
        return "conversations";
    }

    /**
     * Builds the DDL by concatenation. The physical column order here differs from Fields.All,
     * which is harmless because reads project by name through All and index the result with the
     * COL_ values.
     */
    public String getCreateTable()
    {
        String s="CREATE TABLE IF NOT EXISTS "+ getTableName() +"(";

        s+=Fields.ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ";
        s+=Fields.TOPIC_ID + " INTEGER DEFAULT 0, ";
        s+=Fields.MESSAGE + " TEXT DEFAULT '', ";
        s+=Fields.ROLE + " TEXT DEFAULT '',";
        s+=Fields.COMPLETION_TOKENS + " INTEGER DEFAULT 0, ";
        s+=Fields.PROMPT_TOKENS + " INTEGER DEFAULT 0, ";
        s+=Fields.MODEL + " INTEGER DEFAULT 0, ";
        s+=Fields.CREDITS + " INTEGER DEFAULT 0, ";
        s+=Fields.SENT_JSON + " TEXT DEFAULT '', "; //JSON used to send the conversation to the LLM
        s+=Fields.RESPONSE_JSON + " TEXT DEFAULT '', "; //JSON of the LLM response
        s+=Fields.MODIFIED+" INTEGER DEFAULT 0, ";
        s+=Fields.CREATED+" INTEGER DEFAULT 0";
        s+=");";

        return s;
    }

    /**
     * Holds the column names and the projection used for reads. The number comments on the name
     * constants give each column's position in All, not its place in the CREATE TABLE statement.
     */
    public static class Fields {
        public static final String ID = "_id";                              // 0
        public static final String TOPIC_ID = "topicID";  // 1
        public static final String MESSAGE = "message";  // 2
        public static final String ROLE = "role";                           // 3
        public static final String COMPLETION_TOKENS = "completionTokens";  // 6
        public static final String PROMPT_TOKENS = "promptTokens";  // 7
        public static final String MODIFIED = "modified";                  // 4
        public static final String CREATED = "created";                    // 5
        public static final String MODEL = "model";           // 8
        public static final String CREDITS = "credits";           //9
        public static final String SENT_JSON = "sentJSON"; //10
        public static final String RESPONSE_JSON = "responseJSON"; // 11


        // Order matches the COL_ indices
        public final static String[] All =
                {
                        ID,                             // 0
                        TOPIC_ID,                       // 1
                        MESSAGE,                        // 2
                        ROLE,                           // 3
                        MODIFIED,                       // 4
                        CREATED,                        // 5
                        COMPLETION_TOKENS,              // 6
                        PROMPT_TOKENS,                  // 7
                        MODEL,                          // 8
                        CREDITS,                        // 9
                        SENT_JSON,                      // 10
                        RESPONSE_JSON                   // 11
                };

        /**
         * Each COL_ value is the index of its name inside All. Reordering All, or inserting a
         * column anywhere but at the end, therefore means renumbering these to match.
         */
        public static final int COL_ID = 0;
        public static final int COL_TOPIC_ID = 1;
        public static final int COL_MESSAGE = 2;
        public static final int COL_ROLE = 3;
        public static final int COL_COMPLETION_TOKENS = 6;
        public static final int COL_PROMPT_TOKENS = 7;
        public static final int COL_MODIFIED = 4;
        public static final int COL_CREATED = 5;
        public static final int COL_MODEL = 8;
        public static final int COL_CREDITS = 9;
        public static final int COL_SENT_JSON = 10;
        public static final int COL_RESPONSE_JSON = 11;
    }


    public String[] getAllFields() {
        return Fields.All;
    }

    public String getIDField() {
        return Fields.ID;
    }

    public String getModifiedField() { return Fields.MODIFIED; }

    public String getCreatedField() { return Fields.CREATED; }


    // Maps an AI source index to its MODEL_ value
    public static int toModelFromAISource(long aiSource) {

        // This is an if chain rather than a switch because Java cannot switch on a long.
        if (aiSource == GeneralPrefs.AI_SOURCE_CHATGPT_3_5) {
            return MODEL_GPT_3_5_TURBO_0125;
        }
        if (aiSource == GeneralPrefs.AI_SOURCE_GEMINI) {
            return MODEL_GEMINI;
        }
        if (aiSource == GeneralPrefs.AI_SOURCE_GEMINI_1_5_FLASH) {
            return MODEL_GEMINI_1_5_FLASH;
        }
        if (aiSource == GeneralPrefs.AI_SOURCE_GEMINI_2_0_FLASH) {
            return MODEL_GEMINI_2_0_FLASH;
        }
        if (aiSource == GeneralPrefs.AI_SOURCE_GEMINI_2_5_PRO) {
            return MODEL_GEMINI_2_5_PRO;
        }

        if (aiSource == GeneralPrefs.AI_SOURCE_CHATGPT_4o_MINI) {
            return MODEL_GPT_4o_MINI;
        }
        if (aiSource == GeneralPrefs.AI_SOURCE_CHATGPT_o1_MINI) {
            return MODEL_GPT_o1_MINI;
        }
        if (aiSource == GeneralPrefs.AI_SOURCE_DEEPSEEK) {
            return MODEL_DEEPSEEK;
        }

        // Any source without a branch is logged at debug level and treated as
        // MODEL_GPT_3_5_TURBO_0125, so callers always get a valid code.
        Log.d(TAG, "Warning!! toModelFromAISource() unexpected model: " + aiSource);
        return MODEL_GPT_3_5_TURBO_0125;
    }

    /**
     * Credits scale linearly and are not rounded. For example, 600 prompt tokens on
     * MODEL_GPT_3_5_TURBO_0125 give 600 / 60 = 10.0 credits.
     */
    public static double getCreditsFromPromptToken(long promptToken, long llm)
    {
        double creditsFromPromptTokens = (double)promptToken / getPromptTokenDivisor(llm);
        return creditsFromPromptTokens;
    }

    /**
     * Output tokens are priced the same way with the completion divisor, so 300 completion tokens
     * on MODEL_GPT_3_5_TURBO_0125 give 300 / 30 = 10.0. Every completion divisor is at most its
     * model's prompt divisor, so a completion token never costs less than a prompt token.
     */
    public static double getCreditsFromCompletionToken(long completionToken, long llm)
    {
        double creditsFromCompletionTokens = (double)completionToken / getCompletionTokenDivisor(llm);
        return creditsFromCompletionTokens;
    }

    /**
     * At 2 characters per credit, 10 characters of speech output cost 5.0 credits.
     */
    public static double getCreditsFromTextToSpeech(long lengthTTSCharacters)
    {
        return (double)lengthTTSCharacters / getCreditsPerCharacter();
    }

    /**
     * Dividing by 0.3 multiplies, so each second of audio costs about 3.33 credits, and 30 seconds
     * give 30 / 0.3 = 100.0.
     */
    public static double getCreditsFromSpeechToText(long lengthSTTSeconds)
    {
        return (double)lengthSTTSeconds / getSpeechSecondsDivisor();
    }

    // Prompt tokens per credit for the given model
    public static double getPromptTokenDivisor(long llm) {
        // The code is narrowed to int because switch cannot take a long. Codes without a case fall
        // through to 15.
        switch((int)llm) {
            case MODEL_GPT_3_5_TURBO_0125: return 60d;
            case MODEL_GEMINI: return 240d;
            case MODEL_GPT_4o_MINI: return 120d;
            case MODEL_GPT_o1_MINI: return 60d;
            case MODEL_GEMINI_1_5_FLASH: return 30d;
            case MODEL_GEMINI_2_0_FLASH: return 30d;
            case MODEL_GEMINI_2_5_PRO: return 240d;
            case MODEL_DEEPSEEK: return 120d;
        }
        return 15d;
    }

    // Completion tokens per credit for the given model
    public static double getCompletionTokenDivisor(long llm) {
        // As with prompt tokens, an unknown code falls through to 15, so on the fallback both
        // token kinds cost the same.
        switch((int)llm) {
            case MODEL_GPT_3_5_TURBO_0125: return 30d;
            case MODEL_GEMINI: return 120d;
            case MODEL_GPT_4o_MINI: return 45d;
            case MODEL_GPT_o1_MINI: return 30d;
            case MODEL_GEMINI_1_5_FLASH: return 15d;
            case MODEL_GEMINI_2_0_FLASH: return 15d;
            case MODEL_GEMINI_2_5_PRO: return 120d;
            case MODEL_DEEPSEEK: return 45d;
        }
        return 15d;
    }

    public static double getCreditsPerCharacter()
    {
        return 2.0;
    }

    public static double getSpeechSecondsDivisor()
    {
        return 0.3d;
    }

    /**
     * Returns a whole number from 1 to 4 per model code, with 1 for unknown codes. It comes from
     * its own table, not from the divisors: MODEL_GEMINI_1_5_FLASH gets 4 while having the
     * smallest divisors.
     */
    public static int getCostSymbols(long llm) {
        switch((int)llm) {
            case MODEL_GPT_3_5_TURBO_0125: return 3;
            case MODEL_GEMINI: return 1;
            case MODEL_GPT_4o_MINI: return 2;
            case MODEL_GPT_o1_MINI: return 3;
            case MODEL_GEMINI_1_5_FLASH: return 4;
            case MODEL_GEMINI_2_0_FLASH: return 4;
            case MODEL_GEMINI_2_5_PRO: return 1;
            case MODEL_DEEPSEEK: return 2;
        }
        return 1;
    }

    public static int toModel(String sModelName)
    {
        // Matching is whole-string and case-insensitive, so "GPT-4O-MINI" maps to
        // MODEL_GPT_4o_MINI, but a name with any extra suffix falls through. A null name skips
        // every test.
        if(sModelName != null) {
            if (sModelName.equalsIgnoreCase("gpt-3.5-turbo-0125")) {
                return MODEL_GPT_3_5_TURBO_0125;
            }
            if (sModelName.equalsIgnoreCase("gemini-pro")) {
                return MODEL_GEMINI;
            }
            if (sModelName.equalsIgnoreCase("gemini-1.5-flash")) {
                return MODEL_GEMINI_1_5_FLASH;
            }
            if (sModelName.equalsIgnoreCase("gemini-2.0-flash")) {
                return MODEL_GEMINI_2_0_FLASH;
            }
            if (sModelName.equalsIgnoreCase("gemini-2.5-pro-exp-03-25")) {
                return MODEL_GEMINI_2_5_PRO;
            }
            if (sModelName.equalsIgnoreCase("gpt-4o-mini")) {
                return MODEL_GPT_4o_MINI;
            }
            if (sModelName.equalsIgnoreCase("o1-mini")) {
                return MODEL_GPT_o1_MINI;
            }
            if (sModelName.equalsIgnoreCase("deepseek-chat")) {
                return MODEL_DEEPSEEK;
            }

        }
        // Null and unrecognised names are logged and returned as MODEL_GPT_3_5_TURBO_0125.
        Log.d(TAG, "Warning!! toModel() unexpected model: " + sModelName);
        return MODEL_GPT_3_5_TURBO_0125;
    }

}

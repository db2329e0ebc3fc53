/*
 * Keeps one row per calendar day with the credits spent that day plus running speech-to-text
 * seconds and text-to-speech characters. getDate turns any instant into noon UTC of its local
 * calendar day, so every write made during the same local day finds the same row by exact match on
 * the date column. updateDailyTokens and updateDailySpeech each read today's row, add an amount
 * priced by the Conversations credit helpers, then either insert a row or update the existing one.
 * Both return only the credits just added, not the day's total.
 */
package com.zaldanix.clchat.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.TimeZone;

public class DailyTokens extends BaseTable {
    public DailyTokens(SQLiteDatabase cDB) {
        super(cDB);
    }

    public String getTableName() {
        return "dailytokens";
    }

    /**
     * With INTEGER affinity, SQLite stores a non-integral value as REAL, so the fractional double
     * sums written into credits keep their fractions.
     */
    public String getCreateTable()
    {
        String s="CREATE TABLE IF NOT EXISTS "+ getTableName() +"(";

        s+=Fields.ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ";
        s+=Fields.CREDITS + " INTEGER DEFAULT 0, ";
        s+=Fields.DATE + " INTEGER DEFAULT 0, ";
        s+=Fields.SPEECH_TO_TEXT_SECONDS + " INTEGER DEFAULT 0, ";
        s+=Fields.TEXT_TO_SPEECH_CHARACTERS + " INTEGER DEFAULT 0, ";
        s+=Fields.MODIFIED+" INTEGER DEFAULT 0, ";
        s+=Fields.CREATED+" INTEGER DEFAULT 0";
        s+=");";

        return s;
    }

    public static class Fields {
        public static final String ID = "_id";                              // 0
        public static final String CREDITS = "credits";      // 1
        public static final String DATE = "date";                          // 2
        public static final String MODIFIED = "modified";                  // 3
        public static final String CREATED = "created";                    // 4
        public static final String SPEECH_TO_TEXT_SECONDS = "speechToTextSeconds";                  // 5
        public static final String TEXT_TO_SPEECH_CHARACTERS = "textToSpeechCharacters";                    // 6


        // Order matches the COL_ indices
        public final static String[] All =
                {
                        ID,                             // 0
                        CREDITS,           // 1
                        DATE,                           // 2
                        MODIFIED,                       // 3
                        CREATED,                        // 4
                        SPEECH_TO_TEXT_SECONDS,         // 5
                        TEXT_TO_SPEECH_CHARACTERS       // 6
                };

        /**
         * COL_ values are positions in All, which here differs from the CREATE TABLE order for the
         * two speech columns and the timestamps.
         */
        public static final int COL_ID = 0;
        public static final int COL_CREDITS = 1;
        public static final int COL_DATE = 2;
        public static final int COL_MODIFIED = 3;
        public static final int COL_CREATED = 4;
        public static final int COL_SPEECH_TO_TEXT_SECONDS = 5;
        public static final int COL_TEXT_TO_SPEECH_CHARACTERS = 6;
    }


    public String[] getAllFields() {
        return Fields.All;
    }

    public String getIDField() {
        return Fields.ID;
    }

    public String getModifiedField() { return Fields.MODIFIED; }

    public String getCreatedField() { return Fields.CREATED; }

    /**
     * This is the same day key that the update methods compute from the current time.
     */
    public static long getDateToday()
    {
        long lDate = System.currentTimeMillis();
        return getDate(lDate);
    }

    public static long getDateTomorrow()
    {
        // Adds one local calendar day before keying. Called on the same day as getDateToday(), the
        // result is exactly 86,400,000 ms later, because UTC has no daylight-saving shifts.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        long lDate = cal.getTimeInMillis();
        return getDate(lDate);
    }

    public static long getDateStartOfMonth()
    {
        // Moves the local calendar to day 1 of the current month, keeping the time of day, then
        // keys it. On the 17th the result is getDateToday() minus 16 × 86,400,000 ms.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, 1);
        long lDate = cal.getTimeInMillis();
        return getDate(lDate);
    }

    public static long getDate(long lDate)
    {
        // Noon UTC on the local calendar day, so the value doesn't depend on the time zone
        Calendar cal = Calendar.getInstance();
        // cal reads lDate's local year, month and day, and calTime, in UTC, receives those numbers
        // at 12:00:00.000. calTime starts at the current instant, so every field down to
        // MILLISECOND must be overwritten, or leftover seconds would make keys differ between
        // calls and break the equality lookup.
        Calendar calTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(lDate);
        calTime.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        calTime.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        calTime.set(Calendar.DATE, cal.get(Calendar.DATE));
        calTime.set(Calendar.HOUR_OF_DAY, 12);
        calTime.set(Calendar.MINUTE, 0);
        calTime.set(Calendar.SECOND, 0);
        calTime.set(Calendar.MILLISECOND, 0);
        return calTime.getTimeInMillis();
    }


    public double updateDailyTokens(long completionTokens, long promptTokens, long llm)
    {
        double dailyCredits = 0;
        long lCurrentTime = System.currentTimeMillis();
        long lDate = getDate(lCurrentTime);
        long lRecordID = 0;


        // The key is passed as a string, but SQLite applies the date column's INTEGER affinity to
        // it before comparing, so it still matches the stored number.
        ContentValues cvRecord = getRecordAsValues(Fields.DATE + "=?", new String[] {Long.toString(lDate)});
        if(cvRecord!=null)
        {
            // lRecordID stays 0 when no row exists. AUTOINCREMENT ids start at 1, so 0 reliably
            // selects the insert branch below.
            lRecordID = cvRecord.getAsLong(Fields.ID);
            dailyCredits = cvRecord.getAsDouble(Fields.CREDITS);
        }

        // For example, 600 prompt and 300 completion tokens on MODEL_GPT_3_5_TURBO_0125 add 10.0 +
        // 10.0 = 20.0. With an existing total of 5.5, the row is written as 25.5 and 20.0 is
        // returned.
        double dCredits = Conversations.getCreditsFromPromptToken(promptTokens, llm) + Conversations.getCreditsFromCompletionToken(completionTokens, llm);


        ContentValues cv = new ContentValues();
        cv.put(Fields.CREDITS, dailyCredits + dCredits);
        // Conversations.Fields.MODIFIED and CREATED hold the same names, "modified" and "created",
        // as this table's fields, so they address this table's columns.
        cv.put(Conversations.Fields.MODIFIED, lCurrentTime);

        // The created time and the day key are set only on insert, and an update leaves them
        // untouched.
        if(lRecordID == 0)
        {
            cv.put(Conversations.Fields.CREATED, lCurrentTime);
            cv.put(DailyTokens.Fields.DATE, lDate);
            addRecord(cv);
        }
        else
        {
            updateRecord(lRecordID, cv);
        }
        return dCredits;
    }

    public double updateDailySpeech(long lengthSTTSeconds, long lengthTTSCharacters)
    {
        double dailyCredits = 0;
        long lCurrentTime = System.currentTimeMillis();
        long lDate = getDate(lCurrentTime);
        long lRecordID = 0;
        long dailySpeechSecToText = 0;
        long dailyTextToSpeechCharacters = 0;

        ContentValues cvRecord = getRecordAsValues(Fields.DATE + "=?", new String[] {Long.toString(lDate)});
        if(cvRecord!=null)
        {
            lRecordID = cvRecord.getAsLong(Fields.ID);
            // Existing counters are read first so the stored seconds and characters become running
            // totals for the day, not the last call's values.
            dailySpeechSecToText = cvRecord.getAsLong(DailyTokens.Fields.SPEECH_TO_TEXT_SECONDS);
            dailyTextToSpeechCharacters =  cvRecord.getAsLong(DailyTokens.Fields.TEXT_TO_SPEECH_CHARACTERS);
            dailyCredits = cvRecord.getAsDouble(Fields.CREDITS);
        }

        // For example, 30 seconds of recognition and 10 spoken characters add 100.0 + 5.0 = 105.0
        // credits.
        double dCredits = Conversations.getCreditsFromTextToSpeech(lengthTTSCharacters) + Conversations.getCreditsFromSpeechToText(lengthSTTSeconds);

        ContentValues cv = new ContentValues();
        cv.put(DailyTokens.Fields.SPEECH_TO_TEXT_SECONDS, dailySpeechSecToText + lengthSTTSeconds);
        cv.put(DailyTokens.Fields.TEXT_TO_SPEECH_CHARACTERS, dailyTextToSpeechCharacters + lengthTTSCharacters );


        cv.put(Fields.CREDITS, dailyCredits + dCredits);
        cv.put(Conversations.Fields.MODIFIED, lCurrentTime);

        if(lRecordID == 0)
        {
            cv.put(Conversations.Fields.CREATED, lCurrentTime);
            cv.put(DailyTokens.Fields.DATE, lDate);
            // This path writes through the threaded add and update methods, while
            // updateDailyTokens uses the plain ones. The returned credits are computed before the
            // write and do not depend on it.
            addRecordThreaded(cv);
        }
        else
            {
            updateRecordThreaded(lRecordID, cv);
        }
        return dCredits;
    }

}

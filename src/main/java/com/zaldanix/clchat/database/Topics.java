/*
 * Defines the topics table: a name, a maxTokens value and a commandID per row, plus modified and
 * created timestamps. Like the other tables, it exposes its DDL, column list and id and timestamp
 * field names through the BaseTable overrides.
 */
package com.zaldanix.clchat.database;

import android.database.sqlite.SQLiteDatabase;

public class Topics extends BaseTable {


    public Topics(SQLiteDatabase cDB) {
        super(cDB);
    }

    public String getTableName() {
        return "topics";
    }

    /**
     * MAX_TOKENS and COMMAND_ID are created before the timestamps but listed after them in All, so
     * physical order and COL_ order differ. Both integer columns default to 0.
     */
    public String getCreateTable()
    {
        String s="CREATE TABLE IF NOT EXISTS "+ getTableName() +"(";

        s+=Fields.ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ";
        s+=Fields.NAME + " TEXT DEFAULT '', ";
        s+=Fields.MAX_TOKENS + " INTEGER DEFAULT 0, ";
        s+=Fields.COMMAND_ID + " INTEGER DEFAULT 0, ";

        s+=Fields.MODIFIED+" INTEGER DEFAULT 0, ";
        s+=Fields.CREATED+" INTEGER DEFAULT 0";
        s+=");";

        return s;
    }

    /**
     * The number comments on the name constants give positions in All and agree with the COL_
     * constants.
     */
    public static class Fields {
        public static final String ID = "_id";          // 0
        public static final String NAME = "name";       // 1
        public static final String MODIFIED = "modified";  // 2
        public static final String CREATED = "created";    // 3
        public static final String MAX_TOKENS = "maxTokens"; //4
        public static final String COMMAND_ID = "commandID"; //5

        // Order matches the COL_ indices
        public final static String[] All =
                {
                        ID,                         // 0
                        NAME,                       // 1
                        MODIFIED,                   // 2
                        CREATED,                    // 3
                        MAX_TOKENS,                 // 4
                        COMMAND_ID                  // 5
                };

        /**
         * A new column should be appended to All with the next COL_ value, here 6, so the existing
         * indices stay valid.
         */
        public static final int COL_ID = 0;
        public static final int COL_NAME = 1;
        public static final int COL_MODIFIED = 2;
        public static final int COL_CREATED = 3;
        public static final int COL_MAX_TOKENS = 4;
        public static final int COL_COMMAND_ID = 5;
    }

    public String[] getAllFields() {
        return Fields.All;
    }

    public String getIDField() {
        return Fields.ID;
    }

    /**
     * Both timestamp columns default to 0 in the DDL, so a row inserted without them reads back 0
     * rather than null.
     */
    public String getModifiedField() { return Fields.MODIFIED; }

    public String getCreatedField() { return Fields.CREATED; }
}

/*
 * Defines a name/value table in which every row has a name plus both a string and an integer slot,
 * so one row can hold either kind of setting. It has no modified or created columns, and returns
 * null from getModifiedField and getCreatedField accordingly.
 */
package com.zaldanix.clchat.database;

import android.database.sqlite.SQLiteDatabase;

public class Preferences extends BaseTable {


    public Preferences(SQLiteDatabase cDB) {
        super(cDB);
    }

    public String getTableName() {
        return "preferences";
    }

    public String getCreateTable()
    {
        String s="CREATE TABLE IF NOT EXISTS "+ getTableName() +"(";

        s+=Fields.ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ";
        s+=Fields.NAME + " TEXT DEFAULT '', ";
        s+=Fields.VALUE_STR + " TEXT DEFAULT '', ";
        s+=Fields.VALUE_INT + " INTEGER DEFAULT 0";
        s+=");";

        return s;
    }

    /**
     * Here All follows the CREATE TABLE order exactly, so the COL_ indices are also the physical
     * column positions. Adding a column means appending it to both the DDL and All and giving it
     * COL_ value 4.
     */
    public static class Fields {
        public static final String ID = "_id";          // 0
        public static final String NAME = "name";       // 1
        public static final String VALUE_STR = "value_str"; // 2
        public static final String VALUE_INT = "value_int"; // 3

        // This must be in the order Fields are created
        public final static String[] All =
                {
                        ID,                     // 0
                        NAME,                   // 1
                        VALUE_STR,              // 2
                        VALUE_INT               // 3
                };

        public static final int COL_ID = 0;
        public static final int COL_NAME = 1;
        public static final int COL_VALUE_STR = 2;
        public static final int COL_VALUE_INT = 3;
    }

    public String[] getAllFields() {
        return Fields.All;
    }

    public String getIDField() {
        return Fields.ID;
    }

    /**
     * Returns null because this table has no modified or created column to name.
     */
    public String getModifiedField() {
        return null;
    }

    public String getCreatedField() {
        return null;
    }
}

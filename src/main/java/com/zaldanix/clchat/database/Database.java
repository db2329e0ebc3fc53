/*
 * Registers the app's five tables with BaseDatabase. loadTables wraps the shared m_cDB handle in
 * one object per table, stores each in a public field named after its class and returns them in a
 * list. The fields stay null until loadTables has run.
 */
package com.zaldanix.clchat.database;

import android.content.Context;

import java.util.ArrayList;

public class Database extends BaseDatabase {
    @SuppressWarnings("unused")
    private final static String TAG = "Database";

    public Preferences Preferences = null;
    public Topics Topics = null;
    public Conversations Conversations = null;
    public Commands Commands = null;
    public DailyTokens DailyTokens = null;

    /**
     * Our main constructor, requires a context
     *
     * @param cContext    A valid context
     */
    public Database(Context cContext) {
        super(cContext);
    }

    @Override
    public ArrayList<BaseTable> loadTables() {
        ArrayList<BaseTable>    saTables;

        saTables = new ArrayList<BaseTable>();

        // Each wrapper is built with whatever m_cDB holds at this moment. Inside new, the
        // identifier resolves to the class even though a field of the same name exists.
        Preferences = new Preferences(m_cDB);
        Topics = new Topics(m_cDB);
        Conversations = new Conversations(m_cDB);
        Commands = new Commands(m_cDB);
        DailyTokens = new DailyTokens(m_cDB);
        saTables.add(Preferences);
        saTables.add(Topics);
        saTables.add(Conversations);
        saTables.add(Commands);
        saTables.add(DailyTokens
        );

        return saTables;
    }

    public void addDefaults()
    {
        addDefaults(false);
    }
    public void addDefaults(boolean bForce) {



    }
}

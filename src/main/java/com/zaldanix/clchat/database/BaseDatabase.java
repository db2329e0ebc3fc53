package com.zaldanix.clchat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaldanix.clchat.helpers.Log;

import java.util.List;

/**
 * Base class of the application database. It opens the database file and creates or upgrades
 * each table that the subclass returns from loadTables().
 */
abstract public class BaseDatabase
{
	private static final String TAG = "BaseDatabase";

	protected Context m_cContext;
	protected SQLiteDatabase m_cDB = null;

////////////////////////////////////////////////////////////////////////////////////////////
	public BaseDatabase(Context cContext)
	{
		m_cContext = cContext;
	}

////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Builds the table objects on m_cDB and returns them.
	 * @return the tables of this database
	 */
	abstract public List<BaseTable> loadTables();

////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Opens the database file, creating it if it does not exist, then creates each table and
	 * adds the fields that are missing from an older file.
	 * @param sFullPath the database file
	 * @return true if the database was opened
	 */
	public boolean openDatabase(String sFullPath)
	{
		Log.d(TAG, "openDatabase(" + sFullPath + ")");

		m_cDB = SQLiteDatabase.openOrCreateDatabase(sFullPath, null);

		for (BaseTable table : loadTables())
		{
			m_cDB.execSQL(table.getCreateTable());
			table.updateMissingFields();
		}

		return true;
	}

////////////////////////////////////////////////////////////////////////////////////////////
	public void close()
	{
		if (m_cDB != null)
			m_cDB.close();
		m_cDB = null;
	}

////////////////////////////////////////////////////////////////////////////////////////////
	public void beginTransaction()
	{
		m_cDB.beginTransaction();
	}

////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Marks the transaction started with beginTransaction() successful and ends it.
	 */
	public void commitTransaction()
	{
		m_cDB.setTransactionSuccessful();
		m_cDB.endTransaction();
	}
}

package com.zaldanix.clchat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.helpers.Log;
import com.zaldanix.clchat.helpers.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base class used to access a table from the database class. Extend this class
 * to make it easier to access the fields in a common way.
 * 
 */
abstract public class BaseTable
{
	protected static String TAG_STATIC = "BaseTable";
	protected String TAG = TAG_STATIC;
	
	/**
	 * The kind of change passed to OnDatabaseRecordChange. Bulk updates and deletes report id 0
	 * instead of a record id.
	 */
	public enum ChangeType
	{
		None,
		Add,
		Edit,
		Delete;
	}
	
	private SQLiteDatabase m_cDB;
	private HashMap<String, Boolean> m_hashFields = null;
	private OnDatabaseRecordChange m_cRecordChangeListener = null;

////////////////////////////////////////////////////////////////////////////////////////////
	public BaseTable(SQLiteDatabase cDB)
	{
		m_cDB = cDB;
		// Each subclass logs under its own class name. Static methods use TAG_STATIC instead.
		TAG = getClass().getSimpleName();
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the name of the table that is used for this class.
	 * @return the table name
	 */
	abstract public String getTableName();
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the name of the field that contains the record ID.
	 * @return the name of the ID field, located in the table returned by getTableName()
	 */
	abstract public String getIDField();
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Return the table create SQL - the SQL necessary to create the table. The field
	 * list of this statement is also used by updateMissingFields() to add missing fields.
	 * @return The SQL create statement
	 */	
	abstract public String getCreateTable();
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the name of the field that contains the record created date, or null if
	 * there is no created field in the table.
	 * @return the name of the created date field
	 */
	abstract public String getCreatedField();
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the name of the field that contains the record modified date, or null if
	 * there is no modified field in the table.
	 * @return the name of the modified date field
	 */
	abstract public String getModifiedField();
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a string list that contains all the fields that will be used by this
	 * class.
	 * @return the list of fields used
	 */
	abstract public String[] getAllFields();
	
///////////////////////////////////////////////////////////////////////////////////////////////
	public static interface OnDatabaseRecordChange
	{
		public void onDatabaseRecordChange(String tableName, ChangeType changeType, long recordId);
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Use this to upgrade the database to match this class. It won't remove any
	 * unused fields but will add any as needed. It does not alter existing field types.
	 */
	public void updateMissingFields()
	{
		String tableName = this.getTableName();
		String createTable = this.getCreateTable();
  	
  	ArrayList<String> saUpgrade = new ArrayList<String>();
  	ArrayList<String> saCurrentFields = new ArrayList<String>();
  	
  	// Get the create sql field list
  	int nIndex = createTable.indexOf("(");
  	if (nIndex < 0)
  		return;
  	
  	// Everything after the first "(" is taken as the column list. For example, "CREATE TABLE t
  	// (_id INTEGER PRIMARY KEY, name TEXT);" gives "_id INTEGER PRIMARY KEY, name TEXT);", and the
  	// next steps trim it to "_id INTEGER PRIMARY KEY, name TEXT".
  	String fieldList = createTable.substring(nIndex + 1);
  	
  	// Remove the ending semicolon and parenthesis if found
  	if (fieldList.endsWith(";") == true)
  		fieldList = fieldList.substring(0, fieldList.length() - 1);
  	if (fieldList.endsWith(")") == true)
  		fieldList = fieldList.substring(0, fieldList.length() - 1);
  	
  	// Each comma-separated entry must begin with its column name, because only the first token is
  	// checked against the table. In the example "name" is the name checked, and if it is missing
  	// "ALTER TABLE t ADD name TEXT" is run with the entry's own type text.
  	ArrayList<String> createTableFields = Utility.splitStringArrayList(fieldList, ",");
  	fieldList = null; // we don't need this anymore
  	
  	// The map is rebuilt from the live table rather than reused, so columns added earlier in this
  	// run are seen and are not added twice.
  	m_hashFields = this.buildFieldMap();
  	
		for(int i=0;i<createTableFields.size();i++) {
  		// If the field doesnt exist, create the SQL needed to add it
      if (this.isField(Utility.firstToken(createTableFields.get(i).trim(), " ")) == false)
      	saUpgrade.add("ALTER TABLE " + tableName + " ADD " + createTableFields.get(i).trim());
		}

		int nUpgrades = saUpgrade.size();
		if (nUpgrades > 0)
			Log.d(TAG, "updateMissingFields(" + tableName + ") found " + saUpgrade.size() + " missing fields");
		
		String sql;
		for(int i=0;i<nUpgrades;i++) {
			sql = saUpgrade.get(i);
			Log.d(TAG, "updateMissingFields(" + tableName + "): " + sql);
			
			// Each ALTER runs on its own. If one throws, the exception leaves this method and the
			// remaining statements are not run.
			m_cDB.execSQL(sql);
		}
		
		// Clear the list of fields now since we may have added some
  	m_hashFields = null;
		
		return;
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Builds a list of all the actual field names that exist in the database.
	 * @return a map of the field names
	 */
	protected HashMap<String, Boolean> buildFieldMap()
	{
		HashMap<String, Boolean> hashFields = null;
		Cursor c = null;
		int i = 0;
		
		String tableName = this.getTableName();
		String idField = this.getIDField();
		
	  try {
	  	hashFields = new HashMap<String, Boolean>();
	  	
      // First try and limit what we query to the primary key only
      String where = idField + "=?";
      String[] whereArgs = {"1"};
      try {
      	c = m_cDB.query(tableName, null, where, whereArgs, null, null, null);
      } catch (Exception ignored) {
      	// Fall back to querying the whole table below
      }
      // Only reached when the id-filtered query threw, for example because the ID field does not
      // exist. The full-table query still yields the column names.
      if (c == null)
      	c = m_cDB.query(tableName, null, null, null, null, null, null);
      
      if (c != null) {
      	for(i=0;i<c.getColumnCount();i++)
      		hashFields.put(c.getColumnName(i).toUpperCase(), true);
      	
      	c.close();
      	c = null;
      }
	  } catch (Exception e) {
	  	// On failure the map may be empty or partly filled, never null, so isField() then reports
	  	// false for the missing columns.
	  	Log.e(TAG, "buildFieldMap()", e);
	  }

		// Only non-null here when an exception was thrown between opening and closing the cursor.
		if (c != null)
			c.close();
		
		return hashFields;
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Checks if the passed in column name is a field in the database.
	 * @param field - the column to check for
	 * @return true if the column is found in the database
	 */
	protected boolean isField(String field)
	{
		// Built lazily once and cached. Call updateMissingFields() or clear the cache if the
		// schema changes in any other way.
		if (m_hashFields == null)
			m_hashFields = buildFieldMap();
		
		return isField(m_hashFields, field);
	}
	
	protected boolean isField(HashMap<String, Boolean> hashFields, String field)
	{
		if (hashFields == null)
			return false;
		else
			return hashFields.containsKey(field.toUpperCase());
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a list of records for the table
	 * @return a list of records for the table
	 */
	public Cursor getRecords()
	{
		return getRecords(getAllFields(), null, (String[])null, null, null, null);
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a list of records for the table
	 * @param whereClause - the where clause of the SQL WITHOUT the WHERE part
	 * @param whereParams - a string array of where clause parameters
	 * @param sort - the fields to sort by
	 * @return a list of records for the table
	 */
	public Cursor getRecords(String whereClause, String[] whereParams, String sort)
	{
		return getRecords(getAllFields(), whereClause, whereParams, sort, null, null);
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a list of records for the table
	 * @param whereClause - the where clause of the SQL WITHOUT the WHERE part
	 * @param whereParams - an array list of where clause parameters
	 * @param sort - the fields to sort by
	 * @return a list of records for the table
	 */
	public Cursor getRecords(String whereClause, ArrayList<String> whereParams, String sort)
	{
		return getRecords(getAllFields(), whereClause, whereParams, sort, null, null);
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a list of records for the table
	 * @param columns - the list of columns to return in the select
	 * @param whereClause - the where clause of the SQL WITHOUT the WHERE part
	 * @param whereParams - a string array of where clause parameters
	 * @param sort - the fields to sort by
	 * @return a list of records for the table
	 */
	public Cursor getRecords(String[] columns, String whereClause, String[] whereParams, String sort)
	{
		return getRecords(columns, whereClause, whereParams, sort, null, null);
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a list of records for the table
	 * @param columns - the list of columns to return in the select
	 * @param whereClause - the where clause of the SQL WITHOUT the WHERE part
	 * @param whereParams - an array list of where clause parameters
	 * @param sort - the fields to sort by
	 * @return a list of records for the table
	 */
	public Cursor getRecords(String[] columns, String whereClause, ArrayList<String> whereParams, String sort)
	{
		return getRecords(columns, whereClause, whereParams, sort, null, null);
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a list of records for the table
	 * @param columns - the list of columns to return in the select
	 * @param whereClause - the where clause of the SQL WITHOUT the WHERE part
	 * @param whereParams - an array list of where clause parameters
	 * @param sort - the fields to sort by
	 * @param groupBy - the fields to group by
	 * @param having - the HAVING condition for the groups, WITHOUT the HAVING part
	 * @return a list of records for the table
	 */
	public Cursor getRecords(String[] columns, String whereClause, ArrayList<String> whereParams, String sort, String groupBy, String having)
	{
		// An empty list is passed on as null, the same as having no parameters.
		String[] whereParamStrings = (whereParams != null && whereParams.size() > 0) ? whereParams.toArray(new String[whereParams.size()]) : null;
		return getRecords(columns , whereClause, whereParamStrings, sort, groupBy, having);
	}
	
	public Cursor getRecords(String[] columns, String whereClause, String[] whereParams, String sort, String groupBy, String having)
	{
		Cursor c = null;
		try {
			// Returns null on failure after logging. On success the caller owns the cursor and
			// must close it.
			c = m_cDB.query(getTableName(), columns, whereClause, whereParams, groupBy, having, sort);
		} catch(Exception e) {
			Log.e(TAG, "getRecords()", e);
			Log.d(TAG, "Select: " + whereClause);
		}
		return c;
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a single record.
	 * @param id the id of the record to return
	 * @return a cursor with one record or null if failed
	 */
	public Cursor getRecord(long id)
	{
		return getRecord(id, getAllFields());
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a single record.
	 * @param id the id of the record to return
	 * @param fields the fields to pull from the db
	 * @return a cursor with one record or null if failed
	 */
	public Cursor getRecord(long id, String[] fields)
	{
		// The id is passed as a bound parameter, never inlined into the SQL.
		return getRecords(fields, getIDField() + "=?", new String[] {Long.toString(id)}, null);
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	public ContentValues getRecordAsValues(long id)
	{
		return getRecordAsValues(id, getAllFields());
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a single records field values.
	 * @param id the id of the record to return the values for
	 * @param columns the fields to pull from the db
	 * @return the content values for the requested id
	 */
	public ContentValues getRecordAsValues(long id, String[] columns)
	{
		Cursor c = null;
		ContentValues values = null;
		
		try {
			c = getRecord(id, columns);
			
			// Only the first matching row is used. The result is null when no row matches or the
			// query fails, and the cursor is always closed.
			if (c != null && c.moveToFirst())
			{
				values = toValues(c);
			}
		} catch(Exception e) {
			Log.e(TAG, "getRecordAsValues()", e);
		} finally {
			if (c != null)
				c.close();
		}
		
		return values;
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a single records field values
	 * @param selection the where clause of the SQL WITHOUT the WHERE
	 * @param selectionArgs a string array of where clause parameters
	 * @return the content values for the requested query
	 */
	public ContentValues getRecordAsValues(String selection, String[] selectionArgs)
	{
		return getRecordAsValues(getAllFields(), selection, selectionArgs);
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a single records field values
	 * @param columns - the list of columns to return in the select
	 * @param selection the where clause of the SQL WITHOUT the WHERE
	 * @param selectionArgs a string array of where clause parameters
	 * @return the content values for the requested query
	 */
	public ContentValues getRecordAsValues(String[] columns, String selection, String[] selectionArgs)
	{
		Cursor c = null;
		ContentValues values = null;
		
		try {
			c = getRecords(columns, selection, selectionArgs, null);
			
			// Same rule as above: first row only, null when nothing matches, cursor always closed.
			if (c != null && c.moveToFirst())
			{
				values = toValues(c);
			}
		} catch(Exception e) {
			Log.e(TAG, "getRecordAsValues()", e);
		} finally {
			if (c != null)
				c.close();
		}
		
		return values;
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a list of all the records as content values
	 * @return list of contents values for the requested query
	 */
	public List<ContentValues> getRecordsAsValues()
	{
		return getRecordsAsValues(null, null, null);
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a list of all the records as content values
	 * @param selection the where clause of the SQL WITHOUT the WHERE part
	 * @param selectionArgs a string array of where clause parameters
	 * @param sortOrder the sort order of the query
	 * @return list of contents values for the requested query
	 */
	public List<ContentValues> getRecordsAsValues(String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor c = getRecords(getAllFields(), selection, selectionArgs, sortOrder, null, null);

		List<ContentValues> valuesList = null;
		if (c != null) {
			// Null is returned only when the query failed. A query with no rows gives an empty
			// list.
			valuesList = toValuesArray(c);

			// Close cursor
			c.close();
		}
		
		return valuesList;
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Updates a single record.
	 * @param id the record ID of the record to update
	 * @param values the record values to set to the record
	 */
	public void updateRecord(long id, ContentValues values)
	{
		try {
			String where = getIDField() + "=?";
			String[] whereParams = new String[] {Long.toString(id)};
			
			m_cDB.update(getTableName(), values, where, whereParams);
			
			// Reached only if update() did not throw, and sent even when no row had this id.
			notifyChange(ChangeType.Edit, id);
		} catch(Exception e) {
			Log.e(TAG, "updateRecord()", e);
		}
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Updates matching records sets using the SQL WHERE clause passed in.
	 * @param whereClause the WHERE clause of the SQL statement without the WHERE
	 * @param whereParams an array list of the where clause parameters
	 * @param values the content values to set all records to
	 * @return the number of records that were affected
	 */
	public int updateRecords(String whereClause, ArrayList<String> whereParams, ContentValues values)
	{
		String[] whereParamStrings = (whereParams != null && whereParams.size() > 0) ? whereParams.toArray(new String[whereParams.size()]) : null;
		return updateRecords(whereClause, whereParamStrings, values);
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Updates matching records sets using the SQL WHERE clause passed in.
	 * @param whereClause the WHERE clause of the SQL statement without the WHERE
	 * @param whereParams a string array of the where clause parameters
	 * @param values the content values to set all records to
	 * @return the number of records that were affected
	 */
	public int updateRecords(String whereClause, String[] whereParams, ContentValues values)
	{
		int nUpdated = 0;
		
		try {
			nUpdated = m_cDB.update(getTableName(), values, whereClause, whereParams);
			
			// Bulk changes notify with id 0, because no single record id applies.
			notifyChange(ChangeType.Edit, 0);
		} catch(Exception e) {
			Log.e(TAG, "updateRecord()", e);
		}
		
		return nUpdated;
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Adds a single record.
	 * @param values the record values to set to the record
	 * @return the record ID of the record that was added
	 */
	public long addRecord(ContentValues values)
	{
		long id = 0;
		
		try {
			// SQLiteDatabase.insert() returns -1 when the row could not be added. An exception
			// leaves id at 0. Either value is passed to the listener and returned to the caller.
			id = m_cDB.insert(getTableName(), null, values);
			
			notifyChange(ChangeType.Add, id);
		} catch(Exception e) {
			Log.e(TAG, "addRecord()", e);
		}
		
		return id;
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Deletes a single record.
	 * @param id the record ID of the record to delete
	 */
	public int deleteRecord(long id)
	{
		int rowsDeleted = 0;
		
		try {
			String where = getIDField() + "=?";
			String[] whereParams = new String[] {Long.toString(id)};
			
			rowsDeleted = m_cDB.delete(getTableName(), where, whereParams);
			
			// Sent even when no row had this id. The returned count tells whether anything was
			// removed.
			notifyChange(ChangeType.Delete, id);
		} catch(Exception e) {
			Log.e(TAG, "deleteRecord()", e);
		}
		
		return rowsDeleted;
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Deletes matching records using the SQL WHERE clause passed in.
	 * @param whereClause the WHERE clause of the SQL statement without the WHERE
	 * @param whereParams an array list of the where clause parameters
	 * @return the number of records that were affected
	 */
	public int deleteRecords(String whereClause, ArrayList<String> whereParams)
	{
		String[] whereParamStrings = (whereParams != null && whereParams.size() > 0) ? whereParams.toArray(new String[whereParams.size()]) : null;
		return deleteRecords(whereClause, whereParamStrings);
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Deletes matching records using the SQL WHERE clause passed in.
	 * @param whereClause the WHERE clause of the SQL statement without the WHERE
	 * @param whereParams a string array of the where clause parameters
	 * @return the number of records that were affected
	 */
	public int deleteRecords(String whereClause, String[] whereParams)
	{
		int rowsDeleted = 0;
		
		try {
			rowsDeleted = m_cDB.delete(getTableName(), whereClause, whereParams);
			
			// Bulk deletes notify with id 0, the same as bulk updates.
			notifyChange(ChangeType.Delete, 0L);
		} catch(Exception e) {
			Log.e(TAG, "deleteRecords()", e);
		}
		
		return rowsDeleted;
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Copies a records field values to a ContentValues object.
	 * @param c the cursor to get the values from
	 * @return the contents values for the requested query
	 */
	static public ContentValues toValues(Cursor c)
	{
    ContentValues result = new ContentValues();
    
    // Get all fields so it is easy to assign to content values
    int nColumns = c.getColumnCount();
    
    for(int i=0;i<nColumns;i++) {
    	String columnName     = c.getColumnName(i);
    	int columnType = c.getType(i);

    	switch (columnType) {
	    	case Cursor.FIELD_TYPE_STRING:
	    		result.put(columnName, c.getString(i));
	    		break;
	    		
	    	case Cursor.FIELD_TYPE_INTEGER:
	    		result.put(columnName, c.getLong(i));
	    		break;
	    		
	    	case Cursor.FIELD_TYPE_FLOAT:
	    		result.put(columnName, c.getDouble(i));
	    		break;
	    		
	    	case Cursor.FIELD_TYPE_NULL:
	    		result.put(columnName, (String)null);
    			break;
    			
	    	case Cursor.FIELD_TYPE_BLOB:
	    		result.put(columnName, c.getBlob(i));
    			break;
    	}
    }

    return result;
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Copies all records from the cursor and returns a list of contents values
	 * @param c the cursor to get the values from
	 * @return the contents values for the requested query
	 */
	static public List<ContentValues> toValuesArray(Cursor c)
	{
		if (c == null)
			return null;
		
		ArrayList<ContentValues> values = new ArrayList<ContentValues>();
		
		try {
	    boolean moreRecords = c.moveToFirst();

	    while(moreRecords) {
	      ContentValues result = toValues(c);
	      if (result != null)
	      	values.add(result);
	
	      // Go to the next record
	      moreRecords = c.moveToNext();
	    }
		} catch(Exception e) {
			// Static context, so the fixed tag is used instead of the subclass name.
			Log.e(TAG_STATIC, "toValuesArray()", e);
		}
    return values;
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Return true if newValues has any changes when compared oldValues.
	 * @param oldValues - the content values to check against
	 * @param newValues - the content values to check
	 * @return true if newValues has any changes when compared oldValues
	 */
	static public boolean isChanged(ContentValues oldValues, ContentValues newValues)
	{
		boolean isChanged = false;

		if (newValues == null || newValues.size() == 0)
			return false;  // Nothing in here to cause a change
		
		// Any non-empty newValues compared against nothing counts as changed.
		if (oldValues == null || oldValues.size() == 0)
			return true; // everything in newValues is new since we have no values to compare against
		
		// Loop through all the values in newValues and return true if it is different than oldValues
		for (String key: newValues.keySet()) {
			Object newValue = newValues.get(key);
			
			if (oldValues.containsKey(key) == false) {
				isChanged = true;
				break;
			} else {
				Object oldValue = oldValues.get(key);
				
				// Values are compared with equals(), and null equals only null. For example, Long
				// 5 and Integer 5 are unequal, so both sides should come from the same source,
				// such as toValues().
				if (newValue == null ? oldValue != null : newValue.equals(oldValue) == false)
				{
					isChanged = true;
					break;
				}
			}
		}
		
		return isChanged;
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////
	public void setOnChangeListener(OnDatabaseRecordChange listener)
	{
		// Only one listener is held. Setting a new one replaces the previous one.
		m_cRecordChangeListener = listener;
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////
	public void removeOnChangeListener(OnDatabaseRecordChange listener)
	{
		// Clears only if the same instance is passed, so a stale caller cannot remove a newer
		// listener.
		if (m_cRecordChangeListener == listener)
			m_cRecordChangeListener = null;
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////
	private void notifyChange(ChangeType changeType, long id)
	{
		// Listener errors are logged and swallowed, so a failing listener never makes a completed
		// write look failed.
		try {
			if (m_cRecordChangeListener != null)
				m_cRecordChangeListener.onDatabaseRecordChange(getTableName(), changeType, id);
		} catch(Exception e) {
			Log.e(TAG, "notifyChange()", e);
		}
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////
	public long getRecordCount()
	{
		return getRecordCount(null, null);
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////
	public long getRecordCount(String selection, String[] selectionArgs)
	{
		long count = 0;
		Cursor c = null;
		
		try {
			String query;
			
			query = "select count(*) FROM " + getTableName();
			// Counts the rows matching the selection, or every row in the table without one.
			if (selection != null && selection.length() > 0)
				query += " WHERE " + selection;
			c = m_cDB.rawQuery(query, selectionArgs, null);
			
			if (c != null && c.moveToFirst()) {
				count = c.getLong(0);
			}
				
		} catch(Exception e) {
			Log.e(TAG, "getRecordCount()", e);
		} finally {
			if (c != null)
				c.close();
		}
		
		return count;
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////
	protected Context getContext()
	{
		return App.AppContext;
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////
	public static interface RecordChangedListener
	{
		public void onAdded(long id, ContentValues values);
		public void onUpdated(long id, ContentValues values);
		public void onDeleted(long id);
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Inserts a records into the table in a thread to make the call non-blocking.
	 * @param values - the contents of the record to add
	 */
	public void addRecordThreaded(final ContentValues values)
	{
		addRecordThreaded(values, null);
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Inserts a records into the table in a thread to make the call non-blocking.
	 * @param values - the contents of the record to add
	 */
	public void addRecordThreaded(final ContentValues values, final RecordChangedListener recordChangedListener)
	{
		Log.d(TAG, "addRecordThreaded()");
		// The insert runs on a new thread and the listener is called on that thread, not the
		// caller's. onAdded is called even when the insert failed, with id 0 or -1.
		new Thread() {
			public void run() {
				super.run();
				
				long id = addRecord(values);
				
				if (recordChangedListener != null)
					recordChangedListener.onAdded(id, values);
			}
		}.start();
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Updates the requested record in the table in a thread to make the call non-blocking.
	 * @param values - the contents of the record to update
	 */
	public void updateRecordThreaded(final long id, final ContentValues values)
	{
		updateRecordThreaded(id, values, null);
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Updates the requested record in the table in a thread to make the call non-blocking.
	 * @param id - the ID of the record to update
	 * @param values - the contents of the record to update
	 */
	public void updateRecordThreaded(final long id, final ContentValues values, final RecordChangedListener recordChangedListener)
	{
		Log.d(TAG, "updateRecordThreaded(" + id + ")");
		
		// The update runs on a new thread. onUpdated is called on that thread whether or not the
		// update succeeded, because updateRecord() reports no result.
		new Thread() {
			public void run() {
				super.run();
				
				updateRecord(id, values);

				if (recordChangedListener != null)
					recordChangedListener.onUpdated(id, values);
			}
		}.start();
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Deletes the requested record in the table in a thread to make the call non-blocking.
	 * @param id - the ID of the record to delete
	 */
	public void deleteRecordThreaded(final long id)
	{
		deleteRecordThreaded(id, null);
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Deletes the requested record in the table in a thread to make the call non-blocking.
	 * @param id - the ID of the record to delete
	 */
	public void deleteRecordThreaded(final long id, final RecordChangedListener recordChangedListener)
	{
		Log.d(TAG, "deleteRecordThreaded(" + id + ")");
		
		// The delete runs on a new thread. onDeleted is called on that thread even when no row was
		// removed.
		new Thread() {
			public void run() {
				super.run();
				
				deleteRecord(id);
				
				if (recordChangedListener != null)
					recordChangedListener.onDeleted(id);
			}
		}.start();
	}
}

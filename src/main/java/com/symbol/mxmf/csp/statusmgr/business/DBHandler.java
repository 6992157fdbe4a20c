package com.symbol.mxmf.csp.statusmgr.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store for client registrations, one row per package and class pair.
 */
public class DBHandler extends SQLiteOpenHelper {
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "RegisteredClientList";

	// Registered clients table name
	private static final String TABLE_NAME = "RegisteredClient";

	// Registered clients table column names
	private static final String KEY_PACKAGE_NAME = "packageName";
	/**
	 * Packages and classes together form the primary key, so one package may register several
	 * classes.
	 */
	private static final String KEY_CLASS_NAME = "className";
	private static final String KEY_ACTION_NAME = "actionName";
	private static final String KEY_REQUEST_FILTER = "requestFilter";

	public DBHandler(Context context) {
		// A null cursor factory uses the default cursors; raising DATABASE_VERSION triggers
		// onUpgrade.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
				+ KEY_PACKAGE_NAME + " TEXT ," + KEY_CLASS_NAME + " TEXT ,"
				+ KEY_ACTION_NAME + " TEXT," + KEY_REQUEST_FILTER + " INTEGER ," + "PRIMARY KEY (" + KEY_PACKAGE_NAME
				+ " , " + KEY_CLASS_NAME + ")" + ")";
		// The primary key on (packageName, className) is what makes replace() in addNewClient
		// overwrite rather than duplicate.
		db.execSQL(CREATE_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

		// Create tables again
		onCreate(db);
	}

	/**
	 * Adding a new registered client to DB
	 */
	public long addNewClient(RequestParm rparm) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_PACKAGE_NAME, rparm.getPackageName()); // pkg name (pk)
		values.put(KEY_CLASS_NAME, rparm.getClassName()); // class name(pk)
		values.put(KEY_ACTION_NAME, rparm.getActionName()); // action name
		values.put(KEY_REQUEST_FILTER, rparm.getRequestFilter()); // request filter

		// replace() deletes any row with the same package and class and inserts the new one; it
		// returns -1 on failure.
		long newRowId = db
				.replace(TABLE_NAME, null, values); /* SQLiteDatabase.CONFLICT_REPLACE */
		// Each method opens and closes its own database handle, so calls do not share a
		// connection.
		db.close();
		return newRowId;
	}

	/**
	 * delete an registered entry with input of package name and class name of
	 * the registered app.
	 * 
	 * @param name
	 *            - RequestParm class object which holds the requested delete
	 *            data details
	 * @return - number of deleted entries, 0 if none matched.
	 */
	public int deleteRequestedClient(RequestParm name) {
		SQLiteDatabase db = this.getWritableDatabase();
		// String.valueOf turns a null name into the text "null", so a null field matches only a
		// row stored with that literal text, never a SQL NULL.
		int iReturn = db.delete(TABLE_NAME, KEY_PACKAGE_NAME + " == ? AND " + KEY_CLASS_NAME + " == ?",
				new String[] { String.valueOf(name.getPackageName()), String.valueOf(name.getClassName()) });
		db.close();
		return iReturn;
	}

	/**
	 * get all entry of registered client from the DB
	 * 
	 * @return - return type is a list of objects
	 */
	public List<RequestParm> getAllRegisteredClient() {

		List<RequestParm> requestParmsList = new ArrayList<RequestParm>();

		String selectQuery = "SELECT  * FROM " + TABLE_NAME;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// moveToFirst is false on an empty table, leaving the list empty rather than null.
		if (cursor.moveToFirst()) {
			do {
				RequestParm requestParm = new RequestParm();
				// Column indexes follow the CREATE TABLE order: package, class, action, filter.
				requestParm.setPackageName(cursor.getString(0));
				requestParm.setClassName(cursor.getString(1));
				requestParm.setActionName(cursor.getString(2));
				// getInt reads a NULL filter as 0.
				requestParm.setRequestFilter(cursor.getInt(3));

				requestParmsList.add(requestParm);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return requestParmsList;
	}
}

/*
 * Keeps a one-table SQLite store, papi.db, that holds instance ID strings. Android calls onCreate
 * to build the table the first time the database is opened. The static methods do not use a helper
 * instance; they take the open database from BelteNexApplication. Rows are added one at a time,
 * read back as a list that skips empty values, and cleared all at once, after which AllergyUtils
 * copies the database out.
 */
package com.beltenex.allergy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergylib.util.Trace;

import java.util.ArrayList;

/**
 * Class to create the table for instance IDs of Papi Database
 */
public class PapiSQLHelper extends SQLiteOpenHelper{
	private static final String TAG = "PapiSQLHelper";

	public static final String INSTANCE_IDS_TABLE = "instance_ids";

	public static final String PAPI_DATABASE = "papi.db";

	private static int DATABASE_VERSION = 1;

	public static final String INSTANCE_ID = "instance_id";
	

	public PapiSQLHelper(Context context) {
		super(context, PAPI_DATABASE, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// instance_id is NOT NULL, so inserting a null string fails, and insertInstanceIdsString
		// then returns -1. With AUTOINCREMENT, _id values from deleted rows are not handed out
		// again.
		database.execSQL("create table "
				+ INSTANCE_IDS_TABLE
				+ "( "
				+ "_id"
				+ " integer primary key autoincrement,"
				+ INSTANCE_ID + " text not null);");
	}

	/**
	 * Does nothing, so the table keeps exactly the layout that onCreate built.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert. The database comes from the
	 * application object, so the context must belong to a BelteNexApplication.
	 */
	public static long insertInstanceIdsString(Context instanceIDHelper,
			String intance_ID_str) {

		BelteNexApplication webMDapplication = (BelteNexApplication) instanceIDHelper
				.getApplicationContext();
		SQLiteDatabase database = webMDapplication
				.getPapiDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(INSTANCE_ID, intance_ID_str);

		long row_id = database.insert(INSTANCE_IDS_TABLE, null, contentValues);
		Trace.d(TAG, "Added " + row_id + " rows to instance ids table");
		return row_id;

	}

	public static ArrayList<String> getInstanceIdsFromDb(
			Context instaneIdHelper) {
		ArrayList<String> instanceIDs = new ArrayList<String>();
		// The cast fails with a ClassCastException unless the application context is a
		// BelteNexApplication.
		SQLiteDatabase database = ((BelteNexApplication) instaneIdHelper
				.getApplicationContext()).getPapiDatabase();
		Cursor cursor = database.query(INSTANCE_IDS_TABLE, null, null, null,
				null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String instanceId = cursor.getString(cursor
							.getColumnIndex(INSTANCE_ID));
					// The column cannot hold null, but it can hold an empty string; such rows are
					// dropped, so the list can be shorter than the row count.
					if (!instanceId.equalsIgnoreCase("")) {
						instanceIDs.add(instanceId);
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return instanceIDs;
	}
	public static void deleteAllRowsFromPapiDB(){
		// Unlike the other methods, this takes the application singleton and needs no Context.
		SQLiteDatabase der_db = BelteNexApplication.getInstance()
				.getPapiDatabase();
		
		 der_db.execSQL("DELETE FROM " + INSTANCE_IDS_TABLE);
		 // Runs only after the DELETE has completed, so the copy reflects the emptied table.
		 AllergyUtils.copyDBtoSDCard();

	}

}

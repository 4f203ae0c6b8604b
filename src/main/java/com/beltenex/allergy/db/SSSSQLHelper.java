/*
 * Queues outgoing event records, one row per event, in sss.db, and turns each persona's queued
 * rows into a message map. Rows are inserted with the current time. Callers can then list the
 * distinct persona IDs and count or read the rows for each one. The message map gathers owner,
 * modifier and source IDs, the target persona, the fixed source "mobile", and a DataList holding
 * each row's JSON flattened to string values. Rows are deleted by event ID once processed. Every
 * static method takes the open database from BelteNexApplication instead of a helper instance.
 */
package com.beltenex.allergy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.sss.SSSDataModelBean;
import com.beltenex.allergylib.util.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to create a SQL table for SSS and insert SSS data into the table. This
 * is also used for getting the persona Ids from the SQL Table.
 */
public class SSSSQLHelper extends SQLiteOpenHelper{

	public static final String SSS_DATABASE = "sss.db";

	public static final String SSS_QUEUE_ID = "sss_queueid";
	public static final String PERSONA_ID = "persona_id";
	public static final String OWNER_ID = "owner_id";
	public static final String SOURCE_ID = "source_id";
	public static final String MODIFIER_ID = "modifier_id";

	private static final String TAG = "SSSSQLHelper";

	public static final String SSS_QUEUE_TABLE = "sss_queue";
	private static int DATABASE_VERSION = 1;

	public static final String CLIENT_ID = "client_id";
	public static final String OPERATION_TYPE = "operation_type";
	public static final String EVENT_ID = "event_id";
	public static final String REMOTE_ID = "remote_id";
	public static final String JSON_DATA = "json_data";
	public static final String TIMESTAMP = "timestamp";

	private static String SOURCE_VALUE = "mobile";



	public SSSSQLHelper(Context context) {
		super(context, SSS_DATABASE, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		Trace.d(TAG, "Creating table " + SSS_QUEUE_TABLE);
		// persona_id, client_id, operation_type and event_id are NOT NULL, so a bean lacking any
		// of them makes the insert fail. timestamp holds epoch milliseconds.
		String sql = "create table " + SSS_QUEUE_TABLE + "( " + SSS_QUEUE_ID
				+ " integer primary key autoincrement," + PERSONA_ID
				+ " text not null," + OWNER_ID + " text," + MODIFIER_ID
				+ " text," + SOURCE_ID + " text," + CLIENT_ID
				+ " text not null," + OPERATION_TYPE + " text not null,"
				+ EVENT_ID + " text not null," + REMOTE_ID + " text,"
				+ JSON_DATA + " text," + TIMESTAMP + " numeric);";

		database.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

	}

	/**
	 * synchronized on the class, so inserts made through this method never overlap; the readers
	 * and removeProcessedEvents are not synchronized.
	 */
	public static synchronized boolean insertSSSDataModelIntoSSSQueue(
			SSSDataModelBean sssDMBean) {
		SQLiteDatabase db = BelteNexApplication.getInstance().getSSSDatabase();

		ContentValues values = new ContentValues();
		values.put(PERSONA_ID, sssDMBean.getPersonaId());
		values.put(OWNER_ID, sssDMBean.getOwnerId());
		values.put(MODIFIER_ID, sssDMBean.getModifierId());
		values.put(SOURCE_ID, sssDMBean.getSourceId());
		values.put(CLIENT_ID, sssDMBean.getClientId());
		values.put(OPERATION_TYPE, sssDMBean.getOperationType());
		values.put(EVENT_ID, sssDMBean.getEventId());
		// The bean supplies no time; each row is stamped when it is queued, for example 1000 ms
		// after the epoch if inserted then.
		values.put(TIMESTAMP, System.currentTimeMillis());
		values.put(JSON_DATA, sssDMBean.getJsonData());
		Trace.d(TAG, "Inserting into " + SSS_QUEUE_TABLE + " table::values::"
				+ values);
		long newId = db.insert(SSSSQLHelper.SSS_QUEUE_TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure, so a constraint violation becomes false
		// here rather than an exception.
		if (newId != -1) {
			return true;
		}
		return false;
	}

	public static ArrayList<String> getUniquePersonasFromQueue(
			Context appContext) {
		ArrayList<String> pids = new ArrayList<String>();
		BelteNexApplication webMDapplication = (BelteNexApplication) appContext
				.getApplicationContext();
		SQLiteDatabase der_db = webMDapplication.getSSSDatabase();
		String query = "select distinct(persona_id) from sss_queue";

		Cursor cursor = der_db.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					pids.add(cursor.getString(cursor
							.getColumnIndex(PERSONA_ID)));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return pids;
	}

	public static int getMessageCountForPersonaId(Context appContext,
			String personaId) {
		int persId = 0;
		BelteNexApplication webMDapplication = (BelteNexApplication) appContext
				.getApplicationContext();
		SQLiteDatabase der_db = webMDapplication.getSSSDatabase();
		String query = "select count(*) from sss_queue where persona_id = ?";

		// count(*) always yields exactly one row, read as text and parsed. persId stays 0 only if
		// no cursor comes back.
		Cursor cursor = der_db.rawQuery(query, new String[] { personaId });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				persId = Integer.parseInt(cursor.getString(0));
			}
			cursor.close();
		}
		return persId;

	}

	private static Cursor getCursorForMsgFromQueue(Context appContext,
			String personaId, boolean limited) {
		BelteNexApplication webMDapplication = (BelteNexApplication) appContext
				.getApplicationContext();
		SQLiteDatabase der_db = webMDapplication.getSSSDatabase();
		// With limited set, the clause becomes "persona_id = ? LIMIT ?" and binds {personaId,
		// "500"}, capping the rows at 500. There is no ORDER BY, so which 500 rows come back is
		// not fixed.
		String whereClause = PERSONA_ID + " = ?";
		if (limited) {
			whereClause += " LIMIT ?";
		}

		Cursor cursor = der_db.query(SSS_QUEUE_TABLE, new String[] {
				OWNER_ID, MODIFIER_ID, SOURCE_ID, JSON_DATA },
				whereClause,
				limited == false ? new String[] { personaId }
						: new String[] { personaId,
								"500" }, null, null,
				null);
		return cursor;
	}

	/**
	 * Header keys take their value from the first row that has one. For example, if row 1 has
	 * owner null and row 2 has owner "A", OwnerId becomes "A"; blank owners are skipped too.
	 * TargetPersonId and Source are set inside the loop, so an empty queue yields a map holding
	 * only DataList.
	 */
	public static HashMap<String, Object> generateMessageForPersonaId(
			Context appContext, String personaId,
			boolean limited) {
		Cursor cursor = getCursorForMsgFromQueue(appContext, personaId, limited);
		HashMap<String, Object> msgDetails = new HashMap<String, Object>();
		ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Each pass handles the current row. The loop ends when moveToNext reports no
				// further row.
				while (true) {
					if (!msgDetails.containsKey("OwnerId")) {
						String owner_id = cursor.getString(cursor
								.getColumnIndex(SSSSQLHelper.OWNER_ID));
						if (owner_id != null && !owner_id.trim().equals("")) {
							msgDetails.put("OwnerId",
									owner_id);
						}
					}
					if (!msgDetails.containsKey("ModifierId")) {
						String modifier_id = cursor.getString(cursor
								.getColumnIndex(SSSSQLHelper.MODIFIER_ID));
						if (modifier_id != null) {
							msgDetails.put("ModifierId",
									modifier_id);
						}
					}
					if (!msgDetails.containsKey("SourceId")) {
						String source_id = cursor.getString(cursor
								.getColumnIndex(SSSSQLHelper.SOURCE_ID));
						if (source_id != null) {
							msgDetails.put("SourceId",
									source_id);
						}
					}
					if (!msgDetails.containsKey("TargetPersonId")) {
						msgDetails.put("TargetPersonId",
								personaId);
					}
					if (!msgDetails.containsKey("Source")) {
						msgDetails.put("Source",
								SOURCE_VALUE);
					}
					
					String jsonData = cursor.getString(cursor.getColumnIndex(SSSSQLHelper.JSON_DATA));
					Trace.d(TAG, "jsonData from sss_queue::" + jsonData);
					JSONObject jsonObj = null;
					// Rows with null json_data add nothing to DataList.
					if(jsonData != null){
						try {
							jsonObj = new JSONObject(jsonData);
							Trace.d(TAG, "jsonObj::"+jsonObj);
							HashMap<String, String> sssObj = new HashMap<String, String>();
							@SuppressWarnings("unchecked")
							Iterator<String> iterator = jsonObj.keys();
							Trace.d(TAG, "iterator::"+iterator);
							if(iterator != null){
								for (; iterator.hasNext();) {
									String key = (String) iterator.next();							
									// Values are stored through toString, so nested objects or
									// arrays end up as JSON text and numbers as their decimal
									// form.
									sssObj.put(key, jsonObj.get(key).toString());
								}
							}
							dataList.add(sssObj);
						} catch (JSONException e) {
							e.printStackTrace();
							Trace.w(TAG, "Failed to create hashmap from json string");
						}
					}
					if(!cursor.moveToNext()){
						break;
					}
				}
			} else {
				Trace.w(TAG, "Cursor for msg queue returned an empty cursor");
			}
			cursor.close();
		} else {
			Trace.w(TAG, "Cursor for msg queue returned null");
		}
		// DataList is always present, even if it is empty.
		msgDetails.put("DataList", dataList);
		return msgDetails;
	}

	// remove the corresponding rows from queue whose eventids are stored in
	// params
	public static void removeProcessedEvents(ArrayList<Object> eventIds,
			Context appContext) {
		BelteNexApplication webMDapplication = (BelteNexApplication) appContext
				.getApplicationContext();
		SQLiteDatabase der_db = webMDapplication.getSSSDatabase();
		if (appContext == null || der_db == null || eventIds == null)
		{
			return;
		}
		// Each entry is matched through toString against event_id, with one DELETE per entry.
		// Every row sharing that event ID is removed, and a miss is only logged.
		for (Object eachObj : eventIds) {
			String eventIdToDelete = eachObj.toString();

			int i = der_db.delete(SSS_QUEUE_TABLE, "event_id" + "=?",
					new String[] { eventIdToDelete });
			if (i == 0) {
				Trace.d(TAG, "No events deleted from " + SSS_QUEUE_TABLE);
			}
		}

	}
}

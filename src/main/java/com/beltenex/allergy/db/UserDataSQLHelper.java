/*
 * Defines the SQLite schema for a store of personas and their allergy, location, tracker and
 * notification rows, and collects static helpers that read and write it. Server rows arrive as
 * SSSDataGroupBean objects, and their numeric group type picks a table through
 * getDatabaseTableBasedOnType. The sync paths then compare a stored timestamp, or look up a stored
 * client id, to choose between insert, update and delete. Allergy and location edits write
 * persona_allergy and persona_watch_table rows, then turn those rows into message maps through
 * SSSUtils, which are added to a list passed along by the calling method. The helpers fetch the
 * open database from the application object on each call and fall back to -1, 0, "", null or an
 * empty list when it is missing or nothing matches. A final group of migration readers copies
 * thresholds, locations, symptoms, medications and wellness entries into other bean types.
 */
package com.beltenex.allergy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.personas.PersonaAllergyBean;
import com.beltenex.allergy.personas.PersonaNotificationBean;
import com.beltenex.allergy.personas.PersonaWatchBean;
import com.beltenex.allergy.sss.SSSUtils;
import com.beltenex.allergy.tracker.beans.AvailableSymptomsDataBean;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.Utils;
import com.beltenex.allergy.wa.WABaseActionBarActivity;
import com.beltenex.allergy.wa.migration.WATrackingSymptomMigration;
import com.beltenex.allergy.wa.migration.WATrackingTreatmentMigration;
import com.beltenex.allergy.wa.migration.WATrackingWellnessMigration;
import com.beltenex.allergy.wa.migration.WATreatmentMigration;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.AllergyIntakeBean;
import com.beltenex.allergylib.webservices.beans.AllergyPreferenceBean;
import com.beltenex.allergylib.webservices.beans.AllergyTrackerBean;
import com.beltenex.allergylib.webservices.beans.CustomSymptomBean;
import com.beltenex.allergylib.webservices.beans.DrugTrackerBean;
import com.beltenex.allergylib.webservices.beans.MedicineCabinetBean;
import com.beltenex.allergylib.webservices.beans.PersonaBean;
import com.beltenex.allergylib.webservices.beans.SSSDataGroupBean;
import com.beltenex.allergylib.webservices.beans.SymptomTrackerBean;
import com.beltenex.allergylib.webservices.beans.UserSymptomsBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the per-persona user data: personas, their allergies, watched locations and thresholds,
 * tracker entries and notification state. All static helpers reach the database through
 * BelteNexApplication.getUserDataDatabase() rather than through this helper instance.
 */
public class UserDataSQLHelper extends SQLiteOpenHelper {
    
    private static final String TAG = "UserDataSQLHelper";
    public static final String USER_DATA_DATABASE = "User_Data_Database.db";
    /**
     * Schema version handed to SQLiteOpenHelper. onUpgrade has no body, so raising this number
     * runs no migration and leaves every existing table as it is.
     */
    private static int DATABASE_VERSION = 1;
    
    //Notification Tables
    public static final String NOTIFICATIONS_INBOX_TABLE = "notifications_inbox";
    
    /**
     * Table names for persona-scoped data. Each of these except persona and weather_data_table
     * gets CLIENT_ID, PERSONA_ID, REMOTE_ID and TIMESTAMP columns in onCreate, and those four
     * columns are what the sync code matches and compares on.
     */
    public static final String PERSONA_TABLE = "persona";
    public static final String PERSONA_ALLERGY_TABLE = "persona_allergy";
    public static final String PERSONA_MOOD_TABLE = "persona_mood";
    public static final String PERSONA_TRACKED_SYMPTOMS_TABLE = "persona_tracked_symptoms";
    public static final String PERSONA_SELECTED_SYMPTOMS_TABLE = "persona_selected_symptoms";
    public static final String PERSONA_AVAILABLE_SYMPTOMS_TABLE = "persona_available_symptoms";
    public static final String PERSONA_TRACKED_MEDICATIONS_TABLE = "persona_tracked_medications";
    public static final String PERSONA_AVAILABLE_MEDICATIONS_TABLE = "persona_available_medications";
    public static final String WEATHER_DATA_TABLE = "weather_data_table";
    
    
    public static final String PERSONA_WATCH_TABLE = "persona_watch_table";

	/**
	 * Neither daily notification table has a persona id column, so their rows are shared across
	 * personas; clearDB empties them, but clearData leaves them alone.
	 */
	public static final String DAILY_NOTIFICATION_TIMES_TABLE = "daily_notification_times";
    public static final String DAILY_NOTIFICATION_STATUS_TABLE = "daily_notification_status"; 
    
    
    //Common
    public static final String PERSONA_ID = "persona_id";
    /**
     * Column names shared by several tables. CLIENT_ID is the local identity of a synced row,
     * REMOTE_ID is the server's, and TIMESTAMP is the numeric value compared when deciding whether
     * server data is newer.
     */
    public static final String USER_ID = "user_id";
    public static final String CLIENT_ID = "client_id";
    public static final String REMOTE_ID = "remote_id";
    public static final String TIMESTAMP = "timestamp";
    
    //Persona Table
    public static final String PERSONA_LOCAL_ID = "persona_local_id";
    /**
     * Persona columns. DOB is written as epoch milliseconds from Date.getTime(), and GENDER is
     * written as the decimal text of an int, which the readers parse back with Integer.parseInt.
     */
    public static final String EMAIL = "email";
    public static final String LAST_NAME = "last_name";
    public static final String FIRST_NAME = "first_name";
    public static final String SCREEN_NAME = "screen_name";
    public static final String RELATIONSHIP = "relationship";
    public static final String PHOTO_LINK = "photo_link";
    public static final String DOB = "dob";
    public static final String GENDER = "gender";
    
    
    //Persona Allergy
    public static final String SELECTED_LOCATION = "selected_location";
    /**
     * In persona_allergy, ALLERGY_ID holds a comma-separated list of ids built by
     * Utils.createCommaSeperatedStringFromArray. In persona_watch_table, each row holds a single
     * id, so one persona has one watch row per allergy per location.
     */
    public static final String INSECT_ALLERGY = "insect_allergy";
    public static final String DRUG_ALLERGY = "drug_allergy";
    public static final String ALLERGY_ID = "allergy_id";
    
    //Persona Mood
    public static final String DATE_STRING = "date_string";
    /**
     * ZIP ("zip") is the zip column in the mood and watch tables. ZIP_CODE ("zipcode") is the
     * column in the inbox and weather tables. Queries must use the name that matches the table.
     */
    public static final String ZIP = "zip";
    public static final String MOOD = "mood";
    public static final String DISPLAY_DATE = "display_date";
    public static final String NOTES = "notes";
    
    //Persona Available Symptoms and Medications
    public static final String SYMPTOM_ID = "symptom_id";
    public static final String CUSTOM_STATUS = "custom_status";
    public static final String SELECTED_STATUS = "selected_status";
    public static final String NAME = "name";
    public static final String MEDICATION_ID = "medication_id";
    public static final String MEDICATION_NAME = "medication_name";
    
    //Persona Watch Table
    public static final String ZIP_CODE = "zipcode";
    public static final String CITY_STATE = "city_state";
    /**
     * THRESHOLD is stored as text, and its sign carries the on/off state. saveEntity writes the
     * level's magnitude when the notification is on, and a negative value when it is off. The
     * notification queries treat cast(threshold as integer) >= 0 as enabled.
     */
    public static final String THRESHOLD = "threshold";
    
    //Weather Data Table
    public static final String DATE = "date";
    public static final String DUST = "dust";
    public static final String GRASS = "grass";
    public static final String MOLD = "mold";
    public static final String TREE = "tree";
    public static final String WEED = "weed";
    
    //Daily Notification Status table
    public static final String IS_ON = "is_on";
    /**
     * FIRE_DATE is declared "text not null" in both daily notification tables, so an insert into
     * either table must supply it.
     */
    public static final String FIRE_DATE = "fire_date";
    
    //Daily Notification Times table
    public static final String IS_SELECTED = "is_selected";
    public static final String IS_PREPOPULATED = "is_prepopulated";
    
    
    //NEW INBOX COL TABLE
    public static final String INBOX_ID = "inbox_id";
    /**
     * Inbox message columns. The inbox table is keyed by INBOX_ID rather than by an autoincrement
     * _id, so two messages cannot share an inbox id.
     */
    public static final String MID = "mid";
    public static final String SUBJECT = "subject";
    public static final String CONTENT = "content";
    public static final String READ = "read";
    public static final String XID = "xid";
    public static final String EXPIRATION_DATE = "expiration_date";
    
    
    //Persona preference query types
	public static final int PERFENUMBYZIP = 0;
	/**
	 * Selector values for getAllPersonaPrefFromPersonaID, which filters watch rows by zip, by
	 * allergy id, by zip plus city, or takes all of a persona's rows. A value outside these four
	 * falls to that method's default branch, which runs the same query as PERFENUMALL.
	 */
	public static final int PERFENUMBYALLERGY = 1;
	public static final int PERFENUMBYZIPANDCITY = 2;
	public static final int PERFENUMALL = 3;
    
    /**
     * Opens USER_DATA_DATABASE at DATABASE_VERSION with the default cursor factory. The static
     * helpers below never touch this instance; they use the database that BelteNexApplication
     * hands out.
     */
    public UserDataSQLHelper (Context context) {
        super(context, USER_DATA_DATABASE, null, DATABASE_VERSION);
    }
    
    /**
     * SQLiteOpenHelper calls this only when the database file has no schema yet, so the plain
     * CREATE TABLE statements cannot hit an existing table; only the inbox statement also guards
     * with IF NOT EXISTS. Thirteen tables are created in total. Every table except inbox and
     * persona uses an autoincrement _id key.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
                
            //Create New Notification INBOX table
            String inbox_stmt = "CREATE TABLE if not exists "
    				+ NOTIFICATIONS_INBOX_TABLE
    				+ " ("
    				+ INBOX_ID + " numeric PRIMARY KEY, "
    				+ MID + " TEXT, "
    				+ SUBJECT + " TEXT, "
    				+ CONTENT + " TEXT, "
    				+ READ + " numeric, "
    				+ XID + " TEXT, "
    				+ PERSONA_ID + " TEXT, "
    				+ DATE + " numeric, "
    				+ EXPIRATION_DATE + " numeric, "
    				+ DATE_STRING + " TEXT, "
    				+ ZIP_CODE + " TEXT);";
            // inbox_id is declared numeric primary key, so inserting a second message with the
            // same inbox_id fails with a constraint error instead of adding a row.
            database.execSQL(inbox_stmt);
            
            //Create Persona Table
    
            String persona_stmt = "create table "
    			+ PERSONA_TABLE
    			+ "( "
    			+ PERSONA_LOCAL_ID + " integer primary key autoincrement, "
    			+ SCREEN_NAME + " text not null, "
    			+ PERSONA_ID + " text not null, "
    			+ EMAIL + " text not null, "
    			+ LAST_NAME + " text not null, "
    			+ RELATIONSHIP + " text not null, "
    			+ PHOTO_LINK + " text not null, "
    			+ USER_ID + " text not null, "
    			+ DOB + " numeric, "
    			+ FIRST_NAME + " text not null, "
    			+ GENDER + " text not null);";
            // persona_local_id is the row key, but every lookup below goes by persona_id, which
            // has no unique constraint. insertPersona checks doesPersonaExist first so that saving
            // the same persona twice updates its row instead of adding a copy.
            database.execSQL(persona_stmt);
            //Create Persona Allergy Table
            
            database.execSQL("create table "
                            + PERSONA_ALLERGY_TABLE
                            + "( "
                            + "_id" + " integer primary key autoincrement, "
                            + CLIENT_ID + " text not null, " + PERSONA_ID
                            + " text not null, " + ALLERGY_ID + " text, "
                            + INSECT_ALLERGY + " text, " + DRUG_ALLERGY + " text, "
                            + REMOTE_ID + " text, " + TIMESTAMP + " numeric, "
                            + SELECTED_LOCATION + " text);");
            
            //Create Persona Available Medications Table
            
            database.execSQL("create table "
                            + PERSONA_AVAILABLE_MEDICATIONS_TABLE
                            + "( "
                            + "_id"
                            + " integer primary key autoincrement, "
                            + CLIENT_ID + " text not null, " + PERSONA_ID
                            + " text not null, " + MEDICATION_ID + " text, "
                            + MEDICATION_NAME + " text, " + REMOTE_ID + " text, "
                            + TIMESTAMP + " numeric);");
            
            //Create Persona Available Symptoms Table
            
            database.execSQL("create table "
                            + PERSONA_AVAILABLE_SYMPTOMS_TABLE
                            + "( "
                            + "_id" + " integer primary key autoincrement, "
                            + CLIENT_ID + " text not null, " + PERSONA_ID
                            + " text not null, " + SELECTED_STATUS + " numeric, "
                            + CUSTOM_STATUS + " numeric, " + NAME + " text, "
                            + SYMPTOM_ID + " text, " + REMOTE_ID + " text, "
                            + TIMESTAMP + " numeric);");
            
            //Create Persona Mood Table
            
            database.execSQL("create table "
                            + PERSONA_MOOD_TABLE
                            + "( "
                            + "_id" + " integer primary key autoincrement, "
                            + CLIENT_ID + " text not null, " + PERSONA_ID
                            + " text not null, " + DISPLAY_DATE + " text, " + MOOD
                            + " numeric, " + REMOTE_ID + " text, " + TIMESTAMP
                            + " numeric, " + NOTES + " text, " + ZIP + " text);");
            
            //Create Persona Selected Symptoms Table
            
            database.execSQL("create table "
                            + PERSONA_SELECTED_SYMPTOMS_TABLE
                            + "( "
                            + "_id"
                            + " integer primary key autoincrement, "
                            + CLIENT_ID + " text not null, "
                            + PERSONA_ID
                            + " text not null, "
                            + SYMPTOM_ID + " text, "
                            + REMOTE_ID + " text, "
                            + TIMESTAMP + " numeric);");
            
            //Create Persona Tracked Medications Table
            
            database.execSQL("create table "
                            + PERSONA_TRACKED_MEDICATIONS_TABLE
                            + "( "
                            + "_id"
                            + " integer primary key autoincrement, "
                            + CLIENT_ID + " text not null, "
                            + PERSONA_ID
                            + " text not null, "
                            + DISPLAY_DATE + " text, "
                            + MEDICATION_ID + " text, "
                            + MEDICATION_NAME + " text, "
                            + REMOTE_ID + " text, "
                            + TIMESTAMP + " numeric);");
            
            //Create Persona Tracked Symptoms Table
            
            database.execSQL("create table "
                            + PERSONA_TRACKED_SYMPTOMS_TABLE
                            + "( "
                            + "_id"
                            + " integer primary key autoincrement, "
                            + CLIENT_ID + " text not null, "
                            + PERSONA_ID
                            + " text not null, "
                            + DISPLAY_DATE + " text, "
                            + SYMPTOM_ID + " text, "
                            + REMOTE_ID + " text, "
                            + TIMESTAMP + " numeric);");
            
            //Create Persona Watch Table
            
            database.execSQL("create table "
                            + PERSONA_WATCH_TABLE
                            + "( "
                            + "_id" + " integer primary key autoincrement, "
                            + CLIENT_ID + " text not null, " + PERSONA_ID
                            + " text not null, " + ALLERGY_ID + " text, "
                            + ZIP + " text, " + THRESHOLD + " text, " + CITY_STATE
                            + " text, " + REMOTE_ID + " text , " + TIMESTAMP
                            + " numeric);");
            //Create Weather Data Table
            
            database.execSQL("create table "
                            + WEATHER_DATA_TABLE
                            + "( "
                            + "_id" + " integer primary key autoincrement, "
                            + DISPLAY_DATE + " text not null, " + ZIP_CODE
                            + " text not null, " + DUST + " numeric, " + GRASS
                            + " numeric, " + MOLD + " numeric, " + TREE + " numeric, "
                            + WEED + " numeric);");
            //Create Daily Notification Status Table
            
            database.execSQL("create table "
                            + DAILY_NOTIFICATION_STATUS_TABLE
                            + "( "
                            + "_id" + " integer primary key autoincrement, "
                            + IS_ON + " numeric, " + FIRE_DATE + " text not null ); ");
            //Create Daily Notification Times Table
            
            database.execSQL("create table "
                            + DAILY_NOTIFICATION_TIMES_TABLE
                            + "( "
                            + "_id" + " integer primary key autoincrement, "
                            + IS_SELECTED + " numeric, " + IS_PREPOPULATED + " numeric, "
                            + FIRE_DATE + " text not null ); ");
    }
    
    /**
     * A version change leaves all tables untouched. The check...Table helpers further down create
     * some tables with IF NOT EXISTS before the migration readers query them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
    
    /**********************************************************************************************************************************
PERSONA TABLE
**********************************************************************************************************************************/

	
	
	public static long getDateOfBirthForPersona(PersonaBean personaBean) {
		// Reads the DOB column of the first persona row whose persona_id matches. Returns -1 when
		// the database is unavailable or no row matches. The id goes through "" + value, so a null
		// id is searched as the text "null".
		long dob = -1;

		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
				.getUserDataDatabase();

		if (userDataDatabase != null) {
			Cursor cursor = userDataDatabase.query(PERSONA_TABLE,
					new String[] { DOB }, PERSONA_ID + " = ?",
					new String[] { "" + personaBean.getPersonaID() }, null,
					null, null);

			if (cursor != null) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					dob = cursor.getLong(cursor.getColumnIndex(DOB));
				}

				cursor.close();
			}
		}

		return dob;
	}

	
	/**
	 * True when at least one persona row carries this persona id. Only count > 0 is checked, so
	 * duplicate rows also count as existing. insertPersona uses this result to choose between
	 * update and insert.
	 */
	private static boolean doesPersonaExist(PersonaBean personaBean) {
		boolean doesPersonaExist = false;

		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
				.getUserDataDatabase();

		if (userDataDatabase != null) {
			Cursor cursor = userDataDatabase.query(PERSONA_TABLE,
					new String[] { PERSONA_ID }, PERSONA_ID + " = ?",
					new String[] { "" + personaBean.getPersonaID() }, null,
					null, null);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					doesPersonaExist = true;
				}

				cursor.close();
			}
		}

		return doesPersonaExist;
	}
	
	
	/**
	 * Method to get a list of the distinct cityStates of consumer
	 * 
	 * @return ArrayList<String>
	 * @param personaId
	 *            which corresponds to the user's persona ID.
	 */

	public static ArrayList<String> getCityStateFromPersonaWatch(
			String personaId) {
		// Returns each distinct city_state for the persona. length(trim(city_state)) > 0 drops
		// empty and all-space values, and also NULL, because length(NULL) is NULL and the
		// comparison fails. The list is sorted on upper(city_state), so ASCII letters sort without
		// regard to case. An empty list, not null, means no locations.
		ArrayList<String> cityStateList = new ArrayList<String>();

		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
				.getUserDataDatabase();

		if (userDataDatabase != null) {
			Cursor cursor = userDataDatabase
					.rawQuery(
							"select distinct city_state from persona_watch_table where persona_id = ? "
									+ "and length(trim(city_state)) > 0 "
									+ "order by upper(city_state) ASC",
							new String[] { personaId });
			// The do/while reads the first row before moving, which is only valid because
			// getCount() > 0 was checked and moveToFirst has been called.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					cityStateList.add(cursor.getString(cursor
							.getColumnIndex(CITY_STATE)));
				} while (cursor.moveToNext());
				cursor.close();
			} else if (cursor != null) {
				cursor.close();
			}
		}
		return cityStateList;
	}

	/**
	 * Builds one PersonaWatchBean per city_state for the persona. Zip, timestamp, client id,
	 * allergy id and city are copied from the chosen row of each group. Returns an empty list when
	 * the database is missing or nothing matches.
	 */
	public static ArrayList<PersonaWatchBean> getWatchBeanofUser(String personaId) {
		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance().getUserDataDatabase();
		ArrayList<PersonaWatchBean> al = new ArrayList<PersonaWatchBean>();
		if (userDataDatabase != null) {
			// group by city_state yields one row per city. For the columns that are neither
			// grouped nor aggregated, SQLite fills in values from one row of that group, so which
			// allergy_id or client_id comes back for a city with several allergies is not chosen
			// by this query.
			Cursor cs = userDataDatabase
					.rawQuery(
							"select distinct city_state,client_id,allergy_id,remote_id,zip,timestamp from persona_watch_table where persona_id = ? "
									+ "group by city_state "
									+ "order by upper(city_state) ASC",
							new String[] { personaId });

			if (cs != null && cs.getCount() > 0) {
				cs.moveToFirst();
				do {
					PersonaWatchBean bean = new PersonaWatchBean();
					bean.setZip(cs.getString(cs.getColumnIndex(ZIP)));
					bean.setTimestamp(cs.getLong(cs.getColumnIndex(TIMESTAMP)));
					bean.setClientId(cs.getString(cs.getColumnIndex(CLIENT_ID)));
					bean.setAllergyId(cs.getString(cs
							.getColumnIndex(ALLERGY_ID)));
					bean.setCityState(cs.getString(cs
							.getColumnIndex(CITY_STATE)));

					// A group is kept only when its allergy id, city and zip are all non-null, so
					// a city group whose chosen row lacks any of these is left out of the result.
					if (bean.getAllergyId() != null
							&& bean.getCityState() != null && bean.getZip() != null)
						al.add(bean);
				} while (cs.moveToNext());

				cs.close(); 
			} else if (cs != null) {
				cs.close();
			}
		}

		return al;

	}
	
	
	//Insert Single Persona
		public static Long insertPersona(PersonaBean bean) {
			// Writes a persona row and returns a number whose meaning depends on the path. On the
			// update path it is the count of rows changed. On the insert path it is the new row
			// id, or -1 if SQLiteDatabase.insert fails. It stays 0 when the database is
			// unavailable.
			long rowid = 0;
			// Create a new row of values to insert.
			ContentValues newRowValues = new ContentValues();
			// Assign values for each row.

			newRowValues.put(SCREEN_NAME, bean.getScreenName());
			newRowValues.put(PERSONA_ID, bean.getPersonaID());
			newRowValues.put(EMAIL, bean.getEmail());
			newRowValues.put(FIRST_NAME, bean.getFirstName());
			newRowValues.put(LAST_NAME, bean.getLastName());
			newRowValues.put(RELATIONSHIP, bean.getRelationshipString());
			newRowValues.put(PHOTO_LINK, bean.getPhotoUrl());
			Trace.d(TAG,
					"Inserting " + bean.getDob().getTime()
							+ " into persona table for dob");
			// bean.getDob() must be non-null, because getTime() is called on it both for the log
			// above and for the stored value. The stored value is epoch milliseconds.
			newRowValues.put(DOB, bean.getDob().getTime());
			newRowValues.put(USER_ID, bean.getUserID());
			// Gender is stored as the text form of the int, for example 2 becomes "2".
			// getPersonaGenderType and the bean readers turn it back with Integer.parseInt.
			newRowValues.put(GENDER, Integer.valueOf(bean.getGender())
					.toString());
			boolean doesPersonaExist = doesPersonaExist(bean);

			// When any row with this persona id exists, every such row is overwritten with the new
			// values, and rowid ends up holding the number of updated rows rather than a row id.
			if (doesPersonaExist) {
				SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
						.getUserDataDatabase();

				if (userDataDatabase != null) {
					rowid = userDataDatabase.update(PERSONA_TABLE,
							newRowValues, PERSONA_ID + " = ?",
							new String[] { "" + bean.getPersonaID() });
					Trace.i(TAG,
							"Trying to insert a persona that is already in our database");

				}
			} else {
				Trace.i(TAG, "Inserting persona into persona table");
				if (bean != null) {
					SQLiteDatabase userDataDatabase = BelteNexApplication
							.getInstance().getUserDataDatabase();

					if (userDataDatabase != null) {
						// Insert the row.

						rowid = userDataDatabase.insert(PERSONA_TABLE, null,
								newRowValues);
					}
				}

				Trace.i(TAG, "Inserted row: " + rowid
						+ "  into persona table");

			}

			return rowid;
		}

		/**
		 * Collects persona_id from every persona row, with no ORDER BY, so the order is whatever
		 * the table scan gives. Returns an empty list when there are none.
		 */
		public static ArrayList<String> getAllPersonaIds() {
			ArrayList<String> personaIdsList = new ArrayList<String>();

			SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
					.getUserDataDatabase();

			if (userDataDatabase != null) {
				Cursor cursor = userDataDatabase.query(PERSONA_TABLE,
						new String[] { PERSONA_ID }, null, null, null, null,
						null);

				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							personaIdsList.add(cursor.getString(cursor
									.getColumnIndex(PERSONA_ID)));
							cursor.moveToNext();
						}
					}

					cursor.close();
				}
			}

			return personaIdsList;
		}

		
		/**
		 * Collects the DOB millis of every persona row, again without ordering. The list is not
		 * keyed by persona, so a caller cannot tell which persona a value belongs to.
		 */
		public static ArrayList<Long> getAllPersonaDobs() {
			ArrayList<Long> personaDobsList = new ArrayList<Long>();

			SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
					.getUserDataDatabase();

			if (userDataDatabase != null) {
				Cursor cursor = userDataDatabase.query(PERSONA_TABLE,
						new String[] { DOB }, null, null, null, null, null);

				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							personaDobsList.add(cursor.getLong(cursor
									.getColumnIndex(DOB)));
							cursor.moveToNext();
						}
					}

					cursor.close();
				}
			}

			return personaDobsList;
		}

		
		/**********************************************************************************************************************************
PERSONA ALLERGY
**********************************************************************************************************************************/

/**
* Method to update a single SSS data group received from the server
* 
* @param sssDataGroup
* SSS Data Group bean that should be stored in the database.
* @param personaId
* String of the user's persona id.
* @return boolean which indicates if updating was successful
*/

public static boolean updateSSSDataGroupFromSSS(
		SSSDataGroupBean sssDataGroup, String personaId) {

	// Merges one server data group into the table picked by its type. If the group is missing
	// locally and not deleted, it is inserted. If it is present and deleted, it is removed. If it
	// is present and the server copy is newer, the remote id and timestamp are updated. Otherwise
	// only the remote id is refreshed. The method returns true only on the insert path and on the
	// newer-server update path.
	boolean wasDataUpdatedFromServer = false;

	// Groups without a usable remote id are skipped without any write. An empty id and the literal
	// text "null" are both treated as absent, and the check ignores case, so "NULL" is rejected
	// too.
	if (sssDataGroup.getRemote_id() != null
			&& !sssDataGroup.getRemote_id().equalsIgnoreCase("")
			&& !sssDataGroup.getRemote_id().equalsIgnoreCase("null")) {
		// getTimestampForSSSDataGroup gives -1 unless exactly one row matches this persona and
		// client id. Finding two matching rows therefore takes the not-found branch below, the
		// same as finding none.
		long timeStampLocal = getTimestampForSSSDataGroup(sssDataGroup, personaId);

		if (timeStampLocal != -1) {
			// A deleted group that exists locally is removed by persona and client id. The method
			// then returns false whether or not any row was actually deleted.
			if (sssDataGroup.isDeleted()) {
				int rowsDeleted = deleteSSSDataGroupFromUserDatabase(sssDataGroup, personaId);

				if (rowsDeleted == 0) {
					Trace.w(TAG,
							"Failed to remove sss data group with persona id: "
									+ personaId + " and client id: "
									+ sssDataGroup.getClient_id());
				} else {
					Trace.i(TAG, "Removed " + rowsDeleted
							+ " sss data groups with persona id: "
							+ personaId + " and client id: "
							+ sssDataGroup.getClient_id());
				}
				return wasDataUpdatedFromServer;
			} else {

				// The server timestamp arrives as text. If it cannot be parsed as a long, a fixed
				// fallback value is used in its place, so comparison and storage still go ahead
				// instead of aborting the merge.
				Long remoteTimeStamp = Long.valueOf(-1);
				try {
					remoteTimeStamp = Long.parseLong(sssDataGroup
							.getTimeStamp());
				} catch (NumberFormatException nfe) {
					remoteTimeStamp = Long.parseLong("1281966439");
					nfe.printStackTrace();
					Trace.e(TAG,
							"Failed to translate timestamp into long to insert into database");
				}
				// With a local timestamp of 200 and a server timestamp of 200 or less, only
				// remote_id is written and the method returns false. With local 100 and server
				// 200, the else branch writes both remote_id and the timestamp 200.
				if (timeStampLocal >= remoteTimeStamp) {
					// Local copy is at least as new; only store the remote id.
					ContentValues cvForRemoteIdAndTimeStamp = new ContentValues();
					cvForRemoteIdAndTimeStamp.put(REMOTE_ID,
							sssDataGroup.getRemote_id());

					int rowsAffected = updateSSSDataGroupInDatabase(
							cvForRemoteIdAndTimeStamp, sssDataGroup, personaId);
					Trace.d(TAG, rowsAffected + " rows updated for database");
					return wasDataUpdatedFromServer;

				} else {
					ContentValues cvForRemoteIdAndTimeStamp = new ContentValues();
					cvForRemoteIdAndTimeStamp.put(REMOTE_ID,
							sssDataGroup.getRemote_id());
					cvForRemoteIdAndTimeStamp.put(TIMESTAMP, remoteTimeStamp);

					int rowsAffected = updateSSSDataGroupInDatabase(
							cvForRemoteIdAndTimeStamp, sssDataGroup, personaId);
					Trace.d(TAG, rowsAffected + " rows updated for database");

				}
			}
		} else {
			// The timestamp was -1 which means nothing was found in
			// the database
			if (sssDataGroup.isDeleted()) {
				return wasDataUpdatedFromServer;
			}

			// The inserted row carries only client id, persona id, remote id and timestamp.
			// Payload columns such as allergy_id or zip stay NULL. The method still reports
			// success here even if the insert returned -1.
			long rowsAffected = insertSSSDataGroupIntoDatabse(sssDataGroup,
					personaId);
			Trace.d(TAG, rowsAffected + " inserted into database");

		}

		wasDataUpdatedFromServer = true;

	}

	return wasDataUpdatedFromServer;
}

/**
 * Chooses between insert and update for one server bean. Non-SSSDataGroupBean objects are ignored
 * and produce false. The update path is taken only when exactly one local row matches the bean's
 * remote id or client id.
 */
private static boolean addBeanDataFromPapi(Object bean, String personaId) {

	boolean wasDatabaseUpdated = false;
	if (bean instanceof SSSDataGroupBean) {

		String clientId = getClientIdForSSSDataGroup(
				(SSSDataGroupBean) bean, personaId);

		// An empty client id comes back when no row matches, when more than one row matches, or
		// when the type maps to no table. In all three cases the bean is treated as new and
		// inserted.
		if (clientId == null || clientId.equalsIgnoreCase("")) {
			wasDatabaseUpdated = insertObjectFromPapi(bean, personaId);

		} else {
			wasDatabaseUpdated = updateObjectFromPapi(bean, personaId,
					clientId);

		}
	}

	return wasDatabaseUpdated;
}

/**
 * Overwrites the payload columns of rows whose client_id equals the locally stored id found by the
 * lookup. The content values hold no client, remote or persona id, so those columns keep their old
 * values. The where clause does not include the persona id.
 */
private static boolean updateObjectFromPapi(Object sssDataGroup,
		String personaId, String clientId) {

	boolean wasUpdateSuccessful = false;

	if (sssDataGroup instanceof SSSDataGroupBean) {
		SSSDataGroupBean bean = (SSSDataGroupBean) sssDataGroup;
		ContentValues dataToInsert = getContentValuesForObject(sssDataGroup);

		String clientIdToUpdate = bean.getClient_id();
		String where = CLIENT_ID + " = ?";
		String[] whereArgs = { clientId };
		int rowsAffected = updateDatabaseWithContentValues(
				bean.getSSSDataGroupType(), dataToInsert, where, whereArgs);

		if (rowsAffected > 0) {
			Trace.i(TAG, "Updated " + rowsAffected + " rows with "
					+ bean.getSSSDataGroupType());
			wasUpdateSuccessful = true;
		} else {
			Trace.i(TAG, "No rows updated with allergy intake");
		}
	}
	return wasUpdateSuccessful;
}

/**
 * Builds a full row from the bean's payload plus its client id, remote id and the given persona
 * id, then inserts it into the table for the bean's type. A null bean, or a null or empty persona
 * id, skips the insert and yields false.
 */
private static boolean insertObjectFromPapi(Object sssDataGroup,
		String personaId) {

	long returnVal = 0;
	if (sssDataGroup != null && sssDataGroup instanceof SSSDataGroupBean
			&& personaId != null && !personaId.equalsIgnoreCase("")) {

		SSSDataGroupBean bean = (SSSDataGroupBean) sssDataGroup;

		Trace.i(TAG, "Inserting " + bean.getSSSDataGroupType()
				+ " into database");

		// Create a new row of values to insert.
		ContentValues newRowValues = getContentValuesForObject(sssDataGroup);
		newRowValues.put(CLIENT_ID, bean.getClient_id());
		newRowValues.put(REMOTE_ID, bean.getRemote_id());
		newRowValues.put(PERSONA_ID, personaId);

		// Insert the row.
		returnVal = insertIntoDatabaseWithContentValues(
				bean.getSSSDataGroupType(), newRowValues);

	} else {
		Trace.w(TAG, "Tried to insert invalid data into database");
	}

	Trace.i(TAG, "Inserted row: " + returnVal
			+ "  into persona allergy table");

	// SQLiteDatabase.insert returns the new row id, or -1 on failure. A type with no table also
	// yields -1 here. Only a positive id counts as success.
	if (returnVal > 0) {
		return true;
	} else {
		return false;
	}
}

/**
 * Maps a bean's fields onto the columns of the table for its type. The cast in each case assumes
 * the bean's class matches its group type; a mismatch throws ClassCastException. Type 4, or any
 * type not listed, contributes no payload columns, only the timestamp.
 */
private static ContentValues getContentValuesForObject(Object sssDataGroup) {
	// Create a new row of values to insert.
	ContentValues newRowValues = new ContentValues();

	if (sssDataGroup != null && sssDataGroup instanceof SSSDataGroupBean) {
		SSSDataGroupBean group = (SSSDataGroupBean) sssDataGroup;

		switch (group.getSSSDataGroupType()) {
		case 1:
			AllergyIntakeBean intakeBean = (AllergyIntakeBean) sssDataGroup;
			// Assign values for each row.
			newRowValues.put(ALLERGY_ID, intakeBean.getAllergy_type());
			newRowValues.put(INSECT_ALLERGY, intakeBean.getInsect_allergy());
			newRowValues.put(DRUG_ALLERGY, intakeBean.getDrug_allergy());
			break;
		case 3:

			AllergyPreferenceBean preferenceBean = (AllergyPreferenceBean) sssDataGroup;

			// Assign values for each row.
			newRowValues.put(ALLERGY_ID, preferenceBean.getAllergy_type());
			newRowValues.put(ZIP, preferenceBean.getAllergy_zip());
			newRowValues.put(THRESHOLD,
					preferenceBean.getAllergy_threshold());
			newRowValues.put(CITY_STATE, preferenceBean.getCity_state());
			break;
		case 2:
			AllergyTrackerBean trackerBean = (AllergyTrackerBean) sssDataGroup;
			newRowValues.put(DISPLAY_DATE, trackerBean.getEntry_date());
			newRowValues.put(MOOD, trackerBean.getWellbeing());
			newRowValues.put(ZIP, trackerBean.getZipcode());
			newRowValues.put(NOTES, trackerBean.getNotes());
			break;

		case 5:

			UserSymptomsBean symptomsBean = (UserSymptomsBean) sssDataGroup;
			newRowValues.put(SYMPTOM_ID, symptomsBean.getSym_id());
			break;

		case 6:
			MedicineCabinetBean medicineBean = (MedicineCabinetBean) sssDataGroup;
			newRowValues.put(MEDICATION_ID, medicineBean.getDrug_id());
			newRowValues.put(MEDICATION_NAME, medicineBean.getDrug_name());
			break;
		case 7:
			SymptomTrackerBean symptomTrackerBean = (SymptomTrackerBean) sssDataGroup;
			newRowValues
					.put(DISPLAY_DATE, symptomTrackerBean.getEntrydate());
			newRowValues.put(SYMPTOM_ID, symptomTrackerBean.getSym_id());
			break;

		case 8:
			DrugTrackerBean drugTrackerBean = (DrugTrackerBean) sssDataGroup;
			newRowValues.put(MEDICATION_ID, drugTrackerBean.getDrug_id());
			newRowValues.put(MEDICATION_NAME,
					drugTrackerBean.getDrug_name());
			newRowValues.put(DISPLAY_DATE, drugTrackerBean.getEntrydate());
			break;

		case 9:

			// Custom symptoms are stored as not selected (0) and custom (1). Execution then runs
			// into the default label, which only breaks, so no other case is affected.
			CustomSymptomBean customSymptomBean = (CustomSymptomBean) sssDataGroup;
			newRowValues.put(SYMPTOM_ID, customSymptomBean.getSym_id());
			newRowValues.put(NAME, customSymptomBean.getSym_name());
			newRowValues.put(SELECTED_STATUS, 0);
			newRowValues.put(CUSTOM_STATUS, 1);

		default:
			break;

		}

		// The timestamp is added only when it is non-empty and parses as a long, and it is stored
		// as the original string. A bean timestamp of "1700" is stored; "abc" or "" leaves the
		// column out, so an update keeps the old value.
		if (group.getTimeStamp() != null
				&& !group.getTimeStamp().equalsIgnoreCase("")) {
			try {
				Long.parseLong(group.getTimeStamp());
				newRowValues.put(TIMESTAMP, group.getTimeStamp());
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				Trace.w(TAG, "Failed to parse time for allergy intake");
			}

		}
	}

	return newRowValues;
}

/**
 * Inserts into the table chosen by type. Returns -1 when the type has no table or the database is
 * unavailable; otherwise it returns whatever SQLiteDatabase.insert returns.
 */
private static long insertIntoDatabaseWithContentValues(int type,
		ContentValues cv) {
	long rowid = -1;

	String table = getDatabaseTableBasedOnType(type);

	if (table != null && !table.equalsIgnoreCase("")) {

		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
				.getUserDataDatabase();

		if (userDataDatabase != null) {
			// Insert the row.
			rowid = userDataDatabase.insert(table, null, cv);
		}
	}

	return rowid;
}

/**
 * Updates the table chosen by type with the caller's where clause. Returns -1 when the type has no
 * table or there is no database; otherwise it returns the number of rows changed, which may be 0.
 */
private static int updateDatabaseWithContentValues(int type,
		ContentValues cv, String where, String[] whereArgs) {
	int rowid = -1;

	String table = getDatabaseTableBasedOnType(type);

	if (table != null && !table.equalsIgnoreCase("")) {

		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
				.getUserDataDatabase();

		if (userDataDatabase != null) {
			// Update the matching rows.
			rowid = userDataDatabase.update(table, cv, where, whereArgs);
		}
	}

	return rowid;
}

/**
 * Updates rows of the type's table matched by client_id alone. The personaId parameter is not part
 * of the where clause. Returns -1 when no update was attempted.
 */
private static int updateSSSDataGroupInDatabase(ContentValues cv,
		SSSDataGroupBean group, String personaId) {

	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();
	int rowsAffected = -1;
	if (userDataDatabase != null) {
		String tableName = getDatabaseTableBasedOnType(group
				.getSSSDataGroupType());

		if (tableName != null && !tableName.equalsIgnoreCase("")) {
			rowsAffected = userDataDatabase.update(tableName, cv,
					CLIENT_ID + " = ?", new String[] { group.getClient_id() });
		}
	}

	return rowsAffected;
}

/**
 * Inserts a bare sync row holding client id, persona id, remote id and timestamp. The same fixed
 * fallback as in updateSSSDataGroupFromSSS replaces a timestamp that does not parse. Returns the
 * row id, or -1.
 */
private static long insertSSSDataGroupIntoDatabse(
		SSSDataGroupBean sssDataGroup, String personaId) {

	long returnVal = -1;

	Trace.i(TAG, "Inserting sss data group into database");

	if (sssDataGroup != null && personaId != null
			&& !personaId.equalsIgnoreCase("")) {
		// Create a new row of values to insert.
		ContentValues newRowValues = new ContentValues();

		// Assign values for each row.
		newRowValues.put(CLIENT_ID, sssDataGroup.getClient_id());
		newRowValues.put(PERSONA_ID, personaId);
		newRowValues.put(REMOTE_ID, sssDataGroup.getRemote_id());
		try {
			newRowValues.put(TIMESTAMP,
					Long.parseLong(sssDataGroup.getTimeStamp()));
		} catch (NumberFormatException nfe) {
			newRowValues.put(TIMESTAMP, Long.parseLong("1281966439"));
			Trace.e(TAG,
					"Failed to translate timestamp into long to insert into database");
		}

		returnVal = insertIntoDatabaseWithContentValues(
				sssDataGroup.getSSSDataGroupType(), newRowValues);
	}

	Trace.i(TAG, "Inserted row: " + returnVal + "  into persona table");

	return returnVal;
}

/**
 * Deletes rows of the type's table that match the persona id and client id. client_id is compared
 * with LIKE, which in SQLite ignores the case of ASCII letters and treats % and _ in the id as
 * wildcards. Returns 0 when nothing was attempted.
 */
private static int deleteSSSDataGroupFromUserDatabase(
		SSSDataGroupBean sssDataGroup, String personaId) {
	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();
	int rowsDeleted = 0;

	if (userDataDatabase != null) {
		String tableName = getDatabaseTableBasedOnType(sssDataGroup
				.getSSSDataGroupType());

		if (tableName != null && !tableName.equalsIgnoreCase("")) {
			rowsDeleted = userDataDatabase.delete(tableName, PERSONA_ID
					+ " = ? AND " + CLIENT_ID + " like ?", new String[] {
					personaId, sssDataGroup.getClient_id() });

		}
	}

	return rowsDeleted;
}

/**
 * Looks up the stored timestamp of one synced row by persona id and client id, again matching
 * client id with LIKE. Zero matches and several matches both return -1, so callers only see a
 * timestamp when the row is unique.
 */
private static long getTimestampForSSSDataGroup(
		SSSDataGroupBean sssDataGroup, String personaId) {

	long timeStamp = -1;

	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();

	if (userDataDatabase != null) {
		String[] columns = { REMOTE_ID, TIMESTAMP };
		String where = PERSONA_ID + " = ? AND " + CLIENT_ID + " like ?";
		String[] whereArgs = { personaId, sssDataGroup.getClient_id() };

		String tableName = getDatabaseTableBasedOnType(sssDataGroup
				.getSSSDataGroupType());

		if (tableName != null && !tableName.equalsIgnoreCase("")) {
			Cursor cursor = userDataDatabase.query(tableName, columns, where,
					whereArgs, null, null, null);

			if (cursor != null) {
				if (cursor.getCount() == 1) {
					if (cursor.moveToFirst()) {
						timeStamp = cursor.getLong(cursor
								.getColumnIndex(TIMESTAMP));
						Trace.d(TAG,
								"Remote id is "
										+ cursor.getString(cursor
												.getColumnIndex(REMOTE_ID)));
					}

				}

				cursor.close();
			}
		}
	}

	return timeStamp;

}

/**
 * Finds the local client_id of a row whose remote_id or client_id matches the bean's. The local
 * variable named timeStamp holds that client id. Any count other than exactly one match returns
 * "".
 */
private static String getClientIdForSSSDataGroup(
		SSSDataGroupBean sssDataGroup, String personaId) {

	String timeStamp = "";

	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();

	if (userDataDatabase != null) {
		String[] columns = { CLIENT_ID };
		String where = REMOTE_ID + " like ? OR " + CLIENT_ID + " like ?";
		String[] whereArgs = { sssDataGroup.getRemote_id(),
				sssDataGroup.getClient_id() };

		String tableName = getDatabaseTableBasedOnType(sssDataGroup
				.getSSSDataGroupType());

		if (tableName != null && !tableName.equalsIgnoreCase("")) {
			Cursor cursor = userDataDatabase.query(tableName, columns, where,
					whereArgs, null, null, null);

			if (cursor != null) {
				if (cursor.getCount() == 1) {
					if (cursor.moveToFirst()) {
						timeStamp = cursor.getString(cursor
								.getColumnIndex(CLIENT_ID));
					}

				}

				cursor.close();
			}
		}
	}

	return timeStamp;
}

/**
* Method to update allergy data from Publishing API
* 
* @param list
* <ArrayList<Object>> whose elements correspond to the SSS Data
* Group beans the should be inserted into the database.
* @param personaId
* String of the user's persona id.
* @return boolean which indicates if updating was successful
*/

public static boolean updateAllergyDatabaseDataFromPAPI(
		ArrayList<Object> list, String personaId) {

	// Processes every element of the list. The |= operator does not short-circuit, so later beans
	// are still merged after an earlier one succeeds. The result is true when at least one bean
	// was inserted or updated, and false for an empty list.
	boolean wasDataUpdatedFromServer = false;

	for (Object o : list) {
		if (o instanceof SSSDataGroupBean) {
			wasDataUpdatedFromServer |= addBeanDataFromPapi(o, personaId);
		}
	}

	return wasDataUpdatedFromServer;

}



/**
* Method to fetch all values which are on Persona allergy table.
* 
* @return ArrayList<PersonaAllergyBean> whose elements correspond to the
* persona allergy values stored in database.
*/

public static ArrayList<PersonaAllergyBean> getAllPersonaAllergy() {

	// Reads every persona_allergy row for all personas. allergy_id is kept as the raw
	// comma-separated text in allergyStringValue and is not split into a list here. Returns an
	// empty list when the table is empty.
	ArrayList<PersonaAllergyBean> listAllergyBean = new ArrayList<PersonaAllergyBean>();

	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();

	if (userDataDatabase != null) {
		Cursor cursor = userDataDatabase.query(PERSONA_ALLERGY_TABLE, null,
				null, null, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					PersonaAllergyBean bean = new PersonaAllergyBean();
					bean.setClientID(cursor.getString(cursor
							.getColumnIndex(CLIENT_ID)));
					bean.setPersonaID(cursor.getString(cursor
							.getColumnIndex(PERSONA_ID)));
					bean.setAllergyStringValue(cursor.getString(cursor
							.getColumnIndex(ALLERGY_ID)));
					bean.setRemoteID(cursor.getString(cursor
							.getColumnIndex(REMOTE_ID)));
					bean.setSelectedLocation(cursor.getString(cursor
							.getColumnIndex(SELECTED_LOCATION)));
					listAllergyBean.add(bean);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
	}
	
	return listAllergyBean;
}

/**
* Method to get a list of the zipcodes of consumer
* 
* @param personaId
*            which corresponds to the user's persona ID.
* @return ArrayList<String> of zip codes from the persona watch table
* for selected personaId.
*/
public static ArrayList<String> getZipsFromPersonaWatchForPersonaId(
		String personaId) {

	// Returns the distinct zips of the persona's watch rows that have a non-blank city, ordered by
	// upper(city_state). updateAllergiesFromPersonaID pairs this list by index with
	// getCityStateFromPersonaWatch, whose filter and order are the same.
	ArrayList<String> zipCodeList = new ArrayList<String>();

	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();

	if (userDataDatabase != null) {
		Cursor cursor = userDataDatabase
				.rawQuery(
						"SELECT distinct zip from persona_watch_table WHERE persona_id = ? and length(trim(city_state)) > 0 "
								+ "order by upper(city_state) ASC",
						new String[] { personaId });
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					zipCodeList.add(cursor.getString(cursor
							.getColumnIndex(ZIP)));
					cursor.moveToNext();
				}
			}

			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
	}

	return zipCodeList;
}

/**
* Method to update the selected location of the persona allergy data.
* 
* @param zipCode
* which corresponds to the user selected zip code.
* @param personaId
* which corresponds to the user's persona ID.
* @return boolean which indicates if updating was successful
*/

public static boolean updatePersonaAllergyWithZip(String zipCode,
		String personaId) {

	// Type 1 maps to persona_allergy, so this sets selected_location to the zip on every allergy
	// row of the persona. It returns true when at least one row changed, and false when none did
	// or the update could not run (-1).
	String where = PERSONA_ID + " = ?";
	String[] whereArgs = { personaId };
	ContentValues cv = new ContentValues();
	cv.put(SELECTED_LOCATION, zipCode);
	int rowsAffected = updateDatabaseWithContentValues(
			1, cv, where,
			whereArgs);
	Trace.i(TAG, "Updated " + rowsAffected
			+ " rows in the persona allergy table with a zip");

	if (rowsAffected >= 1) {
		return true;
	} else {
		return false;
	}

}

/**
* Method to insert 'intake data' into the persona allergy table.
* 
* @param allergyIntake
* PersonaAllergyBean of allergy data and corresponds to the persona
* allergy data to be entered into the database.
* @param timestamp
* is the long which corresponds to the timestamp of the time when
* intake data occurred.
* @param remoteId
* is a String which is stored as the client id of the row.
* @param cityStateTuple
* is a String which is stored as the selected location.
* @return boolean which indicates if inserting was successful
*/

public static boolean updatePersonaAllergyWithIntake(
		PersonaAllergyBean allergyIntake, long timestamp, String remoteId,
		String cityStateTuple) {

	// Inserts a new persona_allergy row. The remoteId argument is stored in the client_id column,
	// and the allergy id list is joined into comma-separated text. A null bean logs a warning and
	// returns false; otherwise success means the insert did not return -1.
	boolean wasDatabaseUpdated = false;

	if (allergyIntake != null) {
		ContentValues cv = new ContentValues();
		cv.put(PERSONA_ID, allergyIntake.getPersonaID());
		cv.put(CLIENT_ID, remoteId);
		cv.put(ALLERGY_ID,
				Utils.createCommaSeperatedStringFromArray(allergyIntake
						.getAllergyID()));
		cv.put(TIMESTAMP, timestamp);
		cv.put(SELECTED_LOCATION, cityStateTuple);
		long rowsAffected = insertIntoDatabaseWithContentValues(
				1, cv);

		if (rowsAffected != -1) {
			wasDatabaseUpdated = true;
		}
	} else {
		Trace.w(TAG,
				"Trying to insert invalid data into persona allergy table from intake");
	}

	return wasDatabaseUpdated;
}

/**
* Method to get the user ID of the consumer
* 
* @return String user ID
*/

public static String getOwnerUserId() {

	// Returns the user_id of the first persona whose relationship is Owner, or "" when there is
	// none. In SQLite, "Owner" in double quotes is read as a string literal only because no column
	// has that name.
	String userID = "";

	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();

	if (userDataDatabase != null) {
		Cursor cursor = userDataDatabase.query(PERSONA_TABLE,
				new String[] { USER_ID }, RELATIONSHIP + " = \"Owner\"",
				null, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				userID = cursor.getString(cursor.getColumnIndex(USER_ID));
			}

			cursor.close();
		}
	}

	return userID;

}

/**
* Method which inserts an allergy preference into the persona watch table.
* 
* @param clientIDReturned
* is the String which corresponds to the client id of the row.
* @param personaID
* is a String which corresponds to the user's persona id for the db.
* @param allergy
* is a String which corresponds to the allergy id.
* @param zip
* is a String which corresponds to the zip of the user.
* @param cityState
* is a String which corresponds to the city state tuple.
* @param timeStampReturned
* is a long which corresponds to timestamp for the db.
* @param threshold
* is a String which corresponds to the threshold of the user
* @return boolean which indicates if inserting was successful
*/

public static boolean insertIntakeIntoPersonaWatch(
		String clientIDReturned, String personaID, String allergy,
		String zip, String cityState, long timeStampReturned,
		String threshold) {

	// Type 3 maps to persona_watch_table. rowsAffected receives the row id from the insert, and
	// the method returns false only when that id is -1.
	long rowsAffected = 0;

	ContentValues cv = new ContentValues();
	cv.put(CLIENT_ID, clientIDReturned);
	cv.put(PERSONA_ID, personaID);
	cv.put(ALLERGY_ID, allergy);
	cv.put(ZIP, zip);
	cv.put(CITY_STATE, cityState);
	cv.put(TIMESTAMP, timeStampReturned);
	cv.put(THRESHOLD, threshold);

	rowsAffected = insertIntoDatabaseWithContentValues(
			3, cv);

	if (rowsAffected != -1) {
		return true;
	} else {
		return false;
	}

}

/**
 * Empties twelve tables but keeps their definitions. weather_data_table is not cleared here;
 * delteWeatherTable handles it. There is no null check, so this needs the application database to
 * be open.
 */
public void clearDB() {
	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();
	userDataDatabase.execSQL("DELETE FROM " + PERSONA_TABLE);
	userDataDatabase.execSQL("DELETE FROM " + PERSONA_ALLERGY_TABLE);
	userDataDatabase.execSQL("DELETE FROM " + PERSONA_WATCH_TABLE);
	userDataDatabase.execSQL("DELETE FROM " + PERSONA_MOOD_TABLE);
	userDataDatabase.execSQL("DELETE FROM " + PERSONA_TRACKED_SYMPTOMS_TABLE);
	userDataDatabase.execSQL("DELETE FROM " + PERSONA_SELECTED_SYMPTOMS_TABLE);
	userDataDatabase.execSQL("DELETE FROM " + PERSONA_AVAILABLE_SYMPTOMS_TABLE);
	userDataDatabase
			.execSQL("DELETE FROM " + PERSONA_TRACKED_MEDICATIONS_TABLE);
	userDataDatabase
			.execSQL("DELETE FROM " + PERSONA_AVAILABLE_MEDICATIONS_TABLE);
	userDataDatabase.execSQL("DELETE FROM " + NOTIFICATIONS_INBOX_TABLE);
	userDataDatabase.execSQL("DELETE FROM " + DAILY_NOTIFICATION_STATUS_TABLE);
	userDataDatabase.execSQL("DELETE FROM " + DAILY_NOTIFICATION_TIMES_TABLE);

}

/**
 * Removes a persona's rows from the persona table and the eight other persona-keyed tables. Inbox
 * rows, whose persona_id column is also filled, and both daily notification tables are left in
 * place.
 */
public void clearData(String personaID) {

	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();

	Object[] personaArgs = new Object[] { personaID };

	userDataDatabase.execSQL("DELETE FROM " + PERSONA_TABLE + " where "
			+ PERSONA_ID + " = ?", personaArgs);
	userDataDatabase.execSQL("DELETE FROM " + PERSONA_ALLERGY_TABLE
			+ " where " + PERSONA_ID + " = ?", personaArgs);
	userDataDatabase.execSQL("DELETE FROM " + PERSONA_WATCH_TABLE
			+ " where " + PERSONA_ID + " = ?", personaArgs);
	userDataDatabase.execSQL("DELETE FROM " + PERSONA_MOOD_TABLE + " where "
			+ PERSONA_ID + " = ?", personaArgs);
	userDataDatabase.execSQL("DELETE FROM " + PERSONA_TRACKED_SYMPTOMS_TABLE
			+ " where " + PERSONA_ID + " = ?", personaArgs);
	userDataDatabase.execSQL("DELETE FROM " + PERSONA_SELECTED_SYMPTOMS_TABLE
			+ " where " + PERSONA_ID + " = ?", personaArgs);
	userDataDatabase.execSQL("DELETE FROM " + PERSONA_AVAILABLE_SYMPTOMS_TABLE
			+ " where " + PERSONA_ID + " = ?", personaArgs);
	userDataDatabase
			.execSQL("DELETE FROM " + PERSONA_TRACKED_MEDICATIONS_TABLE
					+ " where " + PERSONA_ID + " = ?", personaArgs);
	userDataDatabase
			.execSQL("DELETE FROM " + PERSONA_AVAILABLE_MEDICATIONS_TABLE
					+ " where " + PERSONA_ID + " = ?", personaArgs);

}

/**
 * Clears every weather row, then calls AllergyUtils.copyDBtoSDCard(). The delete statement runs
 * first, so the copy happens after the rows are gone.
 */
public void delteWeatherTable() {
	BelteNexApplication.getInstance().getUserDataDatabase()
			.execSQL("DELETE FROM " + WEATHER_DATA_TABLE);
	AllergyUtils.copyDBtoSDCard();
}

/**
* Method to get personaID of the consumer
* 
* @return String of the personaID.
*/
public static String getOwnerPersonaId() {

	// Returns the persona_id of the first Owner row, or null when none exists. This differs from
	// getOwnerUserId, which returns "" in the same situation.
	String personaId = null;

	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();

	if (userDataDatabase != null) {

		Cursor cursor = userDataDatabase.rawQuery(
				"SELECT persona_id from " + PERSONA_TABLE + " where "
						+ RELATIONSHIP + " = \"Owner\"", null);

		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				personaId = cursor.getString(cursor
						.getColumnIndex(PERSONA_ID));
			}

			cursor.close();
		}
	}
	return personaId;
}

public static boolean isOwnerHasAllergies(String personaId) {

	// True when the given persona has at least one persona_allergy row. Any persona id works here,
	// not just the owner's, and the row's content is not inspected.
	boolean result = false;
	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();

	if (userDataDatabase != null) {

		Cursor cursor = userDataDatabase.rawQuery("SELECT * from "
				+ PERSONA_ALLERGY_TABLE + " where " + PERSONA_ID + " = ?",
				new String[] { personaId });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				result = true;
			}

			cursor.close();
		}
	}
	return result;
}

/*
* return true if personaId belongs to owner false if belongs to dependant
*/
public static boolean isOwner(String personaID) {

	// A persona counts as owner when its row has a non-empty user_id. A missing row returns false.
	// The cursor is only closed inside the branch where rows were found.
	boolean result = false;
	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();

	if (userDataDatabase != null) {

		Cursor cursor = userDataDatabase.rawQuery("SELECT user_id from "
				+ PERSONA_TABLE + " where " + PERSONA_ID + " = ?",
				new String[] { personaID });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String userID = cursor.getString(0);
			if (userID != null && !userID.equalsIgnoreCase("")) {
				result = true;
			}

			cursor.close();
		}
	}
	return result;
}

public static String getPersonaRelationShip(String personaID) {

	// Returns the raw relationship text of the first matching persona. A null id, no database or
	// no matching row all give "".
	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();

	if (userDataDatabase != null && personaID != null) {

		Cursor cursor = userDataDatabase.rawQuery("SELECT "
				+ RELATIONSHIP + " from " + PERSONA_TABLE + " where "
				+ PERSONA_ID + " = ?", new String[] { personaID });

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String relationship = cursor.getString(0);
			cursor.close();
			return relationship;
		}
	}
	return "";
}

public static String getPersonaIdForName(String personaName) {

	// Matches first names with UPPER on both sides, which folds only ASCII letters, so "sam" finds
	// "Sam". Returns the first match's persona_id, or null for a blank name or no match.
	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();

	if (userDataDatabase != null && personaName != null
			&& !personaName.trim().equals("")) {

		Cursor cursor = userDataDatabase.rawQuery("SELECT "
				+ PERSONA_ID + " from " + PERSONA_TABLE + " where UPPER("
				+ FIRST_NAME + ") = UPPER(?)",
				new String[] { personaName });

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String temp = cursor.getString(0);
			cursor.close();
			return temp;
		}
	}
	return null;
}

public static String getPersonaFirstName(String personaID) {

	// Returns the first matching row's first_name, or "" when the id is null or not found.
	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();
	if (userDataDatabase != null && personaID != null) {

		Cursor cursor = userDataDatabase.rawQuery("SELECT "
				+ FIRST_NAME + " from " + PERSONA_TABLE + " where "
				+ PERSONA_ID + " = ?", new String[] { personaID });

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String temp = cursor.getString(0);
			cursor.close();
			return temp;
		}
	}
	return "";
}

public static int getPersonaGenderType(String personaID) {

	// Parses the stored gender text back to an int. The default is 0 when the row is missing, or
	// the value is NULL or blank. Text that is not a number would make Integer.parseInt throw.
	int gender = 0;

	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();

	if (userDataDatabase != null && personaID != null) {

		Cursor cursor = userDataDatabase.rawQuery("SELECT " + GENDER
				+ " from " + PERSONA_TABLE + " where " + PERSONA_ID
				+ " = ?", new String[] { personaID });

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String temp = cursor.getString(0);
			if (temp != null && !temp.trim().equals("")) {
				gender = Integer.parseInt(temp);
			}
			cursor.close();
		}
	}
	return gender;
}

public static String[] getDependantsWithAllergy(String personaID) {

	// Collects personas other than the given one that have at least one allergy row and at least
	// one watch row, ordered by persona_id. The array is sized to the cursor count. It is null,
	// not empty, when no persona qualifies.
	String dependentsPersonaIdArr[] = null;
	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();

	if (userDataDatabase != null) {

		String sqlStatement = "SELECT * FROM "
				+ PERSONA_TABLE
				+ " WHERE "
				+ PERSONA_ID
				+ " != ? AND exists ( SELECT 1 FROM "
				+ PERSONA_ALLERGY_TABLE
				+ " WHERE "
				+ PERSONA_TABLE
				+ "."
				+ PERSONA_ID
				+ " = "
				+ PERSONA_ALLERGY_TABLE
				+ "."
				+ PERSONA_ID
				+ ") AND exists ( SELECT 1 FROM "
				+ PERSONA_WATCH_TABLE
				+ " WHERE "
				+ PERSONA_TABLE
				+ "." + PERSONA_ID + " = " + PERSONA_WATCH_TABLE + "." + PERSONA_ID + ") ORDER BY " + PERSONA_ID + " ASC";
		
		
		Cursor cursor = userDataDatabase.rawQuery(sqlStatement,
				new String[] { personaID });
		if (cursor != null) {
			Trace.d(TAG,
					"Trying to check allergies for dependents::cursor.getCount()::"
							+ cursor.getCount());
			if (cursor.getCount() > 0) {
				dependentsPersonaIdArr = new String[cursor.getCount()];

				int ctr = 0;
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						dependentsPersonaIdArr[ctr] = cursor.getString(cursor
								.getColumnIndex(PERSONA_ID));
						Trace.d(TAG, "dependentsPersonaIdArr[" + ctr + "]::"
								+ dependentsPersonaIdArr[ctr]);
						ctr++;
						cursor.moveToNext();
					}
				}
			}

			cursor.close();
		}
	}
	return dependentsPersonaIdArr;
}

public static boolean isDependentsAvailable() {

	// True when any persona row has a relationship other than Owner. relationship is declared not
	// null, so every non-owner row is matched.
	boolean result = false;

	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();

	if (userDataDatabase != null) {

		Cursor cursor = userDataDatabase.rawQuery("select " + PERSONA_ID
				+ " from " + PERSONA_TABLE + " where " + RELATIONSHIP
				+ " != " + "\"Owner\"", null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				result = true;
			}

			cursor.close();
		}

	}

	return result;
}



public static boolean isDependentAlreadyExists(String userInputDependentName) {

	// Scans every persona's first_name, the owner's included, and stops at the first match.
	boolean result = false;

	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();

	if (userDataDatabase != null) {

		Cursor cursor = userDataDatabase.rawQuery("select " + FIRST_NAME
				+ " from " + PERSONA_TABLE, null);

		if (cursor != null) {

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					String firstName = cursor.getString(cursor
							.getColumnIndex(FIRST_NAME));
					Trace.d(TAG, "firstName::" + firstName.toLowerCase()
							+ "::userInputDependentName::"
							+ userInputDependentName.toLowerCase());
					// The stored name is lowercased and trimmed, but the input is only lowercased.
					// So a stored " Sam " matches the input "Sam", while the input "Sam " does not
					// match "Sam".
					if (firstName != null
							&& firstName.toLowerCase().trim()
									.equals(userInputDependentName.toLowerCase())) {
						result = true;
						break;
					}
					cursor.moveToNext();
				}
			}

			cursor.close();
		}

	}

	return result;

}

public static TreeMap<String, PersonaBean> getAllDependentsFromPersona() {
	// Builds full beans for every non-owner persona. The relationship text is passed through
	// getServerRelationship before it is set. DOB and gender are parsed only when non-blank.
	PersonaBean personaBeanObj = null;
	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();
	TreeMap<String, PersonaBean> personaHashMap = null;
	if (userDataDatabase != null) {
		String sqlStatement = "select * from " + PERSONA_TABLE + " where "
				+ RELATIONSHIP + " != " + "\"Owner\"";
		Cursor cursor = userDataDatabase.rawQuery(sqlStatement, null);

		if (cursor != null) {

			if (cursor.getCount() > 0) {
				personaHashMap = new TreeMap<String, PersonaBean>();
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						personaBeanObj = new PersonaBean();
						personaBeanObj.setScreenName(cursor.getString(cursor
								.getColumnIndex(SCREEN_NAME)));
						personaBeanObj.setPersonaID(cursor.getString(cursor
								.getColumnIndex(PERSONA_ID)));
						personaBeanObj.setEmail(cursor.getString(cursor
								.getColumnIndex(EMAIL)));
						personaBeanObj.setLastName(cursor.getString(cursor
								.getColumnIndex(LAST_NAME)));
						personaBeanObj
								.setRelationship(personaBeanObj
										.getServerRelationship(cursor
												.getString(cursor
														.getColumnIndex(RELATIONSHIP))));
						personaBeanObj.setPhotoUrl(cursor.getString(cursor
								.getColumnIndex(PHOTO_LINK)));
						personaBeanObj.setUserID(cursor.getString(cursor
								.getColumnIndex(USER_ID)));
						String dobStr = cursor.getString(cursor
								.getColumnIndex(DOB));
						if (dobStr != null && !dobStr.trim().equals("")) {
							personaBeanObj
									.setDob(new Date(Long.valueOf(dobStr)));
						}
						personaBeanObj.setFirstName(cursor.getString(cursor
								.getColumnIndex(FIRST_NAME)));
						String genderStr = cursor.getString(cursor
								.getColumnIndex(GENDER));
						if (genderStr != null && !genderStr.trim().equals("")) {
							personaBeanObj.setGender(Integer
									.parseInt(genderStr));
						}

						// The TreeMap is keyed by persona_id, so iteration follows persona id
						// string order, and a second row with the same id replaces the first. The
						// map is null, not empty, when there are no dependents.
						personaHashMap.put(personaBeanObj.getPersonaID(),
								personaBeanObj);
						cursor.moveToNext();
					}
				}

			}

			cursor.close();
		}

	}

	return personaHashMap;

}

public static ArrayList<String> listPersonasWhoHaveAllergies() {

	// Returns ids of personas that have allergy rows, sorted by upper(first_name). The IN subquery
	// ignores how many allergy rows each persona has. Returns null, not an empty list, when none
	// qualify.
	ArrayList<String> personaIdsList = null;

	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();
	if (userDataDatabase != null) {
		String sqlStatement = "select " + PERSONA_ID + " from "
				+ PERSONA_TABLE + " where " + PERSONA_ID
				+ " in (select distinct " + PERSONA_ID + " from "
				+ PERSONA_ALLERGY_TABLE + ") order by upper("
				+ FIRST_NAME + ") asc";

		Cursor cursor = userDataDatabase.rawQuery(sqlStatement, null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				personaIdsList = new ArrayList<String>();
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {

						personaIdsList.add(cursor.getString(cursor
								.getColumnIndex(PERSONA_ID)));

						cursor.moveToNext();
					}
				}
			}

			cursor.close();
		}

	}

	return personaIdsList;

}

public static ArrayList<PersonaBean> listPersonaDetailsWhoHaveAllergies() {

	// Same selection and order as listPersonasWhoHaveAllergies, but builds full PersonaBean
	// objects. Returns null when no persona has allergy rows.
	PersonaBean personaDetails = null;
	ArrayList<PersonaBean> personaDetailsList = null;

	String sqlStatement = "select * from " + PERSONA_TABLE
			+ " where " + PERSONA_ID + " in (select distinct "
			+ PERSONA_ID + " from " + PERSONA_ALLERGY_TABLE
			+ ") order by upper(" + FIRST_NAME + ") asc";

	Trace.d(TAG, "sqlStatement::" + sqlStatement);

	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();

	if (userDataDatabase != null) {
		Cursor cursor = userDataDatabase.rawQuery(sqlStatement, null);

		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				personaDetailsList = new ArrayList<PersonaBean>();
				do {
					personaDetails = new PersonaBean();
					personaDetails.setScreenName(cursor.getString(cursor
							.getColumnIndex(SCREEN_NAME)));
					personaDetails.setPersonaID(cursor.getString(cursor
							.getColumnIndex(PERSONA_ID)));
					personaDetails.setEmail(cursor.getString(cursor
							.getColumnIndex(EMAIL)));
					personaDetails.setFirstName(cursor.getString(cursor
							.getColumnIndex(FIRST_NAME)));
					personaDetails.setLastName(cursor.getString(cursor
							.getColumnIndex(LAST_NAME)));
					personaDetails
							.setRelationship(personaDetails
									.getServerRelationship(cursor
											.getString(cursor
													.getColumnIndex(RELATIONSHIP))));
					String dobStr = cursor.getString(cursor
							.getColumnIndex(DOB));
					if (dobStr != null && !dobStr.trim().equals("")) {
						personaDetails.setDob(new Date(Long.valueOf(dobStr)));
					}
					String genderStr = cursor.getString(cursor
							.getColumnIndex(GENDER));
					if (genderStr != null && !genderStr.trim().equals("")) {
						personaDetails.setGender(Integer
								.parseInt(genderStr));
					}
					personaDetails.setPhotoUrl(cursor.getString(cursor
							.getColumnIndex(PHOTO_LINK)));
					personaDetails.setUserID(cursor.getString(cursor
							.getColumnIndex(USER_ID)));
					personaDetailsList.add(personaDetails);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}

	return personaDetailsList;

}

public static String getSelectedAllergiesStringFromPersonID(String personaId) {
	// Returns the comma-separated allergy_id text of the first allergy row for the persona. The
	// value is "" when the id is null or no row exists, and null when the column itself is NULL.
	String temParam = "";
	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance().getUserDataDatabase();
	if (userDataDatabase != null && personaId != null) {
		String query = "select allergy_id from " + PERSONA_ALLERGY_TABLE
				+ " where persona_id = ?";
		Cursor cursor = userDataDatabase.rawQuery(query, new String[] { personaId });
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				temParam = cursor.getString(cursor.getColumnIndex(ALLERGY_ID));
			}
			cursor.close();
		}
	}
	return temParam;
}

public static ArrayList<String> getAllergiesofUser(String personaId) {
	// Splits the persona's stored allergy text into a list with
	// Utils.createALFromCommaSeperatedString. Only the first allergy row is used, because that is
	// all getSelectedAllergiesStringFromPersonID reads.
	ArrayList<String> selectedAllergyIDs = Utils
			.createALFromCommaSeperatedString(getSelectedAllergiesStringFromPersonID(personaId));

	return selectedAllergyIDs;
}

public ArrayList<PersonaAllergyBean> getAllergiesBeanofUser(String personaId) {

	// Builds a bean for every allergy row of the persona, with the allergy list already split and
	// the timestamp kept as text. Unlike several readers above, it returns an empty list, not
	// null, when nothing matches.
	ArrayList<PersonaAllergyBean> allergyBeansList = new ArrayList<PersonaAllergyBean>();
	
	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance().getUserDataDatabase();
	PersonaAllergyBean bean;
	if (userDataDatabase != null) {
		String query = "select * from " + PERSONA_ALLERGY_TABLE
				+ " where persona_id = ?";
		Cursor cursor = userDataDatabase.rawQuery(query, new String[] { personaId });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				bean = new PersonaAllergyBean();
				bean.setAllergyID(Utils
						.createALFromCommaSeperatedString(cursor.getString(cursor
								.getColumnIndex(ALLERGY_ID))));
				bean.setClientID(cursor.getString(cursor.getColumnIndex(CLIENT_ID)));
				bean.setRemoteID(cursor.getString(cursor.getColumnIndex(REMOTE_ID)));
				bean.setPersonaID(cursor.getString(cursor.getColumnIndex(PERSONA_ID)));
				bean.setTimeStamp(cursor.getString(cursor.getColumnIndex(TIMESTAMP)));
				bean.setSelectedLocation(cursor.getString(cursor
						.getColumnIndex(SELECTED_LOCATION)));
				allergyBeansList.add(bean);
			} while (cursor.moveToNext());
			cursor.close();
		}
		
	}
	return allergyBeansList;
}

public static ArrayList<PersonaBean> getAllAllergiesofAllPersona() {

	// Same query as listPersonaDetailsWhoHaveAllergies, but returns an empty list instead of null
	// when nothing matches.
	ArrayList<PersonaBean> personasList = new ArrayList<PersonaBean>();
	PersonaBean personaBeanObj;
	
	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance().getUserDataDatabase();

	if (userDataDatabase != null) {

		String sqlStatement = "select * from " + PERSONA_TABLE
				+ " where " + PERSONA_ID + " in (select distinct "
				+ PERSONA_ID + " from " + PERSONA_ALLERGY_TABLE
				+ ") " + "order by upper(" + FIRST_NAME + ") asc";

		Cursor cursor = userDataDatabase.rawQuery(sqlStatement, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {

				if (cursor.moveToFirst()) {

					while (!cursor.isAfterLast()) {

						personaBeanObj = new PersonaBean();
						personaBeanObj.setScreenName(cursor.getString(cursor
								.getColumnIndex(SCREEN_NAME)));
						personaBeanObj.setPersonaID(cursor.getString(cursor
								.getColumnIndex(PERSONA_ID)));
						personaBeanObj.setEmail(cursor.getString(cursor
								.getColumnIndex(EMAIL)));
						personaBeanObj.setLastName(cursor.getString(cursor
								.getColumnIndex(LAST_NAME)));
						personaBeanObj
								.setRelationship(personaBeanObj
										.getServerRelationship(cursor
												.getString(cursor
														.getColumnIndex(RELATIONSHIP))));
						personaBeanObj.setPhotoUrl(cursor.getString(cursor
								.getColumnIndex(PHOTO_LINK)));
						personaBeanObj.setUserID(cursor.getString(cursor
								.getColumnIndex(USER_ID)));
						String dobStr = cursor.getString(cursor
								.getColumnIndex(DOB));
						if (dobStr != null && !dobStr.trim().equals("")) {
							personaBeanObj
									.setDob(new Date(Long.valueOf(dobStr)));
						}

						personaBeanObj.setFirstName(cursor.getString(cursor
								.getColumnIndex(FIRST_NAME)));
						String genderStr = cursor.getString(cursor
								.getColumnIndex(GENDER));
						if (genderStr != null && !genderStr.trim().equals("")) {
							personaBeanObj.setGender(Integer
									.parseInt(genderStr));
						}

						personasList.add(personaBeanObj);
						cursor.moveToNext();
					}
				}

			}
			cursor.close();
		}
		
	}

	return personasList;
}

/**
* Method to get a list of the distinct users locations tuples from
* persona watch table
* 
* @param personaId
*            which corresponds to the user's persona ID.
* @return ArrayList<PersonaWatchBean> fields for user location in watch
* table for selected personaId.
*/

public static ArrayList<PersonaWatchBean> getLocationsListOfGivenPersona(
		String personaId) {

	// Returns every column of the persona's watch rows that have a non-blank city, sorted by
	// upper(city_state). Returns null when no such row exists.
	ArrayList<PersonaWatchBean> locationList = null;
	PersonaWatchBean bean;
	
	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance().getUserDataDatabase();
	if (userDataDatabase != null) {
		String sqlStatement = "select distinct * from "
				+ PERSONA_WATCH_TABLE + " where persona_id=?"
				+ " and length(trim(city_state)) > 0 " + "order by upper(" + CITY_STATE + ") asc";
		Cursor cursor = userDataDatabase
				.rawQuery(sqlStatement, new String[] { personaId });

		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				locationList = new ArrayList<PersonaWatchBean>();
				while (!cursor.isAfterLast()) {

					bean = new PersonaWatchBean();
					bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					bean.setClientId(cursor.getString(cursor
							.getColumnIndex(CLIENT_ID)));
					bean.setPersonaId(cursor.getString(cursor
							.getColumnIndex(PERSONA_ID)));
					bean.setAllergyId(cursor.getString(cursor
							.getColumnIndex(ALLERGY_ID)));
					bean.setZip(cursor.getString(cursor.getColumnIndex(ZIP)));
					bean.setThreshold(cursor.getString(cursor
							.getColumnIndex(THRESHOLD)));
					bean.setCityState(cursor.getString(cursor
							.getColumnIndex(CITY_STATE)));
					bean.setRemoteId(cursor.getString(cursor
							.getColumnIndex(REMOTE_ID)));
					bean.setTimestamp(cursor.getLong(cursor
							.getColumnIndex(TIMESTAMP)));

					locationList.add(bean);
					cursor.moveToNext();

				}
			}

			cursor.close();
		}
		
	}

	return locationList;

}

public static int updateSelectedZipForPersonaID(String personaID, String zip) {

	// Sets selected_location on all of the persona's allergy rows and returns the number changed.
	// It returns 0 if the database, persona id or zip is null. The checks use & rather than &&,
	// but none of the three operands has side effects.
	int rowsUpdated = 0;
	
	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance().getUserDataDatabase();

	if (userDataDatabase != null & personaID != null & zip != null) {
		ContentValues cv = new ContentValues();
		cv.put(SELECTED_LOCATION, zip);

		rowsUpdated = userDataDatabase.update(PERSONA_ALLERGY_TABLE, cv,
				PERSONA_ID + " = ?", new String[] { personaID });

	}

	return rowsUpdated;

}

public static String getZipsFromPersonaWatchForPersonaId(String personaId,
		String cityName) {

	// Returns the zip of the last row the cursor visits for this persona and exact city name.
	// There is no ORDER BY, so when a city has several zips, which one is returned is not fixed.
	// Returns null when none match.
	String zipCode = null;
	
	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance().getUserDataDatabase();

	if (userDataDatabase != null) {
		Cursor cursor = userDataDatabase
				.rawQuery(
						"SELECT distinct zip from persona_watch_table WHERE persona_id = ? and city_state = ? ",
						new String[] { personaId, cityName });
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					
					zipCode = cursor.getString(cursor
							.getColumnIndex(ZIP));
					cursor.moveToNext();
				}
			}

			cursor.close();
		}

	}

	return zipCode;
}

public static String getSelectedLocationFromPersonID(String personaId) {
	// Returns selected_location from the first allergy row of the persona, or null when no row
	// exists.
	String selectedLocation = null;

	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();

	if (userDataDatabase != null) {
		Cursor cursor = userDataDatabase.rawQuery(
				"SELECT selected_location from persona_allergy WHERE persona_id = ? ",
				new String[] { personaId });
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {

				selectedLocation = cursor.getString(cursor
						.getColumnIndex(SELECTED_LOCATION));
			}

			cursor.close();
		}
	}

	return selectedLocation;
}

public static ArrayList<PersonaAllergyBean> getPersonaAllergiesFromPersonID(
		String personaId) {

	// Builds one bean per allergy row, setting both the split allergy list and the raw comma text.
	// Returns null, not an empty list, when the persona has no rows or the id is null.
	ArrayList<PersonaAllergyBean> personaAllergyBeanList = null;
	PersonaAllergyBean personaAllergyBean;
	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance().getUserDataDatabase();
	String column = null;
	if (userDataDatabase != null & personaId != null) {
		Cursor cursor = userDataDatabase
				.rawQuery(
						"select * from persona_allergy where persona_id = ?",
						new String[] { personaId });
		if (cursor != null) {
			if (cursor.getCount() > 0) {

				if (cursor.moveToFirst()) {

					personaAllergyBeanList = new ArrayList<PersonaAllergyBean>();

					while (!cursor.isAfterLast()) {

						personaAllergyBean = new PersonaAllergyBean();

						column = cursor.getString(cursor
								.getColumnIndex(CLIENT_ID));
						personaAllergyBean.setClientID(column);

						column = cursor.getString(cursor
								.getColumnIndex(PERSONA_ID));
						personaAllergyBean.setPersonaID(column);
						column = cursor.getString(cursor
								.getColumnIndex(ALLERGY_ID));
						personaAllergyBean
								.setAllergyID(Utils
										.createALFromCommaSeperatedString(column));
						personaAllergyBean.setAllergyStringValue(column);

						column = cursor.getString(cursor
								.getColumnIndex(REMOTE_ID));
						personaAllergyBean.setRemoteID(column);

						column = cursor.getString(cursor
								.getColumnIndex(SELECTED_LOCATION));
						personaAllergyBean.setSelectedLocation(column);
						personaAllergyBeanList.add(personaAllergyBean);
						cursor.moveToNext();

					}

				}

			}
			cursor.close();
		}

	}

	return personaAllergyBeanList;
}
	
	/**
	 * Retrieve the selected notification saved in Persona Watch for one allergy. 
	 * 
	 * @param allergyType - Allergy type whose saved level should be returned.
	 * @param personaId - Persona id to query for notification preferences
	 * @return - List of PersonaNotificationBean that represents the saved preference,
	 * 		or null if nothing is saved.
	 */
	public static ArrayList<PersonaNotificationBean> getSavedNotifications(String allergyType, String personaId) {
		
		// Reads one allergy's saved notification level and on/off flag. The IN list limits the
		// query to allergy ids 3, 5, 6, 7 and 8, so any other allergyType finds nothing and the
		// method returns null. Only the first row is turned into a bean.
		ArrayList<PersonaNotificationBean> list = null;
		PersonaNotificationBean bean; 
		
		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance().getUserDataDatabase();
		
		if (userDataDatabase != null) {
			String query = "select distinct " + ALLERGY_ID + ", abs(" + THRESHOLD + "), " +
							"case when cast(" + THRESHOLD + " as integer) >= 0 then 1 else 0 end, " + PERSONA_ID +
							" from " + PERSONA_WATCH_TABLE + " where " + PERSONA_ID + " = ?" +
							" and " + ALLERGY_ID + " in (3, 5, 6, 7, 8) and " + ALLERGY_ID + " = ?";
			
			Trace.d(TAG, "SavedNotification query::" + query);
			Cursor cursor = userDataDatabase.rawQuery(query, new String[] { personaId, allergyType });
			
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					
					list = new ArrayList<PersonaNotificationBean>();
					bean = new PersonaNotificationBean();
					
					// Column 0 is allergy_id, column 1 is the magnitude of the stored threshold
					// from abs(), column 2 is 1 when the integer cast of the threshold is
					// non-negative and 0 otherwise, and column 3 is the persona id. NULL columns
					// are parsed as "0".
					int id = Integer.parseInt((cursor.getString(0) != null ? cursor.getString(0) : "0")); 
					int level = Integer.parseInt((cursor.getString(1) != null ? cursor.getString(1) : "0"));
					int notificationsEnabled = cursor.getInt(2);
					String persona_id = cursor.getString(3);
					
					// Notification is turned off and is saved as 99.
					// Reset level for recordkeeping purposes
					if (notificationsEnabled == 0 && level == 99) {
						level = 0; 
					}
					
					bean.setAllergyType(id);
					bean.setLevel(level);
					bean.setNotificationsEnabled(notificationsEnabled);
					bean.setPersona_id(persona_id);
					
					list.add(bean);
				}
				cursor.close();
			} else if (cursor != null) {
				cursor.close();
			}
			
		}
		
		return list;
	}
	
	/**
	 * Retrieve any enabled notifications saved in Persona Watch.
	 * 
	 * @return - List of PersonaNotificationBean that represents the saved preferences. When
	 * 		nothing is enabled it holds a single bean with notifications turned off.
	 */
	public static ArrayList<PersonaNotificationBean> getTopLevelNotification(String personaId) {
		
		// Lists allergies with enabled notifications for one persona. The result is never empty:
		// when none are enabled, it holds a single placeholder bean. Null comes back only when the
		// database itself is unavailable.
		ArrayList<PersonaNotificationBean> list = null;
		PersonaNotificationBean bean; 
		
		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance().getUserDataDatabase();
		
		if (userDataDatabase != null) {
			// The first placeholder is in the select list and echoes personaId back as column 2;
			// the second filters on persona_id. That is why the argument array repeats the id.
			// Column 1 is the constant 1, so every returned bean is marked enabled.
			String query = "select " + ALLERGY_ID + ", 1, ? from " +
					PERSONA_WATCH_TABLE + " where cast(" + THRESHOLD + " as integer) >= 0 " +
					"and " +  PERSONA_ID + " = ? and  " + ALLERGY_ID + " in (3, 5, 6, 7, 8)";
			
			Trace.d(TAG, "Testss Query::" + query);
			
			Cursor cursor = userDataDatabase.rawQuery(query, new String[] { personaId, personaId });
			
			if (cursor != null && cursor.getCount() > 0) {
				list = new ArrayList<PersonaNotificationBean>();
				
				if (cursor.moveToFirst()) {
					do {
						bean = new PersonaNotificationBean();
						
						int id = Integer.parseInt((cursor.getString(0) != null ? cursor.getString(0) : "0"));
						String persona_id = cursor.getString(2);
						String notificationsEnabled = cursor.getString(1);
						
						bean.setAllergyType(id);
						bean.setPersona_id(persona_id);
						bean.setNotificationsEnabled(Integer.parseInt(notificationsEnabled));
						
						list.add(bean);
					} while (cursor.moveToNext());
				}
				
				cursor.close();
			} else {
				if (cursor != null) {
					cursor.close();
				}
				// The placeholder bean has allergy type 0, notifications off and the persona id. A
				// caller can therefore read a single "off" entry instead of handling null.
				list = new ArrayList<PersonaNotificationBean>();
				
				bean = new PersonaNotificationBean();
				bean.setAllergyType(0);
				bean.setNotificationsEnabled(0);
				bean.setPersona_id(personaId);
				
				list.add(bean);
			}
			
		}
		
		return list;
	}
	
/**
* Method to update the selected allergies of a persona.
* 
* @param personaId
* which corresponds to the user's persona ID.
* @param newSelectedAllergies
* which corresponds to all selected allergies
* @param addedAllergies
* which corresponds to the newly added allergies
* @param deleteAlergies
* which corresponds to the allergies that were deselected
*/

public void updateAllergiesFromPersonaID(WABaseActionBarActivity activity,
		String personaId,
		ArrayList<String> newSelectedAllergies,
		ArrayList<String> addedAllergies,
		ArrayList<String> deleteAlergies) {

	// The update writes the whole new selection, as comma text, and the current time into every
	// allergy row of the persona. It has to run before the re-read below, so the messages built
	// next carry the new list.
	String updateString = "UPDATE "
			+ PERSONA_ALLERGY_TABLE
			+ " set "
			+ ALLERGY_ID
			+ "=?,"
			+ TIMESTAMP
			+ "=?"
			+ "  where "
			+ PERSONA_ID + " =?";
	Object[] updateArgs = new Object[] {
			Utils.createCommaSeperatedStringFromArray(newSelectedAllergies),
			Calendar.getInstance().getTime().getTime(), personaId };

	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();

	if (userDataDatabase != null) {
		userDataDatabase.execSQL(updateString, updateArgs);
		
		// Reads back what was just saved and applies that one list to each allergy bean. Every
		// message then describes the same selection, whatever the rows held before.
		ArrayList<String> arrayListAllergies = getAllergiesofUser(personaId);
		
					ArrayList<PersonaAllergyBean> papiAllergyArrayList = getAllergiesBeanofUser(personaId);
					
					ArrayList<HashMap<String, Object>> domSSSArrayList = new ArrayList<HashMap<String, Object>>();
					
					// The first allergy row gets a message with action "2", and every later row
					// gets action "3". The single-row branch produces the same message as the loop
					// does at i == 0.
					if(papiAllergyArrayList.size() == 1) {
						
						PersonaAllergyBean papiAllergyBeans = papiAllergyArrayList.get(0);
						papiAllergyBeans.setAllergyID(arrayListAllergies);
						
								HashMap<String, Object> domAllergyIntakeMessage = SSSUtils.getInstance().modifyAllergyIntakeMessage(papiAllergyBeans, papiAllergyBeans.getClientID(), "2", false);
								domSSSArrayList.add(domAllergyIntakeMessage);
					}else {
						
						for(int i = 0; i < papiAllergyArrayList.size(); i++) {
							
							PersonaAllergyBean papiAllergyBeans = papiAllergyArrayList.get(i);
							papiAllergyBeans.setAllergyID(arrayListAllergies);
							if(i == 0) {
								HashMap<String, Object> 	domAllergyIntakeMessage = SSSUtils.getInstance().modifyAllergyIntakeMessage(papiAllergyBeans, papiAllergyBeans.getClientID(), "2", false);
								domSSSArrayList.add(domAllergyIntakeMessage);
								
							}else {
								
								HashMap<String, Object> 	domAllergyIntakeMessage = SSSUtils.getInstance().modifyAllergyIntakeMessage(papiAllergyBeans, papiAllergyBeans.getClientID(), "3", false);
								domSSSArrayList.add(domAllergyIntakeMessage);
							}
							
						}
						
					}
				
					// The owner's user id is read once and passed to both helpers below as userId
					// and ownerUserID.
					String userId = UserDataSQLHelper.getOwnerUserId();
				
				
				// Nothing is added when the joined string of added allergies is empty, which
				// covers an empty list.
				String addedAllergiesString = Utils.createCommaSeperatedStringFromArray(addedAllergies);	
				
				if (!addedAllergiesString.equalsIgnoreCase("")) {

					// Add the new allergies for every saved location


					ArrayList<String> updateWatchList = getZipsFromPersonaWatchForPersonaId(personaId);
					// Pairs each zip with the city at the same index. When the two lists differ in
					// length, for example because one zip has two distinct city names, no
					// locations are added and only a debug line is logged.
					ArrayList<String> updateCityStateList = getCityStateFromPersonaWatch(personaId);
					
					if (updateWatchList.size() == updateCityStateList.size()) {
					for (int i = 0; i < updateWatchList.size(); i++) {

					this.addNewSelectedAllergies(activity, addedAllergies, personaId, updateWatchList.get(i), updateCityStateList.get(i),
					userId, userId, domSSSArrayList);

					}
					
					} else {
					Trace.d(TAG, "ERROR, ZIPS AND CITIES COUNT DO NOT MATCH");
					

			}
			}

			// The removal runs even when nothing was added, and after any additions, so an id that
			// appears in both lists ends up removed from the watch rows.
			if (!Utils.createCommaSeperatedStringFromArray(deleteAlergies).equalsIgnoreCase("")) {
				// Remove the allergies the consumer deselected
				this.removeUnselectedAllergiesForPersonaID(activity, deleteAlergies, personaId, userId
				,userId, domSSSArrayList); 

		}
			
	}

}

public void addNewSelectedAllergies(WABaseActionBarActivity activity,
	ArrayList<String> newAllergyToInsert, String personaId, String zip,
	String cityState, String userId,
	String ownerUserID,ArrayList<HashMap<String, Object>> domSSSArrayList) {
	/*
	 * 1 means addOrUpdate
	 */
	for (String s : newAllergyToInsert) {
// For each newly selected allergy at one location, creates a watch row with a fresh UUID client id
// and the current time, and adds an action "1" message for each row that was inserted. The
// activity and user id parameters are not read.
AllergyPreferenceBean apbj = new AllergyPreferenceBean();
String clientIDVal = Utils.generateUUID();
long timeStampVal = System.currentTimeMillis();
apbj.setClient_id(clientIDVal);
apbj.setTimeStamp("" + timeStampVal);
apbj.setAllergy_type(s);
apbj.setAllergy_zip(zip);
// The default threshold is "3", and allergy id "5" gets "6". For example, adding ["5", "7"] at one
// zip creates two rows, with thresholds "6" and "3".
apbj.setAllergy_threshold("3");
if (s.equalsIgnoreCase(Integer.valueOf(5).toString()))
apbj.setAllergy_threshold("6");
apbj.setCity_state(cityState);

// A message is added only when the insert returned a row id, so a failed insert leaves no message
// for the server.
if (UserDataSQLHelper.insertIntakeIntoPersonaWatch(
	clientIDVal, personaId, s, zip, cityState,
	timeStampVal, apbj.getAllergy_threshold())) {
	HashMap<String, Object> message = SSSUtils.getInstance().modifyAllergyPrefMessage(apbj, "1", false);
	domSSSArrayList.add(message);

}
}

}

public void removeUnselectedAllergiesForPersonaID(WABaseActionBarActivity activity,
	ArrayList<String> allergyIDs, String personaId, String userId,
	String ownerUserID, ArrayList<HashMap<String, Object>> domSSSArrayList) {

/*
 * 3 means delete entry 1 means addOrUpdate
 */
for (String allergyID : allergyIDs) {
	// Rows must be read before removeAllergyType deletes them, because each delete message (action
	// "3") is built from a row's client id, zip, threshold and other stored fields.
	ArrayList<AllergyPreferenceBean> al = getAllPersonaPrefFromPersonaID(
			personaId, null, null, allergyID,
			UserDataSQLHelper.PERFENUMBYALLERGY);
	for (int i = 0; i < al.size(); i++) {
		Trace.d(TAG, "DELETING FROM PAPI : allergyID:" + allergyID);

		HashMap<String, Object> message = SSSUtils.getInstance().modifyAllergyPrefMessage(al.get(i), "3", false);
		domSSSArrayList.add(message);
		
	}

	// Deletes every watch row of this persona with this allergy id, at all of its locations.
	removeAllergyType(allergyID, personaId);
}

}

private void removeAllergyType(String allergyType, String personaID) {
// Deletes watch rows that match both the persona id and the allergy id, then logs the count.
// Nothing happens when the database is unavailable.
SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
	.getUserDataDatabase();

if (userDataDatabase != null) {
int rowsUpdated = userDataDatabase.delete(PERSONA_WATCH_TABLE,
		PERSONA_ID + " = ? and " + ALLERGY_ID + "=?",
		new String[] { personaID, allergyType });
Trace.d(TAG, "Deleted rows in persona watch : " + rowsUpdated);
}
}

public ArrayList<AllergyPreferenceBean> getAllPersonaPrefFromPersonaID(
String personaId, String zip, String cityState, String allergyID,
int prefEnum) {

// Turns matching watch rows into AllergyPreferenceBean objects. The prefEnum value chooses the
// filter, and each row's nulls are then replaced or the row is skipped. Returns an empty list, not
// null, when nothing matches or the database is unavailable.
ArrayList<AllergyPreferenceBean> allergyPrefArrayList = new ArrayList<AllergyPreferenceBean>();

String selectPrepareStatement = "";
// String.valueOf keeps a null value as the text "null"
String[] selectionArgs = null;

switch (prefEnum) {
case PERFENUMBYZIP:

selectPrepareStatement = "SELECT "
		+ CLIENT_ID
		+ ", "
		+ PERSONA_ID
		+ ", "
		+ ALLERGY_ID
		+ ", "
		+ ZIP
		+ ", "
		+ THRESHOLD
		+ ", "
		+ REMOTE_ID
		+ ", "
		+ CITY_STATE
		+ ", "
		+ TIMESTAMP
		+ " FROM "
		+ PERSONA_WATCH_TABLE
		+ " WHERE persona_id=? and " + ZIP + "=?";
// The placeholder order is persona_id then zip, matching the order of the arguments.
selectionArgs = new String[] { String.valueOf(personaId), String.valueOf(zip) };

break;

case PERFENUMBYZIPANDCITY:
selectPrepareStatement = "SELECT "
	+ CLIENT_ID
	+ ", "
	+ PERSONA_ID
	+ ", "
	+ ALLERGY_ID
	+ ", "
	+ ZIP
	+ ", "
	+ THRESHOLD
	+ ", "
	+ REMOTE_ID
	+ ", "
	+ CITY_STATE
	+ ", "
	+ TIMESTAMP
	+ " FROM "
	+ PERSONA_WATCH_TABLE
	+ " WHERE persona_id=? and "
	+ CITY_STATE + "=? and " + ZIP + "=?";
// Arguments go in the order persona, city, zip, matching the placeholders.
// deleteLocationForPersonaId uses this mode.
selectionArgs = new String[] { String.valueOf(personaId),
		String.valueOf(cityState), String.valueOf(zip) };

break;

case PERFENUMBYALLERGY:

selectPrepareStatement = "SELECT "
		+ CLIENT_ID
		+ ", "
		+ PERSONA_ID
		+ ", "
		+ ALLERGY_ID
		+ ", "
		+ ZIP
		+ ", "
		+ THRESHOLD
		+ ", "
		+ REMOTE_ID
		+ ", "
		+ CITY_STATE
		+ ", "
		+ TIMESTAMP
		+ " FROM "
		+ PERSONA_WATCH_TABLE
		+ " WHERE persona_id=? and "
		+ ALLERGY_ID
		+ "=?";
// This mode lists one allergy across all of the persona's locations. The remove and
// update-preference paths use it.
selectionArgs = new String[] { String.valueOf(personaId), String.valueOf(allergyID) };

break;

case PERFENUMALL:
selectPrepareStatement = "SELECT "
	+ CLIENT_ID
	+ ", "
	+ PERSONA_ID
	+ ", "
	+ ALLERGY_ID
	+ ", "
	+ ZIP
	+ ", "
	+ THRESHOLD
	+ ", "
	+ REMOTE_ID
	+ ", "
	+ CITY_STATE
	+ ", "
	+ TIMESTAMP
	+ " FROM "
	+ PERSONA_WATCH_TABLE
	+ " WHERE persona_id=?";
selectionArgs = new String[] { String.valueOf(personaId) };

break;

default:
selectPrepareStatement = "SELECT "
	+ CLIENT_ID
	+ ", "
	+ PERSONA_ID
	+ ", "
	+ ALLERGY_ID
	+ ", "
	+ ZIP
	+ ", "
	+ THRESHOLD
	+ ", "
	+ REMOTE_ID
	+ ", "
	+ CITY_STATE
	+ ", "
	+ TIMESTAMP
	+ " FROM "
	+ PERSONA_WATCH_TABLE
	+ " WHERE persona_id=?";
selectionArgs = new String[] { String.valueOf(personaId) };

break;
}

Trace.d(TAG, "getAllPersonaPrefFromPersonaID::" + selectPrepareStatement);

SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
	.getUserDataDatabase();

if (userDataDatabase != null) {

Cursor cursor = userDataDatabase.rawQuery(selectPrepareStatement, selectionArgs);
// moveToFirst returns false for an empty cursor, so the do/while body never runs on an empty
// result. That empty cursor is then not closed by this branch.
if (cursor != null && cursor.moveToFirst()) {

AllergyPreferenceBean aabj;

do {
	boolean skiptInserting = false;
	aabj = new AllergyPreferenceBean();
	String column = cursor.getString(cursor
			.getColumnIndex(CLIENT_ID));
	// A NULL or empty client_id is replaced with a new UUID. That bean's id then matches no stored
	// row, so a message built from it cannot refer back to the existing row.
	if (column != null) {
		aabj.setClient_id(column);
		if (aabj.getClient_id().equalsIgnoreCase("")) {
			aabj.setClient_id(Utils.generateUUID());
		}
	} else {
		aabj.setClient_id(Utils.generateUUID());
	}
	column = cursor.getString(cursor
			.getColumnIndex(ALLERGY_ID));
	// Null allergy ids and null thresholds both fall back to "1", so such a row still produces a
	// complete bean.
	if (column == null)
		column = "1";
	aabj.setAllergy_type(column);
	column = cursor.getString(cursor
			.getColumnIndex(ZIP));
	// A row with a NULL zip, or with a NULL city_state below, is left out of the result. Its bean
	// is filled in but never added.
	if (column == null) {
		column = "empty zip";
		skiptInserting = true;
	}

	aabj.setAllergy_zip(column);
	column = cursor.getString(cursor
			.getColumnIndex(THRESHOLD));
	if (column == null)
		column = "1";
	aabj.setAllergy_threshold(column);
	column = cursor.getString(cursor
			.getColumnIndex(REMOTE_ID));
	if (column != null)
		aabj.setRemote_id(column);
	column = cursor.getString(cursor
			.getColumnIndex(CITY_STATE));
	aabj.setCity_state(column);
	if (column == null) {
		skiptInserting = true;
	}
	column = cursor.getString(cursor
			.getColumnIndex(TIMESTAMP));
	if (column != null) {
		aabj.setTimeStamp(column);

	}
	if (!skiptInserting)
		allergyPrefArrayList.add(aabj);

} while (cursor.moveToNext());

cursor.close();

}
}
return allergyPrefArrayList;
}

/**
* Method to check if tracker history exists for user
* 
* @param persona
* persona id of the user
* @return Boolean indicating if there is tracker history
*/

public static boolean trackerHistoryExistsForPersona(String persona) {
// Counts rows in the mood, tracked symptom and tracked medication tables for the persona, and
// returns true when the total is above zero. A null persona id or no database returns false.
SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
	.getUserDataDatabase();

if (persona != null && userDataDatabase != null) {
// UNION drops duplicate count rows. With counts 2, 2 and 0, it yields the rows 2 and 0 and a sum
// of 2, which is still above zero. When all three are 0, a single row of 0 remains, so the check
// still comes out right.
Cursor cursor = userDataDatabase
		.rawQuery(
				"SELECT count(*) FROM " + PERSONA_MOOD_TABLE
						+ " where " + PERSONA_ID
						+ " = ? union " + "SELECT count(*) FROM "
						+ PERSONA_TRACKED_SYMPTOMS_TABLE
						+ " where " + PERSONA_ID
						+ " = ?  union " + "SELECT count(*) FROM "
						+ PERSONA_TRACKED_MEDICATIONS_TABLE
						+ " where " + PERSONA_ID + " = ? ",
				new String[] { persona, persona, persona });

int count = 0;

if (cursor != null && cursor.getCount() > 0) {
if (cursor.moveToFirst()) {
	do {
		count += cursor.getInt(0);
	} while (cursor.moveToNext());
}
cursor.close();
}

if (count > 0) {
return true;
}
}

return false;
}

/**
* Method to get persona details for given id
* 
* @param persona
* persona id of the user
* @return PersonaBean for required details like gender, dob, first name
* etc.,
*/
public static PersonaBean getPersonaDetailsForGivenId(String persona) {
// Builds a partial bean with only relationship, DOB, first name and gender. The columns are read
// by position from the select list. Returns null when no row matches.
SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
	.getUserDataDatabase();

PersonaBean bean = null;

if (userDataDatabase != null) {
Cursor cursor = userDataDatabase
		.rawQuery(
				"Select " + RELATIONSHIP + ", " + DOB + ", "
						+ FIRST_NAME + ", " + GENDER + " from "
						+ PERSONA_TABLE + " where " + PERSONA_ID
						+ " = ? ", new String[] { persona });

if (cursor != null && cursor.getCount() > 0) {
if (cursor.moveToFirst()) {
bean = new PersonaBean();
bean.setRelationship(bean.getServerRelationship(cursor
	.getString(0)));

String dobStr = cursor.getString(1);
if (dobStr != null && !dobStr.trim().equals("")) {
bean.setDob(new Date(Long.valueOf(dobStr)));
}

bean.setFirstName(cursor.getString(2));
String genderStr = cursor.getString(3);
if (genderStr != null && !genderStr.trim().equals("")) {
bean.setGender(Integer.parseInt(genderStr));

}

}

cursor.close();
}

}

return bean;
}

/**
* Method to update persona profile details
* 
* @param personaBean
* persona whose relationship, gender and dob are saved
* @return number of rows updated
*/

public static int updatePersonaProfileDetails(PersonaBean personaBean) {
// Writes relationship, gender as text and DOB millis to every row with the bean's persona id, and
// returns the count. getDob() must be non-null.
int rowsUpdated = 0;
SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
	.getUserDataDatabase();

if (userDataDatabase != null) {
// Create a new row of values to update.
ContentValues newRowValues = new ContentValues();

// Assign values for each row.
newRowValues.put(RELATIONSHIP,
	personaBean.getRelationshipString());
newRowValues.put(GENDER, "" + personaBean.getGender());
newRowValues.put(DOB, personaBean.getDob().getTime());
// Update the row.
String where = PERSONA_ID + " = ?";
String[] whereArgs = { personaBean.getPersonaID() };

rowsUpdated = userDataDatabase.update(PERSONA_TABLE,
	newRowValues, where, whereArgs);

}

return rowsUpdated;
}

public static String getCityStateFromPersonaIdWithZipcode(String personaID,
String zipCode) {
// Returns the city of the first distinct row for this persona and zip, or "" when none is found.
String cityState = "";
String sqlStatement = "";

SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
	.getUserDataDatabase();

if (userDataDatabase != null) {
sqlStatement = "select distinct " + CITY_STATE + " from "
	+ PERSONA_WATCH_TABLE + " where " + PERSONA_ID
	+ " = ? and " + ZIP + " =?";
Cursor cursor = userDataDatabase.rawQuery(sqlStatement,
	new String[] { personaID, zipCode });

if (cursor != null && cursor.getCount() > 0) {
cursor.moveToFirst();
cityState = cursor.getString(0);
cursor.close();
}

}

return cityState;
}

public static boolean addLocationToPersonaAllergy(
WABaseActionBarActivity activity, PersonaAllergyBean persona,
String zipCode, String cityState) {
// Points the persona's selected_location at the zip, then adds one watch row per allergy in the
// bean for the new zip and city. The method always returns false, whatever was written. The
// messages stay in a local list.
ArrayList<HashMap<String, Object>> domSSSArrayList = null;
String userId = null;
HashMap<String, Object> hashmapToBeSent = null;
Trace.d(TAG, "zipCode::" + zipCode + "::cityState::" + cityState);
String personaID = persona.getPersonaID();
if (personaID != null) {
long rowsAffected = -1;
// Runs before any watch row is inserted, so selected_location changes even if all of the inserts
// below fail.
rowsAffected = updateSelectedZipForPersonaID(personaID, zipCode);
Trace.d(TAG, "rowsAffected::" + rowsAffected);
userId = getOwnerUserId();
String ownerUserID = userId;
domSSSArrayList = new ArrayList<HashMap<String, Object>>();

// With a null allergy list, no watch rows are created, and only the selected location has changed.
if (persona.getAllergyID() != null) {

for (String allergyID : persona.getAllergyID()) {
Trace.d(TAG, "allergyId::" + allergyID);
AllergyPreferenceBean apbj = new AllergyPreferenceBean();
String clientIDVal = Utils.generateUUID();
long timeStampVal = System.currentTimeMillis();
apbj.setClient_id(clientIDVal);
apbj.setTimeStamp("" + timeStampVal);
apbj.setAllergy_type(allergyID);
apbj.setAllergy_zip(zipCode);
// Allergy ids 3, 5, 6, 7 and 8, after trimming, take their threshold from assignThresholdVal,
// which reuses a saved notification level. Any other id gets "3".
if (apbj.getAllergy_type().trim()
.equalsIgnoreCase("5")) {
String allergyThresholdValue = assignThresholdVal(
		(((apbj.getAllergy_type())).trim()),
		personaID);
apbj.setAllergy_threshold(allergyThresholdValue);
} else if (apbj.getAllergy_type().trim()
.equalsIgnoreCase("3")) {
String allergyThresholdValue = assignThresholdVal(
		(((apbj.getAllergy_type())).trim()),
		personaID);
apbj.setAllergy_threshold(allergyThresholdValue);
} else if (apbj.getAllergy_type().trim()
.equalsIgnoreCase("6")) {
String allergyThresholdValue = assignThresholdVal(
		(((apbj.getAllergy_type())).trim()),
		personaID);
apbj.setAllergy_threshold(allergyThresholdValue);
} else if (apbj.getAllergy_type().trim()
.equalsIgnoreCase("7")) {
String allergyThresholdValue = assignThresholdVal(
		(((apbj.getAllergy_type())).trim()),
		personaID);
apbj.setAllergy_threshold(allergyThresholdValue);
} else if (apbj.getAllergy_type().trim()
.equalsIgnoreCase("8")) {
String allergyThresholdValue = assignThresholdVal(
		(((apbj.getAllergy_type())).trim()),
		personaID);
apbj.setAllergy_threshold(allergyThresholdValue);
} else
apbj.setAllergy_threshold("3");
apbj.setCity_state(cityState);

// This path builds its message through a new SSSUtils instance instead of SSSUtils.getInstance().
// A message is added only when the insert succeeds.
if (UserDataSQLHelper.insertIntakeIntoPersonaWatch(
	clientIDVal, personaID, allergyID, zipCode,
	cityState, timeStampVal, apbj.getAllergy_threshold())) {
	SSSUtils sssutils = new SSSUtils();
	 hashmapToBeSent = sssutils.modifyAllergyPrefMessage(apbj, "1", false);
	domSSSArrayList.add(hashmapToBeSent);

}
}

}

}
return false;
}

private static String assignThresholdVal(String allergyType,
String personaID) {
// Falls back to "6" when there is no saved notification row for this allergy and persona, or when
// its level is 0. Otherwise the saved level is used as text; for example, a level of 4 gives "4".
String allergyThresholdVal = "6";
ArrayList<PersonaNotificationBean> beansList = UserDataSQLHelper
	.getSavedNotifications(allergyType, personaID);
if (beansList != null && beansList.size() > 0) {
PersonaNotificationBean bean = beansList.get(0);
String thresholdVal = String.valueOf(bean.getLevel());
if (thresholdVal != null && !thresholdVal.equals("0")) {
allergyThresholdVal = thresholdVal;
}
}

return allergyThresholdVal;
}

public static void deleteLocationForPersonaId(WABaseActionBarActivity activity,
String personID, String zipCode, String cityState) {
// Needs an instance to call getAllPersonaPrefFromPersonaID, so it takes the helper from the
// application object instead of creating one.
BelteNexApplication rootActivity = BelteNexApplication.getInstance();
UserDataSQLHelper userDB = rootActivity.getUserDBHelperInstance();
// When the device is not online, nothing is deleted and no message is built. The location stays in
// the database.
if (BelteNexApplication.isOnline(activity)) {

String userId = getOwnerUserId();
String ownerUserID = userId;
// Reads the rows for this zip and city first, so that delete messages (action "3") can be built
// from them before the rows are removed.
ArrayList<AllergyPreferenceBean> al = userDB
		.getAllPersonaPrefFromPersonaID(personID, zipCode,
				cityState, null,
				UserDataSQLHelper.PERFENUMBYZIPANDCITY);
ArrayList<HashMap<String, Object>> domSSSArrayList = new ArrayList<HashMap<String, Object>>();
for (AllergyPreferenceBean apbj : al) {
Trace.d(TAG, "Removing" + apbj);
HashMap<String, Object> hashmapToBeSent = SSSUtils.getInstance().modifyAllergyPrefMessage(apbj, "3", false);
domSSSArrayList.add(hashmapToBeSent);

}
// The delete matches persona and city only, not zip, so every zip stored under that city name
// goes. String.valueOf turns a null city into the text "null".
String where = PERSONA_ID + " = ? AND " + CITY_STATE
	+ "=?";
rootActivity.getUserDataDatabase().execSQL(
	"DELETE FROM " + PERSONA_WATCH_TABLE + " WHERE " + where,
	new Object[] { personID, String.valueOf(cityState) });

// The persona's selected location moves to the first remaining zip. If no location is left,
// selected_location keeps the deleted zip.
ArrayList<String> updatedzipsListList = getZipsFromPersonaWatchForPersonaId(personID);

if (updatedzipsListList.size() > 0) {
UserDataSQLHelper.updateSelectedZipForPersonaID(personID,
	updatedzipsListList.get(0));
}
}
}

/**
 * Method to update entity status for a specific allergy_type
 * 
 * @param allergyType
 *            which corresponds to the allergyType to be updated
 * @param isOn
 *            which corresponds to the status that should be set for the
 *            allergyType.
 * @param level
 *            which corresponds to the notification level.
 * @param persona_id
 *            which corresponds to the persona Id that needs to be updated.
 */
public void saveEntity(WABaseActionBarActivity activity, int allergyType,
		boolean isOn, int level, String persona_id) {

		// Maps the switch and level to the stored threshold. On with level -3 gives 3. Off with
		// level 0 gives -99. Off with level 5 gives -5. The sign is what the notification queries
		// test.
		int thresoldvalue = isOn ? Math.abs(level) : (level == 0) ? -(99)
			: -level;	  
		String updateWatch = "update " + PERSONA_WATCH_TABLE + " set "
				+ THRESHOLD + " = ?, " + TIMESTAMP + " = ? " + "where "
				+ ALLERGY_ID + " = ? and " + PERSONA_ID + " = ? ";

		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
				.getUserDataDatabase();
		// Updates every watch row of this allergy for the persona, at all locations, with the same
		// threshold and timestamp. There is no null check on the database.
		userDataDatabase.execSQL(updateWatch, new String[] {
				"" + thresoldvalue, "" + System.currentTimeMillis(),
				"" + allergyType, persona_id });

		// Runs after the update, so the action "2" messages it builds carry the new threshold.
		updatePreferenceFromPersonaID(activity, persona_id, "" + allergyType);

	}

/**
 * Method to build the update messages for the preferences of an allergy.
 * 
 * @param personaId
 *            which corresponds to the user's persona ID.
 * @param newAlergu
 *            which corresponds to the allergy ID.
 */

public void updatePreferenceFromPersonaID(WABaseActionBarActivity activity,
		String personaId, String newAlergu) {
	// Builds one action "2" message for each watch row of the allergy for this persona. The
	// messages go into a local list, and the owner ids read above are not used.
	String userId = getOwnerUserId();
	String ownerUserID = userId;
	ArrayList<AllergyPreferenceBean> pabjlist = getAllPersonaPrefFromPersonaID(
			personaId, null, null, newAlergu,
			UserDataSQLHelper.PERFENUMBYALLERGY);
	ArrayList<HashMap<String, Object>> domSSSArrayList = new ArrayList<HashMap<String, Object>>();
	for (int i = 0; i < pabjlist.size(); i++) {
		AllergyPreferenceBean apbj = pabjlist.get(i);
		HashMap<String, Object> hashmapToBeSent = SSSUtils.getInstance().modifyAllergyPrefMessage(apbj,	"2", false);
		domSSSArrayList.add(hashmapToBeSent);
	}
}

/**
* Method to fetch all enabled notifications from the persona watch table.
* 
* @return ArrayList<PersonaNotificationBean> whose elements correspond to the
* enabled notifications stored in database.
*/
public ArrayList<PersonaNotificationBean> getActiveNotifications() {

	// Unlike getTopLevelNotification, this covers all personas. It returns rows with allergy ids
	// 3, 5, 6, 7 or 8 and a non-negative threshold, ordered by persona id. The list is empty, not
	// null, when none match.
	ArrayList<PersonaNotificationBean> list = new ArrayList<PersonaNotificationBean>();
	
	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance().getUserDataDatabase();

	if (userDataDatabase != null) {
		
		// The constant third column has no alias, so its column name is the expression text. The
		// reader below looks it up by position with getColumnName(2).
		String sql = "select distinct " + ALLERGY_ID + ",  " + THRESHOLD +", 1, " + PERSONA_ID + 
				" from " + PERSONA_WATCH_TABLE + " where " + ALLERGY_ID + " in (3, 5, 6, 7, 8) " +
				"and cast(" + THRESHOLD + " as integer) >=0 order by " + PERSONA_ID;

		Trace.d(TAG, "getUnusedContentForAllergyType::sql::" + sql);

		Cursor cursor = userDataDatabase.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() > 0) {

			PersonaNotificationBean bean;
			list = new ArrayList<PersonaNotificationBean>();
			cursor.moveToFirst();
			do {
				
				bean = new PersonaNotificationBean();

				String allergyId = cursor.getString(cursor
						.getColumnIndex(ALLERGY_ID));
				int threshold = cursor.getInt(cursor
						.getColumnIndex(THRESHOLD));
				// Always 1, because the select list supplies the literal. Every bean in this list
				// is therefore marked enabled.
				int notificationsEnabled = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(2)));
				String persona_id = cursor.getString(cursor
						.getColumnIndex(PERSONA_ID));
				
				bean.setAllergyType(Integer.parseInt(allergyId));
				bean.setPersona_id(persona_id);
				bean.setNotificationsEnabled(notificationsEnabled);
				bean.setLevel(threshold);
				
				list.add(bean);

			} while (cursor.moveToNext());

			cursor.close();
		}

	}

	return list;

}

public static PersonaBean getPersonaObjectForGivenId(String personaID) {
	// Builds a full bean from the first row with this persona id, or returns null when there is
	// none.
	String sqlStatement = "select * from " + PERSONA_TABLE + " where "
			+ PERSONA_ID + " = ?";
	Trace.d(TAG, "sqlStatement::" + sqlStatement);
	SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
			.getUserDataDatabase();
	PersonaBean personaBeanObj = null;

	if (userDataDatabase != null) {
		Cursor cursor = userDataDatabase.rawQuery(sqlStatement,
				new String[] { personaID });

				if (cursor != null) {
					if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						personaBeanObj = new PersonaBean();
						personaBeanObj.setScreenName(cursor.getString(cursor
								.getColumnIndex(SCREEN_NAME)));
						personaBeanObj.setPersonaID(cursor.getString(cursor
								.getColumnIndex(PERSONA_ID)));
						personaBeanObj.setEmail(cursor.getString(cursor
								.getColumnIndex(EMAIL)));
						personaBeanObj.setFirstName(cursor.getString(cursor
								.getColumnIndex(FIRST_NAME)));
						personaBeanObj.setLastName(cursor.getString(cursor
								.getColumnIndex(LAST_NAME)));
						personaBeanObj
								.setRelationship(personaBeanObj
										.getServerRelationship(cursor
												.getString(cursor
														.getColumnIndex(RELATIONSHIP))));
						String dobStr = cursor.getString(cursor
								.getColumnIndex(DOB));
						if (dobStr != null && !dobStr.trim().equals("")) {
							personaBeanObj
									.setDob(new Date(Long.valueOf(dobStr)));
						}

						String genderStr = cursor.getString(cursor
								.getColumnIndex(GENDER));
						if (genderStr != null && !genderStr.trim().equals("")) {
							personaBeanObj.setGender(Integer
									.parseInt(genderStr));
						}
						personaBeanObj.setPhotoUrl(cursor.getString(cursor
								.getColumnIndex(PHOTO_LINK)));
						personaBeanObj.setUserID(cursor.getString(cursor
								.getColumnIndex(USER_ID)));
					}
					}
					cursor.close();
				}
	}

	return personaBeanObj;
}

/**
	 * Method to get all previously saved user allergy thresholds in the
	 * database
	 * 
	 * @return all allergy thresholds that are saved in the database
	 */
	public static Map<String, String> migrationGetAllergyThreshold() {
		// Maps each non-empty allergy id to the smallest threshold across all personas and
		// locations. Rows with a NULL allergy_id also fail the <> '' test and are left out.
		Map<String, String> aList = new HashMap<String, String>();
		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
				.getUserDataDatabase();

		if (userDataDatabase != null) {
			// Thresholds are stored as text, so min() compares them character by character rather
			// than as numbers; for example "-4" sorts before "3".
			String selectPrepareStatement = "select " + ALLERGY_ID + ", min("
					+ THRESHOLD + ") as " + THRESHOLD + " from "
					+ PERSONA_WATCH_TABLE + " where " + ALLERGY_ID
					+ " <> '' group by " + ALLERGY_ID;

			Cursor cursor = userDataDatabase.rawQuery(selectPrepareStatement,
					null);

			if (cursor != null && cursor.getCount() > 0) {
				// The cursor starts before the first row, so moveToNext alone visits every row
				// without calling moveToFirst first.
				while (cursor.moveToNext()) {
					String allergyid = cursor.getString(0);
					String threshold = cursor.getString(1);
					if (allergyid != null && threshold != null) {
						aList.put(allergyid, threshold);
					}

				}
				cursor.close();
			}
		}

		return aList;
	}

	/**
	 * Method to get all previously saved user allergies in the database
	 * 
	 * @return all allergies that are saved in the database
	 */
	public static List<String> migrationGetAllSelectedAllergies() {
		// Returns the raw comma-separated allergy text of every allergy row, one string per row,
		// for all personas. The strings are not split.
		List<String> aList = new ArrayList<String>();
		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
				.getUserDataDatabase();

		if (userDataDatabase != null) {
			String selectPrepareStatement = "select " + ALLERGY_ID + " from "
					+ PERSONA_ALLERGY_TABLE;

			Cursor cursor = userDataDatabase.rawQuery(selectPrepareStatement,
					null);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String allergyid = cursor.getString(0);
					if (allergyid != null) {
						aList.add(allergyid);
					}

				}
				cursor.close();
			}

		}

		return aList;
	}

	/**
	 * Method to get all previously saved user locations in the database
	 * 
	 * @return all locations that are saved in the database
	 */
	public static Map<String, String> migrationGetAllLocations() {
		// Maps each zip to a city name. If one zip appears with two different cities, the row read
		// last overwrites the earlier pair in the map.
		Map<String, String> lList = new HashMap<String, String>();
		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
				.getUserDataDatabase();

		if (userDataDatabase != null) {
			String selectPrepareStatement = "select distinct " + ZIP + ","
					+ CITY_STATE + " from " + PERSONA_WATCH_TABLE + " where "
					+ ZIP + " <> ''";

			Cursor cursor = userDataDatabase.rawQuery(selectPrepareStatement,
					null);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String zip = cursor.getString(0);
					String citystate = cursor.getString(1);
					// Pairs with a null zip or a null city are skipped.
					if (zip != null && citystate != null) {
						lList.put(zip, citystate);
					}

				}
				cursor.close();
			}
		}

		return lList;
	}

	/**
	 * Method to get the persona id with most mood, symptom, medication entries
	 * 
	 * @return persona id selected for migration
	 */
	public static String migrationSelectPersonaForDataMigration() {
		Map<String, Integer> personaEntriesList = new HashMap<String, Integer>();
		String personaid = null;
		int lastMax = 0;

		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
				.getUserDataDatabase();

		if (userDataDatabase != null) {
			// UNION ALL keeps every per-table count row, so equal counts from two tables are
			// all summed. Ties go to whichever persona HashMap iteration reaches
			// last, because the comparison is >=. Returns null when there are no entries.
			String sqlStatement = "SELECT " + PERSONA_ID + ",count(*) FROM "
					+ PERSONA_MOOD_TABLE + " group by " + PERSONA_ID
					+ " union all " + "select " + PERSONA_ID + ",count(*) from "
					+ PERSONA_SELECTED_SYMPTOMS_TABLE + " group by "
					+ PERSONA_ID + " union all " + "select " + PERSONA_ID
					+ ",count(*) from " + PERSONA_TRACKED_MEDICATIONS_TABLE
					+ " group by " + PERSONA_ID;

			Cursor cursor = userDataDatabase.rawQuery(sqlStatement, null);

			if (cursor != null && cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					int count = cursor.getInt(1);

					if (id != null) {
						if (personaEntriesList.get(id) == null) {
							personaEntriesList.put(id, count);
						} else {
							personaEntriesList.put(id,
									personaEntriesList.get(id) + count);
						}
					}

				}

				cursor.close();
			} else if (cursor != null) {
				cursor.close();
			}
		}

		// Each total is the sum over the mood, selected symptom and tracked medication tables. For
		// example, persona A with 3 moods and 2 medications scores 5, beating persona B with 4
		// moods.
		for (Map.Entry<String, Integer> entry : personaEntriesList.entrySet()) {
			if (entry.getValue() >= lastMax) {
				lastMax = entry.getValue();
				personaid = entry.getKey();
			}
		}

		return personaid;
	}

	/**
	 * Creates the available symptoms table if it does not exist
	 */
	private static void checkAvailableSymptomsTable() {
		// Creates the available symptoms table only if it is missing, with client_id as the
		// primary key and no _id column. When onCreate has already made the table, this statement
		// does nothing.
		String sqlStatement = "CREATE TABLE if not exists "
				+ PERSONA_AVAILABLE_SYMPTOMS_TABLE
				+ " ("
				+ CLIENT_ID + " TEXT PRIMARY KEY, "
				+ PERSONA_ID + " TEXT, "
				+ SELECTED_STATUS + " NUMERIC, "
				+ CUSTOM_STATUS + " NUMERIC, "
				+ NAME + " TEXT, "
				+ SYMPTOM_ID + " TEXT, "
				+ REMOTE_ID + " TEXT, "
				+ TIMESTAMP + " NUMERIC);";
		checkTable(sqlStatement);
	}

	/**
	 * Runs a statement on the application database. There is no null check, so it needs that
	 * database to be open.
	 */
	private static void checkTable(String statement) {
		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
				.getUserDataDatabase();
		userDataDatabase.execSQL(statement);
	}

	public static boolean isDatabaseEmpty() {
		// Sums the row counts of the thirteen tables. In Java, + binds tighter than ==, which
		// binds tighter than ?:, so res is true only when the sum is zero.
		boolean res = false;

		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
				.getUserDataDatabase();
		res = getTableCount(userDataDatabase, DAILY_NOTIFICATION_STATUS_TABLE)
				+ getTableCount(userDataDatabase, DAILY_NOTIFICATION_TIMES_TABLE)
				+ getTableCount(userDataDatabase, NOTIFICATIONS_INBOX_TABLE)
				+ getTableCount(userDataDatabase, PERSONA_TABLE)
				+ getTableCount(userDataDatabase, PERSONA_ALLERGY_TABLE)
				+ getTableCount(userDataDatabase, PERSONA_AVAILABLE_MEDICATIONS_TABLE)
				+ getTableCount(userDataDatabase, PERSONA_AVAILABLE_SYMPTOMS_TABLE)
				+ getTableCount(userDataDatabase, PERSONA_MOOD_TABLE)
				+ getTableCount(userDataDatabase, PERSONA_SELECTED_SYMPTOMS_TABLE)
				+ getTableCount(userDataDatabase, PERSONA_TRACKED_MEDICATIONS_TABLE)
				+ getTableCount(userDataDatabase, PERSONA_TRACKED_SYMPTOMS_TABLE)
				+ getTableCount(userDataDatabase, PERSONA_WATCH_TABLE)
				+ getTableCount(userDataDatabase, WEATHER_DATA_TABLE) == 0 ? true
				: false;
		return res;
	}

public static int getTableCount(SQLiteDatabase userDataDatabase, String tableName) {
// Returns the COUNT(*) of the table, or 0 when the database is null. A query that fails with an
// SQLException also gives 0, so a missing table counts as empty.
int count = 0;
if (userDataDatabase != null) {
String sqlStatement = "SELECT COUNT(*) from " + tableName;
Cursor cursor = null;
try {
cursor = userDataDatabase.rawQuery(sqlStatement, null);

if (cursor != null && cursor.getCount() > 0) {
cursor.moveToFirst();
count = cursor.getInt(0);
}

} catch (SQLException e) {
// A failed count is treated as zero rows

} finally {
if (cursor != null) {
cursor.close();
}
}

}

return count;
}

	/**
	 * Method to get all previously available user symptoms in the database
	 * 
	 * @return all symptoms that are available in the database
	 */
	public static List<AvailableSymptomsDataBean> migrationGetAllAvailableSymptoms() {
		// Makes sure the table exists first, so the select below cannot fail on a database that
		// lacks it. Rows from all personas are returned.
		checkAvailableSymptomsTable();

		List<AvailableSymptomsDataBean> aList = new ArrayList<AvailableSymptomsDataBean>();
		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
				.getUserDataDatabase();

		if (userDataDatabase != null) {

			String selectPrepareStatement = "select " + SYMPTOM_ID + ","
					+ NAME + "," + CUSTOM_STATUS + " from "
					+ PERSONA_AVAILABLE_SYMPTOMS_TABLE;

			Cursor cursor = userDataDatabase.rawQuery(selectPrepareStatement,
					null);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					AvailableSymptomsDataBean data = new AvailableSymptomsDataBean();
					String sym_id = cursor.getString(0);
					String name = cursor.getString(1);
					int custom_status = cursor.getInt(2);

					data.setSymptomId(sym_id);
					data.setSymptomName(name);
					data.setCustomStatus(custom_status);

					aList.add(data);
				}
				cursor.close();
			}
		}

		return aList;
	}

	/**
	 * Creates the available medications table if it does not exist
	 */
	private static void checkAvailableMedicationTable() {
		// Same if-missing creation as for symptoms, with client_id as the primary key. It runs
		// before the medication migration reader queries the table.
		String sqlStatement = "CREATE TABLE if not exists "
				+ PERSONA_AVAILABLE_MEDICATIONS_TABLE
				+ " ("
				+ CLIENT_ID + " TEXT PRIMARY KEY, "
				+ PERSONA_ID + " TEXT, "
				+ MEDICATION_ID + " TEXT, "
				+ MEDICATION_NAME + " TEXT, "
				+ REMOTE_ID + " TEXT, "
				+ TIMESTAMP + " NUMERIC);";
		checkTable(sqlStatement);
	}

	/**
	 * Method to get all previously available user medications in the database
	 * 
	 * @return all medications that are in the database
	 */
	public static List<WATreatmentMigration> migrationGetAllAvailableTreatments() {
		// Returns the medication id and name of every available medication row, for all personas,
		// with no de-duplication.
		List<WATreatmentMigration> aList = new ArrayList<WATreatmentMigration>();
		checkAvailableMedicationTable();

		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
				.getUserDataDatabase();

		if (userDataDatabase != null) {
			String selectPrepareStatement = "select " + MEDICATION_ID + ","
					+ MEDICATION_NAME + " from "
					+ PERSONA_AVAILABLE_MEDICATIONS_TABLE;
			Cursor cursor = userDataDatabase.rawQuery(selectPrepareStatement,
					null);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					WATreatmentMigration data = new WATreatmentMigration();
					String id = cursor.getString(0);
					String name = cursor.getString(1);

					data.setMedicationId(id);
					data.setMedicationName(name);

					aList.add(data);
				}
				cursor.close();
			}
		}
		return aList;
	}

	/**
	 * Creates the tracked symptoms table if it does not exist
	 */
	private static void checkPersonaTrackedSymptomsTable() {
		// Creates the tracked symptoms table only if it is missing, so the per-persona reader
		// below can query it safely.
		String sqlStatement = "CREATE TABLE if not exists "
				+ PERSONA_TRACKED_SYMPTOMS_TABLE
				+ " ("
				+ CLIENT_ID + " TEXT PRIMARY KEY, "
				+ PERSONA_ID + " TEXT, "
				+ DISPLAY_DATE + " TEXT, "
				+ SYMPTOM_ID + " TEXT, "
				+ REMOTE_ID + " TEXT, "
				+ TIMESTAMP + " NUMERIC);";
		checkTable(sqlStatement);
	}

	public static List<WATrackingSymptomMigration> migrationGetAllTrackedSymptomsForPersona(
			String persona_id) {
		// A null persona id returns an empty list before any table check or query.
		List<WATrackingSymptomMigration> aList = new ArrayList<WATrackingSymptomMigration>();
		if (persona_id == null) {
			return aList;
		}

		checkPersonaTrackedSymptomsTable();

		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
				.getUserDataDatabase();

		if (userDataDatabase != null) {
			String selectPrepareStatement = "select " + SYMPTOM_ID + ","
					+ DISPLAY_DATE + " from " + PERSONA_TRACKED_SYMPTOMS_TABLE
					+ " where " + PERSONA_ID + " = ?";

			Cursor cursor = userDataDatabase.rawQuery(selectPrepareStatement,
					new String[] { persona_id });

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					WATrackingSymptomMigration data = new WATrackingSymptomMigration();
					String id = cursor.getString(0);
					String date = cursor.getString(1);

					data.setSymptomId(id);
					data.setDisplayDate(date);

					aList.add(data);
				}
				cursor.close();
			}
		}
		return aList;
	}

	/**
	 * Creates the tracked medications table if it does not exist
	 */

	private static void checkPersonaTrackedMedicationsTable() {
		// Creates the tracked medications table only if it is missing, with the same column set
		// onCreate uses, minus the _id key.
		String sqlStatement = "CREATE TABLE if not exists "
				+ PERSONA_TRACKED_MEDICATIONS_TABLE
				+ " ("
				+ CLIENT_ID + " TEXT PRIMARY KEY, "
				+ PERSONA_ID + " TEXT, "
				+ DISPLAY_DATE + " TEXT, "
				+ MEDICATION_ID + " TEXT, "
				+ MEDICATION_NAME + " TEXT, "
				+ REMOTE_ID + " TEXT, "
				+ TIMESTAMP + " NUMERIC);";
		checkTable(sqlStatement);

	}

	public static List<WATrackingTreatmentMigration> migrationGetAllTrackedMedicationsForPersona(
			String persona_id) {
		// A null persona id returns an empty list straight away. Otherwise the table is ensured,
		// and the persona's medication id, name and display date are read.
		List<WATrackingTreatmentMigration> aList = new ArrayList<WATrackingTreatmentMigration>();
		if (persona_id == null) {
			return aList;
		}

		checkPersonaTrackedMedicationsTable();

		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
				.getUserDataDatabase();

		if (userDataDatabase != null) {
			String selectPrepareStatement = "select "
					+ MEDICATION_ID
					+ ","
					+ MEDICATION_NAME
					+ ","
					+ DISPLAY_DATE
					+ " from "
					+ PERSONA_TRACKED_MEDICATIONS_TABLE
					+ " where " + PERSONA_ID + " = ?";

			Cursor cursor = userDataDatabase.rawQuery(selectPrepareStatement,
					new String[] { persona_id });

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					WATrackingTreatmentMigration data = new WATrackingTreatmentMigration();
					String id = cursor.getString(0);
					String name = cursor.getString(1);
					String date = cursor.getString(2);

					data.setMedicationId(id);
					data.setMedicationName(name);
					data.setDisplayDate(date);

					aList.add(data);
				}
				cursor.close();
			}
		}
		return aList;
	}

	/**
	 * Method to get all user wellness entries
	 * 
	 * @return all wellness entries that are tracked
	 */
	public static List<WATrackingWellnessMigration> migrationGetAllTrackedWellnessForPersona(
			String persona_id) {
		// Returns an empty list for a null persona id. Unlike the symptom and medication readers,
		// it does not create the mood table first, so it relies on onCreate having made it.
		List<WATrackingWellnessMigration> aList = new ArrayList<WATrackingWellnessMigration>();
		if (persona_id == null) {
			return aList;
		}

		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
				.getUserDataDatabase();

		if (userDataDatabase != null) {
			String selectPrepareStatement = "select " + MOOD + ","
					+ DISPLAY_DATE + ","
					+ NOTES + ","
					+ ZIP + " from " + PERSONA_MOOD_TABLE
					+ " where " + PERSONA_ID + " = ?";

			Cursor cursor = userDataDatabase.rawQuery(selectPrepareStatement,
					new String[] { persona_id });

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					int mood = cursor.getInt(0);
					String date = cursor.getString(1);
					String notes = cursor.getString(2);
					String zip = cursor.getString(3);

					WATrackingWellnessMigration data = new WATrackingWellnessMigration();
					data.setMood(mood);
					data.setDisplayDate(date);
					data.setNotes(notes);
					data.setZipCode(zip);

					aList.add(data);
				}
				cursor.close();
			}
		}
		return aList;
	}

	public static String getPersonaEmailId() {

		// Returns the email of the first persona whose relationship matches 'Owner', or null when
		// none is found.
		String temp = null;

		SQLiteDatabase userDataDatabase = BelteNexApplication.getInstance()
				.getUserDataDatabase();

		if (userDataDatabase != null) {

			// LIKE without wildcards acts as equality that ignores the case of ASCII letters, so
			// "owner" would also match here. The other owner lookups use =.
			String selectPrepareStatement = "SELECT " + EMAIL + " from "
					+ PERSONA_TABLE + " where " + RELATIONSHIP
					+ " like 'Owner'";

			Cursor cursor = userDataDatabase.rawQuery(selectPrepareStatement,
					null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				temp = cursor.getString(0);
				cursor.close();
			}
		}

		return temp;
	}
	
	
	private static String getDatabaseTableBasedOnType(int type) {
		
		// Type-to-table map used by the sync and insert helpers: 1 allergy, 2 mood, 3 watch, 5
		// selected symptoms, 6 available medications, 7 tracked symptoms, 8 tracked medications, 9
		// available symptoms.
		String databaseTable = "";
		
		switch (type) {
		
		case 1:
			
			databaseTable = PERSONA_ALLERGY_TABLE;
			
			break;
			
		case 2:
			
			databaseTable = PERSONA_MOOD_TABLE;
			
			break;
			
		case 3:
			
			databaseTable = PERSONA_WATCH_TABLE;
			
			break;
	
		case 5:
			
			databaseTable = PERSONA_SELECTED_SYMPTOMS_TABLE;
			
			break;
		case 6:
			
			databaseTable = PERSONA_AVAILABLE_MEDICATIONS_TABLE;
			
			break;
		case 7:

			databaseTable = PERSONA_TRACKED_SYMPTOMS_TABLE;
			
			break;

		case 8:
			
			databaseTable = PERSONA_TRACKED_MEDICATIONS_TABLE;
			
			break;
				
		case 9:
			
			databaseTable = PERSONA_AVAILABLE_SYMPTOMS_TABLE;
			
			break;
		// Type 4 and any unlisted type leave the name as "". Callers check for an empty name and
		// then skip the write, returning -1, 0 or "".
		default:
			
			break;
			
		}
		
		return databaseTable;
		
	}
	

	
	
}

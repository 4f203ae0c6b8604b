/*
 * Keeps a user's allergy data in a local SQLite database: locations, an allergy list with
 * selection and threshold, one tracking row per day (wellness, notes, zip code) with that day's
 * symptoms and treatments, and lists of the symptoms and treatments that can be picked. The
 * instance side only builds the schema and seeds it from onCreate. Every static method works on
 * the database returned by the application singleton rather than on a connection held by the
 * helper. A day's data is keyed by a yyyyMMdd date string shared by the three tracking tables.
 * Saving updates the day row and replaces its symptom and treatment rows, and reads pull names
 * from the available-symptom and available-treatment tables through joins. The migrate methods
 * bulk-load lists of older records, each list in one transaction.
 */
package com.beltenex.allergy.wa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.tracker.AllergyTrackerUtils;
import com.beltenex.allergy.tracker.beans.AvailableSymptomsDataBean;
import com.beltenex.allergy.wa.allergy.WAAllergy;
import com.beltenex.allergy.wa.allergy.WAAllergyName;
import com.beltenex.allergy.wa.allergy.WAAllergyType;
import com.beltenex.allergy.wa.migration.WATrackingSymptomMigration;
import com.beltenex.allergy.wa.migration.WATrackingTreatmentMigration;
import com.beltenex.allergy.wa.migration.WATrackingWellnessMigration;
import com.beltenex.allergy.wa.migration.WATreatmentMigration;
import com.beltenex.allergy.wa.model.Mood;
import com.beltenex.allergy.wa.model.WADate;
import com.beltenex.allergy.wa.model.WALocation;
import com.beltenex.allergy.wa.model.WASymptom;
import com.beltenex.allergy.wa.model.WATrackingDay;
import com.beltenex.allergy.wa.model.WATreatment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The instance is needed only to create and seed the schema, using its stored context; every other
 * operation is a static method that fetches the database on each call, and most read and delete
 * methods return an empty list, null, false or 0 when that database is null.
 */
public class WAUserDataSQLHelper extends SQLiteOpenHelper {

	/* Database info */
	private static int DATABASE_VERSION = 1;
	/**
	 * Read once, by the constructor, so setUserDatabaseName affects only helpers built after the
	 * change; getUserDatabaseName returns whatever was last set.
	 */
	private static String userDatabaseName = "User_Data_Database_new.db";
	/**
	 * Kept from the constructor because seeding the symptom table in onCreate needs it to read the
	 * predefined symptom list.
	 */
	private Context context;
	
	/* Table Names */
	public static final String ALLERGY_TABLE = "Allergy";
	/**
	 * Besides these tables, createTables also makes an AllergyLevel table, which has no name
	 * constant here.
	 */
	public static final String LOCATION_TABLE = "Location";
	public static final String ALLERGY_TRACKING_TABLE = "AllergyTracking";
	public static final String ALLERGY_TRACKING_SYMPTOM_TABLE ="AllergyTrackingSymptom";
	public static final String ALLERGY_TRACKING_TREATMENT_TABLE ="AllergyTrackingTreatment";
	public static final String AVAILABLE_TREATMENT_TABLE ="AvailableTreatment";
	public static final String AVAILABLE_SYMPTOM_TABLE ="AvailableSymptom";
	
	/* columns for Allergy table */
	public static final String ALLERGY_ID_COLUMN ="AllergyId";
	/**
	 * Threshold, Selected and MaxRange have column defaults of 3, 0 and 5, so seeded rows that
	 * leave them out take those values.
	 */
	public static final String ALLERGY_NAME_COLUMN ="AllergyName";
	public static final String ALLERGY_THRESHOLD_COLUMN ="Threshold";
	public static final String ALLERGY_SELECTED_COLUMN ="Selected";
	public static final String ALLERGY_TYPE_COLUMN ="Type";
	public static final String ALLERGY_MAXRANGE_COLUMN ="MaxRange";
	
	/* columns for location table */
	public static final String LOCATION_TABLE_LOCATION_ID_COLUMN ="LocationId";
	/**
	 * The three is* columns hold 1 or 0; createLocationObject reads only exactly 1 as true, and
	 * the make* methods clear every row before setting one, so at most one row is active and at
	 * most one is primary.
	 */
	public static final String LOCATION_TABLE_ZIP_CODE_COLUMN ="ZipCode";
	public static final String LOCATION_TABLE_CITY_STATE_COLUMN ="CityState";
	public static final String LOCATION_TABLE_IS_ACTIVE_COLUMN ="isActive";
	public static final String LOCATION_TABLE_IS_CURRENT_LOCATION_COLUMN ="isCurrentLocation";
	public static final String LOCATION_TABLE_IS_PRIMARY_COLUMN ="isPrimary";

	/* Tracking symptom table */
	public static final String ALLERGY_TRACKING_SYMPTOM_ID_COLUMN = "SymptomId";
	/**
	 * The date columns of all three tracking tables are named "Date" and hold yyyyMMdd strings,
	 * which lets one date string select or delete across all of them.
	 */
	public static final String ALLERGY_TRACKING_SYMPTOM_DATE_COLUMN = "Date";
	
	/* Tracking treatment table */
	public static final String ALLERGY_TRACKING_TREATMENT_ID_COLUMN = "TreatmentId";
	/**
	 * Same text as ALLERGY_TRACKING_DATE_COLUMN: the treatment table is created and filled with
	 * that constant but deleted and queried with this one, so the two must stay equal.
	 */
	public static final String ALLERGY_TRACKING_TREATMENT_DATE_COLUMN = "Date";
	/**
	 * The treatment name is stored beside its id when a day is saved, but reads take the name from
	 * AvailableTreatment through a join.
	 */
	public static final String ALLERGY_TRACKING_TREATMENT_NAME_COLUMN = "Name";
	
	/* Tracking table columns */
	public static final String ALLERGY_TRACKING_ID_COLUMN = "AllergyTrackingId";
	/**
	 * Wellness is declared NUMERIC and holds the mood number; this zip column is spelled
	 * "Zipcode", unlike the location table's "ZipCode".
	 */
	public static final String ALLERGY_TRACKING_DATE_COLUMN = "Date";
	public static final String ALLERGY_TRACKING_WELLNESS_COLUMN = "Wellness";
	public static final String ALLERGY_TRACKING_NOTES_COLUMN = "Notes";
	public static final String ALLERGY_TRACKING_ZIPCODE_COLUMN = "Zipcode";
	
	/* Available treatment columns */
	public static final String AVAILABLE_TREATMENT_ID_COLUMN = "AvailableTreatmentId";
	/**
	 * Both available-item tables use a text primary key on the id, so db.insert fails for an id
	 * that already exists, while the migration REPLACE statements overwrite it.
	 */
	public static final String AVAILABLE_TREATMENT_NAME_COLUMN = "Name";
	
	/* Available Symptom columns */
	public static final String AVAILABLE_SYMPTOM_ID_COLUMN = "AvailableSymptomId";
	public static final String AVAILABLE_SYMPTOM_NAME_COLUMN = "Name";
	/**
	 * IsCustom and IsTracking hold 1 or 0; a row inserted without IsTracking stores null, which
	 * the IsTracking = 1 filter in getAllSymptomsTracked leaves out.
	 */
	public static final String AVAILABLE_SYMPTOM_IS_CUSTOM_COLUMN = "IsCustom";
	public static final String AVAILABLE_SYMPTOM_IS_TRACKING_COLUMN = "IsTracking";

	/* Query statements */
	public static final String SELECT_ONLY_TRACKED_DATES =
	"select Date from AllergyTracking where Date is not null and length(Date) > 0 and (Wellness >= 0 or length(Notes) > 0) " +
	"union " +
	"select Date from AllergyTrackingSymptom where Date is not null and length(Date) > 0 " +
	"union " +
	"select Date from AllergyTrackingTreatment where Date is not null and length(Date) > 0";
	
	/**
	 * Ranged form of SELECT_ONLY_TRACKED_DATES: a date counts as tracked if its day row has
	 * Wellness >= 0 or non-empty Notes, or if any symptom or treatment row carries it. UNION drops
	 * duplicates across the three selects. The six placeholders are start/end pairs, one pair per
	 * select, and BETWEEN includes both ends; since dates are fixed-width yyyyMMdd strings, text
	 * comparison follows calendar order. A null Notes makes length() null, which fails the test.
	 */
	public static final String SELECT_ONLY_TRACKED_DATES_BETWEEN_RANGES =
	"select Date from AllergyTracking where Date is not null and length(Date) > 0 and (Wellness >= 0 or length(Notes) > 0) and Date between ? and ? " +
	" union " +
	"select Date from AllergyTrackingSymptom where Date is not null and length(Date) > 0 and Date between ? and ? " +
	"union " +
	"select Date from AllergyTrackingTreatment where Date is not null and length(Date) > 0 and Date between ? and ?";
	
	/**
	 * Constructor
	 * @param context
	 */
	public WAUserDataSQLHelper(Context context) {
		// Passes the name and version as they are at this moment; the null argument selects the
		// default cursor factory.
		super(context, userDatabaseName, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are created before any seeding because every seed step inserts into them; each
		// CREATE uses IF NOT EXISTS, so running it against existing tables leaves them unchanged.
		createTables(db);
		createTrackingTables(db);
		// Seeds the single row flagged isCurrentLocation; its zip and city stay null until
		// updateCurrentLocationZipCode fills them.
		addDefaultLocationEntryForDatabase(db);
		preconfigureCustomSymptomTableForDatabase(db);
		// These two seed steps write to different tables, so their order between each other does
		// not matter.
		preconfigureAllergyTableForDatabase(db);
	}

	/**
	 * Inserts the default location record flagged as the current location.
	 * @param db
	 */
	private void addDefaultLocationEntryForDatabase(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put(LOCATION_TABLE_IS_CURRENT_LOCATION_COLUMN, 1);

		// All other columns take their defaults, so this row starts neither active nor primary.
		db.insert(LOCATION_TABLE, null, values);
	}

	/**
	 * Creates the tables that are part of the user database.
	 * @param db
	 */
	private void createTables(SQLiteDatabase db) {

		// AUTOINCREMENT keeps new ids above the largest id ever used, so rows added after the
		// seeding, which uses explicit ids 3 to 13, get ids of 14 or more.
		String allergySql = "CREATE TABLE IF NOT EXISTS " + ALLERGY_TABLE +  
                "(" + ALLERGY_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ALLERGY_NAME_COLUMN + " TEXT, " +
                ALLERGY_THRESHOLD_COLUMN + " INTEGER DEFAULT 3, " +
                ALLERGY_SELECTED_COLUMN + " INTEGER DEFAULT 0, " +
                ALLERGY_TYPE_COLUMN + " TEXT, " +
                ALLERGY_MAXRANGE_COLUMN + " INTEGER DEFAULT 5" + ")";
		db.execSQL(allergySql);
		
		// ZipCode has no unique constraint; addLocationZipCode avoids duplicates by looking a
		// location up before inserting one.
		String locationSql = "CREATE TABLE IF NOT EXISTS "+ LOCATION_TABLE +
				"("+ LOCATION_TABLE_LOCATION_ID_COLUMN +" INTEGER PRIMARY KEY AUTOINCREMENT, " +
				LOCATION_TABLE_ZIP_CODE_COLUMN +" TEXT, "+
				LOCATION_TABLE_CITY_STATE_COLUMN + " TEXT, "+
				LOCATION_TABLE_IS_PRIMARY_COLUMN +" INTEGER DEFAULT 0, " +
				LOCATION_TABLE_IS_CURRENT_LOCATION_COLUMN + " INTEGER DEFAULT 0, " +
				LOCATION_TABLE_IS_ACTIVE_COLUMN + " INTEGER DEFAULT 0" + 
				")";
		db.execSQL(locationSql);
		
		// Its column names are written out here rather than held in constants.
		String allergyLevelSql = "CREATE TABLE IF NOT EXISTS AllergyLevel(" +
				"id INTEGER PRIMARY KEY, " +
				"AllergyId INTEGER, " +
				"ZipCode TEXT, " +
				"AccuWeather INTEGER, " +
				"BelteNex INTEGER, " +
				"DisplayDate TEXT)";
		db.execSQL(allergyLevelSql);
	}

	/**
	 * Creates the tables associated with the tracking section.
	 * @param db
	 */
	private void createTrackingTables(SQLiteDatabase db) {
		
		// Date has no unique constraint; one row per day holds only because saveTrackingData and
		// getTrackingWith_YYYY_MM_DD_String call isTrackingDayPresent before inserting, and
		// addPrimaryData reads just the first match.
		String allergyTracking = "CREATE TABLE IF NOT EXISTS " +ALLERGY_TRACKING_TABLE+ "("+
				ALLERGY_TRACKING_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				ALLERGY_TRACKING_DATE_COLUMN + " TEXT, " +
				ALLERGY_TRACKING_WELLNESS_COLUMN + " NUMERIC, " +
				ALLERGY_TRACKING_NOTES_COLUMN + " TEXT, " +
				ALLERGY_TRACKING_ZIPCODE_COLUMN + " TEXT)";
		db.execSQL(allergyTracking);
		
		// One row per date and symptom id, as written by addAllergyTrackedSymptoms; the id is text
		// so it joins with the AvailableSymptom primary key.
		String symptomTrackingTable = "CREATE TABLE IF NOT EXISTS AllergyTrackingSymptom(" +
				"AllergyTrackingSymptomId INTEGER PRIMARY KEY AUTOINCREMENT, " +
				ALLERGY_TRACKING_SYMPTOM_DATE_COLUMN + " TEXT, " +
				ALLERGY_TRACKING_SYMPTOM_ID_COLUMN + " TEXT)";
		db.execSQL(symptomTrackingTable);

		
		String treatmentTrackingTable = "CREATE TABLE IF NOT EXISTS " +ALLERGY_TRACKING_TREATMENT_TABLE+ "(" +
				"AllergyTrackingTreatmentId INTEGER PRIMARY KEY AUTOINCREMENT, " +
				ALLERGY_TRACKING_DATE_COLUMN + " TEXT, " +
				ALLERGY_TRACKING_TREATMENT_ID_COLUMN + " TEXT, " +
				ALLERGY_TRACKING_TREATMENT_NAME_COLUMN + " TEXT)";
        db.execSQL(treatmentTrackingTable);
		
        
        // Text primary key on the id, so each treatment id appears once in this table.
        String availableTreatmentList = "CREATE TABLE IF NOT EXISTS AvailableTreatment(" +
        		AVAILABLE_TREATMENT_ID_COLUMN + " TEXT PRIMARY KEY, " +
        		AVAILABLE_TREATMENT_NAME_COLUMN + " TEXT)";
        db.execSQL(availableTreatmentList);
        
        
        // IsCustom tells user-added symptoms from seeded ones, which are inserted with 0;
        // IsTracking picks the rows returned by getAllSymptomsTracked.
        String availableSymptomList = "CREATE TABLE IF NOT EXISTS " + AVAILABLE_SYMPTOM_TABLE + "(" +
        		AVAILABLE_SYMPTOM_ID_COLUMN + " TEXT PRIMARY KEY, " +
        		AVAILABLE_SYMPTOM_NAME_COLUMN + " TEXT, " +
        		AVAILABLE_SYMPTOM_IS_CUSTOM_COLUMN + " INTEGER, " +
        		AVAILABLE_SYMPTOM_IS_TRACKING_COLUMN + " INTEGER)";
        db.execSQL(availableSymptomList);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

	}

	/**
	 * Updates the zip code for the current location record in the database.
	 * @param zipCode
	 * @param cityState
	 */
	public synchronized static void updateCurrentLocationZipCode(String zipCode, String cityState) {
		// Both values are required: if either is null or empty nothing is written, so a partial
		// lookup never blanks out a stored zip or city.
		if ((zipCode == null || zipCode.isEmpty()) || (cityState == null || cityState.isEmpty())) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(LOCATION_TABLE_ZIP_CODE_COLUMN, zipCode);
		values.put(LOCATION_TABLE_CITY_STATE_COLUMN, cityState);
		// Updates every row flagged isCurrentLocation = 1, which here is only the row seeded in
		// onCreate. The method is synchronized on the class, so two calls to it do not overlap,
		// but the other static methods take no lock.
		BelteNexApplication.getInstance().getNewUserDatabase().update(LOCATION_TABLE, values, LOCATION_TABLE_IS_CURRENT_LOCATION_COLUMN + " = 1" , null);
	}

	/**
	 * Deletes the location corresponding to the specified location identifier.
	 * @param location
	 */
	public static void deleteLocation(WALocation location) {
		// Matches by id only and ignores the object's other fields; deleting the active, primary
		// or current row leaves no row with that flag until one is set again.
		if (location == null) {
			return;
		}
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db != null)
			db.delete(LOCATION_TABLE, LOCATION_TABLE_LOCATION_ID_COLUMN + " = ?", new String[] { location.getLocationId() + ""});
	}

	/**
	 * Gets the number of times the specified symptom has been tracked.
	 * @param symptomId
	 * @return
	 */
	public static int getSymptomIdTrackCount(String symptomId) {
		if (symptomId == null || symptomId.isEmpty()) {
			return 0;
		}
		
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return 0;
		}
		// count(*) yields exactly one row, so the result is the number of tracked rows for this
		// id, 0 when the symptom was never tracked; ids compare as exact text.
		Cursor cursor = db.rawQuery("select count(*) FROM " +ALLERGY_TRACKING_SYMPTOM_TABLE +" WHERE " + ALLERGY_TRACKING_SYMPTOM_ID_COLUMN + " = ?", new String[] { symptomId });
		try {
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		return 0;
	}
	
	/**
	 * Makes the specified location the only active one.
	 * @param walocation
	 */
	public static void makeLocationActive(WALocation walocation) {
		if (walocation == null) {
			return;
		}
		// Clearing every row first leaves at most one active location afterwards; if the id
		// matches no row, no location is left active.
		setAllLocationsToInactive();
		ContentValues values = new ContentValues();
		values.put(LOCATION_TABLE_IS_ACTIVE_COLUMN, 1);
		BelteNexApplication.getInstance().getNewUserDatabase().update(LOCATION_TABLE, values, LOCATION_TABLE_LOCATION_ID_COLUMN + " = ?", new String[] { walocation.getLocationId() + ""});
	}
	
	/**
	 * Makes the specified location the only primary one.
	 * @param walocation
	 */
	public static void makeLocationPrimary(WALocation walocation) {
		if (walocation == null) {
			return;
		}
		// Same two steps as makeLocationActive, on the isPrimary column; the active flag is
		// untouched, so the active and primary locations can be different rows.
		setAllLocationsToNotPrimary();
		ContentValues values = new ContentValues();
		values.put(LOCATION_TABLE_IS_PRIMARY_COLUMN, 1);
		BelteNexApplication.getInstance().getNewUserDatabase().update(LOCATION_TABLE, values, LOCATION_TABLE_LOCATION_ID_COLUMN + " = ?", new String[] { walocation.getLocationId() + ""});
	}
	
	/**
	 * Sets all locations to inactive.
	 */
	private static void setAllLocationsToInactive() {
		ContentValues values = new ContentValues();
		values.put(LOCATION_TABLE_IS_ACTIVE_COLUMN, 0);
		// A null where clause updates every row in the table.
		BelteNexApplication.getInstance().getNewUserDatabase().update(LOCATION_TABLE, values, null, null);
	}
	
	/**
	 * Sets all locations to not primary.
	 */
	private static void setAllLocationsToNotPrimary() {
		ContentValues values = new ContentValues();
		values.put(LOCATION_TABLE_IS_PRIMARY_COLUMN, 0);
		BelteNexApplication.getInstance().getNewUserDatabase().update(LOCATION_TABLE, values, null, null);
	}
	
	/**
	 * Gets the location record which is current active.
	 * @return
	 */
	public static WALocation getActiveLocation() {
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return null;
		}
		// If more than one row were flagged active, only the first row the query returns becomes
		// the result.
		Cursor cursor = db.rawQuery("SELECT * from " + LOCATION_TABLE + " where " + LOCATION_TABLE_IS_ACTIVE_COLUMN + " = 1", null);
		try {
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return createLocationObject(cursor);
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Gets the primary location used in the database.
	 * @return
	 */
	public static WALocation getPrimaryLocation() {
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return null;
		}
		// Returns null when no row is flagged primary, which is the case on a fresh database until
		// makeLocationPrimary runs.
		Cursor cursor = db.rawQuery("SELECT * from " + LOCATION_TABLE + " where " + LOCATION_TABLE_IS_PRIMARY_COLUMN + " = 1", null);
		try {
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return createLocationObject(cursor);
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Gets the current location record.
	 * @return
	 */
	public static WALocation getCurrentLocation() {
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return null;
		}
		// The only row this code flags as current is the one seeded in onCreate, so this returns
		// that row, with null zip and city until updateCurrentLocationZipCode fills them.
		Cursor cursor = db.rawQuery("SELECT * from " + LOCATION_TABLE + " where " + LOCATION_TABLE_IS_CURRENT_LOCATION_COLUMN + " = 1", null);
		try {
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return createLocationObject(cursor);
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Gets the first location matching either the zip code or the city state.
	 * @param zipCode
	 * @param cityState
	 * @return
	 */
	public static WALocation getLocationWithZipCodeOrCityState(String zipCode, String cityState) {
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return null;
		}
		// Matches on either field, so a differing zip with a city state equal to an existing row
		// still returns that row; with several matches the first returned wins.
		Cursor cursor = db.rawQuery("SELECT * from " + LOCATION_TABLE + " where " + LOCATION_TABLE_ZIP_CODE_COLUMN + " = ? or " 
				+ LOCATION_TABLE_CITY_STATE_COLUMN + " = ?", new String[] { zipCode, cityState });
		try {
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return createLocationObject(cursor);
			}
		} finally {
			cursor.close();
		}
		return null;
	}
	
	/**
	 * Gets the location record for the specified zip code.
	 * @param zipCode
	 * @return
	 */
	public static WALocation getLocation(String zipCode) {
		// A null or empty zip returns null without querying.
		if(zipCode == null || zipCode.isEmpty()) {
			return null;
		}
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return null;
		}
		Cursor cursor = db.rawQuery("SELECT * from " + LOCATION_TABLE + " where " + LOCATION_TABLE_ZIP_CODE_COLUMN + " = ?", new String[] { zipCode });
		try {
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return createLocationObject(cursor);
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Add location zip code if it does not exist.
	 * @param zipCode
	 * @param cityState
	 * @return
	 */
	public static WALocation addLocationZipCode(String zipCode, String cityState) {
		if(zipCode == null || zipCode.isEmpty() || cityState == null || cityState.isEmpty()) {
			return null;
		}
		// An existing row is returned when either the zip or the city state matches, even if the
		// other value differs, so no second row is inserted for a known city under a new zip.
		WALocation location = getLocationWithZipCodeOrCityState(zipCode, cityState);
		if(location != null)
			return location;
		
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db != null) {
			ContentValues values = new ContentValues();
			values.put(LOCATION_TABLE_CITY_STATE_COLUMN, cityState);
			values.put(LOCATION_TABLE_ZIP_CODE_COLUMN, zipCode);
			db.insert(LOCATION_TABLE, null, values);
		}
		
		// Re-reads by zip to return the stored row with its generated id; if several rows share
		// that zip, the first returned is used, and if db was null nothing was inserted and this
		// lookup also returns null.
		return getLocation(zipCode);
	}

	/**
	 * Gives callers the same database every static method here uses, without going through a
	 * helper instance.
	 */
	public static SQLiteDatabase getDatabase() {
		return BelteNexApplication.getInstance().getNewUserDatabase();
	}

	/**
	 * Gets a list of all locations.
	 * @return
	 */
	public static List<WALocation> getAllLocations() {
		List<WALocation> locationList = new ArrayList<WALocation>();
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return locationList;
		}
		
		// No ORDER BY, so the list follows the table's natural order; each row goes through
		// createLocationObject.
		Cursor cursor = db.rawQuery("SELECT * from " + LOCATION_TABLE, null);
		try {
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					locationList.add(createLocationObject(cursor));
				} while(cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		
		return locationList;
	}

	/**
	 * Looks columns up by name, so the cursor must carry all six location columns, which the
	 * SELECT * queries here supply.
	 */
	private static WALocation createLocationObject(Cursor cursor)
	{
		WALocation walocation = new WALocation();
		int locationId = cursor.getInt(cursor.getColumnIndex(LOCATION_TABLE_LOCATION_ID_COLUMN));
		String cityState = cursor.getString(cursor.getColumnIndex(LOCATION_TABLE_CITY_STATE_COLUMN));
		String zipCode = cursor.getString(cursor.getColumnIndex(LOCATION_TABLE_ZIP_CODE_COLUMN));
		boolean isActive = cursor.getInt(cursor.getColumnIndex(LOCATION_TABLE_IS_ACTIVE_COLUMN)) == 1;
		boolean isCurrentLocation = cursor.getInt(cursor.getColumnIndex(LOCATION_TABLE_IS_CURRENT_LOCATION_COLUMN)) == 1;
		boolean isPrimary = cursor.getInt(cursor.getColumnIndex(LOCATION_TABLE_IS_PRIMARY_COLUMN)) == 1;

		walocation.setLocationId(locationId);
		walocation.setCityState(cityState);
		walocation.setZipCode(zipCode);
		walocation.setIsActive(isActive);
		walocation.setIsCurrentLocation(isCurrentLocation);
		walocation.setIsPrimary(isPrimary);
		
		return walocation;
	}

	public static void setUserDatabaseName(String databseName) {
		// Changes only the static name; a helper already constructed keeps the file it was built
		// with.
		WAUserDataSQLHelper.userDatabaseName = databseName;
	}

	public static String getUserDatabaseName() {
		return userDatabaseName;
	}

	/**
	 * Get all available symptoms that starts with a given prefix.
	 * @param symptomName
	 * @return
	 */
	public static List<WASymptom> getAvailableSymptomsBeginningWith(String symptomName) {
		List<WASymptom> symptomList = new ArrayList<WASymptom>();
		
		if(symptomName == null || symptomName.isEmpty())
			return symptomList;
		
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		
		if(db  == null)
			return symptomList;
		
		// LIKE with a trailing % makes this a prefix match; SQLite's LIKE ignores ASCII case by
		// default, so "sn" finds "Sneezing", and a % or _ in the input acts as a wildcard.
		Cursor cursor = db.rawQuery("select " + AVAILABLE_SYMPTOM_ID_COLUMN +", " + AVAILABLE_SYMPTOM_NAME_COLUMN +
				", " + AVAILABLE_SYMPTOM_IS_CUSTOM_COLUMN + ", " + AVAILABLE_SYMPTOM_IS_TRACKING_COLUMN + " from " + 
				AVAILABLE_SYMPTOM_TABLE + " where " + AVAILABLE_SYMPTOM_NAME_COLUMN + " like ?", new String[] { symptomName + "%" });
		
		try {
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				
				String identifier = cursor.getString(0);
				String name = cursor.getString(1);
				boolean isCustom = cursor.getInt(2) == 1;
				boolean isTracking = cursor.getInt(3) == 1;
				
				// Rows lacking an id or a name are skipped rather than returned as partly empty
				// symptoms.
				if(name != null && !name.isEmpty() && identifier != null && !identifier.isEmpty()) {
					WASymptom symptom = new WASymptom();
					symptom.setId(identifier);
					symptom.setName(name);
					symptom.setIsCustom(isCustom);
					symptom.setIsTracking(isTracking);
					
					symptomList.add(symptom);
				}
			} while (cursor.moveToNext());
		}
		} finally {
			cursor.close();
		}
		return symptomList;
	}

	/**
	 * Deletes symptom data from all tables.
	 * @param identifier
	 */
	public static void deleteSymptomFromAllTablesWithIdentifier(String identifier) {
		if(identifier == null || identifier.isEmpty())
			return;
		
		// Tracked uses go first, then the entry itself; reads join tracked symptoms to
		// AvailableSymptom, so a tracked row without its entry would no longer show on any day in
		// any case.
		deleteSymptomFromTrackingWithId(identifier);
		deleteSymptomFromAvailableSymptomWithId(identifier);
	}
	
	/**
	 * Deletes symptom identifier from tracked symptom tables.
	 * @param identifier
	 */
	private static void deleteSymptomFromTrackingWithId(String identifier) {
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return;
		}
		
		// Removes this symptom from every tracked day at once.
		db.delete(ALLERGY_TRACKING_SYMPTOM_TABLE, ALLERGY_TRACKING_SYMPTOM_ID_COLUMN + " = ?", new String[] { identifier });
	}

	/**
	 * Delete the tracking data corresponding to the date.
	 * @param dateString
	 */
	public static void deleteTrackingDataWithDate(String dateString) {
		if(dateString == null || dateString.isEmpty())
			return;
		// Removes the day row and all of that day's symptom and treatment rows, each in its own
		// delete; the string must equal the stored yyyyMMdd text exactly.
		deletePrimaryTrackingData(dateString);
		deleteTrackedSymptoms(dateString);
		deleteTrackedTreatments(dateString);
	}
	
	private static void deletePrimaryTrackingData(String dateString) {
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return;
		}
		db.delete(ALLERGY_TRACKING_TABLE, ALLERGY_TRACKING_DATE_COLUMN + " = ?", new String[] { dateString });
	}

	private static void deleteTrackedTreatments(String dateString) {
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return;
		}
		db.delete(ALLERGY_TRACKING_TREATMENT_TABLE, ALLERGY_TRACKING_TREATMENT_DATE_COLUMN + " = ?", new String[] { dateString });
	}
	
	private static void deleteTrackedSymptoms(String dateString) {
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return;
		}
		db.delete(ALLERGY_TRACKING_SYMPTOM_TABLE, ALLERGY_TRACKING_SYMPTOM_DATE_COLUMN + " = ?", new String[] { dateString });
	}

	private static void deleteSymptomFromAvailableSymptomWithId(
			String identifier) {
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return;
		}
		
		db.delete(AVAILABLE_SYMPTOM_TABLE, AVAILABLE_SYMPTOM_ID_COLUMN + " = ?", new String[] { identifier });		
	}

	/**
	 * Gets the tracking days where the mood is bad.
	 * @param currentWADate
	 * @param daysToRemember
	 */
	public static List<WATrackingDay> getNonEmptyTrackingDaysWithBadMood(Date currentWADate,int daysToRemember) {
		List<WATrackingDay> daysBackToRememberWithBadMood = new ArrayList<WATrackingDay>();
		
		// A negative span returns an empty list; a span of 0 covers only the given day.
		if(currentWADate == null || daysToRemember < 0) {
			return daysBackToRememberWithBadMood;
		}
		
		/* Get the day of days to remember */
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentWADate);
		
		// Calendar.add crosses month and year ends, so 7 days back from the 3rd of a month lands
		// in the previous month.
		calendar.add(Calendar.DATE, -daysToRemember);
		
		Date daysBackToRemember = calendar.getTime();
		
		// Both ends are included, so a span of 7 covers 8 calendar days.
		List<WATrackingDay> trackingDays = getNonEmptyTrackingDaysObjectBetweenDates(daysBackToRemember, currentWADate);
		
		for(WATrackingDay day : trackingDays) {
			// Compares with the ordinal of Mood.BAD, so the stored mood numbers must follow the
			// order of the Mood enum.
			if(day.getMood() == Mood.BAD.ordinal())
				daysBackToRememberWithBadMood.add(day);
		}
		
		return daysBackToRememberWithBadMood;
	}

	/**
	 * Get all non empty tracking days by filtering the date range.
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public static List<WATrackingDay> getNonEmptyTrackingDaysObjectBetweenDates(Date startDate, Date endDate) {
		List<WATrackingDay> trackingDaysList = new ArrayList<WATrackingDay>();
		// A start after the end returns an empty list without touching the database.
		if(startDate == null || endDate == null || startDate.after(endDate))
			return trackingDaysList;

		// Formats as yyyyMMdd to match the stored strings; Locale.ENGLISH keeps the digits ASCII
		// whatever the device locale is.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		String startDateString = simpleDateFormat.format(startDate);
		String endDateString = simpleDateFormat.format(endDate);

		// The returned list is built from this HashSet, so it follows set iteration order, not
		// date order.
		Set<String> uniqueTrackingDates = new HashSet<String>();

		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if( db != null) {
			Cursor cursor = db.rawQuery(SELECT_ONLY_TRACKED_DATES_BETWEEN_RANGES, new String[] { startDateString, endDateString,
					startDateString, endDateString, startDateString, endDateString });

			try {
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						uniqueTrackingDates.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}

		for(String tracking : uniqueTrackingDates) {
			// Each date goes through getTrackingWith_YYYY_MM_DD_String, so a date found only in
			// the symptom or treatment tables gets an AllergyTracking row inserted during this
			// read.
			trackingDaysList.add(getTrackingWith_YYYY_MM_DD_String(tracking));
		}
		return trackingDaysList;
	}

	/**
	 * Get a dictionary mapping each month (yyyyMM) to its number of non empty tracking days.
	 * @return
	 */
	public static Map<String, Integer> getNonEmptyTrackingDayMonthlyCountDict()	{
		Set<String> uniqueTrackingDates = new HashSet<String>();
		
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if( db != null) {
			// Uses the unranged query, covering every tracked date in the database.
			Cursor cursor = db.rawQuery(SELECT_ONLY_TRACKED_DATES, null);

			try {
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						String date = cursor.getString(0);
						if(date != null && !date.isEmpty())
							uniqueTrackingDates.add(date);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}

		Map<String, Integer> trackingDaysCountDictionary = new HashMap<String, Integer>();
		for(String tracking : uniqueTrackingDates) {
			// The first six characters of yyyyMMdd are yyyyMM, so three distinct tracked days in
			// one month give that month's key a count of 3.
			tracking = tracking.substring(0, 6);
			if(trackingDaysCountDictionary.get(tracking) != null) {
				trackingDaysCountDictionary.put(tracking, trackingDaysCountDictionary.get(tracking) + 1);
			}
			else {
				trackingDaysCountDictionary.put(tracking, 1);
			}
		}

		return trackingDaysCountDictionary;
	}
	
	/**
	 * Gets a list of all available symptom objects.
	 * @return
	 */
	public static List<WASymptom> getAllAvailableSymptoms() {
		List<WASymptom> allAvailableSymptomsList = new ArrayList<WASymptom>();
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return allAvailableSymptomsList;
		}
		
		// Sorted by name ignoring case, so "itchy" and "Itchy" sort together instead of lowercase
		// names following all uppercase ones.
		Cursor cursor = db.rawQuery("select " + AVAILABLE_SYMPTOM_ID_COLUMN +", " + AVAILABLE_SYMPTOM_NAME_COLUMN +
				", " + AVAILABLE_SYMPTOM_IS_CUSTOM_COLUMN + ", " + AVAILABLE_SYMPTOM_IS_TRACKING_COLUMN +" from " + 
				AVAILABLE_SYMPTOM_TABLE + " order by " + AVAILABLE_SYMPTOM_NAME_COLUMN + " collate nocase", null);
		try {
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String identifier = cursor.getString(0);
					String name = cursor.getString(1);
					boolean isCustom = cursor.getInt(2) == 1;
					boolean isTracking = cursor.getInt(3) == 1;
					
					WASymptom trackedSymptom = new WASymptom();
					trackedSymptom.setId(identifier);
					trackedSymptom.setName(name);
					trackedSymptom.setIsCustom(isCustom);
					trackedSymptom.setIsTracking(isTracking);

					allAvailableSymptomsList.add(trackedSymptom);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return allAvailableSymptomsList;
	}

	/**
	 * Gets all symptoms being tracked.
	 * @return list of symptoms.
	 */
	public static List<WASymptom> getAllSymptomsTracked() {
		List<WASymptom> trackedSymptomsList = new ArrayList<WASymptom>();

		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return trackedSymptomsList;
		}

		// Only rows with IsTracking = 1 are selected, so each symptom is marked tracking without
		// reading that column.
		Cursor cursor = db.rawQuery("select " + AVAILABLE_SYMPTOM_ID_COLUMN +", " + AVAILABLE_SYMPTOM_NAME_COLUMN +
				", " + AVAILABLE_SYMPTOM_IS_CUSTOM_COLUMN + " from " + 
				AVAILABLE_SYMPTOM_TABLE + " where " + AVAILABLE_SYMPTOM_IS_TRACKING_COLUMN + " = 1 order by " + AVAILABLE_SYMPTOM_NAME_COLUMN +  " collate nocase", null);
		try {
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String identifier = cursor.getString(0);
					String name = cursor.getString(1);
					boolean isCustom = cursor.getInt(2) == 1;
					
					WASymptom trackedSymptom = new WASymptom();
					trackedSymptom.setId(identifier);
					trackedSymptom.setName(name);
					trackedSymptom.setIsCustom(isCustom);
					trackedSymptom.setIsTracking(true);

					trackedSymptomsList.add(trackedSymptom);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return trackedSymptomsList;
	}
	
	/**
	 * Get a list of all treatments available for the app.
	 * @return
	 */
	public static List<WATreatment> getAllAvailableTreatments() {
		List<WATreatment> allAvailableList = new ArrayList<WATreatment>();
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return allAvailableList;
		}
		
		Cursor cursor = db.rawQuery("select " + AVAILABLE_TREATMENT_ID_COLUMN +", " + AVAILABLE_TREATMENT_NAME_COLUMN +
				" from " + AVAILABLE_TREATMENT_TABLE + " order by " + AVAILABLE_TREATMENT_NAME_COLUMN + " collate nocase", null);
		try {
			if(cursor != null && cursor.getCount() > 0) {

				// A new cursor sits before its first row, so moveToNext alone visits every row;
				// the count check only skips the loop on an empty result.
				while (cursor.moveToNext()) {
					String identifier = cursor.getString(0);
					String name = cursor.getString(1);
					
					WATreatment treatment = new WATreatment();
					treatment.setId(identifier);
					treatment.setName(name);
					
					allAvailableList.add(treatment);
				}
			}
		} finally {
			cursor.close();
		}
		return allAvailableList;
	}

	/**
	 * Gets the earliest date for which a day was tracked.
	 * @return
	 */
	public static Date getEarliestDateTracked() {
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null)
			return WADate.getInstance().getCurrentDate();
		
		// min over yyyyMMdd text yields the earliest day because these strings sort like dates;
		// the aggregate returns one row, holding null when the table is empty, which leads to the
		// current date.
		Cursor cursor = db.rawQuery("SELECT min(Date) FROM " + ALLERGY_TRACKING_TABLE, null);
		try {
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				String date = cursor.getString(0);
				if(date == null || date.isEmpty())
					return WADate.getInstance().getCurrentDate();
				try {
					return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
		return WADate.getInstance().getCurrentDate();
	}

	/**
	 * Adds an available treatment.
	 * @param identifier
	 * @param name
	 */
	public static void addAvailableTreatment(String identifier, String name) {
		if(name == null || name.isEmpty() || identifier == null || identifier.isEmpty())
			return;

		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db != null){
			ContentValues values = new ContentValues();
			values.put(AVAILABLE_TREATMENT_ID_COLUMN, identifier);
			values.put(AVAILABLE_TREATMENT_NAME_COLUMN, name);

			// With the id as primary key, inserting an id already present fails inside db.insert
			// without an exception, and the stored name stays.
			db.insert(AVAILABLE_TREATMENT_TABLE, null, values);
		}
	}
	
	/**
	 * Inserts a new symptom as available to be tracked.
	 * @param identifier
	 * @param name
	 * @param isCustom
	 */
	public static void addAvailableSymptom(String identifier, String name, boolean isCustom) {
		if(name == null || name.isEmpty() || identifier == null || identifier.isEmpty())
			return;

		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db != null) {
			ContentValues values = new ContentValues();
			values.put(AVAILABLE_SYMPTOM_ID_COLUMN, identifier);
			values.put(AVAILABLE_SYMPTOM_NAME_COLUMN, name);
			values.put(AVAILABLE_SYMPTOM_IS_CUSTOM_COLUMN, isCustom ? 1: 0);
			// IsTracking is left unset, so a new symptom is not returned by getAllSymptomsTracked
			// until setSymptomIsTrackingWithIdentifier marks it.
			db.insert(AVAILABLE_SYMPTOM_TABLE, null, values);
		}
	}

	/**
	 * Gets a WATrackingDay object filled from the local database, creating an empty record if none exists.
	 * @param dateString
	 * @return
	 */
	public static WATrackingDay getTrackingWith_YYYY_MM_DD_String(String dateString) {
		if(dateString == null || dateString.isEmpty())
			return null;
		
		WATrackingDay trackingDay = new WATrackingDay(dateString);
		
		// The check looks only at AllergyTracking, so a date that has symptoms but no day row
		// takes the insert branch.
		if (isTrackingDayPresent(dateString)) {
			configureTrackingObject(trackingDay);
		} else {
			// When no row exists yet for this date, reading it also inserts an empty tracking row.
			// A lookup on a date can therefore create data. Symptoms and treatments already stored
			// for the date are then loaded into the returned day.
			addAllergyTracking(trackingDay);
			configureTrackingObject(trackingDay);
		}
		
		return trackingDay;
	}

	/**
	 * Saves tracking data depending on whether the tracking date already exists in the database.
	 * @param updatedTrackingDay
	 */
	public static void saveTrackingData(WATrackingDay updatedTrackingDay) {
		if(updatedTrackingDay == null || updatedTrackingDay.getDate() == null || updatedTrackingDay.getDate().isEmpty())
			return;
		
		// The presence check decides between updating the day and replacing its selections, or
		// inserting everything fresh.
		boolean isTrackingPresent = isTrackingDayPresent(updatedTrackingDay.getDate());
		saveTrackingData(updatedTrackingDay, isTrackingPresent);
	}
	
	/**
	 * Saves symptom and treatment tracking data from a WATrackingDay object.
	 * @param trackingDay
	 * @param trackedPresent
	 */
	private static void saveTrackingData(WATrackingDay trackingDay, boolean trackedPresent) {
		// On update, the date's symptom and treatment rows are deleted and re-added from the
		// object's current selections, so a selection removed in memory disappears from storage,
		// and an empty selection leaves none.
		if(trackedPresent) {
			/* Update primary tracking data. */
			updateAllergyTracking(trackingDay);
			/* Update symptoms. */
			deleteAllergyTrackedSymptoms(trackingDay);
			addAllergyTrackedSymptoms(trackingDay);
			/* Delete treatments and add them again. */
			deleteAllergyTrackedTreatment(trackingDay);
			addAllergyTrackedTreatments(trackingDay);
		} else  {
			// New day: one day row, then one row per selected symptom and per selected treatment.
			addAllergyTracking(trackingDay);
			addAllergyTrackedSymptoms(trackingDay);
			addAllergyTrackedTreatments(trackingDay);
		}
	}
	
	private static void addAllergyTracking(WATrackingDay trackingDay) {
		// Writes mood, notes and zip exactly as the object holds them, including any it never set.
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db != null) {
			ContentValues values = new ContentValues();
			values.put(ALLERGY_TRACKING_DATE_COLUMN, trackingDay.getDate());
			values.put(ALLERGY_TRACKING_WELLNESS_COLUMN, trackingDay.getMood());
			values.put(ALLERGY_TRACKING_NOTES_COLUMN, trackingDay.getNotes());
			values.put(ALLERGY_TRACKING_ZIPCODE_COLUMN, trackingDay.getZipcode());
			db.insert(ALLERGY_TRACKING_TABLE, null, values);
		}
	}

	private static void addAllergyTrackedTreatments(WATrackingDay trackingDay) {
		// Each entry maps a treatment id to its name; both are written into the row.
		for(Map.Entry<String, String> availableTreatmentEntry : trackingDay.getSelectedTreatments().entrySet()) {
			insertAllergyTrackedTreatment(trackingDay.getDate(), availableTreatmentEntry.getKey(), availableTreatmentEntry.getValue());
		}
	}

	private static void insertAllergyTrackedTreatment(String dateString,
			String identifier, String name) {
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db != null) {
			ContentValues values = new ContentValues();
			values.put(ALLERGY_TRACKING_DATE_COLUMN, dateString);
			values.put(ALLERGY_TRACKING_TREATMENT_ID_COLUMN, identifier);
			values.put(ALLERGY_TRACKING_TREATMENT_NAME_COLUMN, name);

			db.insert(ALLERGY_TRACKING_TREATMENT_TABLE, null, values);
		}
	}

	private static void insertAllergyTrackedSymptom(String dateString,	String identifier) {
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db != null) {
			ContentValues values = new ContentValues();
			values.put(ALLERGY_TRACKING_SYMPTOM_DATE_COLUMN, dateString);
			values.put(ALLERGY_TRACKING_SYMPTOM_ID_COLUMN, identifier);

			db.insert(ALLERGY_TRACKING_SYMPTOM_TABLE, null, values);
		}
	}

	private static void deleteAllergyTrackedTreatment(WATrackingDay trackingDay) {
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db != null) {
			db.delete(ALLERGY_TRACKING_TREATMENT_TABLE, ALLERGY_TRACKING_TREATMENT_DATE_COLUMN + " = ?", new String[] {trackingDay.getDate()});
		}
	}

	private static void addAllergyTrackedSymptoms(WATrackingDay trackingDay) {
		// Only the keys, the symptom ids, are stored; names come back on read from the
		// AvailableSymptom join.
		for(String key: trackingDay.getSelectedSymptoms().keySet()) {
			insertAllergyTrackedSymptom(trackingDay.getDate(), key);
		}
	}

	private static void deleteAllergyTrackedSymptoms(WATrackingDay trackingDay) {
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db != null) {
			db.delete(ALLERGY_TRACKING_SYMPTOM_TABLE, ALLERGY_TRACKING_SYMPTOM_DATE_COLUMN + " = ?", new String[] {trackingDay.getDate()});
		}
	}

	private static void updateAllergyTracking(WATrackingDay trackingDay) {
		ContentValues values = new ContentValues();
		values.put(ALLERGY_TRACKING_WELLNESS_COLUMN, trackingDay.getMood());
		values.put(ALLERGY_TRACKING_NOTES_COLUMN, trackingDay.getNotes());
		values.put(ALLERGY_TRACKING_ZIPCODE_COLUMN, trackingDay.getZipcode());
		// Matches by date, not by id, so every row with this date is updated; the date itself is
		// not rewritten.
		BelteNexApplication.getInstance().getNewUserDatabase().update(ALLERGY_TRACKING_TABLE, values, ALLERGY_TRACKING_DATE_COLUMN + " = ?",
				new String[] { trackingDay.getDate() });
	}

	public static void updateAllergyObject(WAAllergy allergy) {
		
		ContentValues values = new ContentValues();
		// Writes only Selected, as 1 or 0, and Threshold for the row with this id; name, type and
		// max range stay as stored. Requires a non-null allergy.
		values.put(ALLERGY_SELECTED_COLUMN, allergy.isSelected() ? 1: 0);
		values.put(ALLERGY_THRESHOLD_COLUMN, allergy.getThreshold());
		BelteNexApplication.getInstance().getNewUserDatabase().update(ALLERGY_TABLE, values, ALLERGY_ID_COLUMN + " = ?",
				new String[] { allergy.getAllergyId() + "" });
	}

	private static void configureTrackingObject(WATrackingDay trackingDay) {
		// Day row fields come first, then selections; symptoms and treatments are added through
		// selectSymptom and selectTreatment to whatever the object already holds.
		addPrimaryData(trackingDay);
		addSelectedSymptoms(trackingDay);
		addSelectedTreatments(trackingDay);
	}

	private static void addPrimaryData(WATrackingDay trackingDay) {
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return;
		}
		
		Cursor trackingCursor = db.rawQuery("select " + ALLERGY_TRACKING_ID_COLUMN + ", " + ALLERGY_TRACKING_WELLNESS_COLUMN +", " +
				ALLERGY_TRACKING_NOTES_COLUMN + ", " + ALLERGY_TRACKING_ZIPCODE_COLUMN + " from " + 
				ALLERGY_TRACKING_TABLE + " where " + ALLERGY_TRACKING_DATE_COLUMN + " = ?", new String[] {trackingDay.getDate()});
		try {
			// With several rows for one date only the first is used; with none, the object's
			// fields keep their current values.
			if(trackingCursor != null && trackingCursor.getCount() > 0) {
				trackingCursor.moveToFirst();
				
				int identifier = trackingCursor.getInt(trackingCursor.getColumnIndex(ALLERGY_TRACKING_ID_COLUMN));
				int mood = trackingCursor.getInt(trackingCursor.getColumnIndex(ALLERGY_TRACKING_WELLNESS_COLUMN));
				String notes = trackingCursor.getString(trackingCursor.getColumnIndex(ALLERGY_TRACKING_NOTES_COLUMN));
				String zipcode = trackingCursor.getString(trackingCursor.getColumnIndex(ALLERGY_TRACKING_ZIPCODE_COLUMN));
				
				trackingDay.setId(identifier);
				trackingDay.setMood(mood);
				trackingDay.setNotes(notes);
				trackingDay.setZipcode(zipcode);
			}
		} finally {
			trackingCursor.close();
		}
	}

	private static void addSelectedSymptoms(WATrackingDay trackingDay) {
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return;
		}
		
		// Inner join: tracked ids missing from AvailableSymptom are dropped, and each name comes
		// from that table.
		Cursor symptomCursor = db.rawQuery("select " + ALLERGY_TRACKING_SYMPTOM_TABLE + "." + ALLERGY_TRACKING_SYMPTOM_ID_COLUMN +", " +
				AVAILABLE_SYMPTOM_TABLE + "." + AVAILABLE_SYMPTOM_NAME_COLUMN + " from " + 
				ALLERGY_TRACKING_SYMPTOM_TABLE + " join " +	AVAILABLE_SYMPTOM_TABLE +
				" on " + ALLERGY_TRACKING_SYMPTOM_TABLE + "." + ALLERGY_TRACKING_SYMPTOM_ID_COLUMN + " = " + AVAILABLE_SYMPTOM_TABLE + "." + AVAILABLE_SYMPTOM_ID_COLUMN +
				" where " + ALLERGY_TRACKING_SYMPTOM_DATE_COLUMN + " = ?", new String[] {trackingDay.getDate()});
		try {
			if(symptomCursor != null && symptomCursor.getCount() > 0) {
				symptomCursor.moveToFirst();
				
				do {
					String identifier = symptomCursor.getString(0);
					String name = symptomCursor.getString(1);
					trackingDay.selectSymptom(identifier, name);
				} while (symptomCursor.moveToNext());
			}
		} finally {
			symptomCursor.close();
		}
	}

	private static void addSelectedTreatments(WATrackingDay trackingDay) {
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return;
		}
		// Same inner join for treatments; the name stored in the tracking row is not read, the
		// AvailableTreatment name is used instead.
		Cursor symptomCursor = db.rawQuery("select " + ALLERGY_TRACKING_TREATMENT_TABLE + "." + ALLERGY_TRACKING_TREATMENT_ID_COLUMN +", " +
				AVAILABLE_TREATMENT_TABLE + "." + AVAILABLE_TREATMENT_NAME_COLUMN +
				" from " + ALLERGY_TRACKING_TREATMENT_TABLE + " join " +	
				AVAILABLE_TREATMENT_TABLE +
				" on " + ALLERGY_TRACKING_TREATMENT_TABLE + "." + ALLERGY_TRACKING_TREATMENT_ID_COLUMN + " = " + AVAILABLE_TREATMENT_TABLE + "." + AVAILABLE_TREATMENT_ID_COLUMN +
				" where " + ALLERGY_TRACKING_TREATMENT_DATE_COLUMN + " = ?", new String[] {trackingDay.getDate()});
		try {
			if(symptomCursor != null && symptomCursor.getCount() > 0) {
				symptomCursor.moveToFirst();
				
				do {
					String identifier = symptomCursor.getString(0);
					String name = symptomCursor.getString(1);
					trackingDay.selectTreatment(identifier, name);
				} while (symptomCursor.moveToNext());
			}
		} finally {
			symptomCursor.close();
		}
		
	}

	public static boolean isAvailableTreatmentPresent(String name) {
		if(name == null || name.isEmpty())
			return false;

		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null)
			return false;

		// Exact name match; SQLite's = compares text by binary value by default, so a name
		// differing only in case counts as absent.
		Cursor noCursor = db.rawQuery("select " + AVAILABLE_TREATMENT_ID_COLUMN + " from " + AVAILABLE_TREATMENT_TABLE +
				" where " + AVAILABLE_TREATMENT_NAME_COLUMN + " = ?", new String[] { name });
		try {
			if(noCursor != null && noCursor.getCount() > 0) {
				return true;
			}
		} finally {
			if(noCursor != null)
				noCursor.close();
		}

		return false;

	}

	public static boolean isSymptomNamePresent(String name) {
		if(name == null || name.isEmpty())
			return false;

		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null)
			return false;

		// Same exact check against symptom names, used on names rather than ids.
		Cursor noCursor = db.rawQuery("select " + AVAILABLE_SYMPTOM_ID_COLUMN + " from " + AVAILABLE_SYMPTOM_TABLE +
				" where " + AVAILABLE_SYMPTOM_NAME_COLUMN + " = ?", new String[] { name });
		try {
			if(noCursor != null && noCursor.getCount() > 0) {
				return true;
			}
		} finally {
			if(noCursor != null)
				noCursor.close();
		}

		return false;
	}

	public static void setSymptomIsTrackingWithIdentifier(String identifier, boolean mTracking) {
		if(identifier == null || identifier.isEmpty())
			return;
		
		ContentValues values = new ContentValues();
		values.put(AVAILABLE_SYMPTOM_IS_TRACKING_COLUMN, mTracking ? 1 : 0);
		// Updates by id; an unknown id changes no row.
		BelteNexApplication.getInstance().getNewUserDatabase().update(AVAILABLE_SYMPTOM_TABLE, values, AVAILABLE_SYMPTOM_ID_COLUMN + " = ?",
				new String[] { identifier });
	}

	public static boolean isTrackingDayPresent(String dateString) {
		if(dateString == null || dateString.isEmpty())
			return false;
		
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null)
			return false;
		
		// Only AllergyTracking is checked, so a date that has only symptom or treatment rows is
		// reported absent.
		Cursor noCursor = db.rawQuery("select " + ALLERGY_TRACKING_ID_COLUMN + " from " + ALLERGY_TRACKING_TABLE +
				" where " + ALLERGY_TRACKING_DATE_COLUMN + " = ?", new String[] {dateString});
		try {
			if(noCursor != null && noCursor.getCount() > 0) {
				return true;
			}
		} finally {
			if(noCursor != null)
				noCursor.close();
		}
		
		return false;
	}

	/**
	 * Saves the mood for the given tracking date.
	 * @param dateString
	 * @param mood
	 */
	public static void saveMood(String dateString, int mood) {
		if(dateString == null || dateString.isEmpty())
			return;
		
		ContentValues values = new ContentValues();
		values.put(ALLERGY_TRACKING_WELLNESS_COLUMN, mood);
		// Update only: with no day row for the date nothing is stored, so the row must exist
		// first, as getTrackingWith_YYYY_MM_DD_String ensures.
		BelteNexApplication.getInstance().getNewUserDatabase().update(ALLERGY_TRACKING_TABLE, values, ALLERGY_TRACKING_DATE_COLUMN + " = ?",
				new String[] { dateString });
	}
	
	private static WAAllergyType  getAllergyTypeEnumValue(String allergyType)
	{
		// Matches the seeded type text ignoring case: "Seasonal" gives SEASONAL, "Other" gives
		// OTHER, anything else UNKNOWN.
		if(allergyType.toUpperCase().equals("SEASONAL"))
		{
			return WAAllergyType.SEASONAL;
		}
		else if(allergyType.toUpperCase().equals("OTHER"))
		{
			return WAAllergyType.OTHER;
		}
		else
		{
			return WAAllergyType.UNKNOWN;
		}
	}
	
	private static WAAllergyName  getAllergyNameEnumValue(String allergyName)
	{
		// Covers the ten seeded names, so "Ragweed" uppercases to "RAGWEED" and maps to that
		// value; any other name gives UNKNOWN.
		if(allergyName.toUpperCase().equals("DUST"))
		{
			return WAAllergyName.DUST;
		}
		else if(allergyName.toUpperCase().equals("GRASS"))
		{
			return WAAllergyName.GRASS;
		}
		else if(allergyName.toUpperCase().equals("TREE"))
		{
			return WAAllergyName.TREE;
		}
		else if(allergyName.toUpperCase().equals("RAGWEED"))
		{
			return WAAllergyName.RAGWEED;
		}
		else if(allergyName.toUpperCase().equals("MOLD"))
		{
			return WAAllergyName.MOLD;
		}
		else if(allergyName.toUpperCase().equals("LATEX"))
		{
			return WAAllergyName.LATEX;
		}
		else if(allergyName.toUpperCase().equals("FOOD"))
		{
			return WAAllergyName.FOOD;
		}
		else if(allergyName.toUpperCase(Locale.ENGLISH).equals("SKIN"))
		{
			return WAAllergyName.SKIN;
		}
		else if(allergyName.toUpperCase().equals("DRUG"))
		{
			return WAAllergyName.DRUG;
		}
		else if(allergyName.toUpperCase().equals("INSECT"))
		{
			return WAAllergyName.INSECT;
		}
		else
		{
			return WAAllergyName.UNKNOWN;
		}
	}
	
	public static List<WAAllergy> getAllAllergies()
	{
		// A null clause means no filter, so every allergy row is returned.
		return getAllergyAllColumnsWithWhereClause(null);
	}

	private static List<WAAllergy> getAllergyAllColumnsWithWhereClause(String whereClause)
	{
		List<WAAllergy> allAllergies = new ArrayList<WAAllergy>();
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return allAllergies;
		}
		
		// The column order is fixed because configureAllergyObject reads by position 0 to 5;
		// changing one means changing the other.
		String query = "SELECT " + 
					ALLERGY_ID_COLUMN + "," +
					ALLERGY_NAME_COLUMN + "," +
					ALLERGY_THRESHOLD_COLUMN + "," +
					ALLERGY_SELECTED_COLUMN + "," +
					ALLERGY_TYPE_COLUMN + "," +
					ALLERGY_MAXRANGE_COLUMN + " from " + ALLERGY_TABLE;
		
		if(whereClause != null && !whereClause.isEmpty())
		{
			// The clause is appended as raw SQL with no bound arguments; the only caller here
			// passes a constant.
			query = query + " where " + whereClause;
		}
		
		
		Cursor cursor = db.rawQuery(query, null);
		try {
			if(cursor != null && cursor.getCount() > 0) {
				
				while (cursor.moveToNext()) {
					WAAllergy allergy = configureAllergyObject(cursor);
					allAllergies.add(allergy);
				}
			}
		} finally {
			cursor.close();
		}

		return allAllergies;
	}

	private static WAAllergy configureAllergyObject(Cursor cursor)
	{
		// Positional reads in SELECT order: id, name, threshold, selected, type, max range.
		int allergyId = cursor.getInt(0);
		String allergyNameString = cursor.getString(1);
		int threashold = cursor.getInt(2);
		int selected = cursor.getInt(3);

		String allergyTypeString = cursor.getString(4);
		int maxRange = cursor.getInt(5);
		
		WAAllergy allergy = new WAAllergy();
		allergy.setAllergyId(allergyId);
		allergy.setAllergyName(getAllergyNameEnumValue(allergyNameString));
		allergy.setThreshold(threashold);
		allergy.setSelected(selected == 1);
		allergy.setAllergyType(getAllergyTypeEnumValue(allergyTypeString));
		allergy.setMaxRange(maxRange);
		
		return allergy;

	}
	
	public static List<WAAllergy> getAllSeasonalAllergies() {
		
		// LIKE without wildcards acts as an ASCII case-insensitive equality; on a freshly seeded
		// database this returns the five seasonal rows.
		return getAllergyAllColumnsWithWhereClause(ALLERGY_TYPE_COLUMN + " like 'Seasonal'");
	}


	public static List<WAAllergy> getSelectedAllergies() {
		List<WAAllergy> allSelectedAllergies = new ArrayList<WAAllergy>();
		
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if(db == null) {
			return allSelectedAllergies;
		}
		
		// Same column list and order as getAllergyAllColumnsWithWhereClause, so
		// configureAllergyObject can read the rows; a fresh database gives the five seasonal rows,
		// seeded with Selected 1.
		String query = "SELECT " + 
		ALLERGY_ID_COLUMN + "," +
		ALLERGY_NAME_COLUMN + "," +
		ALLERGY_THRESHOLD_COLUMN + "," +
		ALLERGY_SELECTED_COLUMN + "," +
		ALLERGY_TYPE_COLUMN + "," +
		ALLERGY_MAXRANGE_COLUMN + " from " + ALLERGY_TABLE + " where " + ALLERGY_SELECTED_COLUMN + " = 1";
		
		Cursor cursor = db.rawQuery(query, null);
		try {
			if(cursor != null && cursor.getCount() > 0) {
				
				while (cursor.moveToNext()) {
					WAAllergy allergy = configureAllergyObject(cursor);
					allSelectedAllergies.add(allergy);
				}
			}
		} finally {
			cursor.close();
		}

		return allSelectedAllergies;
	}

	public static void updateAllergy(WAAllergy allergyToBeUpdated) {
		if(allergyToBeUpdated == null)
			return;
		
		// Null-guarded form of updateAllergyObject: writes Selected and Threshold only.
		ContentValues values = new ContentValues();
		values.put(ALLERGY_SELECTED_COLUMN, allergyToBeUpdated.isSelected() ? 1 : 0);
		values.put(ALLERGY_THRESHOLD_COLUMN, allergyToBeUpdated.getThreshold());
		BelteNexApplication.getInstance().getNewUserDatabase().update(ALLERGY_TABLE, values, ALLERGY_ID_COLUMN + " = ?",
				new String[] { allergyToBeUpdated.getAllergyId() + "" });
	}

	/**
	 * Makes the alphabetically first location with a city state both active and primary for a migrating user.
	 */
	public static void userMigratingSelectPrimaryLocationBasedOnAlphabet()
	{
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();

		WALocation location = null;
		if (db != null)
		{
			// <> '' drops empty city states and null ones too, since a comparison with null is
			// never true; ordering is by plain text, so uppercase initials sort before lowercase
			// ones.
			Cursor cursor = db.rawQuery("SELECT "+LOCATION_TABLE_LOCATION_ID_COLUMN+" from " + LOCATION_TABLE + " where "
					+ LOCATION_TABLE_CITY_STATE_COLUMN + " <> ''" + " order by "+ LOCATION_TABLE_CITY_STATE_COLUMN + " limit 1", null);
			try {
				if (cursor != null && cursor.moveToFirst() && cursor.getCount() >0)
				{
					int locationId = cursor.getInt(0);
					// A location carrying only its id is enough because makeLocationActive and
					// makeLocationPrimary match by id alone.
					location = new WALocation();
					location.setLocationId(locationId);
				}
			} finally {
				cursor.close();
			}
		}

		if( location != null )
		{
			// The chosen row becomes the only active and the only primary location; with no usable
			// row, the flags are left as they are.
			makeLocationActive(location);
			makeLocationPrimary(location);
		}
	}
	
	public static void migrateAllergyMoodTracking(List<WATrackingWellnessMigration> moodWellnessMigrationList)
	{
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if (db != null)
		{
			 // The whole list runs in one transaction: setTransactionSuccessful is reached only if
			 // every entry executes, so an exception rolls all of them back.
			 db.beginTransaction();
             try {
                 // REPLACE overwrites only on a key conflict; AllergyTracking's key is the
                 // autoincrement id, which is not given, so each entry adds a new row even for a
                 // date already stored.
                 SQLiteStatement stmt =db.compileStatement(
                		 "replace into AllergyTracking (Date,Wellness, Notes, Zipcode) VALUES (?,?,?,?)");
                 for(WATrackingWellnessMigration wellnessMigration : moodWellnessMigrationList)
                 {
                 	// Entries lacking a date or zip are skipped; null notes are stored as an empty
                 	// string, which the tracked-date queries treat as no notes.
                 	if(wellnessMigration.getDisplayDate() != null && wellnessMigration.getZipCode() != null)
                 	{
                 		// Clears the reused statement before this entry's values are bound.
                 		stmt.clearBindings();
                         stmt.bindString(1, wellnessMigration.getDisplayDate());
                         stmt.bindLong(2, wellnessMigration.getMood());
                         stmt.bindString(3, wellnessMigration.getNotes()==null?"":wellnessMigration.getNotes());
                         stmt.bindString(4, wellnessMigration.getZipCode());
                         stmt.execute();
                 	}
                 }
                 stmt.close();
                 db.setTransactionSuccessful();
             }
             finally {
                 db.endTransaction();
             }
		}
	}
	
	public static void migrateAllergyAvailableSymptoms(List<AvailableSymptomsDataBean>availableSymptomsMigrationList)
	{
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if (db != null)
		{
			 db.beginTransaction();
             try {
                 // AvailableSymptomId is the primary key, so an id already present, such as a
                 // seeded symptom, is overwritten with the migrated name and custom flag; every
                 // migrated symptom is stored with IsTracking 1.
                 SQLiteStatement stmt =db.compileStatement(
                		 "replace into AvailableSymptom (AvailableSymptomId,Name,IsCustom,IsTracking) VALUES (?,?,?,1)");
                 for(AvailableSymptomsDataBean availableSymptomsDataBean : availableSymptomsMigrationList)
                 {
                 	// Entries lacking an id or a name are skipped.
                 	if(availableSymptomsDataBean.getSymptomId() != null && availableSymptomsDataBean.getSymptomName() != null)
                 	{
                 		stmt.clearBindings();
                         stmt.bindString(1, availableSymptomsDataBean.getSymptomId());
                         stmt.bindString(2, availableSymptomsDataBean.getSymptomName());
                         stmt.bindLong(3, availableSymptomsDataBean.getCustomStatus());
                         stmt.execute();
                 	}
                 }
                 stmt.close();
                 db.setTransactionSuccessful();
             }
             finally {
                 db.endTransaction();
             }
		}
	}
	
	public static void migrateAllergyAvailableTreatment(List<WATreatmentMigration> availableTreatmentMigrationList)
	{
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if (db != null)
		{
			 db.beginTransaction();
             try {
                 // Replaces entries by id, so a migrated treatment overwrites an existing one that
                 // has the same id.
                 SQLiteStatement stmt =db.compileStatement(
                		 "replace into AvailableTreatment (AvailableTreatmentId,Name) VALUES (?,?)");
                 for(WATreatmentMigration availableTreatmentMigration : availableTreatmentMigrationList)
                 {
                 	if(availableTreatmentMigration.getMedicationId() != null && availableTreatmentMigration.getMedicationName() != null)
                 	{
                 		stmt.clearBindings();
                         stmt.bindString(1, availableTreatmentMigration.getMedicationId());
                         stmt.bindString(2, availableTreatmentMigration.getMedicationName());
                         stmt.execute();
                 	}
                 }
                 stmt.close();
                 db.setTransactionSuccessful();
             }
             finally {
                 db.endTransaction();
             }
		}
	}
	
	public static void migrateAllergySymptomTracking(List<WATrackingSymptomMigration> symptomsMigrationList)
	{
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if (db != null)
		{
			 db.beginTransaction();
             try {
                 // The only key is the autoincrement id, so each date and symptom pair is appended
                 // as a new row.
                 SQLiteStatement stmt =db.compileStatement(
                		 "replace into AllergyTrackingSymptom (Date,SymptomId) VALUES (?,?)");
                 for(WATrackingSymptomMigration symptomsMigration : symptomsMigrationList)
                 {
                 	if(symptomsMigration.getDisplayDate() != null && symptomsMigration.getSymptomId() != null)
                 	{
                 		stmt.clearBindings();
                         stmt.bindString(1, symptomsMigration.getDisplayDate());
                         stmt.bindString(2, symptomsMigration.getSymptomId());
                         stmt.execute();
                 	}
                 }
                 stmt.close();
                 db.setTransactionSuccessful();
             }
             finally {
                 db.endTransaction();
             }
		}
	}
	
	public static void migrateAllergyTreatmentTracking(List<WATrackingTreatmentMigration> treatmentsMigrationList)
	{
		
		SQLiteDatabase db = BelteNexApplication.getInstance().getNewUserDatabase();
		if (db != null)
		{
			 db.beginTransaction();
             try {
                 SQLiteStatement stmt =db.compileStatement(
                		 "replace into AllergyTrackingTreatment (Date,TreatmentId,Name) VALUES (?,?,?)");
                 for(WATrackingTreatmentMigration treatmentMigration : treatmentsMigrationList)
                 {
                 	// All three fields are required; the name is stored in the row, though reads
                 	// take the AvailableTreatment name.
                 	if(treatmentMigration.getDisplayDate() != null && treatmentMigration.getMedicationId() != null && treatmentMigration.getMedicationName() != null)
                 	{
                 		stmt.clearBindings();
                         stmt.bindString(1, treatmentMigration.getDisplayDate());
                         stmt.bindString(2, treatmentMigration.getMedicationId());
                         stmt.bindString(3, treatmentMigration.getMedicationName());
                         stmt.execute();
                 	}
                 }
                 stmt.close();
                 db.setTransactionSuccessful();
             }
             finally {
                 db.endTransaction();
             }
		}
	}
	
	/**
	 * Seeds ten allergies with fixed ids: five seasonal ones selected, with Dust at threshold 5
	 * and max range 10 and the others at the default threshold 3 with max range 5, plus five
	 * other-type ones left unselected.
	 */
	private void preconfigureAllergyTableForDatabase(SQLiteDatabase db) {
		ContentValues updateValues = new ContentValues();
		// Numbers are given as strings; SQLite's INTEGER column affinity stores them as integers.
		updateValues.put(ALLERGY_ID_COLUMN, "5");
		updateValues.put(ALLERGY_NAME_COLUMN, "Dust");
		updateValues.put(ALLERGY_TYPE_COLUMN, "Seasonal");
		updateValues.put(ALLERGY_THRESHOLD_COLUMN, "5");
		updateValues.put(ALLERGY_SELECTED_COLUMN, "1");
		updateValues.put(ALLERGY_MAXRANGE_COLUMN, "10");
		db.insert(ALLERGY_TABLE, null, updateValues);

		updateValues = new ContentValues();
		updateValues.put(ALLERGY_ID_COLUMN, "7");
		updateValues.put(ALLERGY_NAME_COLUMN, "Grass");
		updateValues.put(ALLERGY_TYPE_COLUMN, "Seasonal");
		updateValues.put(ALLERGY_SELECTED_COLUMN, "1");
		updateValues.put(ALLERGY_MAXRANGE_COLUMN, "5");
		db.insert(ALLERGY_TABLE, null, updateValues);

		updateValues = new ContentValues();
		updateValues.put(ALLERGY_ID_COLUMN, "6");
		updateValues.put(ALLERGY_NAME_COLUMN, "Tree");
		updateValues.put(ALLERGY_TYPE_COLUMN, "Seasonal");
		updateValues.put(ALLERGY_SELECTED_COLUMN, "1");
		updateValues.put(ALLERGY_MAXRANGE_COLUMN, "5");
		db.insert(ALLERGY_TABLE, null, updateValues);

		updateValues = new ContentValues();
		updateValues.put(ALLERGY_ID_COLUMN, "8");
		updateValues.put(ALLERGY_NAME_COLUMN, "Ragweed");
		updateValues.put(ALLERGY_TYPE_COLUMN, "Seasonal");
		updateValues.put(ALLERGY_SELECTED_COLUMN, "1");
		updateValues.put(ALLERGY_MAXRANGE_COLUMN, "5");
		db.insert(ALLERGY_TABLE, null, updateValues);

		updateValues = new ContentValues();
		updateValues.put(ALLERGY_ID_COLUMN, "3");
		updateValues.put(ALLERGY_NAME_COLUMN, "Mold");
		updateValues.put(ALLERGY_TYPE_COLUMN, "Seasonal");
		updateValues.put(ALLERGY_SELECTED_COLUMN, "1");
		updateValues.put(ALLERGY_MAXRANGE_COLUMN, "5");
		db.insert(ALLERGY_TABLE, null, updateValues);

		updateValues = new ContentValues();
		// Other-type rows set only id, name and type, so Threshold 3, Selected 0 and MaxRange 5
		// come from the column defaults.
		updateValues.put(ALLERGY_ID_COLUMN, "13");
		updateValues.put(ALLERGY_NAME_COLUMN, "Latex");
		updateValues.put(ALLERGY_TYPE_COLUMN, "Other");
		db.insert(ALLERGY_TABLE, null, updateValues);

		updateValues = new ContentValues();
		updateValues.put(ALLERGY_ID_COLUMN, "9");
		updateValues.put(ALLERGY_NAME_COLUMN, "Food");
		updateValues.put(ALLERGY_TYPE_COLUMN, "Other");
		db.insert(ALLERGY_TABLE, null, updateValues);

		updateValues = new ContentValues();
		updateValues.put(ALLERGY_ID_COLUMN, "10");
		updateValues.put(ALLERGY_NAME_COLUMN, "Skin");
		updateValues.put(ALLERGY_TYPE_COLUMN, "Other");
		db.insert(ALLERGY_TABLE, null, updateValues);

		updateValues = new ContentValues();
		updateValues.put(ALLERGY_ID_COLUMN, "11");
		updateValues.put(ALLERGY_NAME_COLUMN, "Drug");
		updateValues.put(ALLERGY_TYPE_COLUMN, "Other");
		db.insert(ALLERGY_TABLE, null, updateValues);

		updateValues = new ContentValues();
		updateValues.put(ALLERGY_ID_COLUMN, "12");
		updateValues.put(ALLERGY_NAME_COLUMN, "Insect");
		updateValues.put(ALLERGY_TYPE_COLUMN, "Other");
		db.insert(ALLERGY_TABLE, null, updateValues);
	}

	private void preconfigureCustomSymptomTableForDatabase(SQLiteDatabase db) {
		// Reads the predefined list through the context stored by the constructor.
		List<AvailableSymptomsDataBean> predefinedAvailableSymptomsList = AllergyTrackerUtils.parsePreDefinedSymptomsList(context);
		for(AvailableSymptomsDataBean bean : predefinedAvailableSymptomsList) {
			ContentValues values = new ContentValues();
			values.put(AVAILABLE_SYMPTOM_ID_COLUMN, bean.getSymptomId());
			values.put(AVAILABLE_SYMPTOM_NAME_COLUMN, bean.getSymptomName());
			// Seeded symptoms are marked non-custom and IsTracking is left null, so none counts as
			// tracked until set; an id repeated in the list fails its second insert without
			// throwing and the first entry stays.
			values.put(AVAILABLE_SYMPTOM_IS_CUSTOM_COLUMN, 0);

			db.insert(AVAILABLE_SYMPTOM_TABLE, null, values);
		}
	}
}

/*
 * Static helpers that read and write the allergy tracker's local SQLite data, taken from
 * BelteNexApplication's user data database. The data covers the symptom catalogue, selected and
 * tracked symptoms, the medication cabinet and tracked medications, and daily mood and notes rows.
 * Every write gets a fresh UUID client_id and builds a matching add or delete record through
 * AllergyTrackerSyncUtils. Most records are appended to the application-wide sync list; the
 * predefined symptom, custom symptom and mood-delete paths upload at once through
 * UploadChangesTask. Mood and notes are never updated in place: the old row is deleted remotely
 * and locally, then a new row is inserted. Days are stored as yyyyMMdd strings, so SQL min() and
 * between work by plain string order.
 */
package com.beltenex.allergy.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.db.UserDataSQLHelper;
import com.beltenex.allergy.sss.UploadSSSChanges;
import com.beltenex.allergy.tracker.beans.AllergySummaryDataBean;
import com.beltenex.allergy.tracker.beans.AvailableSymptomsDataBean;
import com.beltenex.allergy.tracker.beans.SSSCustomSymptomsBean;
import com.beltenex.allergy.tracker.beans.SSSDrugTrackerBean;
import com.beltenex.allergy.tracker.beans.SSSMedCabinetBean;
import com.beltenex.allergy.tracker.beans.SSSSymTrackerBean;
import com.beltenex.allergy.tracker.beans.SSSUserSymptomsBean;
import com.beltenex.allergy.tracker.parsers.AllergySymptomsParser;
import com.beltenex.allergy.tracker.parsers.CityStateListParser;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.UserSettings;
import com.beltenex.allergy.util.Utils;
import com.beltenex.allergy.wa.WABaseActionBarActivity;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.MedicineObjectBean;
import com.beltenex.allergylib.webservices.beans.SSSAllergyTrackerBean;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This is a data manager class for Allergy Tracker
 * it deals with all clients relate logic manipulation like-interact with webservices, convert data into jsonattay 
 */
public class AllergyTrackerUtils {

	/**
	 * Log tag passed to every Trace.d call in this class.
	 */
	private static final String TAG = "AllergyTrackerUtils";

	/**
	 * Runs one uploadChanges call for a batch of sync records off the UI thread. Every caller in
	 * this class passes the owner user id as both owner and modifier. There is no onPostExecute,
	 * so the result of the upload never reaches the caller.
	 */
	private static class UploadChangesTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * The batch is kept by reference, not copied, so a caller must not change the list after
		 * starting the task.
		 */
		private ArrayList<HashMap<String, Object>> jsonDataArray;
		private String ownerId;
		private String modifierId;
		private String personaID;
		/**
		 * The activity is held for the task's whole life and handed to UploadSSSChanges when the
		 * task runs.
		 */
		private WABaseActionBarActivity mContext;

		public UploadChangesTask( WABaseActionBarActivity mContext,  ArrayList<HashMap<String, Object>> jsonDataArray, String ownerId, String modifierId, String personaID) {
			super();
			this.mContext = mContext;
			this.jsonDataArray = jsonDataArray;
			this.ownerId = ownerId;
			this.modifierId = modifierId;
			this.personaID = personaID;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A new UploadSSSChanges is built for each run, and the whole batch goes out in a
			// single call; the task yields null because nothing consumes a result.
			UploadSSSChanges uploadSSSChanges = new UploadSSSChanges(mContext);
			uploadSSSChanges.uploadChanges(jsonDataArray, ownerId, modifierId, personaID, "YOUR_SSS_APP_ID", false);
			return null;
		}
	}

	/**
	 * This method will get the available symptoms
	 * @param isCustom - true to get all available symptoms, false to get only the custom symptoms added by user
	 * @return - List of available symptoms 
	 */
	public static ArrayList<AvailableSymptomsDataBean> getAllAvailableSymptoms(boolean isCustom)
	{
		// The result starts empty and is returned as is when the database is unavailable or
		// nothing matches, so callers never get null.
		ArrayList<AvailableSymptomsDataBean> arrSymptoms = new ArrayList<AvailableSymptomsDataBean>();
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		if(db != null)
		{
			Cursor cursor;
			String query = "";
			// Both queries use an IN subquery on the same table, which only drops rows whose
			// symptom_id is null. Rows are not filtered by persona. isCustom true returns every
			// row; false adds custom_status = 1. Both sort case-insensitively through upper(name).
			if(isCustom)
			{

				query = "select selected_status, custom_status, name, symptom_id from " +
						"persona_available_symptoms where symptom_id in (select distinct " +
						"symptom_id from persona_available_symptoms) order by upper(name) asc";
			}
			else
			{
				query = "select selected_status, custom_status, name, symptom_id from " +
						"persona_available_symptoms where symptom_id in " +
						"(select distinct symptom_id from persona_available_symptoms) " +
						"and custom_status= 1 order by upper(name) asc";
			}
			
			cursor = db.rawQuery(query, null);
			// Column indexes follow the select order: 0 selected_status, 1 custom_status, 2 name,
			// 3 symptom_id; the getCount check skips empty results before moveToFirst.
			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) {
					do {
						AvailableSymptomsDataBean availableSymptomsBean = new AvailableSymptomsDataBean();
						availableSymptomsBean.setSelectedStatus(cursor.getInt(0));
						availableSymptomsBean.setCustomStatus(cursor.getInt(1));
						availableSymptomsBean.setSymptomName(cursor.getString(2));
						availableSymptomsBean.setSymptomId(cursor.getString(3));
						arrSymptoms.add(availableSymptomsBean);

					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		return arrSymptoms;
	}

	// get note for the persona 
	public static String getNotesForPersona(String persona_id, String displayDateVal){
		// ifnull turns a null notes column into "", and "" is also returned when no row exists for
		// the persona and date; only the first matching row is read.
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		String notes = "";
		String sqlSelect = "SELECT ifnull(notes, '') FROM persona_mood where persona_id = ? AND display_date = ?";
		if(db != null)
		{
			Cursor cursor = db.rawQuery(sqlSelect, new String[] {persona_id, displayDateVal});

			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) {
					notes = cursor.getString(0);
				}
				cursor.close();
			}
			else if(cursor != null)
				cursor.close();
			Trace.d(TAG, "getPersonaNotes:"+sqlSelect+"::"+notes);
		}
		return notes;
	}

	// Save notes for persona, first check if mood exist then update otherwise insert for a persona
	public static void saveNoteForPersonaID(WABaseActionBarActivity mContext, String persona_id, String persona_notes, String displayDateVal, String zipCode)
	{
		// Saves a day's note by replacing the row. Any existing row for the persona and date is
		// deleted, which also uploads its delete record. A new row with a fresh client_id is then
		// inserted, and an add record is appended to the sync list.
		ArrayList<HashMap<String, Object>> jsonDataArray = new ArrayList<HashMap<String, Object>>();

		String clientID = Utils.generateUUID();

		long timestamp =  System.currentTimeMillis();
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		SSSAllergyTrackerBean papi_obj = new SSSAllergyTrackerBean();
		papi_obj.setZipcode(zipCode);
		papi_obj.setEntry_date(""+displayDateVal);
		papi_obj.setTimeStamp(""+timestamp);

		// Clearing the note only deletes the day when no stored mood would be lost. If a mood
		// exists, the text becomes "" and the mood row is rebuilt with empty notes.
		if(persona_notes == null || persona_notes.length() == 0) {
			// Despite the variable name, the helper counts rows for the date whose mood column is
			// not null, so true means a mood is stored.
			boolean isOnlyNotesExistForPersonas = checkIfOnlyMoodExistForPersona(persona_id, displayDateVal);
			if(!isOnlyNotesExistForPersonas)
			{
				deleteMoodForPersona(mContext, persona_id, displayDateVal);
				return;
			}
			persona_notes = "";
		}

		long rowNotes = -1;
		boolean isMoodExistForPersona = checkIfMoodExistForPersona(persona_id, displayDateVal);
		if(isMoodExistForPersona)
		{
			// Zip and mood are read before the delete below because that delete removes the row
			// they come from; a stored null mood comes back as -1 through ifnull.
			String zip = getZipFromMoodForPersona(persona_id, displayDateVal);
			int mood = getMoodTodayForPersona(persona_id, displayDateVal);

			papi_obj.setZipcode(zip);
			papi_obj.setWellbeing(""+mood);

			// deleteMoodForPersona first builds and uploads a delete record from the still-present
			// row, then removes it locally, so the old client_id is retired on the server side as
			// well.
			deleteMoodForPersona(mContext, persona_id, displayDateVal);
			
			// Notes are capped at 4000 characters. For example, a 4500-character note keeps
			// characters 0 to 3999, and the same cut text is stored and synced.
			if(persona_notes.length() > 4000)
			{
				persona_notes = persona_notes.substring(0,4000);
			}
			
			ContentValues notesValues = new ContentValues();

			notesValues.put("client_id", clientID);
			notesValues.put("persona_id", persona_id);
			notesValues.put("display_date", displayDateVal);
			notesValues.put("notes", persona_notes);
			if(mood != -1)
			{
				notesValues.put("mood", mood);
			}
			notesValues.put("zip", zip);
			notesValues.put("timestamp", timestamp);

			if(db != null)
			{
				// The insert result is only logged here; this method posts no failure message,
				// unlike saveMoodForPersonaID.
				rowNotes = db.insert("persona_mood", null, notesValues);
				Trace.d(TAG, "Result for Inserted Persona Mood Table::"+rowNotes);
			}

			papi_obj.setNotes(persona_notes);
			papi_obj.setClient_id(clientID);

			// Operation code 1 accompanies every add record built in this class, while deletes use
			// 3.
			HashMap<String, Object> recordDict = AllergyTrackerSyncUtils.modifyMoodNotesTracker(papi_obj, 1, false);

			jsonDataArray.add(recordDict);

		}
		else
		{
			// With no row for the date, a notes-only row is inserted with the mood column left
			// unset.
			if(persona_notes.length() > 4000)
			{
				persona_notes = persona_notes.substring(0,4000);
			}
			
			ContentValues notesValues = new ContentValues();

			notesValues.put("client_id", clientID);
			notesValues.put("persona_id", persona_id);
			notesValues.put("display_date", displayDateVal);
			notesValues.put("notes", persona_notes);
			notesValues.put("zip", zipCode);
			notesValues.put("timestamp", timestamp);

			if(db != null)
			{
				rowNotes = db.insert("persona_mood", null, notesValues);
				Trace.d(TAG, "Result::"+rowNotes);
			}
			// "-1" in the sync record matches the -1 that getMoodTodayForPersona reports for a row
			// whose mood is null.
			papi_obj.setWellbeing("-1");

			papi_obj.setNotes(persona_notes);
			papi_obj.setClient_id(clientID);

			HashMap<String, Object> recordDict = AllergyTrackerSyncUtils.modifyMoodNotesTracker(papi_obj, 1, false);
			jsonDataArray.add(recordDict);
		}

		// Records are appended to the shared list from getAllergyTrackerObjectsToSync; the cast
		// requires its runtime type to be an ArrayList. Nothing is uploaded here.
		for(int i = 0; i < jsonDataArray.size(); i++)
		{
			((ArrayList<HashMap<String, Object>>) BelteNexApplication.getInstance().getAllergyTrackerObjectsToSync()).add(jsonDataArray.get(i));
		}
	}

	// Check whether medication for persona already saved or not
	public static boolean checkIfMedicationForPersonaIDExists(String persona_id, String medicationName)
	{
		// count(*) always yields one row, so the result is true exactly when at least one cabinet
		// row has this persona and this exact medication name.
		Trace.d(TAG, "::: TrakerDatamanager, CheckIfMedicationForPersonaIDExists");

		boolean val = false;
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		String sqlQuery = "select count(*) from persona_available_medications where persona_id = ? and medication_name = ?";

		Cursor cursor = db.rawQuery(sqlQuery, new String[]{persona_id, medicationName});
		int count = 0;

		if (cursor!= null && cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		if (cursor != null) {
			cursor.close();
		}

		if(count > 0)
		{
			val = true;
		}
		return val;
	}

	// get all medications for the particular persona
	public static ArrayList<MedicineObjectBean> getSavedMedications(String persona_id)
	{
		// Returns the persona's cabinet entries as id and name pairs sorted by medication_name, or
		// an empty list when there are none or the database is unavailable.
		ArrayList<MedicineObjectBean> savedMedications = new ArrayList<MedicineObjectBean>();
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		String sqlSelect = "SELECT medication_id, medication_name FROM persona_available_medications where persona_id = ? order by medication_name asc";

		if(db != null)
		{
			Cursor cursor = db.rawQuery(sqlSelect, new String[]{persona_id});

			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst())
				{
					// Walking with isAfterLast after moveToFirst visits every row once, the same
					// as the do/while moveToNext loops elsewhere in this class.
					while (cursor.isAfterLast() == false)
					{
						MedicineObjectBean mObject = new MedicineObjectBean();
						mObject.setmMedicineID(cursor.getString(0));

						mObject.setmMedicineName(cursor.getString(1));

						savedMedications.add(mObject);
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		}
		return savedMedications;
	}

	// get all selected medications for the particular persona
	public static ArrayList<String> getSelectedMedications(String persona_id, String displayDateVal)
	{
		// Names tracked for the persona on the given yyyyMMdd day come back unsorted, since there
		// is no ORDER BY; getSelectedMedicationsForDate returns the same data sorted by name.
		ArrayList<String> selectedMedications = new ArrayList<String>();
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		String sqlSelect = "SELECT medication_name FROM persona_tracked_medications where persona_id = ? and display_date = ?";

		if(db != null)
		{
			Cursor cursor = db.rawQuery(sqlSelect, new String[]{persona_id, displayDateVal});

			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst())
				{
					while (cursor.isAfterLast() == false)
					{
						selectedMedications.add(cursor.getString(0));
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		}
		return selectedMedications;
	}

	// get all user selected symptoms for the particular persona
	public static ArrayList<String> getSelectedSymptomsForPersonaId(String persona_id)
	{
		ArrayList<String> selectedSymptoms = new ArrayList<String>();

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		// Ids come from catalogue rows whose symptom_id is in the persona's selected set, ordered
		// by catalogue name. A selected id missing from the catalogue is left out, and an id found
		// in several catalogue rows appears once per row.
		String sqlSelect = "select symptom_id from " +
				"persona_available_symptoms where symptom_id in " +
				"(select symptom_id from persona_selected_symptoms where persona_id = ?) order by upper(name) asc";
		
		if(db != null)
		{
			Cursor cursor = db.rawQuery(sqlSelect, new String[]{persona_id});

			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) {
					do {
						selectedSymptoms.add(cursor.getString(0));

					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		return selectedSymptoms;
	}

	//read the predefined symptoms list from assets named AllergySymptoms.xml and save it
	// ONLY if this is the first time the AT features have been started on the device.
	public static void savePreDefinedSymptomsListInDB(WABaseActionBarActivity mContext)
	{
		// The shared-preference flag is set only by saveAvailablePreDefinedSymptoms after a row is
		// inserted. If parsing fails or every insert fails, the flag stays false and the next call
		// tries again.
		if(!SharedPreferenceUtil.getBooleanFromSP(mContext, "SP_KEY_IS_SYMPTOMS_AVAILABLE", false))
		{
			Trace.d(TAG, "SYMPTOMS LIST - NOT YET ADDED TO DB");
			ArrayList<AvailableSymptomsDataBean> allergySymptomsDataList = parsePreDefinedSymptomsList(mContext);
			Trace.d(TAG, "allergySymptomsDataList::"+(allergySymptomsDataList != null ? allergySymptomsDataList.size() : 0));
			if(allergySymptomsDataList != null && allergySymptomsDataList.size() > 0)
			{
				// The predefined rows are stored under whichever persona UserSettings reports as
				// selected at this moment.
				String persona_id = UserSettings.singleton(mContext).getSelectedPersonaId();
				boolean isOperationHasToModify = false; // don't sync
				saveAvailablePreDefinedSymptoms(mContext, allergySymptomsDataList, persona_id, isOperationHasToModify);
			}
		}
		else
		{
			Trace.d(TAG, "SYMPTOMS LIST - ALREADY ADDED TO DB");
		}
	}

	// read and parse the AllergySymptoms.xml from assets
	public static ArrayList<AvailableSymptomsDataBean> parsePreDefinedSymptomsList(Context mContext)
	{
		// Returns null, not an empty list, when the asset cannot be opened, parsing fails or the
		// parser collects nothing; callers must check for null.
		ArrayList<AvailableSymptomsDataBean> allergySymptomsDataList = null;
		AssetManager assetManger = mContext.getAssets();
		InputStream inputStream = null;
		try {
			inputStream = assetManger.open("AllergySymptoms.xml");
			if (inputStream != null) {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				AllergySymptomsParser handler = new AllergySymptomsParser();
				// The SAX parser pushes events into AllergySymptomsParser, which builds the list
				// that is read back once parsing ends.
				sp.parse(new InputSource(inputStream), handler);
				if (handler.getSymptomsDataList() != null && handler.getSymptomsDataList().size() > 0) {
					allergySymptomsDataList = handler.getSymptomsDataList();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			Utils.closeQuietly(inputStream);
		}
		return allergySymptomsDataList;
	}
	
	// read and parse the citystatemapping.xml from assets
	public static TreeMap<String, String> parseStaticCityStateList(Context mContext)
	{
		// Same flow as the symptom list: null on any failure or empty result, otherwise the
		// parser's TreeMap, which iterates in key order.
		TreeMap<String, String> cityStateDataList = null;
		AssetManager assetManger = mContext.getAssets();
		InputStream inputStream = null;
		try {
			inputStream = assetManger.open("citystatemapping.xml");
			if (inputStream != null) {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				CityStateListParser handler = new CityStateListParser();
				sp.parse(new InputSource(inputStream), handler);
				if (handler.getCityStateList() != null && handler.getCityStateList().size() > 0) {
					cityStateDataList = handler.getCityStateList();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			Utils.closeQuietly(inputStream);
		}
		return cityStateDataList;
	}

	// Inserts the predefined symptoms into the database, uploading them only if isOperationHasToModify is set.
	public static void saveAvailablePreDefinedSymptoms(WABaseActionBarActivity mContext, ArrayList<AvailableSymptomsDataBean> arraySymptoms, String currentMainUser, boolean isOperationHasToModify){
		Trace.d(TAG, "saveAvailablePreDefinedSymptoms()...");

		// This one timestamp goes into every sync record, while each local row gets its own
		// symTimestamp, so the stored and synced times can differ by a few milliseconds.
		long timestamp =  System.currentTimeMillis();

		String ownerId = UserDataSQLHelper.getOwnerUserId();
		ArrayList<HashMap<String, Object>> jsonDataArray = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		// A null list or missing database means nothing is inserted and nothing is uploaded.
		if(db != null && arraySymptoms != null){
			for(int i = 0; i < arraySymptoms.size(); i++){
				AvailableSymptomsDataBean symptomObject = arraySymptoms.get(i);
				Trace.d(TAG, "symptom name::"+symptomObject.getSymptomName());
				// Each row gets its own UUID, shared by the local row and its sync record so the
				// two can be matched later.
				String clientId = Utils.generateUUID();
				long symTimestamp =  System.currentTimeMillis();

				// Create a new map of values, where column names are the keys
				ContentValues values = new ContentValues();
				values.put("client_id", clientId);
				values.put("persona_id", currentMainUser);
				values.put("selected_status", symptomObject.getSelectedStatus());
				values.put("custom_status", symptomObject.getCustomStatus());
				values.put("name", symptomObject.getSymptomName());
				values.put("symptom_id", symptomObject.getSymptomId());
				values.put("timestamp", symTimestamp);

				// Insert the new row, returning the primary key value of the new row
				long j = db.insert("persona_available_symptoms", null, values);
				Trace.d(TAG, "insertedRowID::"+j);
				// A result of -1 means the insert failed; such a symptom produces no sync record
				// and does not set the flag.
				if(j != -1)
				{
					SharedPreferenceUtil.saveBooleanInSP(mContext, "SP_KEY_IS_SYMPTOMS_AVAILABLE", true);
					SSSCustomSymptomsBean symTrackerBean = new SSSCustomSymptomsBean();
					symTrackerBean.setSym_id(symptomObject.getSymptomId());
					symTrackerBean.setSym_name(symptomObject.getSymptomName());
					symTrackerBean.setTimeStamp(""+timestamp);
					symTrackerBean.setClient_id(clientId);

					HashMap<String, Object> sym_obj = AllergyTrackerSyncUtils.modifyCustomSymptoms(symTrackerBean, 1, false);

					jsonDataArray.add(sym_obj);
				}
			}

			// The records are used only for this immediate upload. They are not added to the
			// shared sync list, so with the flag false they are dropped.
			if(isOperationHasToModify)
			{
				// From Honeycomb on, executeOnExecutor with THREAD_POOL_EXECUTOR lets the upload
				// run in parallel with other AsyncTasks instead of waiting in the default serial
				// queue; older versions fall back to execute().
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					new UploadChangesTask(mContext, jsonDataArray, ownerId, ownerId, currentMainUser).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
				}
				else {
					new UploadChangesTask(mContext, jsonDataArray, ownerId, ownerId, currentMainUser).execute();
				}
			}

		}
	}

	//save med cabinet medication for current persona 
	static void saveMedicationForPersonaID(String persona_id, String drug_name, String drug_id) {
		// Adds a cabinet entry without checking for duplicates;
		// checkIfMedicationForPersonaIDExists is the check for that.
		Trace.d(TAG, "::: TrackerDataManager, saveMedicationForPersonaID \n\n");
		drug_name = drug_name.replaceAll("'","'");

		String clientID = Utils.generateUUID();
		long timestamp =  System.currentTimeMillis();
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		long rowId = -1;

		ArrayList<HashMap<String, Object>> jsonDataArray = new ArrayList<HashMap<String, Object>>();

		// The add record is built and queued whether or not the insert below succeeds.
		SSSMedCabinetBean drug_obj = new SSSMedCabinetBean();
		drug_obj.setTimeStamp(""+timestamp);

		ContentValues values = new ContentValues();

		// Create a new map of values, where column names are the keys
		values.put("client_id", clientID);
		values.put("persona_id", persona_id);
		values.put("medication_id", drug_id);
		values.put("medication_name", drug_name);
		values.put("timestamp", timestamp);

		drug_obj.setClientID(clientID);
		drug_obj.setDrugName(drug_name);
		drug_obj.setDrugID(drug_id);

		HashMap<String, Object> recordDict = AllergyTrackerSyncUtils.modifyMedCabinet(drug_obj, 1, false);

		jsonDataArray.add(recordDict);

		// Insert the new row, returning the primary key value of the new row
		rowId = db.insert("persona_available_medications", null, values);
		Trace.d(TAG, "insertedRowId::"+rowId);
		// A failed insert posts local message 605, the same code every failed insert or delete in
		// this class sends.
		if(rowId == -1)
		{
			// Insertion failed notify to UI 
			BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 605));
		}

		for(int i = 0; i < jsonDataArray.size(); i++)
		{
			((ArrayList<HashMap<String, Object>>) BelteNexApplication.getInstance().getAllergyTrackerObjectsToSync()).add(jsonDataArray.get(i));
		}
	}

	//add / delete medications from the db 
	static void toggleMedication(String drug, String persona_id, String displayDate, String drug_id)
	{
		// Whether the drug is already tracked for this persona and day decides between removing it
		// and adding it.
		Trace.d(TAG, "::: TrackerDataManager, toggleMedication \n\n");
		
		// The local row stores this timestamp, while the sync record carries
		// timestampForDrugTracker, taken a moment later.
		long timestamp =  System.currentTimeMillis();
		drug = drug.replaceAll("'","'");
		String clientID = Utils.generateUUID();

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		boolean isDrugAlreadyExist = checkIfMedicationSelectedToday(drug, persona_id, displayDate);

		String countQuery = "";
		long timestampForDrugTracker =  System.currentTimeMillis();

		ArrayList<HashMap<String, Object>> jsonDataArray = new ArrayList<HashMap<String, Object>>();

		SSSDrugTrackerBean drug_obj = new SSSDrugTrackerBean();
		drug_obj.setTimeStamp(""+timestampForDrugTracker);
		
		if(isDrugAlreadyExist)
		{
			Trace.d(TAG, "Deleting Tracked Medication");
			int count = 0;
			String client_id = AllergyTrackerSyncUtils.getClientIDFromTrackedMedicationFromPersonaID(persona_id, drug, displayDate);
			// Every tracked row with this persona, name and date is removed, so duplicates go in
			// one toggle.
			count = db.delete("persona_tracked_medications", "persona_id = ? and medication_name = ? and display_date = ?", new String[]{persona_id, drug, displayDate});

			Trace.d(TAG, "count::"+count);

			drug_obj.setClientID(client_id);
			drug_obj.setEntryDate(displayDate);

			HashMap<String, Object> recordDict = AllergyTrackerSyncUtils.modifyDrugTracker(drug_obj, 3, false);

			jsonDataArray.add(recordDict);
		}
		else{
			Trace.d(TAG, "Adding Tracked Medication");
			// INSERT ... SELECT copies medication_id and name from the persona's cabinet rows with
			// this name. Nothing is tracked when the drug is not in the cabinet, and one row is
			// inserted per matching cabinet row. The drug_id argument only reaches the sync
			// record.
			countQuery = "insert into persona_tracked_medications (client_id,persona_id, medication_id, medication_name, display_date, timestamp) select ?, ?, medication_id, medication_name, ?, ? from persona_available_medications where persona_available_medications.medication_name = ? and persona_available_medications.persona_id = ?";

			drug_obj.setClientID(clientID);
			drug_obj.setDrugName(drug);
			drug_obj.setDrugID(drug_id);
			drug_obj.setEntryDate(displayDate);
			
			HashMap<String, Object> recordDict = AllergyTrackerSyncUtils.modifyDrugTracker(drug_obj, 1, false);

			jsonDataArray.add(recordDict);
			
			// Bind values fill the placeholders in text order: client id, persona, date and
			// timestamp for the inserted columns, then name and persona for the WHERE clause.
			db.execSQL(countQuery , new String[] {clientID, ""+persona_id, ""+displayDate, ""+timestamp, drug, ""+persona_id});
		}

		for(int i = 0; i < jsonDataArray.size(); i++)
		{
			((ArrayList<HashMap<String, Object>>) BelteNexApplication.getInstance().getAllergyTrackerObjectsToSync()).add(jsonDataArray.get(i));
		}
	}


	// check whether particular medication already selected for this persona 
	static boolean checkIfMedicationSelectedToday(String medication, String persona_id, String displayDateVal) {

		// The count query returns exactly one row, so the loop reads it once; true means at least
		// one tracked row matches persona, date and name.
		Trace.d(TAG, "::: TrackerDataManager, checkIfMedicationSelectedToday \n\n");

		Trace.d(TAG, "::: checkIfSymptomSelectedToday, "+medication);
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		String sqlQuery = "select count(*) from persona_tracked_medications where persona_id = ? AND display_date = ? AND medication_name = ?";

		Cursor cursor = db.rawQuery(sqlQuery, new String[]{""+persona_id, ""+displayDateVal, medication});
		int count = 0;

		if (cursor!= null && cursor.moveToFirst()) {
			do {
				count = cursor.getInt(0);

			} while (cursor.moveToNext());
		}
		cursor.close();

		if(count > 0)
		{
			Trace.d(TAG, "Medication exists for the persona");
			return true;
		}
		else{
			Trace.d(TAG, "Medication does not exist for the persona");
			return false;
		}

	}

	/**
	 * Counts only rows for the date whose mood is not null. A notes-only day returns false, which
	 * is what lets saveNoteForPersonaID delete such a day when its note is cleared.
	 */
	public static boolean checkIfOnlyMoodExistForPersona(String persona_id, String displayDateVal){

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		String sqlSelect = "SELECT count(*) from persona_mood where persona_id = ? AND display_date = ? and mood is not null";
		if(db != null)
		{
			Trace.d(TAG, "Notes checkIfOnlyMoodExistForPersona::"+sqlSelect);

			Cursor cursor = db.rawQuery(sqlSelect, new String[] {persona_id, displayDateVal});

			if(cursor != null && cursor.getCount() > 0)
			{
				int count = 0;
				if (cursor.moveToFirst()) {
					do {
						count = cursor.getInt(0);

					} while (cursor.moveToNext());
				}
				cursor.close();

				if(count > 0)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when any persona_mood row exists for the persona and date, whether it holds a mood,
	 * notes or both.
	 */
	public static boolean checkIfMoodExistForPersona(String persona_id, String displayDateVal) {

		boolean isMoodExist = false;

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		String sqlSelect = "SELECT count(*) from persona_mood where persona_id = ? AND display_date = ? ";
		if(db != null)
		{
			Trace.d(TAG, "Notes checkIfMoodExistForPersona::"+sqlSelect);

			Cursor cursor = db.rawQuery(sqlSelect, new String[] {persona_id, displayDateVal});

			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) {
					if(cursor.getInt(0) > 0)
					{
						isMoodExist = true;
					}
				}
				cursor.close();
			}
		}
		return isMoodExist;
	}

	public static int getMoodTodayForPersona(String persona_id, String displayDateVal)
	{
		// Returns 4 when the database is unavailable or no row exists for the date, and -1 when a
		// row exists with a null mood.
		int mood = 4; 

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		String sqlSelect = "SELECT ifnull(mood, -1) FROM persona_mood where persona_id = ? AND display_date = ?";
		if(db != null)
		{
			Trace.d(TAG, "Notes getMoodTodayPersona::"+sqlSelect);

			Cursor cursor = db.rawQuery(sqlSelect, new String[] {persona_id, displayDateVal});

			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) {
					mood = cursor.getInt(0);
				}
				cursor.close();
			}
		}
		return mood;
	}

	public static void deleteMoodForPersona(WABaseActionBarActivity mContext, String persona_id, String displayDateVal)
	{
		//Delete from Papi first as we have to get wellbeing , notes, zipcode before deleting.
		deleteMoodNotesFromPapiForPersona(mContext, persona_id, displayDateVal);

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		if(db != null)
		{
			int clientCount = 0;
			// A null date widens the delete to every persona_mood row of the persona. This matches
			// deleteMoodNotesFromPapiForPersona, which reads all dates in that case.
			if(displayDateVal == null)
			{
				clientCount = db.delete("persona_mood", "persona_id = ?", new String[]{persona_id});
			}
			else {
				clientCount = db.delete("persona_mood", "persona_id = ? and display_date = ?", new String[]{persona_id, displayDateVal});
			}
			Trace.d(TAG, "Notes deleteMoodForPersona::"+clientCount);

		}
	}

	// get zip from mood for particular persona_id
	public static String getZipFromMoodForPersona(String persona_id, String displayDateVal){

		// Returns "" when no row exists; a row with a null zip column gives null from getString.
		String[] selectionArgs = new String[]{persona_id, displayDateVal};

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		String sqlSelect = "SELECT zip FROM persona_mood WHERE persona_id = ?  and display_date = ? ";
		Trace.d(TAG, "Notes getMoodTodayPersona::"+sqlSelect);

		Cursor cursor = db.rawQuery(sqlSelect, selectionArgs);

		String zip = "";

		if(cursor != null && cursor.getCount() > 0)
		{
			if (cursor.moveToFirst()) {
				zip = cursor.getString(0);
			}
			cursor.close();
		}
		else if(cursor != null)
			cursor.close();
		return zip;
	}
	
	//add / delete commonly used symptoms from the db 
	public static void toggleSelectedSymptom(String symptom_id, String persona_id, String displayDateVal)
	{
		Trace.d(TAG, "toggleSelectedSymptom symptom_id:"+symptom_id);
		// The new UUID is used only when the symptom is being added; a removal reuses the stored
		// client_id.
		String clientID = Utils.generateUUID();
		long timestamp =  System.currentTimeMillis();
		// Captured before the toggle, so further down it means the symptom was selected when the
		// call began.
		boolean isSymptomExist = checkIfSymptomExist(symptom_id, persona_id);

		ArrayList<HashMap<String, Object>> jsonDataArray = new ArrayList<HashMap<String, Object>>();

		long currentTimestamp =  System.currentTimeMillis();
		SSSUserSymptomsBean sym_obj = new SSSUserSymptomsBean();
		sym_obj.setSym_id(symptom_id);
		sym_obj.setTimeStamp(""+currentTimestamp);

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		long rowId = -1;
		if(isSymptomExist)
		{
			Trace.d(TAG, "DELETING SYMPTOM");
			int count = 0;

			// The stored client_id is read before the delete because the delete removes its row.
			// The null date sends getClientIDFromPersonaID to its persona and symptom_id query.
			String client_id = getClientIDFromPersonaID(persona_id, null, symptom_id, "persona_selected_symptoms");

			sym_obj.setClient_id(client_id);

			HashMap<String, Object> recordDict = AllergyTrackerSyncUtils.modifyUserSymptoms(sym_obj, 3, false);

			jsonDataArray.add(recordDict);

			if(db != null)
			{
				count = db.delete("persona_selected_symptoms", "persona_id=? and symptom_id=?", new String[]{persona_id, symptom_id});

				Trace.d(TAG, "noOfRowsDeleted::"+count);
				// Zero deleted rows counts as a failure and posts message 605, even though the
				// existence check found a row.
				if(count == 0) // number of rows deleted incase of failure
				{
					// Deletion failed notify to UI 
					BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 605));
				}
			}
		}
		else{
			Trace.d(TAG, "ADDING SYMPTOM");

			sym_obj.setClient_id(clientID);

			HashMap<String, Object> recordDict = AllergyTrackerSyncUtils.modifyUserSymptoms(sym_obj, 1, false);

			jsonDataArray.add(recordDict);

			if(db != null)
			{
				// Create a new map of values, where column names are the keys
				ContentValues values = new ContentValues();
				values.put("client_id", clientID);
				values.put("persona_id", persona_id);
				values.put("symptom_id", symptom_id);
				values.put("timestamp", timestamp);

				// Insert the new row, returning the primary key value of the new row
				rowId = db.insert("persona_selected_symptoms", null, values);
				Trace.d(TAG, "insertedRowId::"+rowId);
				if(rowId == -1) // rowid incase failure
				{
					// Insertion failed notify to UI 
					BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 605));
				}
			}
		}

		for(int i =0;i<jsonDataArray.size();i++)
		{
			((ArrayList<HashMap<String, Object>>) BelteNexApplication.getInstance().getAllergyTrackerObjectsToSync()).add(jsonDataArray.get(i));
		}

		// Keeps the day in step with the selection. Removing a selected symptom also untracks it
		// for the date if it was tracked, and adding one also tracks it if it was not. Each
		// toggleTrackedSymptom call queues its own sync record.
		boolean isSymptomExistForPersona = checkIfSymptomSelectedToday(symptom_id, persona_id, displayDateVal);
		if(isSymptomExist)	//if user deletes commonly used symptom from the list, delete it from the date if it has.
		{
			if(isSymptomExistForPersona)
			{
				toggleTrackedSymptom(symptom_id, persona_id, displayDateVal);
			}
		}
		else { // if user added commonly used symptom to list also add to selected todays query if it doesn't exist
			if(!isSymptomExistForPersona)
			{
				toggleTrackedSymptom(symptom_id, persona_id, displayDateVal);
			}
		}
	}

	// check whether symptom already selected or not 
	public static boolean checkIfSymptomExist(String symptom_id, String persona_id){
		// Any row in persona_selected_symptoms for this persona and symptom means it is selected;
		// the rows' contents are not read.
		Trace.d(TAG, "checkIfSymptomExist() called...");

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		boolean isSymptomExist = false;
		Cursor cursor = null;

		if(db != null)
		{
			cursor = db.rawQuery("select * from persona_selected_symptoms where persona_id=? and symptom_id=?", new String[]{persona_id, symptom_id});
			if(cursor != null && cursor.getCount() > 0)
			{
				isSymptomExist = true;
			}
			if(cursor != null)
			{
				cursor.close();
			}
		}

		if(isSymptomExist)
		{
			Trace.d(TAG, "SYMPTOM EXIST ALREADY FOR THAT PERSONA");
		}
		else{
			Trace.d(TAG, "SYMPTOM DOES NOT EXIST FOR THAT PERSONA");
		}

		return isSymptomExist;
	}
	
	// get the clientID for the entityID respectivly
	public static String getClientIDFromPersonaID(String persona_id, String displayDateVal, String entity_id, String tableString)
	{
		// Four shapes of query are chosen. A date plus an entity filters by persona, date and
		// symptom_id; a date alone by persona and date; no date with persona_selected_symptoms by
		// persona and symptom_id; anything else by persona only. The table name is spliced into
		// the SQL text, while values are bound.
		Trace.d(TAG, "tableString:"+tableString+"::displayDateVal::"+displayDateVal);
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		String sqlSelect = "";
		String[] selectionArgs;

		if(displayDateVal != null)
		{
			if(entity_id != null)
			{
				sqlSelect = "SELECT client_id FROM "+tableString+" where persona_id = ? AND display_date = ? AND symptom_id = ?";
				selectionArgs = new String[]{""+persona_id, displayDateVal, entity_id};
			}
			else
			{
				sqlSelect = "SELECT client_id FROM "+tableString+" where persona_id = ? AND display_date = ?";
				selectionArgs = new String[]{""+persona_id, displayDateVal};
			}
		}
		else
		{
			// The entity id is always matched against a symptom_id column, so tables used with an
			// entity id need that column.
			if(tableString != null && tableString.equalsIgnoreCase("persona_selected_symptoms"))
			{
				sqlSelect = "SELECT client_id FROM "+tableString+" where persona_id = ? AND symptom_id = ?";
				selectionArgs = new String[]{""+persona_id, ""+entity_id};
			}
			else
			{
				sqlSelect = "SELECT client_id FROM "+tableString+" where persona_id = ?";
				selectionArgs = new String[]{""+persona_id};
			}
		}

		Trace.d(TAG, "dynamicQuery:"+sqlSelect);

		String clientID ="";
		if(db != null && sqlSelect != null)
		{
			Cursor cursor = db.rawQuery(sqlSelect, selectionArgs);

			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) {
					// Only the first matching row is used; "" is returned when nothing matches or
					// the stored client_id is null.
					String value = cursor.getString(0);
					if(value != null)
						clientID = value;
				}
				cursor.close();
			}
			else if(cursor != null)
				cursor.close();
		}

		Trace.d(TAG, "RETURN clientID:"+clientID);
		return clientID;
	}
	
	// check whether symptom already selected or not 
	public static boolean checkIfSymptomSelectedToday(String symptom_id, String persona_id, String displayDateVal){
		// Any row in persona_tracked_symptoms with this exact persona, date and symptom counts as
		// tracked on that day.
		Trace.d(TAG, "checkIfSymptomSelectedToday() called...");

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		boolean isSymptomExist = false;
		Cursor cursor = null;

		if(db != null)
		{
			cursor = db.rawQuery("select * from persona_tracked_symptoms where persona_id =? AND display_date = ? AND symptom_id = ?", new String[]{persona_id, displayDateVal, symptom_id});
			if(cursor != null && cursor.getCount() > 0)
			{
				isSymptomExist = true;
			}
			if(cursor != null)
			{
				cursor.close();
			}
		}

		if(isSymptomExist)
		{
			Trace.d(TAG, "SYMPTOM EXIST ALREADY FOR THAT PERSONA TODAY");
		}
		else{
			Trace.d(TAG, "SYMPTOM DOES NOT EXIST FOR THAT PERSONA");
		}

		return isSymptomExist;
	}

	//add / delete symptoms from the db 
	public static void toggleTrackedSymptom(String symptom_id, String persona_id, String displayDateVal)
	{
		Trace.d(TAG, "toggleTrackedSymptom() called...");
		// The new UUID is only used when the symptom is being tracked; untracking reuses the
		// stored client_id.
		String clientID = Utils.generateUUID();

		long timestamp =  System.currentTimeMillis();

		// Tracked state for this persona, symptom and day decides between deleting and inserting,
		// so calling twice returns to the starting state.
		boolean isSymptomExistForPersona = checkIfSymptomSelectedToday(symptom_id, persona_id, displayDateVal);

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		long rowId = -1;

		long SymTimestamp =  System.currentTimeMillis();

		ArrayList<HashMap<String, Object>> jsonDataArray = new ArrayList<HashMap<String, Object>>();

		SSSSymTrackerBean sym_obj = new SSSSymTrackerBean();
		sym_obj.setSym_id(symptom_id);
		sym_obj.setTimeStamp(""+SymTimestamp);

		if(isSymptomExistForPersona)
		{
			Trace.d(TAG, "DELETING TRACKED SYMPTOM");
			int count = 0;

			// The client_id is read before the delete so the delete record names the row being
			// removed.
			String client_id = getClientIDFromPersonaID(persona_id, displayDateVal, symptom_id, "persona_tracked_symptoms");

			sym_obj.setClient_id(client_id);
			sym_obj.setEntrydate(displayDateVal);

			HashMap<String, Object> recordDict = AllergyTrackerSyncUtils.modifySymptomTracker(sym_obj, 3, false);

			jsonDataArray.add(recordDict);

			if(db != null)
			{
				// Every row matching the persona, symptom and date goes; zero deleted rows is
				// treated as a failure below.
				count = db.delete("persona_tracked_symptoms", "persona_id =? and symptom_id =? and display_date =?", new String[]{persona_id, symptom_id, displayDateVal});

				Trace.d(TAG, "noOfRowsDeleted::"+count);
				if(count == 0) // number of rows deleted incase of failure
				{
					// Deletion failed notify to UI 
					BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 605));
				}
			}
		}
		else{
			// New rows get the fresh UUID, and the same id goes into the add record so server and
			// local rows can be matched.
			Trace.d(TAG, "ADDING TRACKED SYMPTOM");
			sym_obj.setClient_id(clientID);
			sym_obj.setEntrydate(displayDateVal);

			HashMap<String, Object> recordDict = AllergyTrackerSyncUtils.modifySymptomTracker(sym_obj, 1, false);

			jsonDataArray.add(recordDict);

			if(db != null)
			{
				// Create a new map of values, where column names are the keys
				ContentValues values = new ContentValues();
				values.put("client_id", clientID);
				values.put("persona_id", persona_id);
				values.put("symptom_id", symptom_id);
				values.put("display_date", displayDateVal);
				values.put("timestamp", timestamp);

				// Insert the new row, returning the primary key value of the new row
				rowId = db.insert("persona_tracked_symptoms", null, values);

				Trace.d(TAG, "insertedRowId::"+rowId);
				if(rowId == -1) // rowid in caes of failure, show error as insertion failed
				{
					// Insertion failed notify to UI 
					BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 605));
				}
			}
		}
		for(int i = 0; i < jsonDataArray.size(); i++)
		{
			((ArrayList<HashMap<String, Object>>) BelteNexApplication.getInstance().getAllergyTrackerObjectsToSync()).add(jsonDataArray.get(i));
		}
	}

	// delete mood notes from papi for logged in personaid
	public static void deleteMoodNotesFromPapiForPersona(WABaseActionBarActivity mContext, String personaID, String display_date)
	{
		// Builds one delete record, code 3, for every stored mood row of the persona on the date,
		// or on all dates when the date is null or empty. They are uploaded at once rather than
		// queued. The rows must still exist, since they supply the client ids.
		ArrayList<HashMap<String, Object>> sssJsonDataArray = new ArrayList<HashMap<String,Object>>();
		ArrayList<SSSAllergyTrackerBean> moodTrackerArray = getMoodAllergyTrackerForPersona(personaID, display_date);

		String ownerId = UserDataSQLHelper.getOwnerUserId();
		if(moodTrackerArray != null && moodTrackerArray.size() > 0)
		{
			for(int i = 0; i < moodTrackerArray.size(); i++)
			{
				HashMap<String,Object> jsonDic = AllergyTrackerSyncUtils.modifyMoodNotesTracker(moodTrackerArray.get(i), 3, false);
				sssJsonDataArray.add(jsonDic);
			}
		}

		Trace.d(TAG, "deleteMoodNotesFromPapiForPersona::jsonDataArray::"+sssJsonDataArray);

		// When the persona has no mood rows for the date, no task is started.
		if(sssJsonDataArray.size() !=  0)
		{
			if(sssJsonDataArray != null && sssJsonDataArray.size() > 0)
			{
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					new UploadChangesTask(mContext, sssJsonDataArray, ownerId, ownerId, personaID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
				}
				else {
					new UploadChangesTask(mContext, sssJsonDataArray, ownerId, ownerId, personaID).execute();
				}
			}
		}
	}
	
	// get symptom name for symptom id
	public static String getSymptomNameForSymptomId(String symptom_id)
	{
		Trace.d(TAG, "getSymptomNameForSymptomId() called...");

		String symptom_name = "";

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		if(db != null)
		{
			// Takes the first catalogue row with this id from any persona; "" when there is none
			// or its name is null.
			String query = "select name from persona_available_symptoms where symptom_id = ?";

			Cursor cursor = db.rawQuery(query, new String[] {symptom_id});


			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) {
					String value = cursor.getString(0);
					if(value != null)
						symptom_name = value;
				}
				cursor.close();
			}
			else if(cursor != null)
				cursor.close();
		}
		return symptom_name;
	}

	/**
	 * Returns the symptom ids tracked for the persona on the given day, skipping null ids and
	 * keeping storage order.
	 */
	public static ArrayList<String> getTrackedSymptomsTodayForPersona(String persona_id, String displayDateVal)
	{
		Trace.d(TAG, "getTrackedSymptomsTodayForPersona() called...");
		ArrayList<String> symptomIdList = new ArrayList<String>();
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		if(db != null)
		{
			String query = "SELECT symptom_id FROM persona_tracked_symptoms where persona_id = ? AND display_date = ?";

			Cursor cursor = db.rawQuery(query, new String[] {persona_id, displayDateVal});


			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) {
					while (cursor.isAfterLast() == false){
						String value = cursor.getString(0);
						if(value != null)
						{
							symptomIdList.add(value);
							Trace.d(TAG, "symptomId:"+value);
						}

						cursor.moveToNext();
					}
				}
				cursor.close();
			}
			else if(cursor != null)
				cursor.close();
		}
		return symptomIdList;
	}

	// get mood entries of the persona from the local db, for one date or for all dates
	public static ArrayList<SSSAllergyTrackerBean> getMoodAllergyTrackerForPersona(String loggedInPersonaId,String display_date){

		// Returns null, not an empty list, when the database is unavailable or no rows match;
		// callers such as deleteMoodNotesFromPapiForPersona check for that.
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		String sqlSelect = "";
		if(db != null)
		{
			String[] whereArgs = new String[]{loggedInPersonaId};
			String[] whereArgsForSpecificDate = new String[]{loggedInPersonaId, display_date};

			Cursor cursor = null;
			// A null or empty date selects every mood row of the persona; otherwise only the one
			// day.
			if(display_date != null && display_date.length() > 0)
			{
				Trace.d(TAG, "DISPLAY DATE AVAILABLE, GET SPECIFIC DATE::"+display_date);
				sqlSelect = "SELECT client_id,display_date,mood,remote_id,timestamp,notes,zip FROM persona_mood WHERE persona_id = ? AND display_date = ?";
				cursor = db.rawQuery(sqlSelect, whereArgsForSpecificDate);
			}
			else{
				Trace.d(TAG, "NO DISPLAY DATE AVAILABLE, GET ALL ");
				sqlSelect = "SELECT client_id,display_date,mood,remote_id,timestamp,notes,zip FROM persona_mood WHERE persona_id = ?";
				cursor = db.rawQuery(sqlSelect, whereArgs);

			}

			if(cursor != null && cursor.getCount() > 0)
			{
				ArrayList<SSSAllergyTrackerBean> arrayListAllergy = new ArrayList<SSSAllergyTrackerBean>();
				if (cursor.moveToFirst())
				{
					do{
						SSSAllergyTrackerBean jsonObject = new SSSAllergyTrackerBean();

						jsonObject.setClient_id(cursor.getString(0)); 
						jsonObject.setEntry_date(cursor.getString(1)); // always pass YYYYMMDD
						// Mood is read as text, so a null mood column leaves wellbeing null in the
						// record.
						jsonObject.setWellbeing(cursor.getString(2));
						jsonObject.setRemote_id(cursor.getString(3));
						jsonObject.setTimeStamp(cursor.getString(4));
						jsonObject.setNotes(cursor.getString(5));
						jsonObject.setZipcode(cursor.getString(6));

						arrayListAllergy.add(jsonObject);
					}while(cursor.moveToNext());
				}
				if (cursor!=null) {
					cursor.close();
				}

				return arrayListAllergy;
			}

		}
		return null;
	}

	public static void saveMoodForPersonaID(WABaseActionBarActivity mContext, String persona_id, int mood, String displayDateVal, String zipCode)
	{
		// Saves a mood by replacing the day's row: an existing row is deleted remotely and locally
		// and reinserted with a fresh client_id, then an add record is queued.
		Trace.d(TAG, "saveMoodForPersonaID() called...");

		String clientID = Utils.generateUUID();
		long timestamp =  System.currentTimeMillis();
		
		long timestampMood =  System.currentTimeMillis();

		ArrayList<HashMap<String, Object>> jsonDataArray = new ArrayList<HashMap<String, Object>>();

		SSSAllergyTrackerBean papi_obj = new SSSAllergyTrackerBean();
		papi_obj.setWellbeing(""+mood);
		papi_obj.setZipcode(zipCode);
		papi_obj.setTimeStamp(""+timestampMood);
		papi_obj.setEntry_date(displayDateVal);

		//check with display date only
		long rowMood = -1;
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		boolean isMoodExistForPersona = false;

		isMoodExistForPersona = checkIfMoodExistForPersona(persona_id, ""+displayDateVal);
		if(isMoodExistForPersona)
		{
			// The existing row's zip and notes are carried over; on this path the zipCode argument
			// only sits in the record until setZipcode overwrites it.
			String zip = getZipFromMoodForPersona(persona_id, displayDateVal);
			String notes = getNotesForPersona(persona_id, ""+displayDateVal);

			papi_obj.setZipcode(zip);
			papi_obj.setNotes(notes);

			// This deletion uploads a delete record for the old row before it is removed, so the
			// server drops the old client_id.
			deleteMoodForPersona(mContext, persona_id, ""+displayDateVal);

			if(db != null)
			{
				// Create a new map of values, where column names are the keys
				ContentValues moodValues = new ContentValues();
				moodValues.put("client_id", clientID);
				moodValues.put("persona_id", persona_id);
				moodValues.put("display_date", displayDateVal);
				moodValues.put("mood", mood);
				moodValues.put("notes", notes);
				moodValues.put("zip", zip);
				moodValues.put("timestamp", timestamp);

				// Insert the new row, returning the primary key value of the new row
				rowMood = db.insert("persona_mood", null, moodValues);

				Trace.d(TAG, "insertedRowId::"+rowMood);
				if(rowMood == -1) // rowid in caes of failure, show error as insertion failed
				{
					// Insertion failed notify to UI 
					BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 605));
				}
			}

			papi_obj.setClient_id(clientID);

			HashMap<String, Object> recordDict = AllergyTrackerSyncUtils.modifyMoodNotesTracker(papi_obj, 1, false);

			jsonDataArray.add(recordDict);
		}
		else{
			// A first mood for the day leaves the notes column unset, and getNotesForPersona later
			// reads it back as "" through ifnull.
			if(db != null)
			{
				// Create a new map of values, where column names are the keys
				ContentValues moodValues = new ContentValues();
				moodValues.put("client_id", clientID);
				moodValues.put("persona_id", persona_id);
				moodValues.put("display_date", displayDateVal);
				moodValues.put("mood", mood);
				moodValues.put("zip", zipCode);
				moodValues.put("timestamp", timestamp);
				
				// Insert the new row, returning the primary key value of the new row
				rowMood = db.insert("persona_mood", null, moodValues);
				Trace.d(TAG, "insertedRowId::"+rowMood);
				if(rowMood == -1) // rowid in caes of failure, show error as insertion failed
				{
					// Insertion failed notify to UI 
					BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 605));
				}
			}
			// Notes are sent as "" so the add record always carries a notes value.
			papi_obj.setNotes("");
			papi_obj.setClient_id(clientID);
			HashMap<String, Object> moodData = AllergyTrackerSyncUtils.modifyMoodNotesTracker(papi_obj, 1, false);
			jsonDataArray.add(moodData);
		}

		for(int k = 0; k < jsonDataArray.size(); k++)
		{
			((ArrayList<HashMap<String, Object>>) BelteNexApplication.getInstance().getAllergyTrackerObjectsToSync()).add(jsonDataArray.get(k));
		}
	}

	// get all 'available symptoms' that start with given 'beginningOf' string
	public static ArrayList<AvailableSymptomsDataBean> getAvailableSymptomsBeginningWith(String beginningOf) {

		// Matches catalogue rows of every persona whose name starts with the argument, in storage
		// order.
		ArrayList<AvailableSymptomsDataBean> arrSymptoms = new ArrayList<AvailableSymptomsDataBean>();
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		if(db != null) {
			Cursor cursor;
			String query = "select selected_status, custom_status, name, symptom_id " +
					"FROM persona_available_symptoms WHERE name like ?";

			// The "%" suffix makes this a prefix match. SQLite LIKE ignores ASCII case by default,
			// and any % or _ inside the argument also act as wildcards.
			cursor = db.rawQuery(query, new String[]{beginningOf + "%"});

			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) {
					do {
						AvailableSymptomsDataBean availableSymptomsBean = new AvailableSymptomsDataBean();
						availableSymptomsBean.setSelectedStatus(cursor.getInt(0));
						availableSymptomsBean.setCustomStatus(cursor.getInt(1));
						availableSymptomsBean.setSymptomName(cursor.getString(2));
						availableSymptomsBean.setSymptomId(cursor.getString(3));
						arrSymptoms.add(availableSymptomsBean);

					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			else if(cursor != null)
				cursor.close();
		}

		return arrSymptoms;
	}

	// check wether the symptom name doesnt already exist to allow for entry fields with no duplicates
	public static boolean checkIfAvailableSymptomNameExist(String symptomName) {
		// Uses exact equality, which is case-sensitive under SQLite's default collation, so a name
		// differing only in case is not reported as existing.
		boolean nameExist = false;

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		if(db != null)
		{
			Cursor cursor;
			String query = "SELECT name FROM persona_available_symptoms WHERE name = ?";
			cursor = db.rawQuery(query, new String[]{""+symptomName});

			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) {
					while (cursor.moveToNext()){
					}
					nameExist = true;
				}
				cursor.close();
			}
			else if(cursor != null)
				cursor.close();
		}
		return nameExist;
	}

	// save the list of symptoms, uploading them only if isOperationHasToModify is set
	public static void saveAvailableSymptoms(WABaseActionBarActivity mContext, ArrayList<AvailableSymptomsDataBean> arraySymptoms, String currentMainUser, boolean isOperationHasToModify){

		// Same flow as saveAvailablePreDefinedSymptoms without the shared-preference flag.
		// arraySymptoms is iterated unchecked and must not be null.
		long timestamp =  System.currentTimeMillis();

		String ownerId = UserDataSQLHelper.getOwnerUserId();
		ArrayList<HashMap<String, Object>> jsonDataArray = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		for(int i = 0; i < arraySymptoms.size(); i++){
			AvailableSymptomsDataBean symptomObject = arraySymptoms.get(i);
			String clientId = Utils.generateUUID();
			long symTimestamp =  System.currentTimeMillis();

			if(db != null)
			{
				// Create a new map of values, where column names are the keys
				ContentValues values = new ContentValues();
				values.put("client_id", clientId);
				values.put("persona_id", currentMainUser);
				values.put("selected_status", symptomObject.getSelectedStatus());
				values.put("custom_status", symptomObject.getCustomStatus());
				values.put("name", symptomObject.getSymptomName());
				values.put("symptom_id", symptomObject.getSymptomId());
				values.put("timestamp", symTimestamp);

				// Insert the new row, returning the primary key value of the new row
				long j = db.insert("persona_available_symptoms", null, values);
				Trace.d(TAG, "insertedRowId::"+j);
				// Only inserted rows produce records; with isOperationHasToModify false the
				// records are dropped, since nothing appends them to the shared sync list.
				if(j != -1)
				{
					SSSCustomSymptomsBean symTrackerBean = new SSSCustomSymptomsBean();
					symTrackerBean.setSym_id(symptomObject.getSymptomId());
					symTrackerBean.setSym_name(symptomObject.getSymptomName());
					symTrackerBean.setTimeStamp(""+timestamp);
					symTrackerBean.setClient_id(clientId);

					HashMap<String, Object> sym_obj = AllergyTrackerSyncUtils.modifyCustomSymptoms(symTrackerBean, Integer.parseInt("1"), false);
					jsonDataArray.add(sym_obj);
				}
			}
		}

		if(isOperationHasToModify)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				new UploadChangesTask(mContext, jsonDataArray, ownerId, ownerId, currentMainUser).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
			}
			else {
				new UploadChangesTask(mContext, jsonDataArray, ownerId, ownerId, currentMainUser).execute();
			}
		}
	}
	
	// count how often the symptom is tracked
	public static int getAvailableCustomSymptomIdCount(String symptom_id, String persona_id)
	{
		// Counts tracked rows for this symptom id over every persona and date; 0 when there are
		// none or the database is unavailable.
		int availableCount = 0;
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		if(db != null)
		{
			String query = "select count(*) FROM persona_tracked_symptoms WHERE symptom_id = ?";
			Cursor cursor = db.rawQuery(query, new String[]{""+symptom_id});

			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) {
					availableCount = cursor.getInt(0);
				}
				cursor.close();
			}
		}
		return availableCount;
	}

	// delete a custom symptom and create its new object that will be used for syncing to the server
	public static void deleteAvailableCustomSymptomId(String symptom_id, String persona_id) { 

		// Removes a custom symptom from the catalogue and queues one delete record for it.
		long timestamp =  System.currentTimeMillis();

		ArrayList<HashMap<String, Object>> jsonDataArray = new ArrayList<HashMap<String, Object>>();

		SSSCustomSymptomsBean symTrackerBean = new SSSCustomSymptomsBean();
		symTrackerBean.setSym_id(symptom_id);
		symTrackerBean.setTimeStamp(""+timestamp);
		// The client id is looked up before the delete because the catalogue row being removed
		// supplies it.
		String client_id = AllergyTrackerSyncUtils.getClientIDFromAvailableSymptomsWithID(symptom_id);

		symTrackerBean.setClient_id(client_id);

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		int deleteCount = 0;
		if(db != null)
		{
			String whereClause = "symptom_id = ? AND custom_status = 1";
			String[] whereArgs = new String[] { symptom_id };
			// Only rows with custom_status = 1 are deleted, so a predefined symptom with the same
			// id stays. The delete record below is queued even when nothing was deleted.
			deleteCount = db.delete("persona_available_symptoms", whereClause, whereArgs);
			Trace.d(TAG, "deletedRowsCount::"+deleteCount);
		}

		HashMap<String, Object> sym_obj = AllergyTrackerSyncUtils.modifyCustomSymptoms(symTrackerBean, Integer.parseInt("3"), false);

		jsonDataArray.add(sym_obj);

		for(int k =0; k < jsonDataArray.size();k++)
		{
			((ArrayList<HashMap<String, Object>>) BelteNexApplication.getInstance().getAllergyTrackerObjectsToSync()).add(jsonDataArray.get(k));
		}

	}
	
	// delete the custom symptom from all selected symptoms and queue the deletes for syncing
	public static void deleteSelectedCustomSymptomId(String symptom_id, String persona_id) { 

		// Queues one delete record per selection of the symptom, then removes those selections
		// locally.
		long timestamp =  System.currentTimeMillis();

		ArrayList<HashMap<String, Object>> jsonDataArray = new ArrayList<HashMap<String, Object>>();

		// Client ids are gathered before the local delete, which would otherwise leave nothing to
		// read them from.
		ArrayList<String> client_id_array = AllergyTrackerSyncUtils.getSelectedSymptomsClientIds(symptom_id);

		for (int i = 0; i < client_id_array.size(); i++) {
			SSSUserSymptomsBean userSymTrackerBean = new SSSUserSymptomsBean();
			userSymTrackerBean.setSym_id(symptom_id);
			userSymTrackerBean.setTimeStamp(""+timestamp);
			userSymTrackerBean.setClient_id(client_id_array.get(i));

			HashMap<String, Object> userSym_obj = AllergyTrackerSyncUtils.modifyUserSymptoms(userSymTrackerBean, Integer.parseInt("3"), false);
			jsonDataArray.add(userSym_obj);
		}
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		if(db != null)
		{
			String whereUserSelectedSymptomClause = "symptom_id = ?";
			String[] whereUserSelectedSymptomArgs = new String[] { symptom_id };
			// The delete filters by symptom_id only, so the symptom's selections go for every
			// persona.
			int deleteCount = db.delete("persona_selected_symptoms", whereUserSelectedSymptomClause, whereUserSelectedSymptomArgs);	
			Trace.d(TAG, "deletedRowsCount::"+deleteCount);
		}

		for(int k =0;k<jsonDataArray.size();k++)
		{
			((ArrayList<HashMap<String, Object>>) BelteNexApplication.getInstance().getAllergyTrackerObjectsToSync()).add(jsonDataArray.get(k));
		}
	}

	// delete the custom symptom from all tracked symptoms and queue the deletes for syncing
	public static void deleteTrackedCustomSymptomId(String symptom_id, String persona_id) { 

		// Same as the selected-symptom variant but for tracked days: one delete record per tracked
		// row, then a local delete by symptom_id across personas and dates.
		long timestamp =  System.currentTimeMillis();

		ArrayList<HashMap<String, Object>> jsonDataArray = new ArrayList<HashMap<String, Object>>();

		ArrayList<String> client_id_array = AllergyTrackerSyncUtils.getTrackedSymptomsClientIds(symptom_id);

		for (int i = 0; i < client_id_array.size(); i++) {
			SSSSymTrackerBean userSymTrackerBean = new SSSSymTrackerBean();
			userSymTrackerBean.setSym_id(symptom_id);
			userSymTrackerBean.setTimeStamp(""+timestamp);
			userSymTrackerBean.setClient_id(client_id_array.get(i));

			HashMap<String, Object> userSym_obj = AllergyTrackerSyncUtils.modifySymptomTracker(userSymTrackerBean, Integer.parseInt("3"), false);
			jsonDataArray.add(userSym_obj);
		}
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		if(db != null)
		{
			String whereUserSelectedSymptomClause = "symptom_id = ?";
			String[] whereUserSelectedSymptomArgs = new String[] { symptom_id };
			int deleteCount = db.delete("persona_tracked_symptoms", whereUserSelectedSymptomClause, whereUserSelectedSymptomArgs);	
			Trace.d(TAG, "deletedRowsCount::"+deleteCount);
		}

		for(int k =0;k<jsonDataArray.size();k++)
		{
			((ArrayList<HashMap<String, Object>>) BelteNexApplication.getInstance().getAllergyTrackerObjectsToSync()).add(jsonDataArray.get(k));
		}

	}

	public static Date getMinMedicationsDay(String personaid)
	{
		// Formatting today as yyyyMMdd and parsing it back gives today at local midnight, the
		// value returned when the persona has no tracked medications.
		SimpleDateFormat yearMonthDayDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String currentYearMonthDayStr = yearMonthDayDateFormat.format(new Date());
		Date yearMonthDayAtMidnight = null;

		try {
			yearMonthDayAtMidnight = (Date)yearMonthDayDateFormat.parse(currentYearMonthDayStr);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		Date minimumMedsDateVal = yearMonthDayAtMidnight;

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		if(db != null)
		{
			// min() over fixed-width yyyyMMdd strings gives the earliest day. With no rows it
			// still returns one NULL row, which the null check skips, so the default stays.
			String sqlSelect = "SELECT min(display_date) FROM persona_tracked_medications where persona_id = ?";

			Cursor cursor = db.rawQuery(sqlSelect, new String[]{personaid});

			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) {
					do {
						String minVal = cursor.getString(0);
						if(minVal != null && !minVal.trim().equals(""))
						{
							try {
								minimumMedsDateVal = yearMonthDayDateFormat.parse(minVal);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		return minimumMedsDateVal;
	}

	// get minimum notes day for the persona
	public static Date getMinMoodNotesDay(String personaid)
	{
		SimpleDateFormat yearMonthDayDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String currentYearMonthDayStr = yearMonthDayDateFormat.format(new Date());
		Date yearMonthDayAtMidnight = null;

		try {
			yearMonthDayAtMidnight = (Date)yearMonthDayDateFormat.parse(currentYearMonthDayStr);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		Date minimumMedsDateVal = yearMonthDayAtMidnight;

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		if(db != null)
		{
			// Only rows with mood = 2 count here; with none, today at midnight is returned.
			String sqlSelect = "SELECT min(display_date) FROM persona_mood where persona_id = ? and mood = 2";

			Cursor cursor = db.rawQuery(sqlSelect, new String[]{personaid});

			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) {
					do {
						String minVal = cursor.getString(0);
						if(minVal != null && !minVal.trim().equals(""))
						{
							try {
								minimumMedsDateVal = yearMonthDayDateFormat.parse(minVal);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		return minimumMedsDateVal;
	}

	public static Date getMinSymptomsDay(String personaId)
	{
		SimpleDateFormat yearMonthDayDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String currentYearMonthDayStr = yearMonthDayDateFormat.format(new Date());
		Date yearMonthDayAtMidnight = null;

		try {
			yearMonthDayAtMidnight = (Date)yearMonthDayDateFormat.parse(currentYearMonthDayStr);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		Date minimumSymptomsDateVal = yearMonthDayAtMidnight;

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		if(db != null)
		{
			// Earliest tracked-symptom day for the persona, by the same string-min rule, with
			// today at midnight as the fallback.
			String sqlSelect = "SELECT min(display_date) FROM persona_tracked_symptoms where persona_id = ?";

			Cursor cursor = db.rawQuery(sqlSelect, new String[]{personaId});

			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) {
					do {
						String minVal = cursor.getString(0);
						if(minVal != null && !minVal.trim().equals(""))
						{
							try {
								minimumSymptomsDateVal = yearMonthDayDateFormat.parse(minVal);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		return minimumSymptomsDateVal;
	}

	// 1, get the unique month value by which we are going to count number of instances.
	public static TreeMap<String,Integer> getTrackerMonthlyCountDict(String persona_id)
	{
		// Step one collects each distinct day on which the persona has a mood row, tracked symptom
		// or tracked medication.
		TreeMap<String, Integer> displayDateWithCountDict = new TreeMap<String, Integer>();
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		if(db != null)
		{
			// UNION removes days repeated across the three tables, so a day with both a mood and a
			// symptom is counted once.
			String sqlSelect = "select display_date from persona_mood where persona_id = ? " +
					"and display_date is not null and length(display_date) >0 " +
					"union " +
					"select display_date from persona_tracked_symptoms where persona_id = ? " +
					"and display_date is not null and length(display_date) >0 " +
					"union " +
					"select display_date from persona_tracked_medications where persona_id = ? " +
					"and display_date is not null and length(display_date) >0 ";


			Cursor cursor = db.rawQuery(sqlSelect, new String[]{persona_id, persona_id, persona_id});

			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst())
				{
					while (cursor.isAfterLast() == false)
					{
						String minVal = cursor.getString(0);
						if(minVal != null && !minVal.trim().equals(""))
						{
							// The TreeMap keeps keys sorted and unique; the stored 1 only marks
							// that the day exists.
							if(!displayDateWithCountDict.containsKey(minVal))
							{
								displayDateWithCountDict.put(minVal,1);
							}
						}

						cursor.moveToNext();

					}
				}
			}
			if (cursor!=null) {
				cursor.close();
			}
		}
		Set<String> displayDateWithFullDate = displayDateWithCountDict.keySet();
		// 2, get the upto year and month only.
		Iterator<String> iter = displayDateWithFullDate.iterator();
		// Step two counts distinct days per month. For example, days 03 and 17 of one month and
		// day 02 of the next give counts 2 and 1.
		TreeMap<String, Integer> displayDateWithMonthDict = new TreeMap<String, Integer>();
		while(iter != null && iter.hasNext())
		{
			String yearmonthday = (String) iter.next();
			// The first six characters of a yyyyMMdd key are its yyyyMM month, which sorts in the
			// TreeMap in time order.
			String yearmonth = yearmonthday.substring(0, 6); //get the value upto year month only.
			if(displayDateWithMonthDict.containsKey(yearmonth))
			{
				int currentVal = displayDateWithMonthDict.get(yearmonth);
				displayDateWithMonthDict.put(yearmonth,(currentVal+1));
			}
			else
			{
				displayDateWithMonthDict.put(yearmonth,1);
			}
		}
		return displayDateWithMonthDict;
	}

	public static ArrayList<AllergySummaryDataBean> getSpecialMoodDaysForPersona(String persona_id, Date fromDate, Date toDate)
	{
		// Lists days between fromDate and toDate, both inclusive, whose mood is 2, each with its
		// medication and symptom names. Both dates are formatted unconditionally and must not be
		// null.
		ArrayList<AllergySummaryDataBean> displayDateWithCountDict = new ArrayList<AllergySummaryDataBean>();

		SimpleDateFormat yearMonthDayDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

		// Both bounds use yyyyMMdd, so between compares them with stored dates in plain string
		// order.
		String strFrom = yearMonthDayDateFormat.format(fromDate);
		String strTo = yearMonthDayDateFormat.format(toDate);

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		if(db != null)
		{
			//Database table specific query
			String sqlStatement = "SELECT display_date, mood, zip FROM persona_mood where persona_id = ? AND display_date between ? and ? and mood = 2";

			Cursor cursor = db.rawQuery(sqlStatement, new String[]{""+persona_id, strFrom, strTo});

			if(cursor != null && cursor.moveToFirst())
			{
				do
				{
					AllergySummaryDataBean asd = new AllergySummaryDataBean();

					// If the stored date does not parse, dateFromString stays null.
					// getSelectedMedicationsForDate then queries with "", so that day's medication
					// list comes back empty.
					String minVal = cursor.getString(0); // date yyyyMMdd
					int mood = cursor.getInt(1);
					String zip = cursor.getString(2);

					asd.setMoodValue(mood);
					asd.setDisplayDate(minVal);
					asd.setZip(zip);

					Date dateFromString = null;
					try {
						dateFromString = yearMonthDayDateFormat.parse(minVal);

					} catch (ParseException e) {
						e.printStackTrace();
					}

					// Each listed day runs two more queries, one for medication names and one for
					// symptom names.
					ArrayList<String> arrMedications = getSelectedMedicationsForDate(persona_id ,dateFromString);
					ArrayList<String> arrSymptoms = getTrackedSymptomsForPersona(persona_id , minVal);

					asd.setArrMedications(arrMedications);
					asd.setArrSymptoms(arrSymptoms);
					displayDateWithCountDict.add(asd);	
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		return displayDateWithCountDict;
	}

	public static TreeMap<String, AllergySummaryDataBean> getSpecialMoodDaysForPersonaDict(String persona_id, Date fromDate, Date toDate)
	{
		// Builds a per-day summary for a date range, keyed and sorted by yyyyMMdd, mixing mood
		// days with days that only have medications or symptoms.
		TreeMap<String, AllergySummaryDataBean> displayDateWithCountDict = new TreeMap<String, AllergySummaryDataBean>();

		SimpleDateFormat yearMonthDayDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

		// A null bound is left as an empty string instead of being formatted.
		String strFrom = "";
		String strTo = "";

		if(fromDate != null)
		{
			strFrom = yearMonthDayDateFormat.format(fromDate);
		}

		if(toDate != null)
		{
			strTo =yearMonthDayDateFormat.format(toDate);
		}

		Trace.d(TAG, "strFrom::"+strFrom+"::strTo::"+strTo);

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		// The mood column carries a marker per branch: the stored mood, or -1 when null, for mood
		// days; -2 for medication days with neither a mood nor tracked symptoms; -3 for symptom
		// days without a mood. UNION collapses the identical (date, -2) rows from several
		// medications into one row.
		String sqlStatement = "SELECT display_date, ifnull(mood,-1) FROM persona_mood where persona_id = ? AND display_date between ? and ? " +
				"union " +
				"select display_date, -2 from persona_tracked_medications where persona_id = ? AND display_date between ? and ? " +
				"and not exists ( " +
				"select 1 from persona_mood where persona_mood.display_date = persona_tracked_medications.display_date and persona_mood.persona_id = persona_tracked_medications.persona_id " +
				") " +
				"and not exists ( " +
				"select 1 from persona_tracked_symptoms where persona_tracked_symptoms.display_date = persona_tracked_medications.display_date and persona_tracked_symptoms.persona_id = persona_tracked_medications.persona_id " +
				") " +
				"union " +
				"select display_date, -3 from persona_tracked_symptoms where persona_id = ? AND display_date between ? and ? " +
				"and not exists ( " +
				"select 1 from persona_mood where persona_mood.display_date = persona_tracked_symptoms.display_date and persona_mood.persona_id = persona_tracked_symptoms.persona_id " +
				") ";

		Trace.d(TAG, "sqlStatement::"+sqlStatement);

		if(db != null)
		{
			//Database table specific query
			Cursor cursor = db.rawQuery(sqlStatement, new String[] {persona_id, strFrom, strTo, persona_id, strFrom, strTo, persona_id, strFrom, strTo});
			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) {
					while (cursor.isAfterLast() == false)
					{
						AllergySummaryDataBean asd = new AllergySummaryDataBean();

						String minVal = cursor.getString(0);  // date yyyyMMdd
						int mood = cursor.getInt(1);

						asd.setDisplayDate(minVal);

						Date dateFromString = null;
						try {
							dateFromString = yearMonthDayDateFormat.parse(minVal);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						ArrayList<String> arrMedications = getSelectedMedicationsForDate(persona_id , dateFromString);
						ArrayList<String> arrSymptoms = getTrackedSymptomsForPersona(persona_id , minVal);

						asd.setArrMedications(arrMedications);
						asd.setArrSymptoms(arrSymptoms);
						asd.setMoodValue(mood);

						asd.setNote(getNotesForPersona(persona_id, dateFromString));

						// Keys are dates, so if one day had two mood rows with different moods,
						// the later cursor row replaces the earlier one.
						displayDateWithCountDict.put(minVal, asd);	
						cursor.moveToNext();
					}
				}
			}
			if (cursor!=null) {
				cursor.close();
			}

		}
		return displayDateWithCountDict;
	}

	// get all medicatons selected on perticular date
	public static ArrayList<String> getSelectedMedicationsForDate(String persona_id, Date displayDate)
	{
		// A null date is queried as "", which matches no yyyyMMdd row; names come back sorted.
		Trace.d(TAG, "getSelectedMedicationsForDate()..");
		ArrayList<String> selectedMedications = new ArrayList<String>();
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();

		String displayDateVal = "";
		SimpleDateFormat yearMonthDayDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

		if(displayDate != null)
		{
			displayDateVal = yearMonthDayDateFormat.format(displayDate);
		}

		if(db != null)
		{
			String sqlSelect = "SELECT medication_name FROM persona_tracked_medications where persona_id = ? and display_date = ? order by medication_name asc";
			Cursor cursor = db.rawQuery(sqlSelect, new String[]{persona_id, displayDateVal});

			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst())
				{
					while (cursor.isAfterLast() == false)
					{
						selectedMedications.add(cursor.getString(0));
						cursor.moveToNext();
					}
				}
			}
			if (cursor!=null) {
				cursor.close();
			}
		}
		return selectedMedications;
	}
	
	// get all symptoms / tracked symptoms for the given date and  display on the list
	public static ArrayList<String> getTrackedSymptomsForPersona(String persona_id,String date)
	{
		Trace.d(TAG, "getTrackedSymptomsForPersona()...");
		ArrayList<String> arrayListOfSymptomValues = new ArrayList<String>();
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		if(db != null)
		{
			Cursor cursor;
			// DISTINCT names from catalogue rows of any persona whose id was tracked that day, so
			// two ids sharing a name appear once; blank names are skipped.
			String query = "select distinct name from persona_available_symptoms " +
					"where symptom_id in (select symptom_id from persona_tracked_symptoms " +
					"where persona_id = ? and display_date = ?)";

			cursor = db.rawQuery(query, new String[]{persona_id, date});

			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) {
					while (cursor.isAfterLast() == false)
					{
						String symptomValue = cursor.getString(0);
						if(symptomValue != null && !symptomValue.trim().equals(""))
						{
							arrayListOfSymptomValues.add(symptomValue );
						}
						cursor.moveToNext();
					}
				}
			}
			if (cursor!=null) {
				cursor.close();
			}

		}
		return arrayListOfSymptomValues;
	}
	
	// get notes for the persona 
	public static String getNotesForPersona(String persona_id, Date displayDate)
	{
		Trace.d(TAG, "getNotesForPersona()...");
		// Same lookup as the String overload, after formatting the Date as yyyyMMdd; a null date
		// queries with "".
		String displayDateVal = "";
		SimpleDateFormat yearMonthDayDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

		if(displayDate != null)
		{
			displayDateVal = yearMonthDayDateFormat.format(displayDate);
		}

		String notes = "";
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		if(db != null)
		{
			String sqlSelect = "SELECT ifnull(notes,'') FROM persona_mood where persona_id = ? AND display_date = ?";
			Cursor cursor = db.rawQuery(sqlSelect, new String[]{persona_id, displayDateVal});

			if(cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) {
					notes = cursor.getString(0);
				}
			}
			if (cursor!=null) {
				cursor.close();
			}
		}
		return notes;
	}

	// delete medications data from PAPI & db table, on delete day action
	public static void deleteTrackedMedicationsForPersona(String persona_id, Date displayDate)
	{
		// Delete-day action for medications. displayDate is formatted unconditionally, so it must
		// not be null.
		SimpleDateFormat yearMonthDayDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

		String displayDateVal = yearMonthDayDateFormat.format(displayDate);
		// Client ids are read before the local delete so each tracked row gets a delete record,
		// with an empty drug id, queued first.
		ArrayList<String> clientIDArray = AllergyTrackerSyncUtils.getTrackedMedicationClientIdsForPersona(persona_id, displayDateVal);
		long timestamp =  System.currentTimeMillis();

		ArrayList<HashMap<String, Object>> jsonDataArray = new ArrayList<HashMap<String, Object>>();

		if(clientIDArray != null)
		{
			for (int i = 0; i < clientIDArray.size(); i++) {
				SSSDrugTrackerBean drugTrackerBean = new SSSDrugTrackerBean();
				drugTrackerBean.setDrugID("");
				drugTrackerBean.setTimeStamp(""+timestamp);
				drugTrackerBean.setEntryDate(displayDateVal);
				drugTrackerBean.setClientID(clientIDArray.get(i));

				HashMap<String, Object> medICabnet_obj = AllergyTrackerSyncUtils.modifyDrugTracker(drugTrackerBean, Integer.parseInt("3"), false);
				jsonDataArray.add(medICabnet_obj);
			}
		}

		for(int k =0;k<jsonDataArray.size();k++)
		{
			((ArrayList<HashMap<String, Object>>) BelteNexApplication.getInstance().getAllergyTrackerObjectsToSync()).add(jsonDataArray.get(k));
		}

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		int deleteCount = -1;
		if(db != null)
		{
			String whereUserSelectedSymptomClause = "persona_id = ? and display_date = ?";
			String[] whereUserSelectedSymptomArgs = new String[] { persona_id, displayDateVal };
			deleteCount = db.delete("persona_tracked_medications", whereUserSelectedSymptomClause, whereUserSelectedSymptomArgs);
		}

		// Failure is reported only when rows were expected and none went; -1, meaning the database
		// was unavailable, posts nothing.
		if(clientIDArray != null && clientIDArray.size() > 0 && deleteCount == 0 ) // number of rows deleted
		{
			// Deletion failed notify to UI 
			BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 605));
		}
	}

	// delete symptoms data from PAPI & db table, on delete day action
	public static void deleteTrackedSymptomsForPersona(String persona_id, Date displayDate)
	{
		// Delete-day action for symptoms, in the same order: client ids read, delete records with
		// an empty symptom id queued, then local rows removed.
		SimpleDateFormat yearMonthDayDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

		String displayDateVal = yearMonthDayDateFormat.format(displayDate);
		ArrayList<String> clientIDArray = AllergyTrackerSyncUtils.getTrackedSymptomsClientIdsForPersona(persona_id, displayDateVal);
		long timestamp =  System.currentTimeMillis();

		ArrayList<HashMap<String, Object>> jsonDataArray = new ArrayList<HashMap<String, Object>>();

		if(clientIDArray != null)
		{
			for (int i = 0; i < clientIDArray.size(); i++) {
				SSSSymTrackerBean tracker_obj = new SSSSymTrackerBean();
				tracker_obj.setSym_id("");
				tracker_obj.setTimeStamp(""+timestamp);
				tracker_obj.setEntrydate(displayDateVal);
				tracker_obj.setClient_id(clientIDArray.get(i));

				HashMap<String, Object> tracker_dobj = AllergyTrackerSyncUtils.modifySymptomTracker(tracker_obj, Integer.parseInt("3"), false);

				jsonDataArray.add(tracker_dobj);
			}
		}

		for(int k =0;k<jsonDataArray.size();k++)
		{
			((ArrayList<HashMap<String, Object>>) BelteNexApplication.getInstance().getAllergyTrackerObjectsToSync()).add(jsonDataArray.get(k));
		}

		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		int deleteCount = -1;
		if(db != null)
		{
			String whereUserSelectedSymptomClause = "persona_id = ? and display_date = ?";
			String[] whereUserSelectedSymptomArgs = new String[] { persona_id, displayDateVal };
			deleteCount = db.delete("persona_tracked_symptoms", whereUserSelectedSymptomClause, whereUserSelectedSymptomArgs);

		}

		// Same rule as for medications: 605 is posted only when tracked rows existed but zero were
		// deleted.
		if(clientIDArray != null && clientIDArray.size() > 0 && deleteCount == 0) // number of rows deleted
		{
			// Deletion failed notify to UI 
			BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 605));
		}
	}
	
	/**
	 * Uses a strict greater-than on whole calendar days between now and pastDate. For example, a
	 * date three calendar days back gives 3, so isOlderThan(date, 2) is true and isOlderThan(date,
	 * 3) is false.
	 */
	public static boolean isOlderThan(Date pastDate, int numberOfDaysOld) {
		Date currentDate = Calendar.getInstance().getTime();
		
		Trace.d(TAG, "currentDate::"+currentDate+"::pastDate::"+pastDate);
		
		// daysBetween does not depend on order, so a pastDate in the future is measured the same
		// way.
		return daysBetween(currentDate, pastDate) > numberOfDaysOld;
	}
	
	// Utility method to calculate the difference in days between two dates
	public static long daysBetween(Date first, Date last) {
		// Both dates are set back to midnight and then stepped day by day
		// towards each other, counting the steps.
		Calendar firstCal = Calendar.getInstance();
		// Clearing hour, minute, second and millisecond means only the calendar day counts; 23:00
		// yesterday and 01:00 today are one day apart.
		firstCal.setTime(first);
		firstCal.set(Calendar.HOUR_OF_DAY, 0);
		firstCal.set(Calendar.MINUTE, 0);
		firstCal.set(Calendar.SECOND, 0);
		firstCal.set(Calendar.MILLISECOND, 0);

		Calendar lastCal = Calendar.getInstance();
		lastCal.setTime(last);
		lastCal.set(Calendar.HOUR_OF_DAY, 0);
		lastCal.set(Calendar.MINUTE, 0);
		lastCal.set(Calendar.SECOND, 0);
		lastCal.set(Calendar.MILLISECOND, 0);

		// The count is never negative whichever date comes first. Stepping by DAY_OF_MONTH counts
		// a day cut short or lengthened by a clock change as one, which dividing millisecond
		// differences would not. Equal days give 0.
		long days = 0;
		if (firstCal.after(lastCal)) { // We're doing end date subtracted from start date
			while (firstCal.after(lastCal)) {
				firstCal.add(Calendar.DAY_OF_MONTH, -1);
				days++;
			}
		} else if (firstCal.before(lastCal)) { // Start date is BEFORE end date
			while (firstCal.before(lastCal)) {
				firstCal.add(Calendar.DAY_OF_MONTH, 1);
				days++;
			}
		}
		return days;
	}
}

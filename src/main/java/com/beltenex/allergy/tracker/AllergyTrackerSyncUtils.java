/*
 * Builds the change-set maps that the tracker sync sends, looks up local client IDs in the
 * user-data SQLite database, and starts a background sync that uploads and then downloads. Each
 * modify method turns one record bean into two parts: a Value JSON string, and an envelope keyed
 * by the capitalised KEY_ constants. The envelope holds a fresh EventId, the record's data-group
 * number, an ObjectId chosen by operation type, the ClientId, a /Date(millis)/ time stamp and the
 * operation type. The lookup methods run parameterised queries against the database held by the
 * application instance, and give empty results when that database is null or no rows match.
 * combinedSync passes the application-wide pending list to AllergyTrackerCombinedSyncTask, which
 * uploads a snapshot of it, requests a download, and on success removes that snapshot from the
 * shared list on the main thread.
 */
package com.beltenex.allergy.tracker;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.db.UserDataSQLHelper;
import com.beltenex.allergy.sss.DownloadDataFromSSS;
import com.beltenex.allergy.sss.UploadSSSChanges;
import com.beltenex.allergy.tracker.beans.SSSCustomSymptomsBean;
import com.beltenex.allergy.tracker.beans.SSSDrugTrackerBean;
import com.beltenex.allergy.tracker.beans.SSSMedCabinetBean;
import com.beltenex.allergy.tracker.beans.SSSSymTrackerBean;
import com.beltenex.allergy.tracker.beans.SSSUserSymptomsBean;
import com.beltenex.allergy.util.Utils;
import com.beltenex.allergy.wa.WABaseActionBarActivity;
import com.beltenex.allergylib.util.JsonUtils;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.SSSAllergyTrackerBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * A holder of static helpers and protocol constants with no instance state; only the nested task
 * keeps fields of its own.
 */
public class AllergyTrackerSyncUtils {


    /**
     * Written as reg_src_id inside the medication and symptom Value JSON, though not the
     * mood-notes Value, and passed as the source ID argument of the upload.
     */
    public static final String ALLERGY_SOURCE_ID = "26";
    /**
     * Operation codes stored under KEY_OPERATION_TYPE. They also choose the ObjectId in every
     * modify method: 2 and 3 send the bean's remote ID, while 1 or any other value sends an empty
     * string.
     */
    public static final int CREATE_OPERATION_TYPE = 1;
    public static final int DELETE_OPERATION_TYPE = 3;
    public static final int UPDATE_OPERATION_TYPE = 2;

    public static final String SOURCE_VALUE = "mobile";
    public static final String UPLOAD_CHANGES_BATCH_SIZE = "500";
    /**
     * Lower-case field names used inside the per-record Value JSON, as opposed to the capitalised
     * envelope keys below.
     */
    public static final String KEY_SYM_NAME = "sym_name";
    public static final String KEY_SYM_ID = "sym_id";
    public static final String KEY_SOURCE_LOWER_CASE = "source";
    public static final String KEY_REG_SOURCE_ID = "reg_src_id";
    public static final String KEY_MOOD_NOTES = "notes";
    public static final String KEY_MOOD_IS_DELETED = "isDeleted";
    public static final String KEY_MOOD_WELL_BEING = "allergy_wellbeing";
    public static final String KEY_MOOD_ZIP = "allergy_zip";
    public static final String KEY_DISPLAY_ENTRY_DATE = "entrydate";
    public static final String KEY_DRUG_NAME = "drug_name";
    public static final String KEY_DRUG_ID = "drug_id";


    /**
     * Capitalised keys of the change-set envelope. The modify methods write EventId, DataGroupId,
     * ObjectId, ClientId, TimeStamp, OperationType and Value.
     */
    public static final String KEY_CHANGE_SET = "ChangeSet";
    public static final String KEY_EVENT_ID = "EventId";
    public static final String KEY_DATA_GROUP_ID = "DataGroupId";
    public static final String KEY_OBJECT_ID = "ObjectId";
    public static final String KEY_CLIENT_ID = "ClientId";
    public static final String KEY_TIME_STAMP = "TimeStamp";
    public static final String KEY_OPERATION_TYPE = "OperationType";
    public static final String KEY_OPERATION_DATE = "IsDeleted";
    public static final String KEY_VALUE = "Value";
    public static final String KEY_TARGET_PERSON_ID = "TargetPersonId";
    public static final String KEY_DATA_LIST = "DataList";
    public static final String KEY_OWNER_ID = "OwnerId";
    public static final String KEY_SOURCE = "Source";
    public static final String KEY_SOURCE_ID = "SourceId";
    public static final String KEY_INVALID_EVENT_IDS = "InvalidEventIds";
    public static final String KEY_UNAUTHORIZED_EVENT_IDS = "UnAuthorizedEventIds";
    public static final String KEY_MODIFIER_ID = "ModifierId";
    public static final String KEY_IS_DELETED = "IsDeleted";
    /**
     * Well-being codes. The mood method copies the bean's wellbeing value as given and does not
     * check it against these.
     */
    public static final int MOOD_GREAD_VALUE = 0;
    public static final int MOOD_MANAGEABLE_VALUE = 1;
    public static final int MOOD_BAD_VALUE = 2;
    public static final int MOOD_NONE_VALUE = 4;

    /**
     * Data-group numbers. Each modify method writes its group as a decimal string, so MED_CABINET
     * is sent as "6" and CUSTOM_SYM as "9".
     */
    public static final int ALLERGY_INTAKE = 1;
    public static final int ALLERGY_TRACKER = 2;
    public static final int ALLERGY_PREF = 3;
    public static final int ALLERGY_APP_PREF = 4;
    public static final int USER_SYMPTOMS = 5;
    public static final int MED_CABINET = 6;
    public static final int SYM_TRACKER = 7;
    public static final int DRUG_TRACKER = 8;
    public static final int CUSTOM_SYM = 9;

    /**
     * Log tag for the Trace debug line that each modify method writes with its Value string.
     */
    private static String TAG="AlleryTrakerSyncUtils";



    /**
     * Builds one upload change set for a medicine-cabinet entry in data group 6. The Value holds
     * drug_id, drug_name, reg_src_id and source. With isCurrentDate the time stamp is the current
     * clock, otherwise the bean's stored time stamp is used. A null drug ID throws a
     * NullPointerException at the contains check, before any map is returned.
     */
    public static HashMap<String, Object> modifyMedCabinet(SSSMedCabinetBean medCabinetBean,int type,boolean isCurrentDate){
        HashMap<String, Object> valueMap=new HashMap<>();
        valueMap.put("drug_id", medCabinetBean.getDrugID());
        valueMap.put("drug_name", medCabinetBean.getDrugName());
        valueMap.put("reg_src_id", ALLERGY_SOURCE_ID);
        // contains matches the marker anywhere in the ID, not only as a prefix: both "custom:12"
        // and "x-custom:1" give source "user", and "12" gives "fdb".
        if (!medCabinetBean.getDrugID().contains("custom:")) {
            valueMap.put("source", "fdb");
        } else {
            valueMap.put("source", "user");
        }
        // The Value goes into the envelope as an already serialised string, not as a nested map,
        // so the envelope carries JSON text inside it.
        String valueString = JsonUtils.getJsonObject(valueMap, true).toString();
        Trace.d(TAG, "allergy_tracker_value::"+valueString);

        HashMap<String, Object> changeSetMap=new HashMap<>();
        // A new UUID on every call means two calls for the same record produce two distinct
        // events, even with identical contents.
        changeSetMap.put(KEY_EVENT_ID, Utils.generateUUID());
        changeSetMap.put(KEY_DATA_GROUP_ID, MED_CABINET+"");
        // Create and any unrecognised type send an empty ObjectId. Update and delete both send the
        // bean's remote ID, so any code that adds an operation type must add a case here and in
        // every sibling method.
        switch (type) {
            case CREATE_OPERATION_TYPE:
                changeSetMap.put(KEY_OBJECT_ID, "");
                break;

            case UPDATE_OPERATION_TYPE:
                changeSetMap.put(KEY_OBJECT_ID, medCabinetBean.getRemoteID());
                break;

            case DELETE_OPERATION_TYPE:
                changeSetMap.put(KEY_OBJECT_ID, medCabinetBean.getRemoteID());
                break;
            default:
                changeSetMap.put(KEY_OBJECT_ID, "");
                break;
        }
        changeSetMap.put(KEY_CLIENT_ID, medCabinetBean.getClientID());
        // Both branches wrap a millisecond count as "/Date(n)/", so a stored time stamp of 12345
        // is sent as "/Date(12345)/". A bean whose getter returns null would yield "/Date(null)/".
        if (isCurrentDate) {
            changeSetMap.put(KEY_TIME_STAMP, "/Date("+System.currentTimeMillis() + ")/");
        } else {
            changeSetMap.put(KEY_TIME_STAMP, "/Date("+medCabinetBean.getTimeStamp() + ")/");
        }
        // OperationType is stored as an Integer, while DataGroupId above is a String, so the
        // serialiser receives mixed value types.
        changeSetMap.put(KEY_OPERATION_TYPE, type);
        changeSetMap.put(KEY_VALUE, valueString);
        return changeSetMap;

    }
    /**
     * Uses the same envelope as modifyMedCabinet for data group 8, and adds the entry date to the
     * Value after converting it from yyyyMMdd to yyyy-MM-dd. An empty or unparseable entry date is
     * sent as an empty string rather than causing a failure. The custom: test on the drug ID
     * decides between "user" and "fdb" exactly as for the cabinet.
     */
    public static HashMap<String, Object> modifyDrugTracker(SSSDrugTrackerBean drugTrackerBean,int type,boolean isCurrentDate){
        HashMap<String, Object> valueMap=new HashMap<>();
        valueMap.put("entrydate", entryDateConvertion(drugTrackerBean.getEntryDate()));
        valueMap.put("drug_id", drugTrackerBean.getDrugID());
        valueMap.put("drug_name", drugTrackerBean.getDrugName());
        valueMap.put("reg_src_id", ALLERGY_SOURCE_ID);
        if (!drugTrackerBean.getDrugID().contains("custom:")) {
            valueMap.put("source", "fdb");
        } else {
            valueMap.put("source", "user");
        }
        String valueString = JsonUtils.getJsonObject(valueMap, true).toString();
        Trace.d(TAG, "allergy_tracker_value::"+valueString);

        HashMap<String, Object> changeSetMap=new HashMap<>();
        changeSetMap.put(KEY_EVENT_ID, Utils.generateUUID());
        changeSetMap.put(KEY_DATA_GROUP_ID, DRUG_TRACKER+"");
        switch (type) {
            case CREATE_OPERATION_TYPE:
                changeSetMap.put(KEY_OBJECT_ID, "");
                break;

            case UPDATE_OPERATION_TYPE:
                changeSetMap.put(KEY_OBJECT_ID, drugTrackerBean.getRemoteID());
                break;

            case DELETE_OPERATION_TYPE:
                changeSetMap.put(KEY_OBJECT_ID, drugTrackerBean.getRemoteID());
                break;
            default:
                changeSetMap.put(KEY_OBJECT_ID, "");
                break;
        }
        changeSetMap.put(KEY_CLIENT_ID, drugTrackerBean.getClientID());
        if (isCurrentDate) {
            changeSetMap.put(KEY_TIME_STAMP, "/Date("+System.currentTimeMillis() + ")/");
        } else {
            changeSetMap.put(KEY_TIME_STAMP, "/Date("+drugTrackerBean.getTimeStamp() + ")/");
        }
        changeSetMap.put(KEY_OPERATION_TYPE, type);
        changeSetMap.put(KEY_VALUE, valueString);
        return changeSetMap;
    }
    /**
     * Builds a change set for data group 9. Its Value holds sym_id, sym_name and reg_src_id, with
     * no source field, unlike the user-symptom and symptom-tracker Values. The bean's snake-case
     * getters supply the remote and client IDs used in the envelope.
     */
    public static HashMap<String, Object> modifyCustomSymptoms(SSSCustomSymptomsBean customSymptomsBean,int type,boolean isCurrentDate){
        HashMap<String, Object> valueMap=new HashMap<>();
        valueMap.put(KEY_SYM_ID, customSymptomsBean.getSym_id());
        valueMap.put(KEY_SYM_NAME, customSymptomsBean.getSym_name());
        valueMap.put(KEY_REG_SOURCE_ID, ALLERGY_SOURCE_ID);
        String valueString = JsonUtils.getJsonObject(valueMap, true).toString();
        Trace.d(TAG, "allergy_tracker_value::"+valueString);

        HashMap<String, Object> changeSetMap=new HashMap<>();
        changeSetMap.put(KEY_EVENT_ID, Utils.generateUUID());
        changeSetMap.put(KEY_DATA_GROUP_ID, CUSTOM_SYM+"");
        switch (type) {
            case CREATE_OPERATION_TYPE:
                changeSetMap.put(KEY_OBJECT_ID, "");
                break;

            case UPDATE_OPERATION_TYPE:
                changeSetMap.put(KEY_OBJECT_ID, customSymptomsBean.getRemote_id());
                break;

            case DELETE_OPERATION_TYPE:
                changeSetMap.put(KEY_OBJECT_ID, customSymptomsBean.getRemote_id());
                break;
            default:
                changeSetMap.put(KEY_OBJECT_ID, "");
                break;
        }
        changeSetMap.put(KEY_CLIENT_ID, customSymptomsBean.getClient_id());
        if (isCurrentDate) {
            changeSetMap.put(KEY_TIME_STAMP, "/Date("+System.currentTimeMillis() + ")/");
        } else {
            changeSetMap.put(KEY_TIME_STAMP, "/Date("+customSymptomsBean.getTimeStamp() + ")/");
        }
        changeSetMap.put(KEY_OPERATION_TYPE, type);
        changeSetMap.put(KEY_VALUE, valueString);
        return changeSetMap;

    }
    /**
     * Builds a change set for data group 5. The Value carries the symptom ID with a fixed empty
     * sym_name and a fixed source of "user", so the symptom name is never read from the bean here.
     */
    public static HashMap<String, Object> modifyUserSymptoms(SSSUserSymptomsBean userSymptomsBean,int type,boolean isCurrentDate){
        HashMap<String, Object> valueMap=new HashMap<>();
        valueMap.put(KEY_SYM_ID, userSymptomsBean.getSym_id());
        valueMap.put(KEY_SYM_NAME, "");
        valueMap.put(KEY_REG_SOURCE_ID, ALLERGY_SOURCE_ID);
        valueMap.put(KEY_SOURCE_LOWER_CASE, "user");
        String valueString = JsonUtils.getJsonObject(valueMap, true).toString();
        Trace.d(TAG, "allergy_tracker_value::"+valueString);

        HashMap<String, Object> changeSetMap=new HashMap<>();
        changeSetMap.put(KEY_EVENT_ID, Utils.generateUUID());
        changeSetMap.put(KEY_DATA_GROUP_ID, USER_SYMPTOMS+"");
        switch (type) {
            case CREATE_OPERATION_TYPE:
                changeSetMap.put(KEY_OBJECT_ID, "");
                break;

            case UPDATE_OPERATION_TYPE:
                changeSetMap.put(KEY_OBJECT_ID, userSymptomsBean.getRemote_id());
                break;

            case DELETE_OPERATION_TYPE:
                changeSetMap.put(KEY_OBJECT_ID, userSymptomsBean.getRemote_id());
                break;
            default:
                changeSetMap.put(KEY_OBJECT_ID, "");
                break;
        }
        changeSetMap.put(KEY_CLIENT_ID, userSymptomsBean.getClient_id());
        if (isCurrentDate) {
            changeSetMap.put(KEY_TIME_STAMP, "/Date("+System.currentTimeMillis() + ")/");
        } else {
            changeSetMap.put(KEY_TIME_STAMP, "/Date("+userSymptomsBean.getTimeStamp() + ")/");
        }
        changeSetMap.put(KEY_OPERATION_TYPE, type);
        changeSetMap.put(KEY_VALUE, valueString);
        return changeSetMap;
    }
    /**
     * Builds a change set for data group 7. The Value combines the converted entry date with the
     * symptom ID, an empty sym_name and source "user". This is the only symptom method whose Value
     * includes a date.
     */
    public static HashMap<String, Object> modifySymptomTracker(SSSSymTrackerBean symTrackerBean,int type,boolean isCurrentDate){
        HashMap<String, Object> valueMap=new HashMap<>();
        valueMap.put(KEY_DISPLAY_ENTRY_DATE, entryDateConvertion(symTrackerBean.getEntrydate()));
        valueMap.put(KEY_SYM_ID, symTrackerBean.getSym_id());
        valueMap.put(KEY_SYM_NAME, "");
        valueMap.put(KEY_REG_SOURCE_ID, ALLERGY_SOURCE_ID);
        valueMap.put(KEY_SOURCE_LOWER_CASE, "user");
        String valueString = JsonUtils.getJsonObject(valueMap, true).toString();
        Trace.d(TAG, "allergy_tracker_value::"+valueString);

        HashMap<String, Object> changeSetMap=new HashMap<>();
        changeSetMap.put(KEY_EVENT_ID, Utils.generateUUID());
        changeSetMap.put(KEY_DATA_GROUP_ID, SYM_TRACKER+"");
        switch (type) {
            case CREATE_OPERATION_TYPE:
                changeSetMap.put(KEY_OBJECT_ID, "");
                break;

            case UPDATE_OPERATION_TYPE:
                changeSetMap.put(KEY_OBJECT_ID, symTrackerBean.getRemote_id());
                break;

            case DELETE_OPERATION_TYPE:
                changeSetMap.put(KEY_OBJECT_ID, symTrackerBean.getRemote_id());
                break;
            default:
                changeSetMap.put(KEY_OBJECT_ID, "");
                break;
        }
        changeSetMap.put(KEY_CLIENT_ID, symTrackerBean.getClient_id());
        if (isCurrentDate) {
            changeSetMap.put(KEY_TIME_STAMP, "/Date("+System.currentTimeMillis() + ")/");
        } else {
            changeSetMap.put(KEY_TIME_STAMP, "/Date("+symTrackerBean.getTimeStamp() + ")/");
        }
        changeSetMap.put(KEY_OPERATION_TYPE, type);
        changeSetMap.put(KEY_VALUE, valueString);
        return changeSetMap;


    }
    /**
     * Builds a change set for data group 2 from the mood/notes bean. The Value holds entrydate,
     * allergy_wellbeing, allergy_zip and notes only, with no reg_src_id or source field. The
     * wellbeing, zip and notes values are passed to JSON exactly as the getters return them.
     */
    public static HashMap<String, Object> modifyMoodNotesTracker(SSSAllergyTrackerBean allergyTrackerBean,int type,boolean isCurrentDate){
        HashMap<String, Object> valueMap=new HashMap<>();
        valueMap.put(KEY_DISPLAY_ENTRY_DATE, entryDateConvertion(allergyTrackerBean.getEntry_date()));
        valueMap.put(KEY_MOOD_WELL_BEING, allergyTrackerBean.getWellbeing());
        valueMap.put(KEY_MOOD_ZIP, allergyTrackerBean.getZipcode());
        valueMap.put(KEY_MOOD_NOTES, allergyTrackerBean.getNotes());

        String valueString = JsonUtils.getJsonObject(valueMap, true).toString();
        Trace.d(TAG, "allergy_tracker_value::"+valueString);

        HashMap<String, Object> changeSetMap=new HashMap<>();
        changeSetMap.put(KEY_EVENT_ID, Utils.generateUUID());
        changeSetMap.put(KEY_DATA_GROUP_ID, ALLERGY_TRACKER+"");
        switch (type) {
            case CREATE_OPERATION_TYPE:
                changeSetMap.put(KEY_OBJECT_ID, "");
                break;

            case UPDATE_OPERATION_TYPE:
                changeSetMap.put(KEY_OBJECT_ID, allergyTrackerBean.getRemote_id());
                break;

            case DELETE_OPERATION_TYPE:
                changeSetMap.put(KEY_OBJECT_ID, allergyTrackerBean.getRemote_id());
                break;
            default:
                changeSetMap.put(KEY_OBJECT_ID, "");
                break;
        }
        changeSetMap.put(KEY_CLIENT_ID, allergyTrackerBean.getClient_id());
        if (isCurrentDate) {
            changeSetMap.put(KEY_TIME_STAMP, "/Date("+System.currentTimeMillis() + ")/");
        } else {
            changeSetMap.put(KEY_TIME_STAMP, "/Date("+allergyTrackerBean.getTimeStamp() + ")/");
        }
        changeSetMap.put(KEY_OPERATION_TYPE, type);
        changeSetMap.put(KEY_VALUE, valueString);
        return changeSetMap;



    }


    /**
     * Reformats a compact eight-character yyyyMMdd string into yyyy-MM-dd, adding hyphens after
     * the year and the month. Null or blank input returns the empty string. A parse failure is
     * only printed, so it also returns the empty string and the caller cannot tell it apart from
     * blank input. The formatters are created on every call, so no SimpleDateFormat instance is
     * shared between threads.
     */
    public static String entryDateConvertion(String entryDate) {
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());
        Date dateObj;
        String newDate = "";

        if ((entryDate != null) && (!entryDate.trim().equals(""))) {
            try{
                dateObj = curFormater.parse(entryDate);
                newDate = postFormater.format(dateObj);
            }catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newDate;
    }
    /**
     * Follows the same flow as entryDateConvertion with its own pair of patterns. Null or blank
     * input, and any parse failure, return the empty string.
     */
    public static String historyDateConvertion(String entryDate) {
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyymmdd", Locale.getDefault());
        SimpleDateFormat postFormater = new SimpleDateFormat("yyyy/mm/dd",
                Locale.getDefault());
        Date dateObj;
        String newDate = "";

        if ((entryDate != null) && (!entryDate.trim().equals(""))) {
            try{
                dateObj = curFormater.parse(entryDate);
                newDate = postFormater.format(dateObj);
            }catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newDate;
    }

    /**
     * Collects the client IDs of tracked-symptom rows for one persona on one display date, in
     * cursor order, with one entry per row including duplicates. The list is empty when the
     * database is null or nothing matches. A null personaId or date in the bind array makes
     * rawQuery throw, because Android refuses null string bind values.
     */
    public static ArrayList<String> getTrackedSymptomsClientIdsForPersona(String personaId, String date) {
        ArrayList<String> clientIdsArrayList = new ArrayList<>();
        String clientIdSelectQuery = "SELECT client_id FROM persona_tracked_symptoms where persona_id = ? AND display_date = ?";

        SQLiteDatabase sqdb_User = BelteNexApplication.getInstance().getUserDataDatabase();

        if (sqdb_User != null) {
            Cursor clientIdCursor = sqdb_User.rawQuery(clientIdSelectQuery, new String[] { personaId, date });

            if (clientIdCursor != null) {
                // getCount is checked before moveToFirst, so an empty cursor skips the do-while
                // body, which would otherwise call getString before moving to a row.
                if (clientIdCursor.getCount() > 0 && clientIdCursor.moveToFirst()) {
                    do {
                        String clientId = clientIdCursor.getString(0);
                        clientIdsArrayList.add(clientId);
                    } while (clientIdCursor.moveToNext());
                }

                // The list holds String values copied out of the cursor, so it stays valid after
                // the cursor is closed.
                clientIdCursor.close();
            }
        }
        return clientIdsArrayList;
    }

    /**
     * Matches rows by symptom ID alone, across every persona and display date in
     * persona_tracked_symptoms. The result is empty when the database is null or no rows match.
     */
    public static ArrayList<String> getTrackedSymptomsClientIds(String symptomsId) {
        ArrayList<String> clientIdsArrayList = new ArrayList<>();
        String clientIdSelectQuery = "SELECT client_id FROM persona_tracked_symptoms where symptom_id = ? ";

        SQLiteDatabase sqdb_User = BelteNexApplication.getInstance().getUserDataDatabase();

        if (sqdb_User != null) {
            Cursor clientIdCursor = sqdb_User.rawQuery(clientIdSelectQuery, new String[] { symptomsId });

            if (clientIdCursor != null) {
                if (clientIdCursor.getCount() > 0 && clientIdCursor.moveToFirst()) {
                    do {
                        String clientId = clientIdCursor.getString(0);
                        clientIdsArrayList.add(clientId);
                    } while (clientIdCursor.moveToNext());
                }

                clientIdCursor.close();
            }
        }
        return clientIdsArrayList;
    }

    /**
     * Same lookup as getTrackedSymptomsClientIds, but it reads persona_selected_symptoms instead
     * of the tracked table.
     */
    public static ArrayList<String> getSelectedSymptomsClientIds(String symptomsId) {
        ArrayList<String> clientIdsArrayList = new ArrayList<>();
        String clientIdSelectQuery = "SELECT client_id FROM persona_selected_symptoms where symptom_id = ? ";

        SQLiteDatabase sqdb_User = BelteNexApplication.getInstance().getUserDataDatabase();

        if (sqdb_User != null) {
            Cursor clientIdCursor = sqdb_User.rawQuery(clientIdSelectQuery, new String[] { symptomsId });

            if (clientIdCursor != null) {
                if (clientIdCursor.getCount() > 0 && clientIdCursor.moveToFirst()) {
                    do {
                        String clientId = clientIdCursor.getString(0);
                        clientIdsArrayList.add(clientId);
                    } while (clientIdCursor.moveToNext());
                }

                clientIdCursor.close();
            }
        }
        return clientIdsArrayList;
    }

    /**
     * Collects the client IDs of medication rows for one persona on one display date. As with the
     * symptom version, a null argument makes rawQuery throw and a missing database gives an empty
     * list.
     */
    public static ArrayList<String> getTrackedMedicationClientIdsForPersona(String personaId, String date) {
        ArrayList<String> clientIdsArrayList = new ArrayList<>();
        String clientIdSelectQuery = "SELECT client_id FROM persona_tracked_medications WHERE persona_id = ? AND display_date = ? ";

        SQLiteDatabase sqdb_User = BelteNexApplication.getInstance().getUserDataDatabase();

        if (sqdb_User != null) {
            Cursor clientIdCursor = sqdb_User.rawQuery(clientIdSelectQuery, new String[] { personaId, date });

            if (clientIdCursor != null) {
                if (clientIdCursor.getCount() > 0 && clientIdCursor.moveToFirst()) {
                    do {
                        String clientId = clientIdCursor.getString(0);
                        clientIdsArrayList.add(clientId);
                    } while (clientIdCursor.moveToNext());
                }

                clientIdCursor.close();
            }
        }
        return clientIdsArrayList;
    }

    /**
     * The query form depends on the arguments. With a non-null date it filters by persona, date
     * and symptom. Without a date, persona_selected_symptoms (in any letter case) filters by
     * persona and symptom. Any other table filters by persona alone and ignores symptomId. A null
     * tableName with a null date throws at equalsIgnoreCase. The result is "" when nothing
     * matches.
     */
    public static String getClientIDFromPersonaID(String personaId, String date, String symptomId, String tableName) {
        String clientIdSelectQuery = "";

        if (date != null) {
            clientIdSelectQuery = "SELECT client_id FROM " + tableName + " where persona_id = ? AND display_date = ? AND symptom_id = ?";

        } else if (tableName.equalsIgnoreCase("persona_selected_symptoms")) {
            clientIdSelectQuery = "SELECT client_id FROM " + tableName + " where persona_id = ? AND symptom_id = ?";

        } else {
            clientIdSelectQuery = "SELECT client_id FROM " + tableName + " where persona_id = ?";

        }
        String clientId = "";

        SQLiteDatabase sqdb_User = BelteNexApplication.getInstance().getUserDataDatabase();

        if (sqdb_User != null) {
            Cursor clientIdCursor = null;
            // This branch test repeats the one above, so each query form gets a bind array whose
            // length equals its number of placeholders. Both tests must be changed together.
            if (date != null) {
                clientIdCursor = sqdb_User.rawQuery(clientIdSelectQuery, new String[] { personaId, date, symptomId });
            } else if (tableName.equalsIgnoreCase("persona_selected_symptoms")) {
                clientIdCursor = sqdb_User.rawQuery(clientIdSelectQuery, new String[] { personaId, symptomId });
            } else {
                clientIdCursor = sqdb_User.rawQuery(clientIdSelectQuery, new String[] { personaId });
            }

            if (clientIdCursor != null) {
                // Each row overwrites clientId, so with several matches the last row in cursor
                // order wins. With no ORDER BY, that order is whatever SQLite returns.
                if (clientIdCursor.getCount() > 0 && clientIdCursor.moveToFirst()) {
                    do {
                        clientId = clientIdCursor.getString(0);
                    } while (clientIdCursor.moveToNext());
                }

                clientIdCursor.close();
            }
        }
        return clientId;
    }

    /**
     * The medicationId argument is compared with the medication_name column, together with persona
     * and display date. The client_id of the last matching row is returned, or "" when none match
     * or the database is null.
     */
    public static String getClientIDFromTrackedMedicationFromPersonaID(String personaId, String medicationId, String date) {
        String clientId = "";
        String clientIdSelectQuery = "SELECT client_id FROM persona_tracked_medications WHERE persona_id = ? AND medication_name = ? AND display_date = ?";

        SQLiteDatabase sqdb_User = BelteNexApplication.getInstance().getUserDataDatabase();

        if (sqdb_User != null) {
            Cursor clientIdCursor = sqdb_User.rawQuery(clientIdSelectQuery,
                    new String[] { personaId, medicationId, date });

            if (clientIdCursor != null) {
                if (clientIdCursor.getCount() > 0 && clientIdCursor.moveToFirst()) {
                    do {
                        clientId = clientIdCursor.getString(0);
                    } while (clientIdCursor.moveToNext());
                }

                clientIdCursor.close();
            }
        }
        return clientId;
    }


    /**
     * Looks up persona_available_symptoms by symptom_id only, without any persona filter. With
     * several matches the last row wins, and the result is "" when there are none.
     */
    public static String getClientIDFromAvailableSymptomsWithID(String avaialbleSymptomsID) {
        String clientId = "";
        String clientIdSelectQuery = "SELECT client_id FROM persona_available_symptoms where symptom_id = ?";

        SQLiteDatabase sqdb_User = BelteNexApplication.getInstance().getUserDataDatabase();

        if (sqdb_User != null) {
            Cursor clientIdCursor = sqdb_User.rawQuery(clientIdSelectQuery, new String[] { avaialbleSymptomsID });

            if (clientIdCursor != null) {
                if (clientIdCursor.getCount() > 0 && clientIdCursor.moveToFirst()) {
                    do {
                        clientId = clientIdCursor.getString(0);
                    } while (clientIdCursor.moveToNext());
                }

                clientIdCursor.close();
            }
        }
        return clientId;
    }

    /**
     * Starts the sync off the main thread and returns at once. From API 11, executeOnExecutor with
     * the shared thread pool lets the task run alongside other AsyncTasks instead of waiting
     * behind them on the default serial executor. Earlier versions fall back to execute. userID
     * becomes the task's personaId.
     */
    public static void combinedSync(WABaseActionBarActivity mContext, String userID){
        if (Build.VERSION.SDK_INT >= 11) {
            new AllergyTrackerCombinedSyncTask(mContext, userID).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new AllergyTrackerCombinedSyncTask(mContext, userID).execute();
        }
    }


    /**
     * Uploads the application-wide list of pending tracker objects and removes the uploaded
     * objects from that list once the upload succeeds.
     */
    private static class AllergyTrackerCombinedSyncTask extends AsyncTask<Void,Void,Boolean>{
        /**
         * The activity passed to the upload and download helpers. The task holds it until it
         * finishes.
         */
        private WABaseActionBarActivity mContext;
        private String personaId;
        /**
         * A snapshot of the pending list, taken just before the upload. It stays null when nothing
         * was pending, and onPostExecute relies on that to skip the removal.
         */
        private ArrayList<HashMap<String, Object>> uploadedObjects;

        public AllergyTrackerCombinedSyncTask(WABaseActionBarActivity mContext, String personaId){
            this.mContext = mContext;
            this.personaId = personaId;
        }
        /**
         * Uploads a copy of the pending list, then requests the timestamp-based download, and
         * returns only the upload result. An empty pending list therefore reports false, and the
         * download's outcome never changes the returned status.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean successStatus = false;
            // The owner ID is read once here and used both as upload arguments and as the guard
            // for the download below.
            String ownerId = UserDataSQLHelper.getOwnerUserId();


            if(BelteNexApplication.getInstance().getAllergyTrackerObjectsToSync() != null &&
               BelteNexApplication.getInstance().getAllergyTrackerObjectsToSync().size() > 0) {
                // Copying first means maps added to the shared list while the upload runs are not
                // in uploadedObjects, so onPostExecute cannot remove them before they have been
                // sent.
                uploadedObjects = new ArrayList<HashMap<String, Object>>(BelteNexApplication.getInstance().getAllergyTrackerObjectsToSync());
                // The owner ID fills the first two ID arguments and the persona ID the third,
                // followed by the allergy source ID and a false flag.
                successStatus = new UploadSSSChanges(mContext).
                        uploadChanges(uploadedObjects, ownerId, ownerId, personaId, ALLERGY_SOURCE_ID, false);

                Trace.d(TAG, "combinedSync()::successStatus::"+successStatus);
            }
            // The combined sync then fetches and applies the changes made since the last
            // download, once a signed-in owner exists.
            if (ownerId != null && ownerId.length() > 0 && personaId != null) {
                new DownloadDataFromSSS(mContext).downloadIdsFromSSSBasedOnTimestamp(personaId);
            }
            return successStatus;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            // Runs on the main thread. The uploaded objects are removed from the pending list only
            // after a successful upload, so a failed upload keeps its objects for the next sync.
            if(status && BelteNexApplication.getInstance().getAllergyTrackerObjectsToSync() != null && uploadedObjects != null) {
                // removeAll compares by HashMap equality, which means by content. Because each
                // change set carries its own EventId UUID, a pending map matches only the uploaded
                // map built by the same call.
                BelteNexApplication.getInstance().getAllergyTrackerObjectsToSync().removeAll(uploadedObjects);
            }
        }
    }

}

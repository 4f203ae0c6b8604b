/*
 * Downloads the user's app data collection from PAPI and rebuilds the local allergy records from
 * it. getAppDataCollectionFromPapi posts the instance IDs held in the local PAPI table, along with
 * the stored auth cookie, and hands a usable response to handleJsonResponseFromPapiDataCollection.
 * That parser turns each AppData element into one bean chosen by its AppID. It fills the bean one
 * Name/Value entry at a time through an add*FromResponse method picked by the bean's data group
 * type, and groups the finished beans by the persona id carried in the entries. Each persona's
 * bean list is then written through UserDataSQLHelper, and the only state the methods share is the
 * Context given to the constructor.
 */
package com.beltenex.allergy.papi;

import android.content.Context;
import android.os.Message;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.db.PapiSQLHelper;
import com.beltenex.allergy.db.UserDataSQLHelper;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergylib.httputil.HttpUtils;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.PapiUtils;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.AllergyIntakeBean;
import com.beltenex.allergylib.webservices.beans.AllergyPreferenceBean;
import com.beltenex.allergylib.webservices.beans.AllergyTrackerBean;
import com.beltenex.allergylib.webservices.beans.CustomSymptomBean;
import com.beltenex.allergylib.webservices.beans.DrugTrackerBean;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;
import com.beltenex.allergylib.webservices.beans.MedicineCabinetBean;
import com.beltenex.allergylib.webservices.beans.SSSDataGroupBean;
import com.beltenex.allergylib.webservices.beans.SymptomTrackerBean;
import com.beltenex.allergylib.webservices.beans.UserSymptomsBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method builds its own maps and beans and the only field is the Context, so one instance
 * can run several syncs in turn.
 */
public class GetDataFromPapi {
	private static final String TAG = "GetDataFromPapi";
	/**
	 * Used to read the auth cookie from SharedPreferences and the instance IDs from the PAPI
	 * table.
	 */
	private Context mContext;
	public GetDataFromPapi(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Runs one sync round and reports its outcome. It returns true for a successful store, and
	 * also for any response that is neither a 200 with a body nor a 506. It returns false for a
	 * 506 or a failed parse. The instance IDs are read before anything is deleted, so the request
	 * always describes the local table as it was before this call.
	 */
	public boolean getAppDataCollectionFromPapi() {
		String ids = getinstanceIDString();
		// Falls back to an empty string when no cookie has been saved, and the request is still
		// made.
		String auth_cookie = SharedPreferenceUtil.getStringFromSP(mContext, "auth_cookies", "");
		
		// The body is the "ids=..." string from getinstanceIDString, sent with a form content
		// type.
		HttpResponseObject responseObject = HttpUtils.postHttpsUrlResponseWithCookies(ApiConstants.URL_PAPI_APP_DATA_COLLECTION, auth_cookie, ids, "application/x-www-form-urlencoded");
		
		// Only a 200 with a non-empty body clears the local PAPI table and then parses the
		// response. The parse result is returned, so this gives false when nothing was stored.
		if (responseObject.getResponseCode() == 200 && responseObject.getResponseData() != null && !responseObject.getResponseData().equals("")) {
			// The table is cleared before parsing starts, so a response that later fails to parse
			// still leaves the PAPI table empty.
			PapiSQLHelper.deleteAllRowsFromPapiDB();
			Trace.i("GetDataFromPapi", "Successfully posted for app data for bodyString: " + ids);
			return handleJsonResponseFromPapiDataCollection(responseObject.getResponseData());
		} else if(responseObject.getResponseCode() == 506) {
			// A 506 posts a Message whose what is 205 through the application instance and reports
			// failure, leaving stored data as it was.
			BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 205));
			return false;
		}
		// Any other code, or a 200 with an empty body, touches no local data and still counts as
		// success.
		return true;
	}

	/**
	 * Parses Data.AppData, builds one bean per element and stores the beans per persona. Returns
	 * false when the JSON cannot be used or no element produced a bean. Otherwise it returns the
	 * result of the last persona written, because success is reassigned on each pass of the loop
	 * below.
	 */
	private boolean handleJsonResponseFromPapiDataCollection(String response) {
		boolean success = false;
		
		// Maps a persona id to the list of beans whose entries named that persona; it is filled by
		// handleAllergyObject.
		HashMap<String, ArrayList<Object>> personaToObjectMap = new HashMap<String, ArrayList<Object>>();
		if(response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject rootObj = new JSONObject(response);
				// getJSONObject and getJSONArray throw when a key is missing, so a response
				// without Data or AppData goes straight to the catch and returns false.
				JSONObject dataObj = rootObj.getJSONObject("Data");
				Trace.d(TAG, "Papi dataObj:" + dataObj);
				if(dataObj != null) {
					JSONArray dataCollectionArray = dataObj.getJSONArray("AppData");
					if(dataCollectionArray != null && dataCollectionArray.length() > 0) {
						for(int i=0; i < dataCollectionArray.length(); i++) {
							// Array elements that are not JSON objects are skipped without
							// logging.
							Object obj = dataCollectionArray.get(i);
							if(obj instanceof JSONObject) {
								JSONObject dataObject = (JSONObject)obj;
								// A missing AppID or UserDataCollection throws here, which skips
								// the remaining elements and the database update and lands in the
								// catch below.
								String AppID = dataObject.getString("AppID");
								JSONArray userDataCollection = dataObject.getJSONArray("UserDataCollection");
								if(AppID != null && !AppID.equalsIgnoreCase("")) {
									personaToObjectMap = handleAllergyObject(AppID, personaToObjectMap, userDataCollection, "");
								}
							}
						}
					}
				}
				
				// HashMap iteration order is unspecified, so it is not fixed which persona's write
				// sets the returned value.
				for(String personaId:personaToObjectMap.keySet()) {
					Trace.i(TAG, "Updating allergy database for personaId: " + personaId);
					success = UserDataSQLHelper.updateAllergyDatabaseDataFromPAPI(personaToObjectMap.get(personaId), personaId);
				}
				
			} catch (Exception e) {
				// Catches every exception, including those from the add* methods that are not
				// JSONException, such as a NumberFormatException from an entry date.
				e.printStackTrace();
			}
		}
		Trace.d(TAG, "Handled json response from papi: " + success);
		return success;
	}

	/**
	 * Appends currObj to the list for responsePersonaId and creates the list on first use. The map
	 * is changed in place and also returned so callers can reassign it. A null id is a valid
	 * HashMap key, so beans without a persona are grouped under null.
	 */
	private HashMap<String, ArrayList<Object>> addObjectToPersonaMap(HashMap<String, ArrayList<Object>> mMap, String responsePersonaId, Object currObj) {
		if(mMap.containsKey(responsePersonaId)) {
			ArrayList<Object> objArray = mMap.get(responsePersonaId);
			objArray.add(currObj);
			mMap.put(responsePersonaId, objArray);
		} else {
			ArrayList<Object> objArray = new ArrayList<Object>();
			objArray.add(currObj);
			mMap.put(responsePersonaId, objArray);
		}
		return mMap;
	}

	/**
	 * Builds one bean for AppID and feeds every entry of objectDataArray into it in order, so all
	 * entries of one collection describe the same record. The persona id starts as the caller's ""
	 * and takes the first non-empty id an entry reports. Non-key entries report "", which leaves
	 * it unchanged. Example: with entries drug_name then drug_id, the persona comes from the
	 * second entry.
	 */
	private HashMap<String, ArrayList<Object>> handleAllergyObject(String AppID, HashMap<String, ArrayList<Object>> personaToObjectMap, JSONArray objectDataArray, String responsePersonaId) {
		// An unknown AppID gives null, so the whole collection is dropped and nothing is added to
		// the map.
		Object currObj = getAllergyObjectFromAppId(AppID);
		if(currObj != null) {
			for(int j=0; j < objectDataArray.length(); j++) {
				try {
					HashMap<String, Object> dataFromResponse = addAllergyObjectFromResponse(currObj, objectDataArray.get(j));
					// If the dispatcher matched no group type it returns an empty map, which makes
					// currObj null. Later entries then only log a warning, and the null bean is
					// still filed below.
					currObj = dataFromResponse.get("bean");

					// A null persona id comes from a map without a personaId key. It is never
					// replaced afterwards, because the check below needs a non-null value.
					if(responsePersonaId == null) {
						Trace.w(TAG, "Persona id is null");
					}
					if(responsePersonaId != null && responsePersonaId.equalsIgnoreCase("")) {
						responsePersonaId = (String)dataFromResponse.get("personaId");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Trace.w(TAG, "Failed to add allergy intake data to bean");
				}

			}
			// The bean is filed once per collection, after all its entries, under whatever id was
			// found. The id is "" when no key entry carried a TargetObjectID.
			personaToObjectMap = addObjectToPersonaMap(personaToObjectMap, responsePersonaId, currObj);
		}
		return personaToObjectMap;
	}

	/**
	 * Sends one entry to the filler that matches the bean's data group type and returns that
	 * filler's map holding "bean" and "personaId". The casts rely on each group type belonging to
	 * the bean class created in getAllergyObjectFromAppId. A null bean, a bean that is not an
	 * SSSDataGroupBean, or an unlisted type gives an empty map.
	 */
	private HashMap<String, Object> addAllergyObjectFromResponse(Object currObj, Object object) {
		HashMap<String, Object> dataFromResponse = new HashMap<String, Object>();
		if(currObj != null) {
			if(currObj instanceof SSSDataGroupBean) {
				switch (((SSSDataGroupBean)currObj).getSSSDataGroupType()) {
				case 1:
					dataFromResponse = addAllergyIntakeFromResponse((AllergyIntakeBean)currObj, object);
					break;

				case 2:
					dataFromResponse = addAllergyTrackerFromResponse((AllergyTrackerBean)currObj, object);
					break;

				case 3:
					dataFromResponse = addAllergyPreferenceFromResponse((AllergyPreferenceBean)currObj, object);
					break;

				case 5:
					dataFromResponse = addUserSymptomFromResponse((UserSymptomsBean)currObj, object);
					break;

				case 9:
					dataFromResponse = addCustomSymptomFromResponse((CustomSymptomBean)currObj, object);
					break;

				case 6:
					dataFromResponse = addMedicineCabinetFromResponse((MedicineCabinetBean)currObj, object);
					break;

				case 7:
					dataFromResponse = addSymptomTrackerFromResponse((SymptomTrackerBean)currObj, object);
					break;

				case 8:
					dataFromResponse = addDrugTrackerFromResponse((DrugTrackerBean)currObj, object);
					break;

				default:
					Trace.w(TAG, "Trying to insert data into a object that does not match the data group types");
					break;
				}
			}
		} else {
			Trace.w(TAG, "Trying to insert data into a null object");
		}
		return dataFromResponse ;
	}

	/**
	 * Maps an AppID, ignoring case, to a new empty bean of the matching type. An empty or
	 * unrecognised id gives null.
	 */
	private Object getAllergyObjectFromAppId(String AppID) {
		Object object;
		if(AppID != null && !AppID.equalsIgnoreCase("")) {
			if(AppID.equalsIgnoreCase("allergy_intake")) {
				Trace.d(TAG, "Handling allergy intake");
				object = new AllergyIntakeBean();
			} else if(AppID.equalsIgnoreCase("allergy_tracker")) {
				Trace.d(TAG, "Handling allergy tracker");
				object = new AllergyTrackerBean();
			} else if(AppID.equalsIgnoreCase("allergy_pref")) {
				Trace.d(TAG, "Handling allergy pref");
				object = new AllergyPreferenceBean();
			} else if(AppID.equalsIgnoreCase("user_symptoms")) {
				Trace.d(TAG, "Handling user symptoms");
				object = new UserSymptomsBean();
			} else if(AppID.equalsIgnoreCase("sym_tracker")) {
				Trace.d(TAG, "Handling symptoms tracker");
				object = new SymptomTrackerBean();
			} else if(AppID.equalsIgnoreCase("custom_sym")) {
				Trace.d(TAG, "Handling custom symptoms");
				object = new CustomSymptomBean();
			} else if(AppID.equalsIgnoreCase("med_cabinet")) {
				Trace.d(TAG, "Handling medicine cabinet");
				object = new MedicineCabinetBean();
			} else if(AppID.equalsIgnoreCase("drug_tracker")) {
				Trace.d(TAG, "Handling drug tracker");
				object = new DrugTrackerBean();
			} else {
				Trace.w(TAG, "Got an app id that did not match any of the types: " + AppID);
				object = null;
			}
		} else {
			Trace.w(TAG, "Trying to create an allergy object with an invalid app id");
			object = null;
		}
		return object;
	}

	/**
	 * Applies one Name/Value entry to an allergy tracker bean. allergy_wellbeing is the key entry:
	 * it also supplies the persona id from TargetObjectID, the remote id, the update timestamp and
	 * the entry date. notes and allergy_zip each set only their own field. The returned map always
	 * holds the same bean and a personaId, which is "" unless this was the key entry.
	 */
	private HashMap<String, Object> addAllergyTrackerFromResponse(AllergyTrackerBean currObj, Object object) {
		String responsePersonaId = "";
		HashMap<String, Object> dataFromResponse = new HashMap<String, Object>();
		if(currObj != null && object != null && object instanceof JSONObject) {
			JSONObject papiJsonObject = ((JSONObject)object);
			if(papiJsonObject.has("Name")) {
				try {
					String key = papiJsonObject.getString("Name");
					if(key.equalsIgnoreCase("allergy_wellbeing")) {
						// Fields are read in order. If a later getString throws, the persona id
						// and any setters that already ran stay in effect.
						responsePersonaId = papiJsonObject.getString("TargetObjectID");
						currObj.setRemote_id(papiJsonObject.getString("InstanceID"));
						currObj.setTimeStamp(PapiUtils.getDateStringFromServerResponse(papiJsonObject.getString("UpdatedDate")));
						currObj.setWellbeing(papiJsonObject.getString("Value"));

						String entryDate = papiJsonObject.getString("EntryDate");
						// Long.parseLong sits outside the inner try. A non-numeric converted date
						// therefore throws NumberFormatException past the JSONException catch
						// below and ends the whole response parse.
						long entryDateInMillis = Long.parseLong(PapiUtils.getDateStringFromServerResponse(entryDate));
						try {
							// Entry date is stored as yyyyMMdd
							Calendar entryDateCal = Calendar.getInstance();
							entryDateCal.setTimeInMillis(entryDateInMillis);
							int year = entryDateCal.get(Calendar.YEAR);
							// Calendar.getInstance uses the device's default time zone, so the day
							// follows local time. MONTH is zero-based, hence the +1. With the
							// padding, month index 2 and day 5 become "03" and "05", giving the
							// year followed by "0305".
							int month = entryDateCal.get(Calendar.MONTH)+1;
							int day = entryDateCal.get(Calendar.DAY_OF_MONTH);
							String monthStr = String.valueOf(month);
							if(monthStr.length() == 1) {
								monthStr = "0"+monthStr;
							}
							String dayStr = String.valueOf(day);
							if(dayStr.length() == 1) {
								dayStr = "0"+dayStr;
							}
							currObj.setEntry_date(String.valueOf(year) + monthStr + dayStr);
						}catch (Exception e) {
							e.printStackTrace();
							Trace.w(TAG, "Failed to add entry date to allergy tracker");
						}

					} else if(key.equalsIgnoreCase("notes")) {
						currObj.setNotes(papiJsonObject.getString("Value"));
					} else if(key.equalsIgnoreCase("allergy_zip")) {
						currObj.setZipcode(papiJsonObject.getString("Value"));
					} else {
						Trace.i(TAG, "Parsing allergy tracker from papi: name did not match any key:"+key);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Trace.e(TAG, "Failed to add allergy tracker from papi to hashmap");
				}
			}
		}
		dataFromResponse.put("bean", currObj);
		// The map is created fresh in this method, so this test always passes and personaId is
		// always stored.
		if(dataFromResponse.get("personaId") == null || ((String)dataFromResponse.get("personaId")).equalsIgnoreCase("")) {
			dataFromResponse.put("personaId", responsePersonaId);
		}
		return dataFromResponse;
	}

	/**
	 * Applies one entry to an allergy intake bean. allergy_types is the key entry and carries the
	 * persona id, remote id and timestamp. drug_allergy and insect_allergy each set one field. It
	 * returns the same bean/personaId map as the other fillers.
	 */
	private HashMap<String, Object> addAllergyIntakeFromResponse(AllergyIntakeBean currObj, Object object) {
		String responsePersonaId = "";
		HashMap<String, Object> dataFromResponse = new HashMap<String, Object>();
		if(currObj != null && object != null && object instanceof JSONObject) {
			JSONObject papiJsonObject = ((JSONObject)object);
			if(papiJsonObject.has("Name")) {
				try {
					String key = papiJsonObject.getString("Name");
					if(key.equalsIgnoreCase("allergy_types")) {
						responsePersonaId = papiJsonObject.getString("TargetObjectID");
						currObj.setAllergy_type(papiJsonObject.getString("Value"));
						currObj.setRemote_id(papiJsonObject.getString("InstanceID"));
						currObj.setTimeStamp(PapiUtils.getDateStringFromServerResponse(papiJsonObject.getString("UpdatedDate")));
					} else if(key.equalsIgnoreCase("drug_allergy")) {
						currObj.setDrug_allergy(papiJsonObject.getString("Value"));
					} else if(key.equalsIgnoreCase("insect_allergy")) {
						currObj.setInsect_allergy(papiJsonObject.getString("Value"));
					} else {
						Trace.i(TAG, "Parsing allergy intake from papi: name did not match any key:"+key);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Trace.e(TAG, "Failed to add allergy intake from papi to hashmap");
				}
			}
		}
		dataFromResponse.put("bean", currObj);
		if(dataFromResponse.get("personaId") == null || ((String)dataFromResponse.get("personaId")).equalsIgnoreCase("")) {
			dataFromResponse.put("personaId", responsePersonaId);
		}
		return dataFromResponse;
	}

	/**
	 * allergy_type, singular unlike the intake key, is the key entry here. allergy_threshold,
	 * allergy_zip and allergy_citystate each set a single field.
	 */
	private HashMap<String, Object> addAllergyPreferenceFromResponse(AllergyPreferenceBean currObj, Object object) {
		String responsePersonaId = "";
		HashMap<String, Object> dataFromResponse = new HashMap<String, Object>();
		if(currObj != null && object != null && object instanceof JSONObject) {
			JSONObject papiJsonObject = ((JSONObject)object);
			if(papiJsonObject.has("Name")) {
				try {
					String key = papiJsonObject.getString("Name");
					if(key.equalsIgnoreCase("allergy_type")) {
						responsePersonaId = papiJsonObject.getString("TargetObjectID");
						currObj.setAllergy_type(papiJsonObject.getString("Value"));
						currObj.setRemote_id(papiJsonObject.getString("InstanceID"));
						currObj.setTimeStamp(PapiUtils.getDateStringFromServerResponse(papiJsonObject.getString("UpdatedDate")));
					} else if(key.equalsIgnoreCase("allergy_threshold")) {
						currObj.setAllergy_threshold(papiJsonObject.getString("Value"));
					} else if(key.equalsIgnoreCase("allergy_zip")) {
						currObj.setAllergy_zip(papiJsonObject.getString("Value"));
					} else if(key.equalsIgnoreCase("allergy_citystate")) {
						currObj.setCity_state(papiJsonObject.getString("Value"));
					} else {
						Trace.i(TAG, "Parsing allergy preference from papi: name did not match any key:"+key);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Trace.e(TAG, "Failed to add allergy preference from papi to hashmap");
				}
			}
		}
		dataFromResponse.put("bean", currObj);
		if(dataFromResponse.get("personaId") == null || ((String)dataFromResponse.get("personaId")).equalsIgnoreCase("")) {
			dataFromResponse.put("personaId", responsePersonaId);
		}
		return dataFromResponse;
	}

	/**
	 * sym_id is the only recognised name. It sets the persona id, symptom id, remote id, timestamp
	 * and the yyyyMMdd entry date, in the same way as the allergy tracker and with the same
	 * NumberFormatException path.
	 */
	private HashMap<String, Object> addSymptomTrackerFromResponse(SymptomTrackerBean currObj, Object object) {
		String responsePersonaId = "";
		HashMap<String, Object> dataFromResponse = new HashMap<String, Object>();
		if(currObj != null && object != null && object instanceof JSONObject) {
			JSONObject papiJsonObject = ((JSONObject)object);
			if(papiJsonObject.has("Name")) {
				try {
					String key = papiJsonObject.getString("Name");
					if(key.equalsIgnoreCase("sym_id")) {
						responsePersonaId = papiJsonObject.getString("TargetObjectID");
						currObj.setSym_id(papiJsonObject.getString("Value"));
						currObj.setRemote_id(papiJsonObject.getString("InstanceID"));
						currObj.setTimeStamp(PapiUtils.getDateStringFromServerResponse(papiJsonObject.getString("UpdatedDate")));

						String entryDate = papiJsonObject.getString("EntryDate");
						long entryDateInMillis = Long.parseLong(PapiUtils.getDateStringFromServerResponse(entryDate));
						try {
							// Entry date is stored as yyyyMMdd
							Calendar entryDateCal = Calendar.getInstance();
							entryDateCal.setTimeInMillis(entryDateInMillis);
							int year = entryDateCal.get(Calendar.YEAR);
							int month = entryDateCal.get(Calendar.MONTH)+1;
							int day = entryDateCal.get(Calendar.DAY_OF_MONTH);
							String monthStr = String.valueOf(month);
							if(monthStr.length() == 1) {
								monthStr = "0"+monthStr;
							}
							String dayStr = String.valueOf(day);
							if(dayStr.length() == 1) {
								dayStr = "0"+dayStr;
							}
							currObj.setEntrydate(String.valueOf(year) + monthStr + dayStr);
						}catch (Exception e) {
							e.printStackTrace();
							Trace.w(TAG, "Failed to add entry date to symptom tracker");
						}
					} else {
						Trace.i(TAG, "Parsing symptom tracker from papi: name did not match any key:"+key);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Trace.e(TAG, "Failed to add symptom tracker from papi to hashmap");
				}
			}
		}
		dataFromResponse.put("bean", currObj);
		if(dataFromResponse.get("personaId") == null || ((String)dataFromResponse.get("personaId")).equalsIgnoreCase("")) {
			dataFromResponse.put("personaId", responsePersonaId);
		}
		return dataFromResponse;
	}

	/**
	 * Only sym_id is recognised. It gives the bean its symptom id, remote id and timestamp; there
	 * is no entry date for this type.
	 */
	private HashMap<String, Object> addUserSymptomFromResponse(UserSymptomsBean currObj, Object object) {
		String responsePersonaId = "";
		HashMap<String, Object> dataFromResponse = new HashMap<String, Object>();
		if(currObj != null && object != null && object instanceof JSONObject) {
			JSONObject papiJsonObject = ((JSONObject)object);
			if(papiJsonObject.has("Name")) {
				try {
					String key = papiJsonObject.getString("Name");
					if(key.equalsIgnoreCase("sym_id")) {
						responsePersonaId = papiJsonObject.getString("TargetObjectID");
						currObj.setSym_id(papiJsonObject.getString("Value"));
						currObj.setRemote_id(papiJsonObject.getString("InstanceID"));
						currObj.setTimeStamp(PapiUtils.getDateStringFromServerResponse(papiJsonObject.getString("UpdatedDate")));
					} else {
						Trace.i(TAG, "Parsing user symptom from papi: name did not match any key:"+key);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Trace.e(TAG, "Failed to add user symptom from papi to hashmap");
				}
			}
		}
		dataFromResponse.put("bean", currObj);
		if(dataFromResponse.get("personaId") == null || ((String)dataFromResponse.get("personaId")).equalsIgnoreCase("")) {
			dataFromResponse.put("personaId", responsePersonaId);
		}
		return dataFromResponse;
	}

	/**
	 * sym_id is the key entry, carrying the persona id, remote id and timestamp. sym_name sets
	 * only the symptom name.
	 */
	private HashMap<String, Object> addCustomSymptomFromResponse(CustomSymptomBean currObj, Object object) {
		String responsePersonaId = "";
		HashMap<String, Object> dataFromResponse = new HashMap<String, Object>();
		if(currObj != null && object != null && object instanceof JSONObject) {
			JSONObject papiJsonObject = ((JSONObject)object);
			if(papiJsonObject.has("Name")) {
				try {
					String key = papiJsonObject.getString("Name");
					if(key.equalsIgnoreCase("sym_id")) {
						responsePersonaId = papiJsonObject.getString("TargetObjectID");
						currObj.setSym_id(papiJsonObject.getString("Value"));
						currObj.setRemote_id(papiJsonObject.getString("InstanceID"));
						currObj.setTimeStamp(PapiUtils.getDateStringFromServerResponse(papiJsonObject.getString("UpdatedDate")));
					} else if(key.equalsIgnoreCase("sym_name")) {
						currObj.setSym_name(papiJsonObject.getString("Value"));
					} else {
						Trace.i(TAG, "Parsing custom symptom from papi: name did not match any key:"+key);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Trace.e(TAG, "Failed to add custom symptom from papi to hashmap");
				}
			}
		}
		dataFromResponse.put("bean", currObj);
		if(dataFromResponse.get("personaId") == null || ((String)dataFromResponse.get("personaId")).equalsIgnoreCase("")) {
			dataFromResponse.put("personaId", responsePersonaId);
		}
		return dataFromResponse;
	}

	/**
	 * drug_id is the key entry, carrying the persona id, remote id and timestamp. drug_name sets
	 * only the drug name.
	 */
	private HashMap<String, Object> addMedicineCabinetFromResponse(MedicineCabinetBean currObj, Object object) {
		String responsePersonaId = "";
		HashMap<String, Object> dataFromResponse = new HashMap<String, Object>();
		if(currObj != null && object != null && object instanceof JSONObject) {
			JSONObject papiJsonObject = ((JSONObject)object);
			if(papiJsonObject.has("Name")) {
				try {
					String key = papiJsonObject.getString("Name");
					if(key.equalsIgnoreCase("drug_id")) {
						responsePersonaId = papiJsonObject.getString("TargetObjectID");
						currObj.setDrug_id(papiJsonObject.getString("Value"));
						currObj.setRemote_id(papiJsonObject.getString("InstanceID"));
						currObj.setTimeStamp(PapiUtils.getDateStringFromServerResponse(papiJsonObject.getString("UpdatedDate")));
					} else if(key.equalsIgnoreCase("drug_name")) {
						currObj.setDrug_name(papiJsonObject.getString("Value"));
					} else {
						Trace.i(TAG, "Parsing medicine cabinet from papi: name did not match any key:"+key);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Trace.e(TAG, "Failed to add medicine cabinet from papi to hashmap");
				}
			}
		}
		dataFromResponse.put("bean", currObj);
		if(dataFromResponse.get("personaId") == null || ((String)dataFromResponse.get("personaId")).equalsIgnoreCase("")) {
			dataFromResponse.put("personaId", responsePersonaId);
		}
		return dataFromResponse;
	}

	/**
	 * drug_id is the key entry and sets the persona id, drug id, remote id and yyyyMMdd entry
	 * date. Unlike the other key entries, it sets no update timestamp. drug_name sets only the
	 * drug name.
	 */
	private HashMap<String, Object> addDrugTrackerFromResponse(DrugTrackerBean currObj, Object object) {
		String responsePersonaId = "";
		HashMap<String, Object> dataFromResponse = new HashMap<String, Object>();
		if(currObj != null && object != null && object instanceof JSONObject) {
			JSONObject papiJsonObject = ((JSONObject)object);
			if(papiJsonObject.has("Name")) {
				try {
					String key = papiJsonObject.getString("Name");
					if(key.equalsIgnoreCase("drug_id")) {
						responsePersonaId = papiJsonObject.getString("TargetObjectID");
						currObj.setDrug_id(papiJsonObject.getString("Value"));
						currObj.setRemote_id(papiJsonObject.getString("InstanceID"));

						String entryDate = papiJsonObject.getString("EntryDate");
						// As in the allergy tracker, a non-numeric date here throws
						// NumberFormatException, which escapes the JSONException catch.
						long entryDateInMillis = Long.parseLong(PapiUtils.getDateStringFromServerResponse(entryDate));
						try {
							// Entry date is stored as yyyyMMdd
							Calendar entryDateCal = Calendar.getInstance();
							entryDateCal.setTimeInMillis(entryDateInMillis);
							int year = entryDateCal.get(Calendar.YEAR);
							int month = entryDateCal.get(Calendar.MONTH)+1;
							int day = entryDateCal.get(Calendar.DAY_OF_MONTH);
							String monthStr = String.valueOf(month);
							if(monthStr.length() == 1) {
								monthStr = "0"+monthStr;
							}
							String dayStr = String.valueOf(day);
							if(dayStr.length() == 1) {
								dayStr = "0"+dayStr;
							}
							currObj.setEntrydate(String.valueOf(year) + monthStr + dayStr);
						}catch (Exception e) {
							e.printStackTrace();
							Trace.w(TAG, "Failed to add entry date to drug tracker");
						}

					} else if(key.equalsIgnoreCase("drug_name")) {
						currObj.setDrug_name(papiJsonObject.getString("Value"));
					} else {
						Trace.i(TAG, "Parsing drug tracker from papi: name did not match any key:"+key);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Trace.e(TAG, "Failed to add drug tracker from papi to hashmap");
				}
			}
		}
		dataFromResponse.put("bean", currObj);
		if(dataFromResponse.get("personaId") == null || ((String)dataFromResponse.get("personaId")).equalsIgnoreCase("")) {
			dataFromResponse.put("personaId", responsePersonaId);
		}
		return dataFromResponse;
	}
	
	/**
	 * Joins the instance IDs from the PAPI table into the request body, separated by commas and
	 * not encoded. For example, ["a","b"] gives "ids=a,b" and an empty table gives "ids=".
	 */
	private String getinstanceIDString() {
		ArrayList<String> instanceIdArray = PapiSQLHelper.getInstanceIdsFromDb(mContext);
		StringBuilder sb = new StringBuilder();
		for(String iId:instanceIdArray) {
			// A comma goes before every ID except the first, so the result has no trailing
			// separator.
			if(sb.length() != 0) {
				sb.append(",");
			}
			sb.append(iId);
		}
		return "ids="+sb;
	}

}

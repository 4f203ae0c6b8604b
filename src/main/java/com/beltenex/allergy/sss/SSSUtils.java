/*
 * Builds upload messages for allergy intake and preference changes, applies downloaded data groups
 * to the local user database, and uploads queued events to the sync endpoint in per-persona
 * batches. Both builders return a map with EventId, DataGroupId, ObjectId, ClientId, TimeStamp,
 * OperationType and a JSON string under Value, or an empty map on bad input. The flush reads
 * personas and batches through SSSSQLHelper and posts each batch with the stored auth cookies. It
 * deletes a batch from the queue only on status 200, 400 or an auth error. The class holds no
 * state besides its tag, so getInstance and new instances behave alike.
 */
package com.beltenex.allergy.sss;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.db.SSSSQLHelper;
import com.beltenex.allergy.db.UserDataSQLHelper;
import com.beltenex.allergy.personas.PersonaAllergyBean;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergylib.httputil.HttpUtils;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.JsonUtils;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.AllergyPreferenceBean;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;
import com.beltenex.allergylib.webservices.beans.SSSDataGroupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSSUtils {

	private final String TAG = "SSSUtils";
	private static SSSUtils instance = null;

	public SSSUtils() {
	}

	public static SSSUtils getInstance() {
		if (instance == null) {
			instance = new SSSUtils();
		}
		return instance;
	}

	/**
	 * Feeds each downloaded group to UserDataSQLHelper.updateSSSDataGroupFromSSS; a true result
	 * marks the local copy as stale, so that group's remote id is collected for a fresh fetch. An
	 * empty group list gives an empty result, and the list must not be null because it is iterated
	 * directly.
	 */
	public ArrayList<String> updateAllergyDatabaseDataFromSSS(
			Context context,
			ArrayList<SSSDataGroupBean> sssDataGroupBeanAL,
			String personaId) {

		Trace.i(TAG, "Updating allergy database from sss data");
		ArrayList<String> remoteIdsList = new ArrayList<String>();
		for (SSSDataGroupBean sssDataGroupBean : sssDataGroupBeanAL) {

			if (UserDataSQLHelper.updateSSSDataGroupFromSSS(sssDataGroupBean, personaId)) {
				Trace.i(TAG, "Data for persona id: " + personaId + " is out of date. Need to get the latest from papi.");
				remoteIdsList.add(sssDataGroupBean.getRemote_id());
			} else {
				Trace.i(TAG, "Data for persona id: " + personaId + " is up to date");
			}

		}


		Trace.i(TAG, "Returning " + remoteIdsList.size() + " ids.");
		return remoteIdsList;
	}

	/**
	 * Returns an empty map when the bean, client id or operation type is null, or when
	 * operationType is not an integer; otherwise every key is filled.
	 */
	public HashMap<String, Object> modifyAllergyIntakeMessage(
			PersonaAllergyBean intakeBean,
			String clientId,
			String operationType,
			boolean isAmbiguous) {

		HashMap<String, Object> msgHashMap = new HashMap<String, Object>();

		if (intakeBean != null && clientId != null && operationType != null) {

			int opType = -1;

			try {
				opType = Integer.parseInt(operationType);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				Trace.w(TAG, "Failed to parse operation type");
				return msgHashMap;
			}

			String allergyTypeStr = AllergyUtils.createCommaSeperatedStringFromArray(intakeBean.getAllergyID());

			HashMap<String, Object> valueMap = new HashMap<String, Object>();
			valueMap.put("allergy_types", allergyTypeStr);
			valueMap.put("insect_allergy", "");
			valueMap.put("drug_allergy", "");

			msgHashMap.put("EventId", AllergyUtils.generateUUID());
			// Intake messages use data group "1"; the preference builder below uses "3".
			msgHashMap.put("DataGroupId", Integer.valueOf(1).toString());

			// Only operation types 2 and 3 refer to an existing remote object
			switch (opType) {

			// For example, operationType "2" or "3" puts the bean's remote id in ObjectId, while
			// "1" or any other number such as "7" sends an empty ObjectId.
			case 1:
				msgHashMap.put("ObjectId", "");
				break;
			case 2:
				msgHashMap.put("ObjectId", intakeBean.getRemoteID());
				break;
			case 3:
				msgHashMap.put("ObjectId", intakeBean.getRemoteID());
				break;
			default:
				msgHashMap.put("ObjectId", "");
			}

			msgHashMap.put("ClientId", clientId);
			// Milliseconds wrapped in the /Date(...)/ form, e.g. 1234567890123 gives
			// "/Date(1234567890123)/".
			msgHashMap.put("TimeStamp", "/Date(" + System.currentTimeMillis() + ")/");
			msgHashMap.put("OperationType", operationType);

			// Value carries the nested fields as JSON text inside a string, not as a nested
			// object.
			msgHashMap.put("Value", new JSONObject(valueMap).toString());
		} else {
			Trace.w(TAG, "Trying to modify allergy intake message with invalid data");
		}

		return msgHashMap;
	}

	/**
	 * Same message shape as the intake builder, but ClientId comes from the bean itself; a null
	 * bean or operation type, or a non-integer operation type, yields an empty map.
	 */
	public HashMap<String, Object> modifyAllergyPrefMessage(
			AllergyPreferenceBean prefBean,
			String operationType,
			boolean isAmbiguous) {

		HashMap<String, Object> msgHashMap = new HashMap<String, Object>();

		if (prefBean != null && operationType != null) {

			int opType = -1;

			try {
				opType = Integer.parseInt(operationType);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				Trace.w(TAG, "Failed to parse operation type");
				return msgHashMap;
			}

			HashMap<String, Object> valueMap = new HashMap<String, Object>();
			valueMap.put("allergy_type", prefBean.getAllergy_type());
			valueMap.put("allergy_zip", prefBean.getAllergy_zip());
			valueMap.put("allergy_threshold", prefBean.getAllergy_threshold());
			valueMap.put("allergy_citystate", prefBean.getCity_state());

			String valueJson = new JSONObject(valueMap).toString();

			msgHashMap.put("EventId", AllergyUtils.generateUUID());
			msgHashMap.put("DataGroupId", Integer.valueOf(3).toString());

			// Only operation types 2 and 3 refer to an existing remote object
			switch (opType) {

			case 1:
				msgHashMap.put("ObjectId", "");
				break;
			case 2:
				msgHashMap.put("ObjectId", prefBean.getRemote_id());
				break;
			case 3:
				msgHashMap.put("ObjectId", prefBean.getRemote_id());
				break;
			default:
				msgHashMap.put("ObjectId", "");
			}

			msgHashMap.put("ClientId", prefBean.getClient_id());
			msgHashMap.put("TimeStamp", "/Date(" + System.currentTimeMillis() + ")/");
			msgHashMap.put("OperationType", operationType);

			msgHashMap.put("Value", valueJson);
		} else {
			Trace.w(TAG, "Trying to modify allergy pref message with invalid data");
		}

		return msgHashMap;
	}

	/**
	 * Uploads queued events persona by persona, building and posting batches until that persona's
	 * queue is empty or a stop condition below is hit. Status 506 returns from the whole method,
	 * so later personas stay unsent. With usePreference true, a persona is only sent while it
	 * holds at least 8 messages.
	 */
	public void flushPendingMessagesInQueue(
			boolean usePreference,
			Activity context) {

		String requestString = "";
		JSONObject responseObj = null;
		HashMap<String, Object> msgHashMap = null;
		String personaId = null;
		// Event ids of the batch being sent; cleared before each batch and passed to
		// removeProcessedEvents to delete that batch.
		ArrayList<Object> eventIds=new ArrayList<Object>();
		// Filled with the batch messages whose ids the server reported as unauthorized or invalid.
		ArrayList<HashMap<String,Object>> unauthorizedMessages=new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String,Object>> invalidMessages=new ArrayList<HashMap<String,Object>>();

		// Checked once before any persona is read; each post below checks connectivity again
		// through BelteNexApplication.isOnline.
		if (AllergyUtils.isOnline(context))  {

			// One entry per persona with queued events; a null list means nothing is flushed.
			ArrayList<String> personaIds = SSSSQLHelper.getUniquePersonasFromQueue(context);
			Trace.d(TAG, "personaIds::" + personaIds);
			

			if (personaIds != null) {

				for (int i = 0; i < personaIds.size(); i++) {
					
					// Reset before every batch of this persona
					boolean soomethingAuthErr = false;
					// The loop ends on an empty queue, the threshold, losing the network, a 506,
					// or a batch that is not removed, which waits for the next flush.
					while (true) {

						personaId = personaIds.get(i);
						// Re-read on every pass because an accepted batch is deleted from the
						// queue, which lowers the count.
						int msgCount = SSSSQLHelper.getMessageCountForPersonaId(context,personaId);

						if (msgCount == 0) {
								break;
						}
						Trace.d(TAG, "msgCount::" + msgCount);

						// For example, with usePreference true a persona with 5 queued messages is
						// skipped, while one with 20 is sent in batches until the count drops
						// below 8 or another stop condition is met.
						if (usePreference && msgCount < 8) {
							Trace.i(TAG, "Not syncing...only have " + msgCount + " requests");
							break;
						}
						
						//Reset for every batch sent
						eventIds.clear(); 
						soomethingAuthErr = false;
						// The batch map must carry its events as an ArrayList of maps under
						// DataList, each event map holding an EventId.
						msgHashMap = SSSSQLHelper.generateMessageForPersonaId(context, personaId,true);
						Trace.d(TAG, "messageHaspMap::" + msgHashMap);
						
						if (msgHashMap.containsKey("DataList")) {
						
							if (msgHashMap.get("DataList") instanceof ArrayList) {
								
								List<Object> dataList = (List<Object>) msgHashMap.get("DataList");
								if (dataList.size() > 0) {
									
									//Add all the event IDs to the list
									for (Object o: dataList) {
										
										Map<String,Object> data = (Map<String,Object>) o;
										if (data.containsKey("EventId")) {
											
											eventIds.add(data.get("EventId"));
										}
									}
									
									// DataList is replaced by a JSONArray so the whole map
									// serializes as one JSON request body.
									msgHashMap.put("DataList", JsonUtils.getJsonArray(dataList, true));
									requestString = SharedPreferenceUtil.getStringFromSP(context, "auth_cookies", "");
									
									JSONObject msgObj = JsonUtils.getJsonObject(msgHashMap,true);
									Trace.d(TAG, "URL_SSS_UPLOAD_CHANGES::"+ ApiConstants.URL_SSS_UPLOAD_CHANGES+ "::msgObj::"+ msgObj+ "::CONTENT_TYPE_JSON::application/json");
									
									if (BelteNexApplication.isOnline(context)) {
										
										HttpResponseObject responseObj1 = HttpUtils.postHttpsUrlResponseWithCookies(ApiConstants.URL_SSS_UPLOAD_CHANGES, requestString, msgObj.toString(), "application/json");
										if (responseObj1 != null) {
											Trace.d(TAG, "responseObj.Code::"+ responseObj1.getResponseCode()+ "::responseObj.Data::"+ responseObj1.getResponseData());
											// A non-empty body is parsed as JSON; a "data" value
											// of "Unauthenticated Request" or "User not logged in
											// this session" marks an auth error, and a body that
											// is not JSON only logs the exception.
											if (responseObj1.getResponseData()!=null && !responseObj1.getResponseData().trim().equals("")) {
												try {
													responseObj=new JSONObject(responseObj1.getResponseData());
													String responseErr=responseObj.optString("data");
													if (responseErr.trim().equalsIgnoreCase("Unauthenticated Request") || responseErr.trim().equalsIgnoreCase("User not logged in this session")) {
														
														soomethingAuthErr=true;
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											
											// Status 500 is handled like those auth error bodies.
											if (responseObj1.getResponseCode() == 500) {
												
												soomethingAuthErr=true;
											}
											
											// Posts message 219 on the UI thread and stops the
											// whole flush without removing the batch.
											if (responseObj1.getResponseCode() == 506) {
												
												((Activity) context).runOnUiThread(new Runnable() {
												
													public void run() {
														
														BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 219));
													}
												});
												return;
											} else if (responseObj1.getResponseCode() == 200) {
												
												// Only a 200, a 400 or an auth error removes the
												// batch from the queue. Other codes leave it queued
												// until the next flush.
												SSSSQLHelper.removeProcessedEvents(eventIds, context);
											} else if (responseObj1.getResponseCode()==400 || soomethingAuthErr) {
													
												// The whole batch in eventIds is deleted here,
												// before the response lists are read, so the pruning
												// of eventIds below changes only that list, not the
												// queue.
												SSSSQLHelper.removeProcessedEvents(eventIds, context);
												
												if (responseObj1.getResponseData()!=null && !responseObj1.getResponseData().trim().equals("")){
													
													try {
														JSONObject responseServerObj=new JSONObject(responseObj1.getResponseData());
														ArrayList<Object> unauthorizedEventIds=null;
														ArrayList<Object> invalidEventIds=null;
														
														// ------- UNAUTHORIZED PACKET -------- 
														if (responseServerObj.has("UnAuthorizedEventIds")) { 
															
															// Both arrays are optional; a missing key or a value
															// that is not an array leaves the matching id list
															// null, and entries are read with optString.
															JSONArray unauthorizedArray=responseServerObj.optJSONArray("UnAuthorizedEventIds");
															if (unauthorizedArray!=null && unauthorizedArray.length()>0) {
																
																unauthorizedEventIds=new ArrayList<Object>();
																for (int x=0; x<unauthorizedArray.length(); x++) {
																	
																	unauthorizedEventIds.add(unauthorizedArray.optString(x));
																}
															}
														}
														
														
														//------- INVALID PACKET --------
														if (responseServerObj.has("InvalidEventIds")) { 
																	
															JSONArray unauthorizedArray=responseServerObj.optJSONArray("InvalidEventIds");
															if (unauthorizedArray!=null && unauthorizedArray.length()>0) {
															
																invalidEventIds=new ArrayList<Object>();
																for (int x=0; x<unauthorizedArray.length(); x++) {
																		
																	invalidEventIds.add(unauthorizedArray.optString(x));
																}
															}
														}
														
														if (unauthorizedEventIds!=null) {
															
															Trace.d(TAG, "Befor eventIds size::"+eventIds.size()+"unauthorizedEventIds size::"+unauthorizedEventIds.size());
															for (int x=0; x<unauthorizedEventIds.size(); x++) {
																	
																// Matching uses equals on the stored EventId
																// objects, and remove(Object) drops one occurrence
																// per reported id.
																if (eventIds.contains(unauthorizedEventIds.get(x))){
															
																	eventIds.remove(unauthorizedEventIds.get(x));
																}
															}
															Trace.d(TAG, "After eventIds size::"+eventIds.size()+"unauthorizedEventIds size::"+unauthorizedEventIds.size());
														}
														
														if (invalidEventIds!=null) {
																															
															Trace.d(TAG, "Befor eventIds size::"+eventIds.size()+"invalidEventIds size::"+invalidEventIds.size());
															for (int x=0; x<invalidEventIds.size(); x++) {
		
																if (eventIds.contains(invalidEventIds.get(x))){
		        	
																	eventIds.remove(invalidEventIds.get(x));
																}
															}
															Trace.d(TAG, "After eventIds size::"+eventIds.size()+"invalidEventIds size::"+invalidEventIds.size());
														}
		
														unauthorizedMessages.clear();
														invalidMessages.clear();
														
														//Collect the messages whose event ids were reported as unauthorized or invalid
														if (msgHashMap !=null) {
															
															// DataList now holds a JSONArray, so the original
															// list is read instead.
															ArrayList<HashMap<String,Object>> messageList = (ArrayList<HashMap<String, Object>>) (List) dataList;
															if (messageList != null) {
		
																// Each batch message is matched by its EventId; one
																// message lands in both lists if the server reports
																// it under both keys.
																for (HashMap<String, Object> msg : messageList ) {
																	
																	if (unauthorizedEventIds!=null && unauthorizedEventIds.contains(msg.get("EventId"))) {
		
																		unauthorizedMessages.add(msg);
																	}
																	
																	if (invalidEventIds!=null && invalidEventIds.contains(msg.get("EventId"))) {
	
																		invalidMessages.add(msg);
																	}																	
																}
															}
														} 
													} catch (JSONException je) {
														
														je.printStackTrace();
													}
				
												}
											} else {
												// Any other status ends this persona's loop with the
												// batch still queued; the outer loop moves on to the
												// next persona.
												break;
											}
										} else {
											Trace.d(TAG, "Received null response for the flush sync service");
											break;
										}
									} else {
										break;
									}
								} else {
									Trace.d(TAG, "msgHashmap.get(Constants.KEY_DATA_LIST) has returned arraylist, but there is no data available in the list");
								}
							} else {
								Trace.d(TAG, "msgHashmap.get(Constants.KEY_DATA_LIST) has not returned arraylist, check SSSSQLHelper.generateMessageForPersonaId() implementation.");
							}
						} else {
							Trace.d(TAG, "msgHashmap returned by generateMessageForPersonaId() should have value with Constants.KEY_DATA_LIST key, check SSSSQLHelper.generateMessageForPersonaId() implementation.");
						}
					}
				}
				
			}
		} else {
			Trace.d(TAG, "No network connection");
		}
	}
}

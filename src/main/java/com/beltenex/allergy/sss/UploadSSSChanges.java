package com.beltenex.allergy.sss;

import com.beltenex.allergy.db.SSSSQLHelper;
import com.beltenex.allergy.wa.WABaseActionBarActivity;
import com.beltenex.allergylib.util.JsonUtils;
import com.beltenex.allergylib.util.Trace;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Saves sync service changes into the local queue and then tries to upload
 * the pending changes to the server.
 */
public class UploadSSSChanges {

	/**
	 * The tag string is spelled differently from the class name.
	 */
	private static final String TAG = "UpdloadSSSChanges";
	private WABaseActionBarActivity mContext = null;


	public UploadSSSChanges(WABaseActionBarActivity context) {

		this.mContext = context;
	}

	/**
	 * Queues each event for the persona and then flushes the queue. The return value reflects only
	 * the last insert that ran; an event that cannot be queued is skipped. With a null event list
	 * nothing is queued or flushed, and the result is
	 * false.
	 */
	public boolean uploadChanges(ArrayList<HashMap<String, Object>> eventArray, 
			String ownerId, String modifierId,
			String personaId, String sourceId, boolean isProfileChange) {

		boolean ret = false;

		if (personaId == null || personaId.equalsIgnoreCase("")) {
			Trace.e(TAG, "SSS Error, No Persona Id");
			return false;
		}

		if (ownerId == null || ownerId.equalsIgnoreCase("")) {
			Trace.e(TAG, "SSS Error, No Owner Id");
			return false;
		}

		if (modifierId == null || modifierId.equalsIgnoreCase("")) {
			Trace.e(TAG, "SSS Error, No Modifer Id");
			return false;
		}

		if (eventArray == null) {
			Trace.w(TAG, "Json map was null");
		} else {
						
				// An event without ClientId, EventId or OperationType throws here and is skipped; the
				// remaining events are still queued and the flush still runs.
				for (HashMap<String, Object> event : eventArray) {
					try {
					SSSDataModelBean dataModelBean = new SSSDataModelBean();
					dataModelBean.setClientId(event.get("ClientId").toString());
					dataModelBean.setEventId(event.get("EventId").toString());
					dataModelBean.setOperationType(event.get("OperationType").toString());
					dataModelBean.setOwnerId(ownerId);
					dataModelBean.setSourceId(sourceId);  
					dataModelBean.setPersonaId(personaId);
					dataModelBean.setModifierId(modifierId);
					String dataJson = JsonUtils.getJsonObject(event, true).toString();
					dataModelBean.setJsonData(dataJson);		
					
					ret = SSSSQLHelper.insertSSSDataModelIntoSSSQueue(dataModelBean);	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			
			(new SSSUtils()).flushPendingMessagesInQueue(isProfileChange,mContext);	
		}

		return ret;
	}
}

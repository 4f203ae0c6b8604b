/*
 * Fetches the user and persona list from the server with the stored auth cookie, then stores each
 * persona in the local database and remembers the user id. getUsersandPersonas drives the flow:
 * getHttpcontent retries the request, and parseJsonResponse saves the results. Failure is reported
 * to the rest of the app by sending a local message through the application object. The thread
 * sleeps between attempts, so a failing call blocks for several seconds.
 */
package com.beltenex.allergy.personas;

import android.content.Context;
import android.os.Message;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.db.UserDataSQLHelper;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.PersonaServices;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;
import com.beltenex.allergylib.webservices.beans.PersonaBean;

import java.util.ArrayList;

public class GetUserAndPersonaData {
	/**
	 * Counts failed attempts on this instance; the retry loop stops once it reaches 3.
	 */
	private int numOfTry=0;
	private static final String TAG = "GetUserAndPersonaData";
	private Context mContext;
	
	public GetUserAndPersonaData(Context context){
		mContext=context;
	}
	
	public boolean getUsersandPersonas(){
		HttpResponseObject httpResp=getHttpcontent();
		boolean success = false;
		if (httpResp != null) {
			if(AllergyUtils.isHttpResponseSucess(httpResp)){
				Trace.i(TAG, "Trying to parse: " + httpResp.getResponseData());
				success = parseJsonResponse(httpResp);
				// A cached logged-in state turns the result into success even when parsing failed.
				if(AllergyUtils.isLoggedInCached(mContext)){
					success=true;
				}
			}else if(httpResp.getResponseCode()==506){
				Message message = Message.obtain(null, 215);
				BelteNexApplication.getInstance().sendLocalMessage(message);
				return false;
			}
		}
		// Covers a null response (no context or an exception), an unsuccessful response other than
		// 506, and a failed parse.
		if(!success){
			Message message = Message.obtain(null, 202);
			BelteNexApplication.getInstance().sendLocalMessage(message);
		}
		return success;
	}
	
	private HttpResponseObject getHttpcontent(){
		HttpResponseObject httpResp=null;
		
		try{
			// Without a context no request is made and null is returned. On success the loop
			// breaks before sleeping; each failure waits 2 seconds, including the third, so three
			// failures take about six seconds.
			while(mContext!=null&&numOfTry<3){			
				String cookie=SharedPreferenceUtil.getStringFromSP(mContext, "auth_cookies", "");
				httpResp=PersonaServices.getUserAndPersonasHtppRespObj(cookie);			
				if(AllergyUtils.isHttpResponseSucess(httpResp)){
					Trace.i(TAG, "Successfully retrieved user and persona data from server");
					break;					
				} else {
					numOfTry++;
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}				
			}
		} catch(Exception ex){
			ex.printStackTrace();
			Trace.w(TAG, "Failed to get user and persona information");
		}		
		Trace.d(TAG, "Returning content");
		return httpResp;
	}
	
	/**
	 * Parses the user and persona response, saves the user id of the
	 * persona with relationship 12 and stores every persona.
	 * @return boolean True or false depending if able to parse or not.
	 */
	private boolean parseJsonResponse(HttpResponseObject response){
		
		ArrayList<PersonaBean> personaList = PersonaServices.parseUserAndPersonas(response);
		  if (personaList == null) {
              return false;
          }
		  
          for(PersonaBean persona:personaList){
        	  if(persona.getRelationship()==12){
        		  SharedPreferenceUtil.saveStringInSP(mContext, "user_id", persona.getUserID());
        	  }
        	  // Every persona is stored, whatever its relationship; if several have relationship
        	  // 12, the last one's user id stays saved.
        	  UserDataSQLHelper.insertPersona(persona);
          }
			  
		  return true;
	}
}

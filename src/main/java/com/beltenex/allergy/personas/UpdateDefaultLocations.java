/*
 * Fills in a default zip for persona allergy records that have no selected location, using the
 * first zip from that persona's watch list. Each persona allergy row is checked in turn. Only rows
 * with a null or empty location and at least one watched zip are updated.
 */
package com.beltenex.allergy.personas;

import android.content.Context;

import com.beltenex.allergy.db.UserDataSQLHelper;
import com.beltenex.allergylib.util.Trace;

import java.util.ArrayList;

public class UpdateDefaultLocations {
	private static final String TAG = "UpdateDefaultLocations";
	private Context mContext;
	public UpdateDefaultLocations(Context context){
		mContext=context;
	}
	
	public boolean updateZipsForPersonaAllergyFromPersonaWatch(){
		// Stays true with no context or no rows; otherwise it holds the result of the most recent
		// update only, so an earlier failed update is hidden by a later success.
		boolean success=true;
		if (mContext == null){
			return success;
		}
		ArrayList<PersonaAllergyBean> allList= UserDataSQLHelper.getAllPersonaAllergy();
		ArrayList<String> selectedZipsList;
		if(allList!=null&&allList.size()>0){
			for(PersonaAllergyBean bean:allList){
				String selectedLoc= UserDataSQLHelper.getSelectedLocationFromPersonID(bean.getPersonaID());
				selectedZipsList= UserDataSQLHelper.getZipsFromPersonaWatchForPersonaId(bean.getPersonaID());
				if(selectedZipsList.size()>=1&&(selectedLoc==null||selectedLoc.equalsIgnoreCase(""))){
					// For example, watched zips listed as A then B make this write A.
					success=UserDataSQLHelper.updatePersonaAllergyWithZip(selectedZipsList.get(0), bean.getPersonaID());
				}
			}
		} else {
			Trace.i(TAG, "No persona allergies found in db");
		}
		return success;
	}
}

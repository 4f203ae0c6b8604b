/*
 * Maps allergen count levels to bar colours and alert texts, and picks out personas whose
 * allergies include ids 1 to 8. It also builds display strings for a persona's profile name and
 * location, plus a wind-speed text that depends on the temperature unit. Allergen 5 uses a
 * ten-step scale where each pair of levels shares a band; other allergens use one band per level
 * from 0 to 4. Persona data comes from static UserDataSQLHelper lookups and shared preferences.
 */
package com.beltenex.allergy.util;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.db.UserDataSQLHelper;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.PersonaBean;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AllergyUtils extends BelteNexUtils{

	private static String TAG = "AllergyUtils";

	/**
	 * Returns three colours: index 0 is the gradient top, 1 the gradient bottom and 2 the stroke.
	 * For example, level 7 is very high for allergen 5, but for other allergens it falls outside 0
	 * to 4 and gets the none colours, as do negative levels.
	 */
	public static int[] getBarGradientColorCode(Context context, int allergenID, int countLevel){

		int [] colourCodes = new int[3];

		// Allergen 5 uses a ten-step count level scale; all others use five steps
		if(allergenID == 5) {
			// Ten levels fold into five bands by pairs: 0–1 low, 2–3 moderate, 4–5 high, 6–7 very
			// high, 8–9 extremely high. Level 10 and above, or below 0, is none.
			switch(countLevel){
			case 0:
			case 1:{
				colourCodes[0] = context.getResources().getColor(R.color.forecast_low_top_gradient_color);
				colourCodes[1] = context.getResources().getColor(R.color.forecast_low_bottom_gradient_color);
				colourCodes[2] = context.getResources().getColor(R.color.forecast_low_stroke_color);
				break;
			}
			case 2:
			case 3:{
				colourCodes[0] = context.getResources().getColor(R.color.forecast_moderate_top_gradient_color);
				colourCodes[1] = context.getResources().getColor(R.color.forecast_moderate_bottom_gradient_color);
				colourCodes[2] = context.getResources().getColor(R.color.forecast_moderate_stroke_color);
				break;
			}
			case 4:
			case 5:{
				colourCodes[0] = context.getResources().getColor(R.color.forecast_high_top_gradient_color);
				colourCodes[1] = context.getResources().getColor(R.color.forecast_high_bottom_gradient_color);
				colourCodes[2] = context.getResources().getColor(R.color.forecast_high_stroke_color);
				break;
			}
			case 6:
			case 7:{
				colourCodes[0] = context.getResources().getColor(R.color.forecast_veryhigh_top_gradient_color);
				colourCodes[1] = context.getResources().getColor(R.color.forecast_veryhigh_bottom_gradient_color);
				colourCodes[2] = context.getResources().getColor(R.color.forecast_veryhigh_stroke_color);
				break;
			}
			case 8:
			case 9:{
				colourCodes[0] = context.getResources().getColor(R.color.forecast_extremelyhigh_top_gradient_color);
				colourCodes[1] = context.getResources().getColor(R.color.forecast_extremelyhigh_bottom_gradient_color);
				colourCodes[2] = context.getResources().getColor(R.color.forecast_extremelyhigh_stroke_color);
				break;
			}
			default:{
				colourCodes[0] = context.getResources().getColor(R.color.forecast_none_top_gradient_color);
				colourCodes[1] = context.getResources().getColor(R.color.forecast_none_bottom_gradient_color);
				colourCodes[2] = context.getResources().getColor(R.color.forecast_none_stroke_color);
				break;
			}
			}
		}else{
			// Each level from 0 to 4 is its own band, so level 5 here already falls into none.
			switch (countLevel) {
			case 0:{
				colourCodes[0] = context.getResources().getColor(R.color.forecast_low_top_gradient_color);
				colourCodes[1] = context.getResources().getColor(R.color.forecast_low_bottom_gradient_color);
				colourCodes[2] = context.getResources().getColor(R.color.forecast_low_stroke_color);
				break;
			}

			case 1:{
				colourCodes[0] = context.getResources().getColor(R.color.forecast_moderate_top_gradient_color);
				colourCodes[1] = context.getResources().getColor(R.color.forecast_moderate_bottom_gradient_color);
				colourCodes[2] = context.getResources().getColor(R.color.forecast_moderate_stroke_color);
				break;
			}

			case 2:{
				colourCodes[0] = context.getResources().getColor(R.color.forecast_high_top_gradient_color);
				colourCodes[1] = context.getResources().getColor(R.color.forecast_high_bottom_gradient_color);
				colourCodes[2] = context.getResources().getColor(R.color.forecast_high_stroke_color);
				break;
			}

			case 3:{
				colourCodes[0] = context.getResources().getColor(R.color.forecast_veryhigh_top_gradient_color);
				colourCodes[1] = context.getResources().getColor(R.color.forecast_veryhigh_bottom_gradient_color);
				colourCodes[2] = context.getResources().getColor(R.color.forecast_veryhigh_stroke_color);
				break;
			}

			case 4:{
				colourCodes[0] = context.getResources().getColor(R.color.forecast_extremelyhigh_top_gradient_color);
				colourCodes[1] = context.getResources().getColor(R.color.forecast_extremelyhigh_bottom_gradient_color);
				colourCodes[2] = context.getResources().getColor(R.color.forecast_extremelyhigh_stroke_color);
				break;
			}

			default:{
				colourCodes[0] = context.getResources().getColor(R.color.forecast_none_top_gradient_color);
				colourCodes[1] = context.getResources().getColor(R.color.forecast_none_bottom_gradient_color);
				colourCodes[2] = context.getResources().getColor(R.color.forecast_none_stroke_color);
				break;
			}
			}
		}

		return colourCodes;

	}

	/**
	 * Uses the same banding as getBarGradientColorCode, but out-of-range levels return an empty
	 * string instead of a none text. For example, allergen 5 at level 9 gives the extremely high
	 * alert, while allergen 2 at level 9 gives "".
	 */
	public static String getAlertforAllergyID(Context context, int allergenID, int countLevel){
		// Allergen 5 uses a ten-step count level scale; all others use five steps
		if(allergenID == 5) {
			switch(countLevel){
			case 0:
			case 1:{
				return context.getString(R.string.alert_me_when_count_is_low);
			}
			case 2:
			case 3:{
				return context.getString(R.string.alert_me_when_count_is_moderate);
			}
			case 4:
			case 5:{
				return context.getString(R.string.alert_me_when_count_is_high);
			}
			case 6:
			case 7:{
				return context.getString(R.string.alert_me_when_count_is_very_high);
			}
			case 8:
			case 9:{
				return context.getString(R.string.alert_me_when_count_is_extremely_high);
			}
			default:{
				return "";
			}
			}
		}else {
			if(countLevel == 0)
			{
				return context.getString(R.string.alert_me_when_count_is_low);
			} else if (countLevel == 1)
			{
				return context.getString(R.string.alert_me_when_count_is_moderate);
			} else if (countLevel == 2)
			{
				return context.getString(R.string.alert_me_when_count_is_high);
			} else if (countLevel == 3)
			{
				return context.getString(R.string.alert_me_when_count_is_very_high);
			} else if (countLevel == 4)
			{
				return context.getString(R.string.alert_me_when_count_is_extremely_high);
			}
		}
		return "";
	}

	/**
	 * Returns true if any comma-separated id is between 1 and 8; blank entries are skipped. For
	 * example, "12,3" gives true and "9,12" gives false. A non-numeric entry makes parseInt throw
	 * NumberFormatException.
	 */
	public static boolean checkForOutdoorIndoor(String ids)
	{
		boolean gotIndoorOutdoor = false;
		ArrayList<String> selectedAlegyIdlist = Utils.createALFromCommaSeperatedString(ids);
		if(selectedAlegyIdlist != null && selectedAlegyIdlist.size() > 0)
		{
			for(int j=0;j<selectedAlegyIdlist.size();j++)
			{
				String tempID = selectedAlegyIdlist.get(j);
				if(!tempID.trim().equals(""))
				{
					switch(Integer.parseInt(tempID))
					{
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
						gotIndoorOutdoor = true;
						break;
					}
				}
			}
		}
		return gotIndoorOutdoor;
	}

	/**
	 * Keeps, in their original order, the personas from listPersonaDetailsWhoHaveAllergies whose
	 * stored allergy ids include at least one of 1 to 8. Personas with a null or blank allergy
	 * string are dropped. The result is an empty list rather than null when nothing matches.
	 */
	public static ArrayList<PersonaBean> getPersonasWithIndoorOutdoorOnly()
	{
		ArrayList<PersonaBean>	mPersonaDetailLists = new ArrayList<PersonaBean>();
		ArrayList<PersonaBean>	allPersonaDetailLists = UserDataSQLHelper.listPersonaDetailsWhoHaveAllergies();

		if(allPersonaDetailLists != null && allPersonaDetailLists.size() > 0)
		{
			for(int k=0;k<allPersonaDetailLists.size(); k++)
			{
				String tempPID = allPersonaDetailLists.get(k).getPersonaID();
				//Getting comma seperated selected ArgyIDS String FOR THIS PERSONA
				String selectedAlegyIdString = UserDataSQLHelper.getSelectedAllergiesStringFromPersonID(tempPID);                       
				if(selectedAlegyIdString != null && !selectedAlegyIdString.trim().equals(""))
				{
					boolean gotIndoorOutdoor = checkForOutdoorIndoor(selectedAlegyIdString);

					if(gotIndoorOutdoor)
					{
						Trace.d(TAG,"THIS GOTZ INDOOR OUTDOOR::tempPID::"+tempPID);
						mPersonaDetailLists.add(allPersonaDetailLists.get(k));

					}else
					{
						Trace.d(TAG,"THIS DON'TZ GOTZ INDOOR OUTDOOR::tempPID::"+tempPID);
					}

				}

			}
		}
		return mPersonaDetailLists;
	}

	/**
	 * An Owner persona (any case) gets the localized self-profile name; any other persona gets its
	 * trimmed first name. A null or blank profile id or first name yields "".
	 */
	public static String getSelectedPersonaProfileName(Context aContext, String aSelectedUserProfile)
	{
		String profileName = "";
		if (aSelectedUserProfile == null || aSelectedUserProfile.trim().equals(""))
			return profileName;

		String personRelation = UserDataSQLHelper.getPersonaRelationShip(aSelectedUserProfile);

		if (personRelation != null && !personRelation.trim().equals("")  && personRelation.equalsIgnoreCase("Owner"))
		{
			profileName =  aContext.getResources().getString(R.string.self_profile_name_text);
			return profileName;
		}
		else
		{
			String personFirstName =	(aSelectedUserProfile!=null && !aSelectedUserProfile.equals("") )?UserDataSQLHelper.getPersonaFirstName(aSelectedUserProfile):"";

			if (personFirstName != null && !personFirstName.trim().equals(""))
			{
				profileName = personFirstName.trim();
				return profileName;
			}
			return profileName;
		}
	}

	/**
	 * Builds "City,CODE" from LOCALDATA's CITY and ADMINAREA_CODE. When a city/state is stored for
	 * this persona and zip, the city is replaced with the first comma-separated part of the stored
	 * value. Returns "" if aData is null or LOCALDATA lacks either key.
	 */
	public static String getLocationNameOfSelectedPersona(String aSelectedUserProfile, TreeMap<String, Object> aData)
	{
		String locationName = "";

		if (aData ==null )
			return locationName;

		// A missing stored zip is passed on as "" to the city/state lookup.
		String zipCode = UserDataSQLHelper.getSelectedLocationFromPersonID(aSelectedUserProfile);
		zipCode = (zipCode==null ? "" :zipCode);

		if (aData.containsKey("LOCALDATA"))
		{
			TreeMap<String, String> locationData = (TreeMap<String, String>)aData.get("LOCALDATA");
			if (locationData != null && locationData.containsKey("CITY") && locationData.containsKey("ADMINAREA_CODE"))
			{
				locationName = locationData.get("CITY") + "," + locationData.get("ADMINAREA_CODE");
				String cityNStateFromDM = UserDataSQLHelper.getCityStateFromPersonaIdWithZipcode(aSelectedUserProfile, zipCode);

				// Prefer the stored city name, keeping the state from the location data
				if (cityNStateFromDM != null && !cityNStateFromDM.trim().equals(""))
				{
					String[] replaceString = cityNStateFromDM.split(",");
					String tempCityName = "";
					if (replaceString != null && replaceString.length >0)
						tempCityName = replaceString[0];

					String arr1[] = locationName.split(",");
					String tempStateNmae = "";
					if (arr1 != null && arr1.length > 1)
						tempStateNmae = arr1[1];

					// A state part starting with "00-" is shown as "PR"; for example, "00-12"
					// becomes "PR".
					if( tempStateNmae != null && tempStateNmae.length() > 2)
					{
						String prString = tempStateNmae.substring(0, 3);
						Trace.d(TAG,"prString:"+prString);

						if (prString.equals("00-"))
						{
							tempStateNmae = "PR";
						}
					}

					// Stored "Springfield,IL" with LOCALDATA "Chicago" and "IL" gives
					// "Springfield, IL", with a space after the comma. If either part is blank,
					// the LOCALDATA form "Chicago,IL" is returned unchanged.
					if(tempCityName != null && !tempCityName.trim().equals("") && tempStateNmae != null && !tempStateNmae.trim().equals(""))
					{
						locationName = tempCityName + ", "+tempStateNmae;
					}
					return locationName;
				}
			}
		}

		return locationName;

	}

	/**
	 * Returns null when no persona is selected; otherwise it returns whatever the stored-location
	 * lookup gives for the selected persona.
	 */
	public static String getZipcodeForSelectedLocation()
	{
		String selcetedUserId = UserSettings.singleton(BelteNexApplication.getInstance()).getSelectedPersonaId();

		String selectedzipCode = (selcetedUserId==null|| selcetedUserId.trim().equals(""))?null:UserDataSQLHelper
				.getSelectedLocationFromPersonID(selcetedUserId);

		Trace.d(TAG,"selectedPersonaId::"+selcetedUserId+"::selectedzipCode::"+selectedzipCode);

		return selectedzipCode;
	}


	/**
	 * getDimension yields pixels, which are turned into dp through the inherited
	 * convertPixelsToDp.
	 */
	public static float getBarComponentViewHeight(Context aContext)
	{
		float dpHeight = (float) aContext.getResources().getDimension(R.dimen.graphview_parent);
		float height = convertPixelsToDp(dpHeight, aContext);

		return  height;
	}

	/**
	 * Relies on List.toString, which wraps the items in brackets and separates them with ", ", so
	 * ["a","b"] gives "a, b". Any '[' or ']' inside an item is removed too. A null or empty list
	 * gives "".
	 */
	public static String componentsJoinedByString(List<String> componentArray)
	{
		if(componentArray != null && componentArray.size() > 0)
		{
			String listString = componentArray.toString();
			listString = listString.replace("[", "").replace("]", "");// Removing [ and ]
			return listString;

		}
		return "";
	}

	/**
	 * Formats the value with the temperature text template. In Celsius mode a non-blank value goes
	 * through Utils.convertToCelcius; otherwise it is shown as received, with null shown as "".
	 */
	public static void getWeatherDataBasedOnUnits(Context aContext, String windSpeedFromResponse, TextView windSpeedTV)
	{
		if (windSpeedFromResponse != null && !windSpeedFromResponse.trim().equals(""))
		{
			// Removing a trailing dot and zeros
			windSpeedFromResponse = windSpeedFromResponse.replaceAll("\\.0+$", "");
		}

		// The unit defaults to "F" when none is stored, and only "C" (any case) triggers
		// conversion.
		String temperatureUnit = SharedPreferenceUtil.getStringFromSP(aContext, "temperature_unit", "F");

		if (temperatureUnit.equalsIgnoreCase("C"))
		{
			if(windSpeedFromResponse != null && !windSpeedFromResponse.trim().equals(""))
			{
				// A non-numeric value makes parseDouble throw NumberFormatException here.
				double windSpInDouble = Double.parseDouble(windSpeedFromResponse);
				windSpeedTV.setText(Html.fromHtml(String.format(aContext.getResources().getString(R.string.wheather_temperature_text), Utils.convertToCelcius(windSpInDouble))));
			}else
			{
				windSpeedTV.setText(Html.fromHtml(String.format(aContext.getResources().getString(R.string.wheather_temperature_text), windSpeedFromResponse!=null? windSpeedFromResponse:"")));

			}

		}else
		{
			windSpeedTV.setText(Html.fromHtml(String.format(aContext.getResources().getString(R.string.wheather_temperature_text), windSpeedFromResponse!=null? windSpeedFromResponse:"")));

		}

	}



}

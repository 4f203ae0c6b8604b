/*
 * Builds the parameter maps that ad requests are made with, and keeps the survey answers and
 * session counter that feed those maps. Each builder gathers fixed ids, the app version, the SDK
 * level, the selected allergy ids, a fresh transaction id and values read from the persona table
 * of the user-data database. Survey codes reach a map only after saveSurveyString has stored them
 * in shared preferences, because builders only read that stored string back. getSessionKey seeds
 * the session counter at random and updateSessionKey advances it, so both must use the same
 * preference key.
 */
package com.beltenex.allergy;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.beltenex.adLibrary.util.AdConstants;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.wa.allergy.WAAllergy;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.Trace;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Holds only static members, so callers use it as a helper without creating instances.
 */
public class AdConstantsAllergy extends AdConstants {
	private static final String TAG = "AdConstantsAllergy"; 
	public static final boolean SHOW_AD = false; //enable ad load
	
	public static final String BANNER_AD_ZONE = "238703";	//zone used to load banner ads
	public static final String SPONSOR_AD_ZONE = "238705";	//zone used to load sponsor ads
	public static final String LEFT_NAV_SPONSOR = "238704"; //zone used to load left nav sponsor ads 
	
	public static final String ENV_ID = "1";
	public static final String EDI_ID = "2";
	public static final String AD_UNIT = "/4312434/consmobileapp/allergymobileappandroid";
	
	//values of the "pos" param
	public static final String AD_POS_BANNER_AD = "1006";
	public static final String AD_POS_SPONSOR_AD = "1020";
	public static final String AD_POS_SPONSOR_AD_LEFT_NAV = "1026";

	public static final String SITE_ID = "21";
	
	/**
	 * These are the key names under which the builder methods store each value in the returned
	 * map.
	 */
	public static final String SITE_KEY = "wsite";
	public static final String APP_KEY = "app";
	public static final String SECT_KEY = "sect";
	public static final String SBS_KEY = "sbs";
	public static final String MG_KEY = "mg";
	public static final String ZONE_KEY = "zone";
	public static final String ENV_KEY = "env";
	public static final String OS_KEY = "os";
	public static final String MAPP_KEY = "mapp";
	public static final String MAT_KEY = "mat";
	public static final String MAA_KEY = "maa";
	public static final String EDI_KEY = "edi";
	public static final String LANG_KEY = "lang";
	public static final String XPG_KEY = "xpg";
	public static final String BC_KEY = "bc";
	public static final String AFFILIATE_KEY = "affiliate";
	public static final String CONDITION_KEY = "dc";
	public static final String MABA_KEY = "maba";
	public static final String SURVEY_CODE_KEY = "sr";
	public static final String POS_KEY = "pos";
	public static final String TRANSACTIONID_KEY = "transactionID";
	public static final String SESSION_KEY = "ses";
	public static final String AD_URL = "https://as.beltenex.com/html.ng/";
	
	
	public static final String AD_APP_SECTION_AD_BAR_LIBRARY = "611"; //Conditions
	public static final String AD_APP_SECTION_AD_BAR_WEBVIEW = "612"; //Condition Details
	public static final String AD_APP_SECTION_AD_BAR_TRACKER = "604"; //Tracker
	/**
	 * The tracker, add-symptom, weather and dashboard sections all share the same value, so an ad
	 * request cannot tell those four screens apart by the app key alone.
	 */
	public static final String AD_APP_SECTION_AD_BAR_ADD_SYMPTOM = "604"; //Add Symptoms
	public static final String AD_APP_SECTION_AD_BAR_WEATHER = "604"; //Weather 
	public static final String AD_APP_SECTION_AD_BAR_DASHBOARD = "604"; //Dashboard 
	public static final String AD_APP_SECTION_AD_BAR_SETTINGS = "610"; //Setting
	public static final String AD_APP_SECTION_AD_BAR_FORECAST_NOTIFICATION = "607"; //Mark as Allergy Action
	public static final String AD_APP_SECTION_AD_BAR_NOTIFICATIONS = "621"; //Notification Action
	public static final String AD_APP_SECTION_AD_BAR_LEFT_NAVIGATION = "622"; //Left Navigation Action
	public static final String AD_BELTENEX_SECTION_NONE = "0"; //When BelteNex Section does not exist
	public static final String AD_BELTENEX_SUB_SECTION_NONE = "0"; //When BelteNex sub section does not exist
	
	// ad row position 
	public static final int AD_SPONSOR_AD_NOTIFICATIONS_INITIAL_ROW_POS = 2; // position of the first sponsored ad in the list
	public static final int AD_SPONSOR_AD_NOTIFICATIONS_SUBSEQUENT_ROW_POS = 8; // number of rows between subsequent sponsored ads
	
	//Allergy 101 initial row pos
	public static final int AD_SPONSOR_AD_ALLERGY101_INITIAL_ROW_POS = 3; // position of the first sponsored ad in the list
	
	public static final int AD_SPONSOR_AD_ALLERGY101_MAIN_ROW_POS = 2; // position of the first sponsored ad in the list
	public static final int AD_SPONSOR_AD_ALLERGY101_SUBSEQUENT_ROW_POS = 9; // number of rows between subsequent sponsored ads

	public static final int AD_SESSION_TIME_OUT_MINUTES = 30;
	
	//Following are default values for ad params
	public static final String AD_AFFILIATE_ID = "63";
	public static final String AD_APP_SECTION_AD_SPONSOR_ALLERGY101 = "611"; //Allergy 101
	public static final int AD_SPONSOR_AD_INITIAL_ROW_POS_NONE = 0; //user's list rows doesnot contain sponsored ads
	public static final int AD_SPONSOR_AD_SUBSEQUENT_ROW_POS_NONE = 0; //user's rows does not contain sponsored ads
	
	public static final String AD_SECTION_INTENT = "ad_section";
	
	/**
	 * A single shared generator, used only by getTransactionId, so every transaction id draws from
	 * one sequence.
	 */
	private static final Random mRandomGenerator = new Random();
	
	/**
	 * The method creates a hashmap to send user info in AdWebView interface
	 */
	public static HashMap<String, String> getAdSpecificParameter(Activity activity,  String appSection, String appBeltenexSection, String appBeltenexSubSection, String adPos , String zone){
		// Unlike the other builders, this one stores sect and sbs exactly as given, null included,
		// and sends no gender, condition or bc values.
		Trace.i(TAG, "Get Ad appsec="+appSection+" sec="+appBeltenexSection+" subsec="+appBeltenexSubSection+" pos="+adPos);
		 HashMap<String, String> adParameters = new HashMap<String, String>();
		 // ApiConstants.ADS_CURRENT_ENV is an int, so it is boxed and turned into its decimal
		 // string.
		 adParameters.put(ENV_KEY, Integer.valueOf(ApiConstants.ADS_CURRENT_ENV).toString());
		 adParameters.put(POS_KEY,adPos);
		 adParameters.put(APP_KEY, appSection);
		 adParameters.put(AFFILIATE_KEY, AD_AFFILIATE_ID);
		 adParameters.put(SITE_KEY, SITE_ID);
		 // Dots are removed from the version name, so a version such as 3.2.1 is sent as 321.
		 adParameters.put(MAPP_KEY, (BelteNexApplication.getInstance().getVersionName()).replace(".", ""));
		 
		 adParameters.put(MAT_KEY, adSegmentationString(activity));
		 adParameters.put(OS_KEY, Build.VERSION.SDK_INT+"");
		 adParameters.put(EDI_KEY, EDI_ID);
		 adParameters.put(SECT_KEY, appBeltenexSection);
		 adParameters.put(SBS_KEY, appBeltenexSubSection);
		 adParameters.put(LANG_KEY, "en");
		 adParameters.put(ZONE_KEY, zone);
		 adParameters.put(TRANSACTIONID_KEY, getTransactionId());
		 // The session value here is fixed at "2" rather than read from the stored counter that
		 // the other two builders use.
		 adParameters.put(SESSION_KEY, "2");
		 
				 
		 // Survey codes go in last and only if a non-empty string was saved earlier.
		 addAdSurveyData(activity, adParameters);
		 return adParameters;
	}
	
	public static HashMap<String, String> getAdSpecificParameter(Activity activity,  String appSection, String appBeltenexSection, String appBeltenexSubSection, String adPos, String zone, String conditionId, String segmentIds){
		// This overload adds the owner's gender and optional condition and bc values, and it
		// normalises the section values instead of storing them as given.
		Trace.i(TAG, "Get Ad appsec="+appSection+" sec="+appBeltenexSection+" subsec="+appBeltenexSubSection+" pos="+adPos);
		 HashMap<String, String> adParameters = new HashMap<String, String>();
		 adParameters.put(ENV_KEY, Integer.valueOf(ApiConstants.ADS_CURRENT_ENV).toString());
		
		 adParameters.put(POS_KEY,adPos);
		 adParameters.put(APP_KEY, appSection);
		 adParameters.put(AFFILIATE_KEY, AD_AFFILIATE_ID);
		 adParameters.put(MG_KEY, getOwnerGender());
		 adParameters.put(SITE_KEY, SITE_ID);
		 adParameters.put(MAPP_KEY, (BelteNexApplication.getInstance().getVersionName()).replace(".", ""));
		 adParameters.put(MAT_KEY, adSegmentationString(activity));
		 adParameters.put(OS_KEY, Build.VERSION.SDK_INT+"");
		 adParameters.put(EDI_KEY, EDI_ID);
		 // A null section leaves sect out of the map, while an empty or whitespace-only one such
		 // as "  " is sent as "0".
		 if(appBeltenexSection !=null) {
				
			 if(appBeltenexSection.trim().equalsIgnoreCase(""))
				 adParameters.put(SECT_KEY, AD_BELTENEX_SECTION_NONE);
			 else
				 adParameters.put(SECT_KEY, appBeltenexSection);	
		 }
		 
		 if(appBeltenexSubSection !=null) {
			
			 if(appBeltenexSubSection.trim().equalsIgnoreCase(""))
				 adParameters.put(SBS_KEY, AD_BELTENEX_SUB_SECTION_NONE);
			 else
				 adParameters.put(SBS_KEY, appBeltenexSubSection);
			
		 }
		
		 adParameters.put(LANG_KEY, "en");
		 adParameters.put(ZONE_KEY, zone);
		 // Any non-null condition id is sent under xpg, even an empty one.
		 if(conditionId!=null)
			 adParameters.put(XPG_KEY, conditionId);
		 // bc is added only when both the raw segment string and its joined form have content; for
		 // example "__" splits into no pieces, joins to "", and adds nothing.
		 if(segmentIds!=null && !segmentIds.trim().equalsIgnoreCase("") && !AdConstantsAllergy.bcSegmentationString(segmentIds).trim().equalsIgnoreCase(""))
			 adParameters.put(BC_KEY, AdConstantsAllergy.bcSegmentationString(segmentIds));
			
		 adParameters.put(TRANSACTIONID_KEY, getTransactionId());
		 // Reads the stored session counter, seeding it on the first call.
		 adParameters.put(SESSION_KEY, AdConstantsAllergy.getSessionKey(activity));
			 
		 addAdSurveyData(activity, adParameters);
		 return adParameters;
	}
	
	/**
	 * ad specific params for library ad
	 */
	public static HashMap<String, String> getAdSpecificParameterForLibrary(Activity activity,  String appSection, String appBeltenexSection, String appBeltenexSubSection, String adPos){
		// The library variant sends the owner's age bracket under maa instead of gender, sets no
		// zone, and stores sect and sbs as given.
		Trace.i(TAG, "Get Ad appsec="+appSection+" sec="+appBeltenexSection+" subsec="+appBeltenexSubSection+" pos="+adPos);
		
		 HashMap<String, String> adParameters = new HashMap<String, String>();
		 adParameters.put(ENV_KEY, Integer.valueOf(ApiConstants.ADS_CURRENT_ENV).toString());
		 adParameters.put(POS_KEY,adPos);
		 
		 adParameters.put(APP_KEY, appSection);
		 adParameters.put(AFFILIATE_KEY, AD_AFFILIATE_ID);
		 // This value is null when there is no database or no owner row, and a HashMap accepts
		 // that null.
		 adParameters.put(MAA_KEY, AdConstantsAllergy.getOwnerMaaValue());
		 adParameters.put(SITE_KEY, SITE_ID);
		 adParameters.put(MAPP_KEY, (BelteNexApplication.getInstance().getVersionName()).replace(".", ""));
		 
		 adParameters.put(MAT_KEY, adSegmentationString(activity));
		 adParameters.put(OS_KEY, Build.VERSION.SDK_INT+"");
		 adParameters.put(EDI_KEY, EDI_ID);
		 adParameters.put(SECT_KEY, appBeltenexSection);
		 adParameters.put(SBS_KEY, appBeltenexSubSection);
		 adParameters.put(LANG_KEY, "en");
		 adParameters.put(TRANSACTIONID_KEY, getTransactionId());
		 adParameters.put(SESSION_KEY, AdConstantsAllergy.getSessionKey(activity));
		 addAdSurveyData(activity, adParameters);
		 return adParameters;
	}

	/**
	 * Each answer becomes a code made of its question number followed by the answer number; the
	 * codes are sorted and joined with "&sr=". For example, a first answer matching the second
	 * resource entry, epinephrine true and triggers "runose:other" give 12, 21, 33 and 38, saved
	 * as "12&sr=21&sr=33&sr=38". A null context returns before anything is saved, so the earlier
	 * value stays.
	 */
	public static void saveSurveyString(Context context, String adverseReaction, Boolean epinephrineUsed, String triggers) {
		if (context == null) {
			return;
		}
		List<String > list = new ArrayList<String>();
		convertFirstQuestionAnswersToAdFormat(context, list, adverseReaction);
		convertSecondQuestionAnswerToAdFormat(context, list, epinephrineUsed);
		convertThirdQuestionAnswerToAdFormat(context, list, triggers);
		// The sort compares strings, not numbers, so a code like "110" would come before "12".
		Collections.sort(list);

		// When no answer produced a code, the join yields "", and addAdSurveyData skips an empty
		// string.
		SharedPreferenceUtil.saveStringInSP(context, "wa_survey_ad_survey_data", TextUtils.join("&" + SURVEY_CODE_KEY + "=", list));

	}

	/**
	 * First-question answers are comma-separated and must exactly match a string in the resource
	 * array. Each match is added as "1" plus its 1-based index, unmatched text is skipped, and a
	 * repeated answer adds its code twice.
	 */
	private static void convertFirstQuestionAnswersToAdFormat(Context context, List<String> list, String answers) {
		if (context == null || list == null) {
			return;
		}
		if (answers == null || answers.isEmpty()) {
			return;
		}

		Map<String, Integer> answersToIntegerMap = getAnswerToIntegerMap(context);
		String[] splitAnswers = answers.split(",");
		for (String splitAnswer : splitAnswers) {
			Integer ansInteger = answersToIntegerMap.get(splitAnswer);
			if (ansInteger != null) {
				list.add("1" + ansInteger);
			}
		}

	}

	/**
	 * Third-question answers are short ids joined by colons, each mapped to 1 through 8 and added
	 * as "3" plus that number.
	 */
	private static void convertThirdQuestionAnswerToAdFormat(Context context, List<String> list, String answers) {
		if (context == null || list == null) {
			return;
		}

		Map<String, Integer> answersToIntegerMap = new HashMap<String, Integer>();
		answersToIntegerMap.put("snezng", 1);
		answersToIntegerMap.put("congst", 2);
		answersToIntegerMap.put("runose", 3);
		answersToIntegerMap.put("wheezn", 4);
		answersToIntegerMap.put("itceye", 5);
		answersToIntegerMap.put("pstnsl", 6);
		answersToIntegerMap.put("sknitc", 7);
		answersToIntegerMap.put("other",  8);

		if (answers == null || answers.isEmpty()) {
			return;
		}

		// Unknown ids, and empty pieces from doubled colons, find no entry and are skipped.
		String[] splitAnswers = answers.split(":");
		for (String splitAnswer : splitAnswers) {
			Integer ansInteger = answersToIntegerMap.get(splitAnswer);
			if (ansInteger != null) {
				list.add("3" + ansInteger);
			}
		}
	}

	/**
	 * A null answer means the question was not answered, so no code is added; true adds 21 and
	 * false adds 22.
	 */
	private static void convertSecondQuestionAnswerToAdFormat(Context context, List<String> list, Boolean answerBoolean) {
		if (context == null || list == null || answerBoolean == null) {
			return;
		}

		if (answerBoolean) {
			list.add("21");
		} else {
			list.add("22");
		}
	}

	/**
	 * Maps each answer string to its 1-based position in the resource array; if the array held the
	 * same string twice, the later position would win.
	 */
	private static Map<String, Integer> getAnswerToIntegerMap(Context context) {
		String[] answers = context.getResources().getStringArray(R.array.intake_survey_question_1_answers);
		Map<String, Integer> map = new HashMap<String, Integer>();

		int counter = 1;
		for(String ans : answers) {
			map.put(ans, counter);
			counter++;
		}

		return map;
	}

	/**
	 * Reads back the joined code string written by saveSurveyString under the same preference key.
	 */
	private static void addAdSurveyData(Activity activity, HashMap<String, String> adParameters) {
		String surveyString = SharedPreferenceUtil.getStringFromSP(activity, "wa_survey_ad_survey_data");
		if(surveyString != null && !surveyString.isEmpty()) {
			adParameters.put(SURVEY_CODE_KEY, surveyString);
		}
	}
	
	/**
	 * Reads the owner's date of birth from the first matching persona row, turns it into whole
	 * years and maps that to an age bracket. It returns null when there is no database, no cursor
	 * or no row.
	 */
	private static String getOwnerMaaValue() {
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		String ageValue = null;
		if (db != null) {
			String gender = "SELECT dob from persona where relationship = \"Owner\"";
			Cursor cursor = db.rawQuery(gender, null);
			if (cursor != null) {
				int rowCount = cursor.getCount();
				if (rowCount > 0) {
					if(cursor.moveToFirst()){
						// The dob column holds milliseconds since the epoch, so it is read as a
						// long and wrapped in a Date.
						long schemaDob = cursor.getLong(cursor.getColumnIndex("dob"));
						Date dob = new Date(schemaDob);
						Date today =  new Date(System.currentTimeMillis());
						// For example, an age of 23 falls into the 21 to 24 range and is sent as
						// "4", an age of 70 is sent as "10", and an age of 9 stays "9".
						int age = getDiffYears(dob, today ); 
						// map the age to its ad age bracket; under 13 stays the raw age
						if(age >= 13){
							if (age >= 13 && age <= 17)
								age = 2;
							else if (age >= 18 && age <= 20)
								age = 3;
							else if (age >= 21 && age <= 24)
								age = 4;
							else if (age >= 25 && age <= 29)
								age = 5;
							else if (age >= 30 && age <= 34)
								age = 6;
							else if (age >= 35 && age <= 44)
								age = 7;
							else if (age >= 45 && age <= 54)
								age = 8;
							else if (age >= 55 && age <= 64)
								age = 9;
							else 
								age = 10;
						}

						ageValue = age+"";
					}
				}
				cursor.close();
			} 
		}
		return ageValue;
	}
	
	/**
	 * Subtracts the calendar years, then removes one when the month and day of first have not yet
	 * come round in last's year. For example, with first on the 20th of a month and last on the
	 * 19th of the same month thirty years later, the result is 29.
	 */
	public static int getDiffYears(Date first, Date last) {
	    Calendar a = getCalendar(first);
	    Calendar b = getCalendar(last);

	    int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);

	    // one year less if the month and day of first have not yet been reached in last's year
	    if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) || 
	    		(a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
	        diff--;
	    }

	    return diff;
	}
	
	public static Calendar getCalendar(Date date) {
	    // With Locale.US, Calendar returns a Gregorian calendar whatever the device locale is, so
	    // the YEAR fields compare consistently; it uses the default time zone.
	    Calendar cal = Calendar.getInstance(Locale.US);
	    cal.setTime(date);
	    return cal;
	}
	
	/**
	 * Returns the gender column of the first owner row as stored, or "0" when there is no database
	 * or no owner row.
	 */
	public static String getOwnerGender() {
		SQLiteDatabase db = BelteNexApplication.getInstance().getUserDataDatabase();
		String gender = "0";
		if (db != null) {
			String genderQuery = "SELECT gender from persona where relationship = \"Owner\"";
			Cursor cursor = db.rawQuery(genderQuery, null);
			if (cursor != null) {
				int rowCount = cursor.getCount();
				if (rowCount > 0) {
					if (cursor.moveToFirst()) {
						gender = cursor.getString(cursor.getColumnIndex("gender"));
					}
				}
				cursor.close();
			}
		} 
		return gender;
	}
	
	/**
	 * Creates string from list of selected allergies and appends each of these ID
	 * to a string to form the segmentation string and include &mat= between
	 * two allergy id's
	 */
	private static String adSegmentationString(Activity activity){
		// Joins the ids of the selected allergies with "&mat=", so ids 3, 7 and 12 become
		// "3&mat=7&mat=12", and an empty selection gives "".
		List<WAAllergy> selectedAllergyList= WAUserDataSQLHelper.getSelectedAllergies();
		String segmentString = "";
		for(WAAllergy allergy: selectedAllergyList){
			String allergyId = allergy.getAllergyId() + "";
			if(segmentString.equalsIgnoreCase("")){
				segmentString = segmentString.concat(allergyId);
			}
			else{
				segmentString = segmentString.concat("&mat=" + allergyId);
			}
		}
		return segmentString;
	}
	
	/**
	 * converts the tracking segments string to ad params
	 * @param segmentIds
	 */
	private static String  bcSegmentationString(String segmentIds){
		// Splits on underscores, drops blank pieces and joins the rest with "&bc="; for example
		// "a__b_" becomes "a&bc=b". Kept pieces are not trimmed, so " a" keeps its leading space.
		String [] segmentsArray = segmentIds.split("_");
		String pagebcString = "";
		for(String str : segmentsArray){
			if(!str.trim().equalsIgnoreCase("")){
				if(pagebcString.equalsIgnoreCase("")){
					pagebcString = pagebcString.concat(str );
				}
				else{
					pagebcString = pagebcString.concat("&bc=" + str);
				}
			}
		}
		return pagebcString;
		
	}
	
	/**
	 * Get current session key.
	 * @param context
	 */
	public static String getSessionKey(Activity context){
		//get the value of current session count
		int curSess = SharedPreferenceUtil.getIntFromSP(context, "App_ad_session", -1);
		
		//randomly generate session count
		if(curSess == -1){
			// The default of -1 means no counter has been saved yet. nextInt(20) gives 0 to 19, so
			// the seed is 1 to 20 and is saved so that later calls return the same value.
			int initial = (new Random()).nextInt(20)+1;
			SharedPreferenceUtil.saveIntInSP(context, "App_ad_session", initial);
			curSess = initial;
		}
		Trace.d(TAG, "Session count is : " +  curSess);
		return curSess+"";
	}
	
	/**
	 * Update session count of current session.
	 * @param context
	 */
	public static void updateSessionKey(Context context){
		//get the value of current session count
		int curSess = SharedPreferenceUtil.getIntFromSP(context, "App_ad_session", 0);
		
		//increase the current session count by one, wrapping back to 1 after 20
		curSess = (curSess + 1 > 20) ? 1 : curSess + 1;
		// A missing counter reads as 0, so the first update stores 1; 19 becomes 20, and 20 wraps
		// back to 1.
		SharedPreferenceUtil.saveIntInSP(context, "App_ad_session", curSess);
		Trace.d(TAG, "Updated Session count : " +  curSess);
	}
	public static String getTransactionId(){
		 // Adds 100000 to a value from 0 to 899999, giving a six-digit number that is appended to
		 // the current epoch milliseconds; with thirteen-digit milliseconds the id is nineteen
		 // digits long.
		 Integer randomNumber = 100000+(mRandomGenerator.nextInt(900000));
		 Date date = new Date();
		 return Long.valueOf(date.getTime()).toString()+randomNumber.toString();
	}
}

/*
 * Fetches a 30-day allergy forecast for one zip code and date off the UI thread, then gives the
 * listener a list of allergy entries ranked by level. onPreExecute tells the listener whether a
 * fetch will be tried, and doInBackground calls the weather web service only while the device is
 * online. onPostExecute turns the response's "data" object into AllergyTypeDataBean items and
 * wraps each in a map with its level. It sorts them high to low and keeps only the ids in the
 * supplied allergy list when that list is non-empty. Every path without usable data ends in
 * onAccuWeatherDataNotAvailable.
 */
package com.beltenex.allergy.tracker;

import android.os.AsyncTask;

import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.dashboard.AccuWeatherDataListener;
import com.beltenex.allergy.dashboard.AllergyTypeDataBean;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.WeatherServices;
import com.beltenex.allergylib.webservices.handlers.WeatherXmlHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BelteNex30DaysAccuWeatherDataTask extends AsyncTask<Void, Void, JSONObject> {

	private String TAG = BelteNex30DaysAccuWeatherDataTask.class.getSimpleName();
	/**
	 * Both values are passed unchanged to the web service call in doInBackground.
	 */
	private String mZipVal, mFormattedDateString;
	private AccuWeatherDataListener mWeatherDataListener;
	private AllergyTrackerActivity mContext;
	/**
	 * Allergy ids as decimal strings; null or empty means every parsed entry is kept.
	 */
	private ArrayList<String> mArrPAllergies;

	/**
	 * Only stores its arguments; nothing is fetched until the task is executed.
	 */
	public BelteNex30DaysAccuWeatherDataTask(AllergyTrackerActivity ctx, String zipVal, String formattedDateString,
			String strTimeSpan, ArrayList<String> arrPAllergies, AccuWeatherDataListener accuWeatherDatalistener) {
		this.mContext = ctx;
		this.mZipVal = zipVal;
		this.mFormattedDateString = formattedDateString;
		this.mArrPAllergies = arrPAllergies;
		this.mWeatherDataListener = accuWeatherDatalistener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// When offline, the listener hears "not available" here and hears it again from
		// onPostExecute, because doInBackground then returns null.
		if (BelteNexApplication.isOnline(mContext)) {
			mWeatherDataListener.onTaskPreExecute();
		} else {
			mWeatherDataListener.onAccuWeatherDataNotAvailable();
		}
	}

	@Override
	protected JSONObject doInBackground(Void... v) {
		JSONObject object = null;
		// Connectivity is checked again on the worker thread because it can change after
		// onPreExecute; a null result drives the not-available path.
		if (BelteNexApplication.isOnline(mContext)) {
			object = WeatherServices.getBelteNex30DaysAccuWeatherData(mZipVal, mFormattedDateString);
		}
		return object;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Fires before any outcome callback, whatever the result, so the listener can end its
		// loading state first.
		mWeatherDataListener.onTaskPostExecute();
		if (result != null) {
			if (result.has("data")) {
				try {
					JSONObject resultOBJ = result.optJSONObject("data");
					if (resultOBJ != null) {
						// An empty "data" object is treated the same as no data.
						if (resultOBJ.length() > 0) {
							// Reads the same "data" object again; the Trace line below prints
							// null for any of its seven keys that is missing.
							JSONObject obj = result.getJSONObject("data");
							Trace.d(TAG, "Zipcode::" + obj.opt("ZipCode") + "\n" + "Date::" + obj.opt("Date") + "\n"
									+ "dust::" + obj.opt("dust") + "\n" + "grass::" + obj.opt("grass") + "\n" + "mold::"
									+ obj.opt("mold") + "\n" + "tree::" + obj.opt("tree") + "\n" + "weed::"
									+ obj.opt("weed"));

							ArrayList<AllergyTypeDataBean> arrAllergyObject = new ArrayList<AllergyTypeDataBean>();

							// dust
							if (obj.has("dust")) {
								AllergyTypeDataBean allergyObject = new AllergyTypeDataBean();
								allergyObject.setAllergyIDType(5);
								allergyObject.setAllergyTypeName(mContext.getResources().getString(R.string.dust_dander_txt));
								String returnedStrValue = obj.optString("dust");
								// A blank value leaves the level unset, but the entry is still
								// added to the list.
								if (returnedStrValue != null && !returnedStrValue.trim().equals("")) {
									int returnedInt = Integer.parseInt(returnedStrValue);
									allergyObject.setAllergyLevelValue(returnedInt);
								}
								arrAllergyObject.add(allergyObject);
							}

							// grass
							if (obj.has("grass")) {
								AllergyTypeDataBean allergyObject = new AllergyTypeDataBean();
								allergyObject.setAllergyIDType(7);
								allergyObject.setAllergyTypeName(mContext.getResources().getString(R.string.grass_text));
								String returnedStrValue = obj.optString("grass");
								if (returnedStrValue != null && !returnedStrValue.trim().equals("")) {
									// Grass, mold, tree and weed arrive as descriptions, which
									// WeatherXmlHandler maps to numeric codes.
									int returnedInt = WeatherXmlHandler.getNumericCodeForPollenDescription(returnedStrValue);
									allergyObject.setAllergyLevelValue(returnedInt);
								}
								arrAllergyObject.add(allergyObject);
							}

							// mold
							if (obj.has("mold")) {
								AllergyTypeDataBean allergyObject = new AllergyTypeDataBean();
								allergyObject.setAllergyIDType(3);
								allergyObject.setAllergyTypeName(mContext.getResources().getString(R.string.mold_text));
								String returnedStrValue = obj.optString("mold");
								if (returnedStrValue != null && !returnedStrValue.trim().equals("")) {
									int returnedInt = WeatherXmlHandler.getNumericCodeForPollenDescription(returnedStrValue);
									allergyObject.setAllergyLevelValue(returnedInt);
								}
								arrAllergyObject.add(allergyObject);
							}

							// tree
							if (obj.has("tree")) {
								AllergyTypeDataBean allergyObject = new AllergyTypeDataBean();
								allergyObject.setAllergyIDType(6);
								allergyObject.setAllergyTypeName(mContext.getResources().getString(R.string.tree_text));
								String returnedStrValue = obj.optString("tree");
								if (returnedStrValue != null && !returnedStrValue.trim().equals("")) {
									int returnedInt = WeatherXmlHandler.getNumericCodeForPollenDescription(returnedStrValue);
									allergyObject.setAllergyLevelValue(returnedInt);
								}
								arrAllergyObject.add(allergyObject);
							}

							// weed
							if (obj.has("weed")) {
								AllergyTypeDataBean allergyObject = new AllergyTypeDataBean();
								allergyObject.setAllergyIDType(8);
								allergyObject.setAllergyTypeName(mContext.getResources().getString(R.string.ragweed_text));
								String returnedStrValue = obj.optString("weed");
								if (returnedStrValue != null && !returnedStrValue.trim().equals("")) {
									int returnedInt = WeatherXmlHandler.getNumericCodeForPollenDescription(returnedStrValue);
									allergyObject.setAllergyLevelValue(returnedInt);
								}
								arrAllergyObject.add(allergyObject);
							}

							// sorting data based on allergies value in
							// descending order
							ArrayList<TreeMap<String, Object>> allergyObjectsArr = new ArrayList<TreeMap<String, Object>>();

							for (int i = 0; i < arrAllergyObject.size(); i++) {
								int val = arrAllergyObject.get(i).getAllergyLevelValue();

								// The listener receives these maps, which hold the level under
								// "value" and the bean under "allergyObject".
								TreeMap<String, Object> map = new TreeMap<String, Object>();
								map.put("value", val);
								map.put("allergyObject", arrAllergyObject.get(i));
								allergyObjectsArr.add(map);

							}

							// Subtracting map1's value from map2's sorts high to low, so levels 2,
							// 5, 3 become 5, 3, 2.
							Collections.sort(allergyObjectsArr, new Comparator<TreeMap<String, Object>>() {
								@Override
								public int compare(TreeMap<String, Object> map1, TreeMap<String, Object> map2) {
									return (Integer) map2.get("value") - (Integer) map1.get("value");
								}
							});

							Trace.d(TAG, "after sorting allergyObjectsArr::" + allergyObjectsArr);

							ArrayList<TreeMap<String, Object>> arrFiltered = new ArrayList<TreeMap<String, Object>>();
							Trace.d(TAG, "after sorting arrFiltered::" + arrFiltered);

							// Walks the user's ids in their own order, so matches are appended
							// grouped by id. With ids "7","5", grass lands before dust. A blank id
							// becomes 0, which matches none of the five ids, and a repeated id
							// adds the same map twice.
							if (mArrPAllergies != null && mArrPAllergies.size() > 0) {
								for (int i = 0; i < mArrPAllergies.size(); i++) {

									String pAllergyID = mArrPAllergies.get(i);
									int allergyId = 0;
									if (pAllergyID != null && !pAllergyID.trim().equals("")) {
										allergyId = Integer.parseInt(pAllergyID);
									}

									for (int j = 0; j < allergyObjectsArr.size(); j++) {
										if(allergyObjectsArr.get(j) instanceof TreeMap) {
                                            int allergyIdFromList = ((AllergyTypeDataBean) ((TreeMap<String, Object>) allergyObjectsArr.get(j)).get("allergyObject")).getAllergyIDType();
                                            if (allergyId == allergyIdFromList) {
                                                arrFiltered.add(allergyObjectsArr.get(j));
                                            }
                                        }
									}

								}
							} else {
								arrFiltered.addAll(allergyObjectsArr);
							}
							Trace.d(TAG, "Before sorting arrFiltered::" + arrFiltered);

							// A second sort is needed because filtering appended entries in the
							// order of mArrPAllergies, not by level. Collections.sort is stable,
							// so equal levels keep that order.
							Collections.sort(arrFiltered, new Comparator<TreeMap<String, Object>>() {
								@Override
								public int compare(TreeMap<String, Object> map1, TreeMap<String, Object> map2) {
									return (Integer) map2.get("value") - (Integer) map1.get("value");
								}
							});

							Trace.d(TAG, "After sorting arrFiltered::" + arrFiltered);

							mWeatherDataListener.onAccuWeatherDataAvailable(arrFiltered);

						} else {
							mWeatherDataListener.onAccuWeatherDataNotAvailable();
						}
					} else {
						mWeatherDataListener.onAccuWeatherDataNotAvailable();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mWeatherDataListener.onAccuWeatherDataNotAvailable();
				}
			} else {
				mWeatherDataListener.onAccuWeatherDataNotAvailable();
			}
		} else {
			mWeatherDataListener.onAccuWeatherDataNotAvailable();
		}
	}
}

/*
 * Callbacks for a weather fetch: task start and end, progress, one data map, a list of location
 * maps, or no data available.
 */
package com.beltenex.allergy.dashboard;

import java.util.ArrayList;
import java.util.TreeMap;

public interface AccuWeatherDataListener {

	public void onTaskPreExecute();
	public void onTaskPostExecute();
	public void onProgressUpdate(int progress);
	public void onAccuWeatherDataAvailable(TreeMap<String, Object>map);
	public void onAccuWeatherDataNotAvailable();
	public void onAccuWeatherDataAvailable(ArrayList<TreeMap<String, Object>> weatherLocations);
}

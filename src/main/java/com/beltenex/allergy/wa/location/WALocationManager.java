/*
 * Resolves and stores the user's location: it turns zipcodes into coordinates and coordinates into
 * addresses or county names with the platform Geocoder, mostly inside AsyncTasks whose results
 * reach callers through the callback interfaces at the end. One shared instance holds a static
 * Activity reference that getInstance(Activity) and setActivity replace and removeActivity clears;
 * LocationTracker and the allergy data post both receive it. updateCurrentLocation reads device
 * coordinates on the main thread and reverse-geocodes them. For a supported country it then writes
 * the current location to the user database, may post allergy data, notifies the listener and
 * broadcasts CURRENT_LOCATION_UPDATED_ACTION.
 */
package com.beltenex.allergy.wa.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.beltenex.allergy.OnCurrentLocationReceived;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.Constants;
import com.beltenex.allergy.util.LocationTracker;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.model.WALatitudeLongitudeZipcode;
import com.beltenex.allergy.wa.model.WAStateProvinceAbbreviation;
import com.beltenex.allergy.wa.papix.WAPapiXManager;
import com.beltenex.image.Trace;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WALocationManager {

	/**
	 * Static, so every caller shares it; it may be null when the instance was created through
	 * getInstance() or after removeActivity.
	 */
	private static Activity mActivity;
	private static WALocationManager instance;
	
	/**
	 * Keys of the three preference strings that cacheLatitudeLongitude writes together and
	 * getLatitudeLongitudeFromCache reads back.
	 */
	private static final String CACHED_ZIPCODE = "waLocationManager_zipcode";
	private static final String CACHED_LATITUDE_FROM_ZIPCODE_KEY = "walocationManager_cached_latitude_from_zipcode";
	private static final String CACHED_LONGITUDE_FROM_ZIPCODE_KEY = "walocationManager_cached_longitude_from_zipcode";
	/**
	 * Action of the broadcast sent after a successful current-location update; receivers must
	 * filter on this exact string.
	 */
	public static final String CURRENT_LOCATION_UPDATED_ACTION = "com.beltenex.allergy.CURRENT_LOCATION_UPDATED";

	//singleton access via a function.
	public static WALocationManager getInstance(Activity act) {
		// The first call creates the instance; later calls only replace the static activity, so
		// the most recent caller's activity is the one used.
		if (instance == null) {
			instance = new WALocationManager(act);			
		}else{
			//updates activity reference
			setActivity(act);
		}
		
		return instance;
	}
	
	//singleton access via a function.
	public static WALocationManager getInstance() {
		if (instance == null) {
			// Creates the instance with no activity if none exists yet; an already stored activity
			// is left as it is.
			instance = new WALocationManager(null);
		}
		
		return instance;
	}
	
	private WALocationManager(Activity act){
		mActivity = act;
	}
	
	/**
	 * Caches the zipcode together with its latitude and longitude in the shared preferences.
	 */
	public synchronized void cacheLatitudeLongitude(String zipcode, double latitude, double longitude){
		// Coordinates are saved as decimal strings built by concatenation, e.g. 47.6 becomes
		// "47.6", and are parsed back with Double.parseDouble; synchronized keeps these three
		// writes from interleaving with other cache calls on this instance.
		SharedPreferenceUtil.saveStringInSP(BelteNexApplication.getInstance().getApplicationContext(),
				CACHED_ZIPCODE, zipcode);
		SharedPreferenceUtil.saveStringInSP(BelteNexApplication.getInstance().getApplicationContext(),
				CACHED_LATITUDE_FROM_ZIPCODE_KEY, "" + latitude);
		SharedPreferenceUtil.saveStringInSP(BelteNexApplication.getInstance().getApplicationContext(),
				CACHED_LONGITUDE_FROM_ZIPCODE_KEY, "" + longitude);
	}

	/**
	 * Caches the zipcode together with its latitude and longitude in the shared preferences.
	 * Incomplete values are ignored.
	 */
	public synchronized void cacheLatitudeLongitude(WALatitudeLongitudeZipcode latLonZip){
		if(latLonZip == null || latLonZip.zipcode == null || latLonZip.latLng == null){
			return;
		}
		
		cacheLatitudeLongitude(latLonZip.zipcode, latLonZip.latLng.getLatitude(), latLonZip.latLng.getLongitude());
	}
	
	/**
	 * Returns the cached zipcode with its latitude and longitude, or null if nothing valid is cached.
	 */
	public synchronized WALatitudeLongitudeZipcode getLatitudeLongitudeFromCache(){
		String latitudeStr = SharedPreferenceUtil.getStringFromSP(BelteNexApplication.getInstance().getApplicationContext(),
				CACHED_LATITUDE_FROM_ZIPCODE_KEY);
		String longitudeStr = SharedPreferenceUtil.getStringFromSP(BelteNexApplication.getInstance().getApplicationContext(),
				CACHED_LONGITUDE_FROM_ZIPCODE_KEY);
		String zipcode = SharedPreferenceUtil.getStringFromSP(BelteNexApplication.getInstance().getApplicationContext(),
				CACHED_ZIPCODE);
		
		// All three keys must be present; if any one is missing the result is null, never a
		// partial object.
		if(zipcode == null || latitudeStr == null || longitudeStr == null){
			return null;
		} else {
			try {
				WALatitudeLongitudeZipcode latLon = new WALatitudeLongitudeZipcode();
				latLon.zipcode = zipcode;
				latLon.latLng = new LatLng(Double.parseDouble(latitudeStr), Double.parseDouble(longitudeStr));
				return latLon;
			} catch (NumberFormatException ex) {
				return null;
			}
		}
	}
	
	/**
	 * Get a latitude / longitude for a zipcode.  This is run via the calling thread, so it should not be run on the ui thread.
	 */
	public static ILatLng getLatitudeLongitudeFromZipcodeOnCallingThread(Context act, String zipcode){

		if(zipcode == null){
			return null;
		}
		
		Geocoder coder = new Geocoder(act);
		
		try {
			// The zipcode is passed as a free-form location name and at most one match is
			// requested.
			List<Address> addresses = coder.getFromLocationName(zipcode,1);
			
			if(addresses == null || addresses.size() == 0){
				// A null or empty answer is retried up to ten more times back to back with no
				// delay, so a zipcode with no match costs eleven geocoder calls before giving up.
				for(int i = 0; i < 10; i++){
					addresses = coder.getFromLocationName(zipcode,1);
					
					if(addresses == null || addresses.size() == 0){
						//do nothing
					} else {
						break;
					}
				}
			}

			if (addresses != null && !addresses.isEmpty()){
				Address tempLocation = addresses.get(0);
				// Only the first match's coordinates are returned.
				return new LatLng(tempLocation.getLatitude(), tempLocation.getLongitude());
			} else {
				Trace.e("WALocationManager", "Failed to get lat/lon from zip");
			}
		} catch (IOException ex){
			
		}
		
		// A null zipcode, an IOException or no match after all retries each end here with null.
		return null;
	}
	
	/**
	 * Get the latitude and longitude for a zipcode.  This runs asynchronously and delivers the result on the ui thread.
	 */
	public void getLatitudeLongitudeFromZipcode(Context act, String zipcode, GetLatitudeLongitudeFromZipcode resultsEvent){
		if(resultsEvent == null){
			return;
		}
		
		// A null callback returns before any lookup; otherwise the result arrives on the main
		// thread through the task's onPostExecute.
		instance.new GetLatitudeLongitudeFromZipcodeTask(act, resultsEvent).execute(zipcode);
	}
	
	/**
	 * Get the county for a Lat/Lng
	 */
	public String getCountyCallingThread(Context act,ILatLng ll){
		// Counts how many of the returned addresses name each county (sub-admin area) so that the
		// most frequent name wins.
		Map<String, Integer> countyNameMap = new HashMap<>();
		Geocoder gcd = new Geocoder(act, Locale.getDefault());
		try {
			// Requests up to five candidate addresses around the point; ll must not be null.
			List<Address> addresses = gcd.getFromLocation(ll.getLatitude(), ll.getLongitude(), 5);
			// A geocoder with no backend answers null.
			if (addresses == null){
				return null;
			}
			
			for (Address address : addresses){
				
				// Addresses without a county are ignored and do not count.
				if (address.getSubAdminArea() == null){
					continue;
				}
				
				if (countyNameMap.get(address.getSubAdminArea()) == null){
					countyNameMap.put(address.getSubAdminArea(), 1);
				}else{
					int counter = countyNameMap.get(address.getSubAdminArea());
					counter++;
					countyNameMap.put(address.getSubAdminArea(), counter);
				}
			}
		} catch (IOException e) {
			// After an IOException nothing has been counted, so the selection below finds an empty
			// map and the method returns null.
			e.printStackTrace();
		}
		
		String countyName = null;
		int highestKeyWord = -1;
		// Keeps the entry with the highest count; the comparison is strict, so on a tie the entry
		// met first in HashMap iteration order wins. Example: counts {A=3, B=2} give A.
		for (Map.Entry<String, Integer> entry : countyNameMap.entrySet()){
			if (entry.getValue() > highestKeyWord){
				countyName = entry.getKey();
				highestKeyWord = entry.getValue();
			}
		}
		
		return countyName;
	}
	
	public static boolean isSupportedCountry(String countryCode){
		// Matches only these exact upper-case codes; null gives false.
		return countryCode != null && (countryCode.equals("US") || countryCode.equals("CA") || countryCode.equals("PR"));
	}
	
	public void getCounty(Context act, ILatLng ll, final GetCounty event){
		// Null coordinates return without starting a task or calling the event.
		if (ll == null){
			return;
		}
		
		new GetCountyTask(act, event).execute(ll);
	}
	
	private class GetCountyTask extends AsyncTask<ILatLng, Void, String>{

		private GetCounty event;
		private Context context;
		
		public GetCountyTask(Context context,GetCounty event){
			this.context = context;
			this.event = event;
		}
		
		@Override
		protected String doInBackground(ILatLng... params) {
			ILatLng ll = params[0];
			// The geocoder lookup runs on the background thread; onPostExecute then hands the
			// result to the event on the main thread.
			return getCountyCallingThread(context, ll);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (event != null){
				event.onResult(result);
			}
		}	
	}
	
	private class GetLatitudeLongitudeFromZipcodeTask extends AsyncTask<String, Void, ILatLng>{

		private GetLatitudeLongitudeFromZipcode events;
		private Context context;
		
		public GetLatitudeLongitudeFromZipcodeTask(Context act, GetLatitudeLongitudeFromZipcode events){
			context = act;
			this.events = events;
		}
		
		@Override
		protected ILatLng doInBackground(String... params) {
			String zipcode = params[0];
			ILatLng val = getLatitudeLongitudeFromZipcodeOnCallingThread(context, zipcode);
			return val;
		}

		@Override
		protected void onPostExecute(ILatLng result) {
			super.onPostExecute(result);
			
			if(events != null){
				events.onResult(result);
			}
		}
	}
	
	/**
	 * Reverse-geocodes one coordinate pair in the background and reports at most one outcome to
	 * the callback on the main thread, posting through a main-looper Handler because
	 * doInBackground does not run there.
	 */
	private class GetLocationZipcodeTask extends AsyncTask<double[], Void, Void>{

		private GetAddressFromLatitudeLongitude events;
		private Context context;

		public GetLocationZipcodeTask(Context act, GetAddressFromLatitudeLongitude events){
			this.events = events;
			this.context = act;
		}

		@Override
		protected Void doInBackground(double[]... params) {

			final Handler handler = new Handler(Looper.getMainLooper());

			double[] latlon = params[0];

			// The connectivity check comes first, so no geocoding is attempted while offline.
			if(!AllergyUtils.isOnline(context)){
				if(events != null){
					handler.post(new Runnable(){
						public void run(){
							events.isNotOnline();
						}
					});
				}

				return null;
			}

			// While Constants.IS_LOCATION_PROVIDERS_ENABLED is true the callback gets
			// onProviderDisabled and the flag is reset to false, so the next run passes this
			// check.
			if(Constants.IS_LOCATION_PROVIDERS_ENABLED){
				if(events != null){
					handler.post(new Runnable(){
						public void run(){
							events.onProviderDisabled();
						}
					});
				}
				Constants.IS_LOCATION_PROVIDERS_ENABLED = false;
				return null;
			}

			Geocoder gcd = new Geocoder(context, Locale.getDefault());
			List<Address> addresses;

			try {
				double latitude = latlon[0];
				double longitude = latlon[1];

				// A value of exactly 0 on either axis is taken to mean that no location fix was
				// obtained.
				if(latitude == 0 || longitude == 0){
					//we are unable to get the location of the current location, fail.
					if(events != null){
						handler.post(new Runnable(){
							public void run(){
								events.unableToFindLocation();
							}
						});
					}
					return null;
				}

				// Asks for a single address at the point.
				addresses = gcd.getFromLocation(latitude, longitude, 1);

				// No result (null or an empty list) is reported as unable to find the location.
				if(addresses != null && addresses.size() > 0 && events != null){
					handler.post(new Runnable(){
						public void run(){
							events.addressReceived(addresses.get(0));
						}
					});
				} else if(events != null){
					handler.post(new Runnable(){
						public void run(){
							events.unableToFindLocation();
						}
					});
				}
			}
			catch (IOException e) {
				// An IOException from the geocoder is reported to the callback as
				// unableToFindLocation.
				e.printStackTrace();

				if(events != null){
					handler.post(new Runnable(){
						public void run(){
							events.unableToFindLocation();
						}
					});
				}
			}

			return null;
		}
	}

	/**
	 * True when either the GPS or the network provider is enabled; an exception from either query
	 * leaves that provider counted as disabled.
	 */
	public static boolean isLocationServiceAvailable(Context mContext){
		LocationManager lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		boolean network_enabled = false;

		try{gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){}
		try{network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception opx){}

		if(gps_enabled || network_enabled){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Returns {latitude, longitude} from a LocationTracker built on the static activity, or null
	 * when no provider is enabled or the tracker cannot locate; both null paths also set
	 * Constants.IS_LOCATION_PROVIDERS_ENABLED to false.
	 */
	public static double[] getUserLatitudeAndLongitudeValues(Context mContext){
		LocationManager lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);

		if(lm != null && (lm == null || lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
				lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))){
			LocationTracker lt = new LocationTracker(mActivity);
			if (lt.canGetLocation){
				double[] latlon = new double[2];
				latlon[0] = lt.getLatitude();
				latlon[1] = lt.getLongitude();
				return latlon;
			}else{
				Constants.IS_LOCATION_PROVIDERS_ENABLED = false;
				return null;
			}
		}else{
			Constants.IS_LOCATION_PROVIDERS_ENABLED = false;
			return null;
		}

	}

	public void updateCurrentLocation(Context context, boolean ignorePostAllergy){
		this.updateCurrentLocation(context, ignorePostAllergy, null);
	}

	public void updateCurrentLocation(final Context context, final boolean ignorePostAllergy, final OnCurrentLocationReceived listener){
		// AsyncTask.execute has to be called on the main thread, so a call from any other thread
		// reposts itself to the main looper and runs this same method there.
		boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();

		if(isMainThread){
			// May be null; the task then returns without doing anything.
			double[] latLon = getUserLatitudeAndLongitudeValues(context);

			new UpdateCurrentLocationTask(context, ignorePostAllergy, listener).execute(latLon);
		}else{
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					updateCurrentLocation(context, ignorePostAllergy, listener);
				}
			});
		}
	}

	public void getLocationZipcode(Context context, double[] latLon, GetAddressFromLatitudeLongitude events){
		new GetLocationZipcodeTask(context, events).execute(latLon);
	}

	/**
	 * Turns device coordinates into the stored current location by chaining into
	 * GetLocationZipcodeTask; the callback bodies below run on the main thread because that task
	 * posts them through a main-looper Handler.
	 */
	private class UpdateCurrentLocationTask extends AsyncTask<double[], Void, Void>{
		private boolean ignorePostAllergy = false;
		private Context context;

		public UpdateCurrentLocationTask(Context context, boolean ignorePostAllergy){
			this.ignorePostAllergy = ignorePostAllergy;
			this.context = context;
		}

		public UpdateCurrentLocationTask(Context context, boolean ignorePostAllergy, OnCurrentLocationReceived listener){
			this.ignorePostAllergy = ignorePostAllergy;
			this.context = context;
			this.listener = listener;
		}

		private OnCurrentLocationReceived listener;

		@Override
		protected Void doInBackground(double[]... params) {
			double[] latLon = params[0];
			// Null coordinates end the task with no listener callback and no change to the
			// first-update flag.
			if(latLon != null){
				getLocationZipcode(context, latLon, new GetAddressFromLatitudeLongitude() {

					@Override
					public void unableToFindLocation() {
						// Each failure path clears the first-update flag before reporting the
						// failure to the listener.
						SharedPreferenceUtil.saveBooleanInSP(context,
								"wa_is_first_current_location_Update", false);
						if(listener != null){
							listener.failedToGetCurrentLocation();
						}
					}

					@Override
					public void onProviderDisabled() {
						SharedPreferenceUtil.saveBooleanInSP(context,
								"wa_is_first_current_location_Update", false);
						if(listener != null){
							listener.failedToGetCurrentLocation();
						}
					}

					@Override
					public void isNotOnline() {
						SharedPreferenceUtil.saveBooleanInSP(context,
								"wa_is_first_current_location_Update", false);
						if(listener != null){
							listener.failedToGetCurrentLocation();
						}
					}

					@Override
					public void addressReceived(Address address) {

						// If the location is in a supported country, update
						if (WALocationManager.isSupportedCountry(address.getCountryCode())) {
							// The location name has the form "City, ST", with the state taken from
							// the abbreviation lookup on the admin area.
							String city = getCityFromAddress(address);
							String state = WAStateProvinceAbbreviation.getAbbreviation(context, address.getAdminArea());
							String locationName = city + ", " + state;
							// Stores the address's postal code and the built name as the current
							// location.
							WAUserDataSQLHelper.updateCurrentLocationZipCode(address.getPostalCode(), locationName);
							boolean isPrimaryNull = WAUserDataSQLHelper.getPrimaryLocation() == null;
							// With no primary location yet, the current location becomes both
							// active and primary, so a first-time user gets one without choosing.
							if (isPrimaryNull) {
								WAUserDataSQLHelper.makeLocationActive(WAUserDataSQLHelper.getCurrentLocation());
								WAUserDataSQLHelper.makeLocationPrimary(WAUserDataSQLHelper.getCurrentLocation());
							}
							// Callers pass ignorePostAllergy as true to skip posting allergy data;
							// the post receives the static activity reference.
							if (!ignorePostAllergy) {
								WAPapiXManager.getInstance().postAllergyDataBackground(mActivity);
							}

							if(listener != null){
								listener.onCurrentLocationReceived();
							}

							// Sent only for supported countries, after the database update and the
							// listener call.
							sendLocationUpdateBroadcast(context);
						}

						// no longer the first time update
						SharedPreferenceUtil.saveBooleanInSP(context,
								"wa_is_first_current_location_Update", false);
					}

					// Falls back from locality to sub-locality, then to the postal code in
					// parentheses, e.g. "(12345)", and finally to a placeholder when the postal
					// code is missing or empty.
					private String getCityFromAddress(Address address) {
						String city = address.getLocality();
						if (city == null) {
							city = address.getSubLocality();
						}
						if (city == null) {
							if ((address.getPostalCode() == null) || (address.getPostalCode().isEmpty())) {
								city = "[City Not Found]";
							} else {
								city = "(" + address.getPostalCode() + ")";
							}
						}
						return city;
					}
				});
			}
			return null;
		}
	}

	private void sendLocationUpdateBroadcast(Context context){
		Intent locationUpdateIntent = new Intent();
		locationUpdateIntent.setAction(CURRENT_LOCATION_UPDATED_ACTION);
		context.sendBroadcast(locationUpdateIntent);
	}

	/**
	 * Outcome callbacks for GetLocationZipcodeTask, invoked on the main thread.
	 */
	public interface GetAddressFromLatitudeLongitude{
		void addressReceived(Address address);
		void onProviderDisabled();
		void isNotOnline();
		void unableToFindLocation();
	}

	public interface GetLatitudeLongitudeFromZipcode{
		void onResult(ILatLng val);
	}

	public interface GetCounty{
		void onResult(String countyName);
	}

	/**
	 * After this, LocationTracker and the allergy data post receive null until setActivity or
	 * getInstance(Activity) supplies an activity again.
	 */
	public static void removeActivity(){
		mActivity = null;
	}

	public static void setActivity(Activity act){
		mActivity = act;
	}
}

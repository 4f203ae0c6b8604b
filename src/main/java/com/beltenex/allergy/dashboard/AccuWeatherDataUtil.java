/*
 * Fetches weather and allergy data for a zip code and hands it to an AccuWeatherDataListener,
 * reusing a per-zip map cached by the application when it is fresh enough. There are two routes:
 * an AsyncTask that calls the web service directly, and an RxJava chain on the repository. The
 * chain resolves the zip to locations, then runs a location-details call alongside an indices
 * call, and the indices call in turn starts the forecast call. It builds its result in the shared
 * static map allData and uses static flags and a pending listener, so the map is delivered only
 * after both the forecast and the location details have finished, whichever ends last. Cached maps
 * carry REFRESH_TIME_KEY: they are reused within 31 minutes before a new fetch, and the AsyncTask
 * falls back to them for up to 24 hours when its own fetch yields nothing.
 */
package com.beltenex.allergy.dashboard;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.Utils;
import com.beltenex.allergylib.models.AWDustDanderIndice;
import com.beltenex.allergylib.models.AWLocation;
import com.beltenex.allergylib.models.Forecast.AWForecast;
import com.beltenex.allergylib.models.Forecast.AirAndPollen;
import com.beltenex.allergylib.models.Forecast.DailyForecast;
import com.beltenex.allergylib.repo.AWRepository;
import com.beltenex.allergylib.util.StringUtils;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.WeatherServices;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

public class AccuWeatherDataUtil {

	/**
	 * Result of the RxJava route, filled piece by piece by the location-details, indices and
	 * forecast callbacks; each supported location found by getLocalDataForZipCode replaces it with
	 * a new empty map, and this object is what gets cached and delivered.
	 */
	public static TreeMap<String, Object> allData;
	/**
	 * Zip code of the latest getLocalDataForZipCode call; the forecast callback reads it when the
	 * forecast arrives, not when the fetch started, and uses it both as the ZIPCODE value and as
	 * the cache key.
	 */
	public static String selectedZipCode = "";
	private static String TAG = "AccuWeatherDataUtil";

	/**
	 * localDataCallComplete and dustCallComplete are cleared for each supported location and set
	 * when the location-details call and the forecast call end; pendingListener holds the listener
	 * while the forecast has ended but the location details have not.
	 */
	private static boolean localDataCallComplete;
	private static boolean otherIndicesCallComplete;
	private static boolean dustCallComplete;
	private static AccuWeatherDataListener pendingListener;

	/**
	 * 31 minutes in milliseconds, 1,860,000; checkAccuWeatherData serves cached maps younger than
	 * this without fetching.
	 */
	private static int REFRESH_TIME_INTERVAL =31 * 60 * 1000;
	/**
	 * 24 hours, 86,400,000 ms, still within int range; the AsyncTask accepts a cached map this old
	 * when its own fetch returns nothing.
	 */
	private static int EXTENDED_REFRESH_TIME_INTERVAL =24 * 60 * 60 * 1000;



	/**
	 * Returns the application's cached map for the zip, or null when the zip is null, empty or
	 * only whitespace, or when nothing is cached for it.
	 */
	public static TreeMap<String, Object> getCachedForecastDataForSelectedZipcode(String zipCode) {
		TreeMap<String, Object> weatherInfoMap = null;
		if (zipCode != null && !(zipCode.trim().equals(""))) {
			weatherInfoMap = (TreeMap<String, Object>) BelteNexApplication.getInstance().getWeatherLocalCacheMap(zipCode);
		}
		return weatherInfoMap;
	}

	/**
	 * Serves a fresh cached map at once; otherwise starts the repository chain, which calls the
	 * listener later on the main thread.
	 */
	public static void checkAccuWeatherData(AccuWeatherDataListener weatherDataListener, String selectedZipCode, Context context){
		TreeMap<String, Object> dataWeNeed = getCachedForecastDataForSelectedZipcode(selectedZipCode);
		if (dataWeNeed != null) {
			Trace.d(TAG, "We have extended cached data for zipcode");
			long now = Calendar.getInstance().getTimeInMillis();
			// The stamp is stored as a boxed Long under REFRESH_TIME_KEY by the forecast callback;
			// the cast unboxes it, so a cached map without that key throws here.
			long cached_time = (long) dataWeNeed.get("REFRESH_TIME_KEY");
			Trace.d(TAG,"now - cached_time::"+(now - cached_time)+"::REFRESH_TIME_INTERVAL::" +REFRESH_TIME_INTERVAL);
			// Example: a stamp 20 minutes old gives 1,200,000, which is at most 1,860,000, so the
			// cached map is delivered; at 40 minutes the difference is 2,400,000 and a new fetch
			// starts.
			if ((now - cached_time) <= REFRESH_TIME_INTERVAL) {
				Trace.d(TAG,"We can use this cached value for 31 minutes only");
				weatherDataListener.onAccuWeatherDataAvailable(dataWeNeed);
			}
			else {
                getLocalDataForZipCode(weatherDataListener,selectedZipCode,context);

            }
		}else {
            getLocalDataForZipCode(weatherDataListener,selectedZipCode,context);
        }
    }



    /**
     * On API 11 and later the task runs on AsyncTask's shared thread pool, so several tasks can
     * run at once; plain execute() is used on older releases.
     */
    public static void getAccuWeatherDataFromServer(AccuWeatherDataListener weatherDataListener, String selectedZipCode){
		if (Build.VERSION.SDK_INT >= 11) {
			new AccuWeatherDataAsyncTask(selectedZipCode,weatherDataListener).executeOnExecutor(AccuWeatherDataAsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new AccuWeatherDataAsyncTask(selectedZipCode,weatherDataListener).execute();
		}
	}


	/**
	 * Direct web-service fetch: the listener gets onTaskPreExecute, then onTaskPostExecute, then
	 * exactly one of onAccuWeatherDataAvailable or onAccuWeatherDataNotAvailable.
	 */
	public static class AccuWeatherDataAsyncTask extends AsyncTask<Void, Void , TreeMap<String, Object>> {

		private final String TAG = "WeatherLocationListAsyncTask";
		private String selectedZipCode = null;
		private AccuWeatherDataListener weatherDataListener;


		public AccuWeatherDataAsyncTask(String selectedZipCode, AccuWeatherDataListener weatherDataListener) {
			this.selectedZipCode = selectedZipCode;
			this.weatherDataListener = weatherDataListener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			weatherDataListener.onTaskPreExecute();
		}

		@Override
		protected TreeMap<String, Object> doInBackground(Void... params) {
			// Being offline and having an empty or null zip both return null, which onPostExecute
			// treats as a failed fetch and answers from the cache.
			if (AllergyUtils.isOnline(BelteNexApplication.getInstance())) {
				if (selectedZipCode != null && selectedZipCode.length() > 0) {
					TreeMap<String, Object> messageMap = WeatherServices.listLocationWeatherData(selectedZipCode);
					Trace.d(TAG,"doIn Background: zip ::"+selectedZipCode+" :: "+messageMap);
					return messageMap;

				} else {
					Trace.d(TAG,	"Weather Location Not Avilable..");
					return null;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final TreeMap<String, Object> weatherinfoMap) {
			super.onPostExecute(weatherinfoMap);
			// onTaskPostExecute is called before the data callback on every path.
			weatherDataListener.onTaskPostExecute();
			Trace.d(TAG, "Weather info map::" + weatherinfoMap);

			if (weatherinfoMap != null) {
				// A map from the server is stored in the cache under this zip before it is
				// delivered.
				BelteNexApplication.getInstance().setWeatherLocalCacheMap(selectedZipCode,weatherinfoMap);
				weatherDataListener.onAccuWeatherDataAvailable((TreeMap<String, Object>)weatherinfoMap);


			} else {

				// Fallback: a cached map up to 86,400,000 ms old is delivered, for example one 3
				// hours old at 10,800,000; an older map, or none, gives
				// onAccuWeatherDataNotAvailable.
				TreeMap<String, Object> dataWeNeed = getCachedForecastDataForSelectedZipcode(selectedZipCode);
				if (dataWeNeed != null) {
					Trace.d(TAG, "We have extended cached data for zipcode");
					long now = Calendar.getInstance().getTimeInMillis();
					long cached_time = (long) dataWeNeed.get("REFRESH_TIME_KEY");
					Trace.d(TAG,"now - cached_time::"+(now - cached_time)+"::EXTENDED_REFRESH_TIME_INTERVAL::" +EXTENDED_REFRESH_TIME_INTERVAL);
					if ((now - cached_time) <= EXTENDED_REFRESH_TIME_INTERVAL) {
						Trace.d(TAG,"We can use this cached value");
						weatherDataListener.onAccuWeatherDataAvailable(dataWeNeed);
					}
					else{
						weatherDataListener.onAccuWeatherDataNotAvailable();

					}
				}
				else {
					weatherDataListener.onAccuWeatherDataNotAvailable();
				}
			}
		}

	}


    /**
     * Looks up the zip's locations on a new thread and handles each on the main thread; each
     * supported location resets allData and the flags and starts the location-details and indices
     * calls, while an error or no supported location gives onAccuWeatherDataNotAvailable.
     */
    public static void getLocalDataForZipCode(AccuWeatherDataListener weatherDataListener,String selectedZipCode,Context context){

        AWRepository repository = AWRepository.getInstance();
        // Stored here for the forecast callback, which reads it much later as the cache key and
        // the ZIPCODE value.
        AccuWeatherDataUtil.selectedZipCode = selectedZipCode;
       repository.getLocalDataForZipCode(selectedZipCode).flatMap(new Function<List<AWLocation>, ObservableSource<? extends AWLocation>>() {
            @Override
            public ObservableSource<? extends AWLocation> apply(List<AWLocation> allLocationRecords) throws Exception {
                // Emits the records one at a time so onNext can test each one's country.
                return Observable.fromIterable(allLocationRecords);
            }
        }).doOnError(e-> Utils.showErrorDialog(context)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<AWLocation>() {

            // Set once a supported location arrives; onComplete reports no data while it is still
            // false, which covers both an empty list and a list of unsupported countries only.
            private boolean locationFound;

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(AWLocation location) {
                if(StringUtils.isLocationSupported(location.getCountry().getID())){
                    // The new map and the cleared flags come before the two calls start, so no
                    // completion state from an earlier run can trigger delivery.
                    allData = new TreeMap<>();
                    locationFound = true;
                    localDataCallComplete = false;
                    dustCallComplete = false;
                    pendingListener = null;
                    // Both calls start together and may finish in either order; delivery waits for
                    // the location details and the forecast that the indices call starts.
                    getLocalDataForLocationKey(repository,location.getKey(),context);
                    getIndiciesForLocationKey(repository,location.getKey(), weatherDataListener,context);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed lookup ends with no data, after doOnError upstream has shown the error
                // dialog.
                weatherDataListener.onAccuWeatherDataNotAvailable();
            }

            @Override
            public void onComplete() {
                Trace.d("aw","main call OnComplete called");
                if (!locationFound)
                    weatherDataListener.onAccuWeatherDataNotAvailable();

            }
        } );



    }




    /**
     * Fetches the location record and stores its city, admin area, country, postal code,
     * coordinates, GMT offset and time-zone code under LOCALDATA; success and error both mark this
     * half done through onLocalDataComplete.
     */
    public static void getLocalDataForLocationKey(AWRepository repository, String locationKey,Context context){

        repository.getLocalDataForLocationKey(locationKey).doOnError(e-> Utils.showErrorDialog(context)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AWLocation>() {
            @Override
            public void accept(AWLocation location) throws Exception {

                TreeMap<String,Object> locationData=new TreeMap<>();
                locationData.put("CITY", location.getEnglishName());
                locationData.put("ADMINAREA", location.getAdministrativeArea().getEnglishName());
                locationData.put("ADMINAREA_CODE", location.getAdministrativeArea().getID());
                locationData.put("COUNTRY", location.getAdministrativeArea().getCountryID());
                locationData.put("POSTALCODE", location.getPrimaryPostalCode());
                locationData.put("LATTITUDE", location.getGeoPosition().getLatitude());
                locationData.put("LONGITUDE", location.getGeoPosition().getLongitude());
                locationData.put("CURRGMTOFFSET", location.getTimeZone().getGmtOffset());
                locationData.put("TIMEZONEABBR", location.getTimeZone().getCode());
                // allData is null only until the first supported location has been found.
                if(allData!=null)
                    allData.put("LOCALDATA",locationData);
                // Called after the store, so any delivery it triggers already includes LOCALDATA.
                onLocalDataComplete();
                Trace.d(TAG, "Location City is " + location.getEnglishName());
                Trace.d(TAG,"Location City is "+ location.getAdministrativeArea().getID());


            }
        }, e -> {
            // Without the location details the map is delivered as it is once the forecast is in.
            onLocalDataComplete();
        });

    }



    /**
     * Fetches the dust-dander indices, stores the first entry's value as text under INDICES, and
     * only then starts the forecast call; any error gives onAccuWeatherDataNotAvailable and the
     * forecast is never fetched.
     */
    public static void getIndiciesForLocationKey(AWRepository repository, String locationKey,AccuWeatherDataListener weatherDataListener,Context context){

      repository.getIndiciesForLocationKey(locationKey).map(new Function<List<AWDustDanderIndice>, AWDustDanderIndice>() {
            @Override
            public AWDustDanderIndice apply(List<AWDustDanderIndice> awDustDanderIndices) throws Exception {
                // An empty list maps to null, which RxJava 2 does not accept as a value, so that
                // case ends in the error consumer instead of accept.
                if(!awDustDanderIndices.isEmpty())
                    return awDustDanderIndices.get(0);
                else
                    return null;
            }
        }).doOnError(e-> Utils.showErrorDialog(context)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AWDustDanderIndice>() {
            @Override
            public void accept(AWDustDanderIndice indice) throws Exception {
                TreeMap<String,Object> otherIndiciesData=new TreeMap<>();
               // The value is stored as text, so 2.0 becomes "2.0".
               otherIndiciesData.put("Dust",Double.toString(indice.getValue()));
                if(allData!=null)
                    allData.put("INDICES",otherIndiciesData);
                Trace.d("aw", "DustDander index name is " + indice.getName());
                Trace.d("aw", "DustDander dust value is " + indice.getValue());

                // Chained here rather than started in parallel, so INDICES is already in allData
                // when the forecast is cached.
                getForecastForLocationKey(repository,locationKey,weatherDataListener,context);

            }
        }, e -> weatherDataListener.onAccuWeatherDataNotAvailable());

    }

    /**
     * Fetches the daily forecast, writes FORECAST, AIRPOLLEN, ZIPCODE and REFRESH_TIME_KEY into
     * allData and caches it, then delivers it or parks the listener until the location details
     * arrive.
     */
    public static void getForecastForLocationKey(AWRepository repository, String locationKey,AccuWeatherDataListener weatherDataListener,Context context){

        repository.getForecastForLocationKey(locationKey).doOnError(e-> Utils.showErrorDialog(context)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<AWForecast>() {
                @Override
                public void accept(AWForecast forecast) throws Exception {
                    // A null forecast ends the callback with no listener call, and
                    // dustCallComplete stays false.
                    if(forecast!=null) {

                        TreeMap<String, Object> forecastData = new TreeMap<>();
                        // Day one's entry also supplies today's air and pollen values used below.
                        DailyForecast todaysForecast = forecast.getDailyForecasts().get(0);

                        // Reads the first three daily forecasts and keys them "1", "2" and "3";
                        // with fewer than three entries, the exception thrown here reaches the
                        // error consumer, giving onAccuWeatherDataNotAvailable.
                        for (int i = 0; i < 3; i++) {

                            TreeMap<String, Object> weatherInfo = new TreeMap<>();
                            String weatherDay = String.valueOf(i + 1);

                            DailyForecast dailyForecast = forecast.getDailyForecasts().get(i);
                            Double minTemp = dailyForecast.getTemperature().getMinimum().getValue();
                            Double maxTemp = dailyForecast.getTemperature().getMaximum().getValue();

                            Trace.d("aw", "Max temp for day " + i + " is " + maxTemp.toString());
                            Trace.d("aw", "Min temp for day " + i + " is " + minTemp.toString());

                            int dayWeatherForDay = dailyForecast.getDay().getIcon();
                            int nightWeatherForDay = dailyForecast.getNight().getIcon();

                            // DAYCODE is the weekday that StringUtils derives from the forecast's
                            // epoch date.
                            weatherInfo.put("DAYCODE", StringUtils.getDayOfWeek(dailyForecast.getEpochDate().intValue()));

                            TreeMap<String, Object> dayWeatherInfo = new TreeMap<>();
                            dayWeatherInfo.put("HIGHTEMPERATURE", Double.toString(maxTemp));
                            dayWeatherInfo.put("LOWTEMPERATURE", Double.toString(minTemp));
                            dayWeatherInfo.put("WEATHERICON", Integer.toString(dayWeatherForDay));

                            TreeMap<String, Object> nightWeatherInfo = new TreeMap<>();

                            // The night map repeats the day's high and low; DAYTIME and NIGHTTIME
                            // differ only in WEATHERICON.
                            nightWeatherInfo.put("HIGHTEMPERATURE", Double.toString(maxTemp));
                            nightWeatherInfo.put("LOWTEMPERATURE", Double.toString(minTemp));
                            nightWeatherInfo.put("WEATHERICON", Integer.toString(nightWeatherForDay));

                            weatherInfo.put("DAYTIME", dayWeatherInfo);
                            weatherInfo.put("NIGHTTIME", nightWeatherInfo);


                            forecastData.put(weatherDay, weatherInfo);

                        }
                        allData.put("FORECAST", forecastData);


                        //Todays forecast Data
                        List<AirAndPollen> todayAirPollenData=todaysForecast.getAirAndPollen();
                        TreeMap<String, Object> allergyForeCastMap = new TreeMap<String, Object>();


                        // Keeps only Ragweed, Mold, Tree and Grass, stored as WEED_VAL, MOLD_VAL,
                        // TREE_VAL and GRASS_VAL with their category value; other names leave
                        // pollenType empty and are skipped, and a repeated name keeps its last
                        // value.
                        for (AirAndPollen item : todayAirPollenData) {
                            String pollenType = "";
                            int pollenVal = 0;

                            switch (item.getName()) {
                                case "Ragweed":
                                    pollenType = "WEED_VAL";
                                    pollenVal = item.getCategoryValue();
                                    break;
                                case "Mold":
                                    pollenType = "MOLD_VAL";
                                    pollenVal = item.getCategoryValue();
                                    break;
                                case "Tree":
                                    pollenType = "TREE_VAL";
                                    pollenVal = item.getCategoryValue();
                                    break;
                                case "Grass":
                                    pollenType = "GRASS_VAL";
                                    pollenVal = item.getCategoryValue();
                                    break;
                                default:
                                    break;
                            }
                            if (!pollenType.isEmpty()) {
                                allergyForeCastMap.put(pollenType, pollenVal);
                            }

                        }

                        if (allData != null) {
                        Trace.d("aw","Reached allData in getForecastForLocationKey");
                            allData.put("AIRPOLLEN", allergyForeCastMap);
                            allData.put("ZIPCODE", selectedZipCode);
                            // checkAccuWeatherData and the AsyncTask fallback read this stamp to
                            // judge the cached map's age.
                            allData.put("REFRESH_TIME_KEY",System.currentTimeMillis());
                            BelteNexApplication.getInstance().setWeatherLocalCacheMap(selectedZipCode, allData);
                        }
                        // Delivered only once the location data has also been added, as the two
                        // calls are unordered.
                        dustCallComplete = true;
                        // Example: if the location details ended first, localDataCallComplete is
                        // already true and delivery happens here; otherwise onLocalDataComplete
                        // delivers to pendingListener when they end.
                        if (localDataCallComplete)
                            deliverAllData(weatherDataListener);
                        else
                            pendingListener = weatherDataListener;

                        Trace.d("aw", "End of call in getForecastForLocationKey " + forecast.getHeadline().getText());
                    }

                }
            }, e -> weatherDataListener.onAccuWeatherDataNotAvailable());

    }

    /**
     * Marks the location half done, and delivers only if the forecast has already ended and left a
     * listener; otherwise the forecast callback delivers by itself.
     */
    private static void onLocalDataComplete() {
        localDataCallComplete = true;
        if (dustCallComplete && pendingListener != null)
            deliverAllData(pendingListener);
    }

    // The cache already holds this map, written when the forecast arrived; the location details
    // are added to the same map.
    private static void deliverAllData(AccuWeatherDataListener weatherDataListener) {
        // Cleared before the callback, so a later onLocalDataComplete cannot deliver the same map
        // a second time.
        pendingListener = null;
        weatherDataListener.onAccuWeatherDataAvailable(allData);
    }

}

/*
 * Looks up locations by a name or zip code string on a background thread, optionally keeping only
 * results whose country code StringUtils.isLocationSupported accepts. onPreExecute checks
 * connectivity and shows a "Searching..." progress dialog, and doInBackground queries
 * WeatherServices. onPostExecute hides the dialog before handing the list to the listener.
 */
package com.beltenex.allergy.wa.network.location;

import android.content.Context;
import android.os.AsyncTask;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergylib.util.StringUtils;
import com.beltenex.allergylib.webservices.WeatherServices;
import com.beltenex.allergylib.webservices.beans.LocationDetails;

import java.util.ArrayList;
import java.util.List;

public class WAGetLocationsByNameOrZipcodeTask extends AsyncTask<String, Void, List<LocationDetails>> {

    public interface OnResults {
        void onLocationsResults(List<LocationDetails> locationDetails);
    }

    private Context context;
    private OnResults listener;
    /**
     * Set on the main thread in onPreExecute and read in doInBackground; when it is false no
     * request is made and the result is null.
     */
    private boolean isNetworkAvailable;
    private  boolean onlySupportedLocations;

    public WAGetLocationsByNameOrZipcodeTask(Context context, OnResults listener, boolean onlySupportedLocations) {
        this.context = context;
        this.listener = listener;
        this.onlySupportedLocations =  onlySupportedLocations;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isNetworkAvailable = BelteNexApplication.isOnline(context);
        BelteNexApplication.getInstance().showProgress(context, "", "Searching...", true);
    }

    @Override
    protected List<LocationDetails> doInBackground(String... location) {
        List<LocationDetails> tempCityAddressDetailsList = null;

        if (isNetworkAvailable) {
            // Only the first execute() argument is used as the search text.
            tempCityAddressDetailsList = WeatherServices.getCityAddressDetailsByNameOrZipcode(location[0]);
        }

        return onlySupportedLocations ? getSupportedLocationsOnly(tempCityAddressDetailsList) : tempCityAddressDetailsList;
    }

    @Override
    protected void onPostExecute(List<LocationDetails> result) {
        super.onPostExecute(result);
        BelteNexApplication.getInstance().hideProgress();
        if (listener != null) listener.onLocationsResults(result);
    }

    /**
     * A null or empty list is returned unchanged. The listener can therefore receive null, an
     * empty list, or a filtered list that is itself empty when no result is supported.
     */
    private static List<LocationDetails> getSupportedLocationsOnly(List<LocationDetails> cityAddressDetailsList) {
        List<LocationDetails> validated;
        if (cityAddressDetailsList != null && cityAddressDetailsList.size() > 0) {
            validated = new ArrayList<>();
            for(LocationDetails details : cityAddressDetailsList) {
                if (StringUtils.isLocationSupported(details.getCountryCode())) {
                    validated.add(details);
                }
            }
        } else {
            validated = cityAddressDetailsList;
        }
        return validated;
    }
}

package com.beltenex.allergylib.webservices;

import com.beltenex.allergylib.httputil.HttpUtils;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.HttpRequestObject;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;
import com.beltenex.allergylib.webservices.beans.LocationDetails;
import com.beltenex.allergylib.webservices.handlers.LocationsXmlHandler;
import com.beltenex.allergylib.webservices.handlers.WeatherXmlHandler;

import java.io.File;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.TreeMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * Purpose   : Allergy Weather API service methods.
 */
public class WeatherServices
{
 
    private static final String TAG = "WeatherServices";

    public static final String KEY_ADMINAREA 		= "ADMINAREA";
    public static final String KEY_ADMINAREA_CODE 	= "ADMINAREA_CODE";
    public static final String KEY_AIRPOLLEN 		= "AIRPOLLEN";
    public static final String KEY_AIRQUALITY 		= "AIRQUALITY";
    public static final String KEY_AIRQUALITYTYPE 	= "AIRQUALITYTYPE";
    public static final String KEY_AIRQUALITY_VAL 	= "AIRQUALITY_VAL";
    public static final String KEY_APPARENTTEMP 	= "APPARENTTEMP";
    public static final String KEY_CITY 			= "CITY";
    public static final String KEY_CLOUDCOVER 		= "CLOUDCOVER";
    public static final String KEY_COUNTRY 			= "COUNTRY";
    public static final String KEY_CURRENTCONDITIONS= "CURRENTCONDITIONS";
    public static final String KEY_CURRGMTOFFSET 	= "CURRGMTOFFSET";
    public static final String KEY_DAYCODE 			= "DAYCODE";
    public static final String KEY_DAYTIME 			= "DAYTIME";
    public static final String KEY_DEWPOINT 		= "DEWPOINT";
    public static final String KEY_DIST 			= "DIST";
    public static final String KEY_DUST 			= "Dust";
    public static final String KEY_FORECAST 		= "FORECAST";
    public static final String KEY_GRASS 			= "GRASS";
    public static final String KEY_GRASS_VAL 		= "GRASS_VAL";
    public static final String KEY_HIGHTEMPERATURE 	= "HIGHTEMPERATURE";
    public static final String KEY_HUMIDITY 		= "HUMIDITY";
    public static final String KEY_ICEAMOUNT 		= "ICEAMOUNT";
    public static final String KEY_INDICES 			= "INDICES";
    public static final String KEY_LATTITUDE 		= "LATTITUDE";
    public static final String KEY_LOCALDATA 		= "LOCALDATA";
    public static final String KEY_LONGITUDE 		= "LONGITUDE";
    public static final String KEY_LOWTEMPERATURE 	= "LOWTEMPERATURE";
    public static final String KEY_MAXUV 			= "MAXUV";
    public static final String KEY_MOLD 			= "MOLD";
    public static final String KEY_MOLD_VAL 		= "MOLD_VAL";
    public static final String KEY_NIGHTTIME 		= "NIGHTTIME";
    public static final String KEY_NUMBER 			= "number";
    public static final String KEY_OBSDATE 			= "OBSDATE";
    public static final String KEY_OBSERVATIONTIME 	= "OBSERVATIONTIME";
    public static final String KEY_POSTALCODE 		= "POSTALCODE";
    public static final String KEY_PREC 			= "PREC";
    public static final String KEY_PRECIP 			= "PRECIP";
    public static final String KEY_PRECIPAMOUNT 	= "PRECIPAMOUNT";
    public static final String KEY_PRES 			= "PRES";
    public static final String KEY_PRESSURE 		= "PRESSURE";
    public static final String KEY_PRIMARYCITYID 	= "PRIMARYCITYID";
    public static final String KEY_RAINAMOUNT 		= "RAINAMOUNT";
    public static final String KEY_REALFEEL 		= "REALFEEL";
    public static final String KEY_REALFEELHIGH 	= "REALFEELHIGH";
    public static final String KEY_REALFEELLOW 		= "REALFEELLOW";
    public static final String KEY_REFRESH_TIME 	= "REFRESH_TIME_KEY";
    public static final String KEY_SNOWAMOUNT 		= "SNOWAMOUNT";
    public static final String KEY_SPEED 			= "SPEED";
    public static final String KEY_SUNRISE 			= "SUNRISE";
    public static final String KEY_SUNSET 			= "SUNSET";
    public static final String KEY_TEMP 			= "TEMP";
    public static final String KEY_TEMPERATURE 		= "TEMPERATURE";
    public static final String KEY_TIME 			= "TIME";
    public static final String KEY_TIMEZONE 		= "TIMEZONE";
    public static final String KEY_TIMEZONEABBR 	= "TIMEZONEABBR";
    public static final String KEY_TREE 			= "TREE";
    public static final String KEY_TREE_VAL 		= "TREE_VAL";
    public static final String KEY_TSTORMPROB 		= "TSTORMPROB";		
    public static final String KEY_TXTLONG 			= "TXTLONG";
    public static final String KEY_UNITS 			= "UNITS";
    public static final String KEY_UVINDEX 			= "UVINDEX";
    public static final String KEY_VISIBILITY 		= "VISIBILITY";
    public static final String KEY_WEATHERICON 		= "WEATHERICON";
    public static final String KEY_WEATHERTEXT 		= "WEATHERTEXT";
    public static final String KEY_WEED 			= "WEED";
    public static final String KEY_WEED_VAL 		= "WEED_VAL";
    public static final String KEY_WINDCHILL 		= "WINDCHILL";
    public static final String KEY_WINDDIRECTION 	= "WINDDIRECTION";
    public static final String KEY_WINDGUST 		= "WINDGUST";
    public static final String KEY_WINDGUSTS 		= "WINDGUSTS";
    public static final String KEY_WINDSPEED 		= "WINDSPEED";
    public static final String KEY_ZIPCODE 			= "ZIPCODE";

    /**
     * Given a city name or zipcode, find all sub-localities and return the city-addresses.
     *
     * @param nameOrZipcode 		City name or Zipcode to find the city addresses for.
     * @return HtppResponseObject 	Http Response comprising of a list of city - addresses for a given city name or
     * PostalCode that is sent to the parseCityAddressDetails method to retrieve the locations
    */
    public static HttpResponseObject findCityAddressByNameOrZipcode(String nameOrZipcode)
    {
        HttpResponseObject httpResponseObj 	= null;
        HttpRequestObject httpRequestObj	= null;

        // A null argument skips the request entirely and returns null; an empty string still goes
        // to the server.
        if (nameOrZipcode != null) 
        {
        	httpRequestObj = new HttpRequestObject();
            try 
            {
                // Only the first placeholder pattern "%d" in the URL constant is replaced, with
                // the URL-encoded query, so spaces and commas in a city name survive as query
                // text.
                httpRequestObj.setUrl(ApiConstants.URL_FIND_CITY.replace("%d", URLEncoder.encode(nameOrZipcode, "UTF-8")));
                httpRequestObj.setRequestMethod("GET");
            }
            catch (UnsupportedEncodingException e) 
            {
                e.printStackTrace();
                Trace.e(TAG, "URL Encoding type not supported");
            }

            Trace.d(TAG, httpRequestObj.toString());
            // No request body or extra cookies are sent; the built request object only supplies
            // the URL.
            httpResponseObj = HttpUtils.getHttpsUrlResponseWithCookies(httpRequestObj.getUrl(), null);
        }
        return httpResponseObj;
    }

    /**
    * Given a list of locations, parse the response to retrieve the city-address details.
    * @param httpResponseObj    The API Http response obj with a list of locations
    * @return List<LocationDetails>    List of LocationDetails
    */
    public static List<LocationDetails> parseCityAddressDetails(HttpResponseObject httpResponseObj) 
    {
    	List<LocationDetails> locationList 		= null;
        SAXParserFactory saxParserFactory 		= null;
        SAXParser saxParser 					= null;
        LocationsXmlHandler locationXMLHandler	= null;

        // A null response or null body returns null without creating a parser.
        if (httpResponseObj != null && httpResponseObj.getResponseData() != null) 
        {
            try 
            {
                saxParserFactory	= SAXParserFactory.newInstance();
                // External general and parameter entities are turned off before the parser is
                // built, so the response cannot pull in outside files or URLs while parsing.
                saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                saxParser 			= saxParserFactory.newSAXParser();
                locationXMLHandler 	= new LocationsXmlHandler();
                saxParser.parse(new InputSource(new StringReader(httpResponseObj.getResponseData())), locationXMLHandler);
                
                // An empty list is reported as null, so callers only need one check for "no
                // locations".
                if (locationXMLHandler.getLocationsList() != null && locationXMLHandler.getLocationsList().size() > 0)
                {
                    locationList = locationXMLHandler.getLocationsList();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Trace.d(TAG, "SAXXMLParser: parse() failed");
            }
        }
        return locationList;
    }

    /**
    * Given a city name or zipcode, find all sub-localities and parse tse response into list of locations.
    * @param nameOrZipcode    	City name or zip code to find the city addresses for 
    * @return List<LocationDetails>	Returns List of locations
    */
    public static List<LocationDetails> getCityAddressDetailsByNameOrZipcode(String nameOrZipcode)
    {
        HttpResponseObject httpResponseObj = findCityAddressByNameOrZipcode(nameOrZipcode);

        // Only an HTTP 200 with a body is parsed; every other status, and a failed request, yields
        // null.
        if (httpResponseObj != null && httpResponseObj.getResponseCode() == 200 && httpResponseObj.getResponseData() != null)
        {
            return parseCityAddressDetails(httpResponseObj);
        }
        return null;
    }

    /**
     * Given a city name or zipcode, find the weather data and return the HttpResponseObject.
     *
     * @param zipcode 				City name or Zipcode to find the weather data for.
     * @return HtppResponseObject 	Http Response with the weather data, which is sent to the
     * parseLocationWeatherData method to retrieve the weather details
    */
    public static HttpResponseObject getLocationWeatherData(String zipcode) 
    {
        HttpResponseObject httpResponseObj 	= null;
        HttpRequestObject httpRequestObj 	= null;
        
        // The parameter is passed as the query value whether it holds a zip code or a city name;
        // null returns null with no request made.
        if (zipcode != null)
        {
        	httpRequestObj = new HttpRequestObject();
			try 
			{
				// The URL is built the same way as the city lookup: "%d" is replaced by the UTF-8
				// encoded value.
				httpRequestObj.setUrl(ApiConstants.URL_WEATHER_DATA.replace("%d", URLEncoder.encode(zipcode, "UTF-8")));
				httpRequestObj.setRequestMethod("GET");
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
                Trace.e(TAG, "Unsupported encoding type");
			}
            
			Trace.d(TAG, httpRequestObj.toString());
            httpResponseObj = HttpUtils.getHttpsUrlResponseWithCookies(httpRequestObj.getUrl(), null);
        }
        return httpResponseObj;
    }

    /**
     * Given a weather data for a particular zip code, parse the response to retrieve the weather data details.
     *
     * @param httpResponseObj 				The API Http response obj with the weather data
     * @return TreeMap<String, Object>		TreeMap<Key Value> for weather data
     */
    public static TreeMap<String, Object> parseLocationWeatherData(HttpResponseObject httpResponseObj) 
    {
    	TreeMap<String, Object> weatherMap 		= null;
        SAXParserFactory saxParserFactory 		= null;
        SAXParser saxParser 					= null;
        WeatherXmlHandler weatherXMLHandler		= null;

        // Parsing mirrors the city parser, with the same entity settings, and null or empty
        // results come back as null.
        if (httpResponseObj != null && httpResponseObj.getResponseData() != null) 
        {
            try 
            {
                saxParserFactory	= SAXParserFactory.newInstance();
                saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                saxParser 			= saxParserFactory.newSAXParser();
                weatherXMLHandler = new WeatherXmlHandler();
                saxParser.parse(new InputSource(new StringReader(httpResponseObj.getResponseData())), weatherXMLHandler);
                
                // An empty map is turned into null so callers cannot tell "no data" apart from
                // "parse failed".
                if (weatherXMLHandler.getWeatherDataList() != null && weatherXMLHandler.getWeatherDataList().size() > 0) 
                {
                	weatherMap = weatherXMLHandler.getWeatherDataList();
                }
            }
            catch (Exception e) 
            {
                e.printStackTrace();
                Trace.d(TAG, "SAXXMLParser: parse() failed");
            }
        }
        return weatherMap;
    }


    /**
     * Given a zip code, fetch its weather data and parse the response to retrieve the weather
     * details in a TreeMap.
     *
     * @param zipcode		City name or Zipcode to fetch the weather data for
     * @return TreeMap<String, Object>	TreeMap<Key Value> for weather data
     */
    public static TreeMap<String, Object> listLocationWeatherData(String zipcode)
    {
    	TreeMap<String, Object> weatherMap = null;

        HttpResponseObject httpResponseObj = getLocationWeatherData(zipcode);

        // Non-200 responses, null responses and null bodies all return null.
        if (httpResponseObj != null && httpResponseObj.getResponseCode() == 200 && httpResponseObj.getResponseData() != null) 
        {
            weatherMap = parseLocationWeatherData(httpResponseObj);
            // The zip code and fetch time are added only when parsing produced data. The time is
            // epoch milliseconds stored as a Long, so readers of KEY_REFRESH_TIME must cast it
            // back to a number, not to a String.
            if( weatherMap != null)
            {
	            // The caller's argument is stored unchanged under KEY_ZIPCODE, even when it was a
	            // city name.
	            weatherMap.put(KEY_ZIPCODE, zipcode);
	            weatherMap.put(KEY_REFRESH_TIME, System.currentTimeMillis());
            }
        }
        return weatherMap;
    }

    /**
     * Posts to the 30 day weather service for the given location key and data type.
     *
     * @return JSONObject	The parsed response, or null on failure
     */
    public static JSONObject getBelteNex30DaysAccuWeatherData(String locationKey, String dataType) 
    {
    	// Either argument null returns null with no request made.
    	if( locationKey != null && dataType != null)
    	{
    		// File.separator is "/" on Android and other Unix-like systems, giving
    		// base/locationKey/dataType. The key and type are not URL-encoded here.
    		String apiString = ApiConstants.URL_ACCU_30_DAY_SERVICE + 
    				File.separator +  locationKey + File.separator +  dataType;

    		Trace.d(TAG, "apiString::" + apiString);
    		
    		// An empty body and empty second argument are posted, with a JSON content type.
    		HttpResponseObject responseObj = 
    				HttpUtils.postHttpsUrlResponseWithCookies(apiString, "", "", "application/json");
    		
    		Trace.d(TAG, "responseObj::" + responseObj);
    		if (responseObj != null && responseObj.getResponseCode() == 200 && responseObj.getResponseData() != null) 
    		{
    			try 
    			{
    				return new JSONObject(responseObj.getResponseData());
    			}
    			catch (JSONException e)
    			{
    				e.printStackTrace();
    			}
    		}
    	}
    	return null;
    }
}

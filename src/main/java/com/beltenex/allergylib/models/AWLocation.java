/*
 * Parses one location object of the AccuWeather Locations API into final fields and nested value
 * classes. The constructor reads the fields in turn, so a missing required key or nested object
 * throws JSONException and no object is built. PrimaryPostalCode is the only optional field.
 */
package com.beltenex.allergylib.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location of the AccuWeather Locations API: Key, EnglishName, PrimaryPostalCode, Country,
 * AdministrativeArea, GeoPosition and TimeZone.
 */
public class AWLocation {
	private final String key;
	private final String englishName;
	private final String primaryPostalCode;
	private final Country country;
	private final AdministrativeArea administrativeArea;
	private final GeoPosition geoPosition;
	private final TimeZone timeZone;

	public AWLocation(JSONObject json) throws JSONException {
		key = json.getString("Key");
		englishName = json.getString("EnglishName");
		// optString returns "" instead of throwing when the key is absent, so a location without a
		// postal code still parses.
		primaryPostalCode = json.optString("PrimaryPostalCode");
		// The four nested objects are required, and each nested constructor throws on its own
		// missing keys.
		country = new Country(json.getJSONObject("Country"));
		administrativeArea = new AdministrativeArea(json.getJSONObject("AdministrativeArea"));
		geoPosition = new GeoPosition(json.getJSONObject("GeoPosition"));
		timeZone = new TimeZone(json.getJSONObject("TimeZone"));
	}

	public String getKey() {
		return key;
	}

	public String getEnglishName() {
		return englishName;
	}

	public String getPrimaryPostalCode() {
		return primaryPostalCode;
	}

	public Country getCountry() {
		return country;
	}

	public AdministrativeArea getAdministrativeArea() {
		return administrativeArea;
	}

	public GeoPosition getGeoPosition() {
		return geoPosition;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	/**
	 * Only the ID is read; any other keys of the country object are ignored.
	 */
	public static class Country {
		private final String id;

		/**
		 * Package-private, so these nested types are built only by this package, from JSON.
		 */
		Country(JSONObject json) throws JSONException {
			id = json.getString("ID");
		}

		public String getID() {
			return id;
		}
	}

	public static class AdministrativeArea {
		private final String id;
		private final String englishName;
		private final String countryID;

		AdministrativeArea(JSONObject json) throws JSONException {
			id = json.getString("ID");
			englishName = json.getString("EnglishName");
			countryID = json.getString("CountryID");
		}

		public String getID() {
			return id;
		}

		public String getEnglishName() {
			return englishName;
		}

		public String getCountryID() {
			return countryID;
		}
	}

	public static class GeoPosition {
		private final double latitude;
		private final double longitude;

		/**
		 * getDouble throws when a coordinate is missing or cannot be read as a number.
		 */
		GeoPosition(JSONObject json) throws JSONException {
			latitude = json.getDouble("Latitude");
			longitude = json.getDouble("Longitude");
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}
	}

	public static class TimeZone {
		private final String code;
		/**
		 * Kept as a double, so a fractional offset such as 5.5 survives parsing.
		 */
		private final double gmtOffset;

		TimeZone(JSONObject json) throws JSONException {
			code = json.getString("Code");
			gmtOffset = json.getDouble("GmtOffset");
		}

		public String getCode() {
			return code;
		}

		public double getGmtOffset() {
			return gmtOffset;
		}
	}
}

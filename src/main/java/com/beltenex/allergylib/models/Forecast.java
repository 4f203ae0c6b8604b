/*
 * Turns an AccuWeather daily forecast response into a tree of final objects, built top-down:
 * AWForecast reads the headline and makes one DailyForecast per array entry, and each of those
 * builds its temperature, its day and night parts and its optional air and pollen list. A required
 * key missing at any level throws JSONException out of the top constructor, so a partly built
 * forecast is never returned. Forecast itself only groups the nested classes.
 */
package com.beltenex.allergylib.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The AccuWeather daily forecast: Headline{Text} and DailyForecasts[{EpochDate,
 * Temperature{Minimum{Value}, Maximum{Value}}, Day{Icon}, Night{Icon}, AirAndPollen[{Name,
 * CategoryValue}]}].
 */
public class Forecast {

	public static class AWForecast {
		private final Headline headline;
		/**
		 * Filled in the order of the response array; empty when DailyForecasts is an empty array.
		 */
		private final List<DailyForecast> dailyForecasts = new ArrayList<>();

		public AWForecast(JSONObject json) throws JSONException {
			headline = new Headline(json.getJSONObject("Headline"));
			JSONArray days = json.getJSONArray("DailyForecasts");
			for (int i = 0; i < days.length(); i++) {
				dailyForecasts.add(new DailyForecast(days.getJSONObject(i)));
			}
		}

		public Headline getHeadline() {
			return headline;
		}

		public List<DailyForecast> getDailyForecasts() {
			// Returns the field's own ArrayList, so changes a caller makes show up in this
			// forecast.
			return dailyForecasts;
		}
	}

	public static class Headline {
		private final String text;

		Headline(JSONObject json) throws JSONException {
			text = json.getString("Text");
		}

		public String getText() {
			return text;
		}
	}

	public static class DailyForecast {
		/**
		 * Filled from getLong's primitive result, so it is never null; multiply by 1000 before
		 * handing it to java.util.Date, which takes milliseconds.
		 */
		private final Long epochDate;
		private final Temperature temperature;
		private final DayPart day;
		private final DayPart night;
		private final List<AirAndPollen> airAndPollen = new ArrayList<>();

		DailyForecast(JSONObject json) throws JSONException {
			epochDate = json.getLong("EpochDate");
			temperature = new Temperature(json.getJSONObject("Temperature"));
			// Day and Night share the DayPart type, which keeps only the icon number.
			day = new DayPart(json.getJSONObject("Day"));
			night = new DayPart(json.getJSONObject("Night"));
			// Present only when the forecast is asked for with details=true.
			JSONArray items = json.optJSONArray("AirAndPollen");
			// When the array is absent, items is null and the loop runs zero times, which leaves
			// the list empty rather than null.
			for (int i = 0; items != null && i < items.length(); i++) {
				airAndPollen.add(new AirAndPollen(items.getJSONObject(i)));
			}
		}

		/**
		 * Seconds since 1970.
		 */
		public Long getEpochDate() {
			return epochDate;
		}

		public Temperature getTemperature() {
			return temperature;
		}

		public DayPart getDay() {
			return day;
		}

		public DayPart getNight() {
			return night;
		}

		public List<AirAndPollen> getAirAndPollen() {
			return airAndPollen;
		}
	}

	public static class Temperature {
		private final TemperatureValue minimum;
		private final TemperatureValue maximum;

		Temperature(JSONObject json) throws JSONException {
			minimum = new TemperatureValue(json.getJSONObject("Minimum"));
			maximum = new TemperatureValue(json.getJSONObject("Maximum"));
		}

		public TemperatureValue getMinimum() {
			return minimum;
		}

		public TemperatureValue getMaximum() {
			return maximum;
		}
	}

	public static class TemperatureValue {
		/**
		 * Boxed, but always set by the constructor, so getValue never returns null; the value is
		 * not converted to another unit here.
		 */
		private final Double value;

		TemperatureValue(JSONObject json) throws JSONException {
			value = json.getDouble("Value");
		}

		public Double getValue() {
			return value;
		}
	}

	public static class DayPart {
		private final int icon;

		DayPart(JSONObject json) throws JSONException {
			icon = json.getInt("Icon");
		}

		public int getIcon() {
			return icon;
		}
	}

	public static class AirAndPollen {
		private final String name;
		/**
		 * Kept as the number given; this class does not map it to a category name.
		 */
		private final int categoryValue;

		AirAndPollen(JSONObject json) throws JSONException {
			name = json.getString("Name");
			categoryValue = json.getInt("CategoryValue");
		}

		public String getName() {
			return name;
		}

		public int getCategoryValue() {
			return categoryValue;
		}
	}
}

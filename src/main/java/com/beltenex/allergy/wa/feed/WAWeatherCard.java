/*
 * Shows a high/low temperature and a weather description in a feed card. update cleans the
 * incoming strings, with trailing ".0" removed and "_" for missing values. It converts them to
 * Celsius when the data's unit is "C" and pushes them to the text views. constructView binds or
 * rebinds the text views and redraws the stored state, so it can run before or after update. The C
 * or F suffix comes from a stored preference, separately from the conversion. A layout listener
 * picks the description's alignment once its line count is known.
 */
package com.beltenex.allergy.wa.feed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.beltenex.allergy.R;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.wa.model.WAWeatherData;

public class WAWeatherCard extends WAFeedCard {

	private TextView temperature;
	private TextView weather;

	/**
	 * "_" is shown until data arrives or when a value is missing or blank.
	 */
	private String low = "_";
	private String high = "_";
	private String description = "";

	private Context mContext;

	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

	public View constructView(Context context, View rootView, LayoutInflater inflater)
	{
		View v;
		View v2;
		if (rootView == null)
		{
			v = inflater.inflate(R.layout.feed_weather_card, null, false);

			v2 = v;
		} else {
			v2 = rootView;
		}

		Typeface tfBold = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");

		mContext = context;

		temperature = (TextView)v2.findViewById(R.id.feed_weather_card_temperature);
		temperature.setTypeface(tfBold);
		// Null skips the unit conversion, so values already converted by update are redrawn as
		// stored and not converted a second time.
		setTemperature(null);

		weather = (TextView)v2.findViewById(R.id.feed_weather_card_conditions);
		weather.setTypeface(tfBold);
		weather.setText(description);

		makeMultiLineWeatherLookGood();
		return v2;
	}

	private void makeMultiLineWeatherLookGood() {

		// Line count is known only after layout: multi-line text is centered, a single line is
		// right-aligned. The listener added by the previous constructView call is removed first.
		ViewTreeObserver vto = weather.getViewTreeObserver();
		if (mLayoutListener != null) {
			vto.removeGlobalOnLayoutListener(mLayoutListener);
		}
		mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Layout layout = weather.getLayout();
				// Two or more lines are centered and one line is right-aligned; this runs on every
				// global layout, so a later text change re-evaluates it.
				int lineCount = layout.getLineCount();

				if (lineCount > 1) {
					weather.setGravity(Gravity.CENTER);
				} else {
					weather.setGravity(Gravity.RIGHT);
				}
			}
		};
		vto.addOnGlobalLayoutListener(mLayoutListener);
	}

	public void update(WAWeatherData weather)
	{
		if (weather != null)
		{

			// The regex drops a trailing fraction of zeros only: "72.0" becomes "72", and "72.5"
			// and "70" stay unchanged.
			low = weather.getLowTemperature() == null ? null : weather.getLowTemperature().replaceAll("\\.0+$", "");
			high = weather.getHighTemperature() == null ? null : weather.getHighTemperature().replaceAll("\\.0+$", "");

			if(low==null || low.isEmpty()) {
				low = "_";
			}
			if(high==null || high.isEmpty()) {
				high = "_";
			}

			String desc = weather.getWeatherDescription();

			if (desc == null)
			{
				desc = "";
			}
			description = desc;
		} else {
			low = "_";
			high = "_";
			description = "update failed";
		}

		// Passing the data here, unlike in constructView, lets convertHighLowToProperUnit see its
		// unit.
		setTemperature(weather);
		setWeather();
	}

	/**
	 * Changes only the description text; the temperature view keeps its last values.
	 */
	public void showUpdateFailed()
	{
		if (weather != null)
		{
			description = "update failed";
			weather.setText(description);
		}
	}

	private void setWeather()
	{
		if (weather != null)
		{
			weather.setText(description);
		}
	}

	private void setTemperature(WAWeatherData weather) {


		convertHighLowToProperUnit(weather);

		if (temperature != null)
		{
			// For example, high "75" and low "60" give "75°/60°", and the suffix is added below.
			String weatherReport = high + "°/" + low + "°";

			String s = SharedPreferenceUtil.getStringFromSP(mContext, "temperature_unit");
			// Any case of "C" in the preference gives a C suffix, and every other value gives F,
			// whatever unit the data carried.
			if(s.equalsIgnoreCase("C")) {
				temperature.setText(weatherReport + "C");
			} else {
				temperature.setText(weatherReport + "F");
			}
		}
	}

	private void convertHighLowToProperUnit(WAWeatherData weather) {
		boolean weatherNotNull = weather != null && weather.getTemperatureUnit() != null && !weather.getTemperatureUnit().isEmpty();

		// Conversion runs only when the data's unit is exactly "C", and it treats the stored
		// strings as Fahrenheit.
		if (weatherNotNull && weather.getTemperatureUnit().equals("C")) {
			low = convertFahrenheitToCelsius(low);
			high = convertFahrenheitToCelsius(high);
		}
	}

	private String convertFahrenheitToCelsius(String f)
	{
		try {
			float f1 = Float.parseFloat(f);

			// The int cast truncates toward zero: "75" gives (75-32)/1.8 = 23.9, shown as 23, and
			// "20" gives -6.7, shown as -6.
			int i = (int)((f1 - 32.0f) / 1.8f);

			return (i+""); //convert to string
		} catch (NumberFormatException nfe) {
			// not a number, keep the value as it is
		}

		// Non-numeric input such as the "_" placeholder comes back unchanged.
		return f;
	}
}

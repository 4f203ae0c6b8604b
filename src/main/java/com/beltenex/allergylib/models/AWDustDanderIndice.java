package com.beltenex.allergylib.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One daily index value (Name, Value) of the AccuWeather indices API.
 */
public class AWDustDanderIndice {
	private final String name;
	private final double value;

	public AWDustDanderIndice(JSONObject json) throws JSONException {
		name = json.getString("Name");
		value = json.getDouble("Value");
	}

	public String getName() {
		return name;
	}

	public double getValue() {
		return value;
	}
}

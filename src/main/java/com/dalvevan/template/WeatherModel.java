/*
 * Holds one weather reading (city, Celsius temperature and weather type) parsed from a JSON
 * string. An empty input, an input with an error key, or an input that fails to parse puts it in
 * an error state whose temperature is NO_VALUE. Callers check isAvailable before trusting the
 * other getters.
 */
package com.dalvevan.template;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherModel {

	private static final String JSON_KEY_ERROR       = "error";
	private static final String JSON_KEY_TEMPERATURE = "temp";
	private static final String JSON_KEY_TYPE        = "weather";
	private static final String JSON_KEY_CITY        = "city";

	/**
	 * Sentinel for the temperature field that isAvailable compares against.
	 */
	public static final int NO_VALUE = -100;

	private int mTemperature; //in Celsius
	private String mCity;
	private Type mWeatherType;

	public enum Type {
		HOT,
		SUN,
		RAIN,
		SNOW,
		FOG,
		WIND,
		THUNDERSTORM,
		CLEAR,
		CLOUDY,
		NIGHT_CLOUDY,
		DRIZZLE,
		NIGHT_DRIZZLE
	}

	public WeatherModel() {
		fillWithErrorData();
	}

	public boolean isAvailable() {

		return mTemperature != NO_VALUE;
	}

	public void parseFromJson(String weatherString) {

		if (!TextUtils.isEmpty(weatherString)) {
			try {
				JSONObject weatherObject = new JSONObject(weatherString);

				if (weatherObject.has(JSON_KEY_ERROR)) {
					fillWithErrorData();
				} else {
					mCity = weatherObject.getString(JSON_KEY_CITY);
					mTemperature = weatherObject.getInt(JSON_KEY_TEMPERATURE);
					// enum names use underscores where the feed uses spaces
					mWeatherType = Type.valueOf(weatherObject.getString(JSON_KEY_TYPE).replace(" ", "_"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing or mistyped key ends up here, and any field already set earlier in the
				// try, such as the city, is reset.
				fillWithErrorData();
			} catch (IllegalArgumentException e) {
				// a type this model doesn't know shows as CLEAR
				mWeatherType = Type.CLEAR;
			}
		} else {
			fillWithErrorData();
		}
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getCity() {
		return mCity;
	}

	public int getTemperatureCelsius() {
		return mTemperature;
	}

	public double getTemperatureFahrenheit() {
		// Example: 20 °C gives 20 * 9.0 / 5 + 32 = 68.0; the 9.0 keeps the arithmetic in floating
		// point, so odd values such as 21 °C give 69.8 rather than a truncated result.
		return mTemperature * 9.0 / 5 + 32;
	}

	public Type getWeatherType() {
		return mWeatherType;
	}

	/**
	 * Shared by the constructor and every failure path, so a fresh model already reads as
	 * unavailable with type CLEAR.
	 */
	private void fillWithErrorData() {
		mCity = "";
		mTemperature = NO_VALUE;
		mWeatherType = Type.CLEAR;
	}
}

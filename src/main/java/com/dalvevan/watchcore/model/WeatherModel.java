/*
 * Holds a city, a Celsius temperature and a weather type parsed from a JSON string with the keys
 * temp, weather and city. An error key, empty input or unparsable JSON resets everything to
 * placeholder data whose temperature is NO_VALUE, and isAvailable tests for that value. The
 * temperature can also be formatted as signed Celsius or Fahrenheit text.
 */
package com.dalvevan.watchcore.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherModel {

    /**
     * Sentinel for "no reading"; a real reading of -100 would also count as unavailable.
     */
    public static final int NO_VALUE = -100;
    private static final String JSON_KEY_TEMPERATURE = "temp";
    private static final String JSON_KEY_TYPE = "weather";
    private static final String JSON_KEY_CITY = "city";
    private static final String JSON_KEY_ERROR = "error";
    private String mCity;
    private int mTemperature;
    private Type mWeatherType;

    public WeatherModel() {
        fillWithErrorData();
    }

    public boolean isAvailable() {
        return mTemperature != NO_VALUE;
    }

    /**
     * A missing key makes the getter throw JSONException, which replaces anything already assigned
     * with error data. An unrecognised weather name only resets the type to CLEAR and keeps the
     * city and temperature already read, because valueOf must match an enum name exactly.
     */
    public void parseFromJson(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);

                if (json.has(JSON_KEY_ERROR)) {
                    fillWithErrorData();
                } else {
                    mCity = json.getString(JSON_KEY_CITY);
                    mTemperature = json.getInt(JSON_KEY_TEMPERATURE);
                    mWeatherType = Type.valueOf(json.getString(JSON_KEY_TYPE));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                fillWithErrorData();
            } catch (IllegalArgumentException e) {
                mWeatherType = Type.CLEAR;
            }
        } else {
            fillWithErrorData();
        }
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getCity() {
        return mCity;
    }

    public int getTemperatureCelsius() {
        return mTemperature;
    }

    public double getTemperatureFahrenheit() {
        // 9.0 keeps the division in double: 21 gives 69.8.
        return mTemperature * 9.0 / 5 + 32;
    }

    public String getTemperatureCelsiusString() {
        StringBuilder sb = new StringBuilder();

        // Zero gets a plus sign too: 0 gives "+0°C", and -5 gives "-5°C".
        if (mTemperature >= 0) {
            sb.append("+");
        }
        sb.append(mTemperature);
        sb.append("\u00b0C");

        return sb.toString();
    }

    public String getTemperatureFahrenheitString() {
        // The cast truncates toward zero: 21 °C gives 69.8 and then "+69°F", while -18 °C gives
        // -0.4 and then "+0°F".
        int temperatureFahrenheit = (int) getTemperatureFahrenheit();
        StringBuilder sb = new StringBuilder();

        if (temperatureFahrenheit >= 0) {
            sb.append("+");
        }
        sb.append(temperatureFahrenheit);
        sb.append("\u00b0F");

        return sb.toString();
    }

    public Type getWeatherType() {
        return mWeatherType;
    }

    /**
     * The state that isAvailable reports as false, set by the constructor and by every failed
     * parse.
     */
    private void fillWithErrorData() {
        mCity = "";
        mTemperature = NO_VALUE;
        mWeatherType = Type.CLEAR;
    }

    @Override
    public String toString() {
        return "WeatherModel{" +
                "mCity='" + mCity + '\'' +
                ", mTemperature=" + mTemperature +
                ", mWeatherType=" + mWeatherType +
                '}';
    }

    public enum Type {
        COLD, HOT, SUN, RAIN, SNOW, FOG, WIND, THUNDERSTORM, CLEAR, CLOUDY, NIGHT_CLOUDY, DRIZZLE, NIGHT_DRIZZLE
    }
}

/*
 * Holds one weather reading parsed from JSON text: city, Celsius temperature and weather type. It
 * formats the temperature in Celsius or Fahrenheit. Construction, empty text, an error key and
 * JSON failures all reset the fields to error data with the temperature at NO_VALUE, which is what
 * isAvailable checks.
 */
package com.dalvevan.template.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherModel {
    /**
     * Sentinel for a missing temperature; a real reading of -100 would also count as unavailable.
     */
    public static final int NO_VALUE = -100;

    private static final String JSON_KEY_ERROR = "error";
    private static final String JSON_KEY_CITY = "city";
    private static final String JSON_KEY_TEMPERATURE = "temp";
    private static final String JSON_KEY_TYPE = "weather";

    private String mCity;
    private int mTemperature;
    private Type mWeatherType;

    public WeatherModel() {
        fillWithErrorData();
    }

    public boolean isAvailable() {
        return mTemperature != NO_VALUE;
    }

    public void parseFromJson(String jsonText) {
        // Null or empty text resets to error data instead of keeping the previous reading.
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                JSONObject json = new JSONObject(jsonText);
                // Any "error" key, whatever its value, discards the whole reading.
                if (json.has(JSON_KEY_ERROR)) {
                    fillWithErrorData();
                } else {
                    // If a later field fails to read, the JSONException catch still resets
                    // everything, including a city already set here.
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
        // Zero and positives get a plus sign: 0 gives "+0°C", -5 gives "-5°C".
        if (mTemperature >= 0) {
            sb.append("+");
        }
        sb.append(mTemperature);
        sb.append("°C");
        return sb.toString();
    }

    public String getTemperatureFahrenheitString() {
        // The cast truncates toward zero: 21°C gives 69.8 then 69, and -18°C gives -0.4 then 0,
        // printed "+0°F".
        int temperatureFahrenheit = (int) getTemperatureFahrenheit();

        StringBuilder sb = new StringBuilder();
        if (temperatureFahrenheit >= 0) {
            sb.append("+");
        }
        sb.append(temperatureFahrenheit);
        sb.append("°F");
        return sb.toString();
    }

    public Type getWeatherType() {
        return mWeatherType;
    }

    /**
     * Empty city, NO_VALUE temperature and CLEAR type together mean no data.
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
        COLD, HOT,
        SUN, RAIN, SNOW, FOG, WIND,
        THUNDERSTORM,
        CLEAR, CLOUDY, NIGHT_CLOUDY,
        DRIZZLE,
        NIGHT_DRIZZLE
    }
}

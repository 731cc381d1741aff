/*
 * Holds an active color plus a short list of named custom colors, and converts the whole set to
 * and from a JSON string. addNewColor keeps the list capped and picks each new name at random from
 * an emoji string array, skipping names already in use. toJson and getInstanceFromString use the
 * same keys, so a string produced by one is read back by the other.
 */
package com.dalvevan.watchcore.utils;

import android.content.Context;
import android.util.Log;

import com.dalvevan.watchcore.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorWrapper {

    private static final String TAG = "ColorWrapper";
    private static final String KEY_ACTIVE_COLOR = "KEY_ACTIVE_COLOR";
    private static final String KEY_COLORS_LIST = "KEY_COLORS_LIST";
    /**
     * Cap checked in addNewColor; once it is reached, the oldest entry is evicted before the new
     * one is added.
     */
    private static final int MAX_COUNT_CUSTOM_COLORS = 5;

    private int activeColor;
    /**
     * Held by reference: the constructor, setColors and getColors share the caller's list rather
     * than copying it.
     */
    private List<CustomColorModel> colors = new ArrayList<>();

    public ColorWrapper() {

    }

    public ColorWrapper(int activeColor, List<CustomColorModel> colors) {
        this.activeColor = activeColor;
        this.colors = colors;
    }

    public void addNewColor(int color, Context context) {
        Log.d(TAG, "addNewColor: " + color);
        if (colors.size() >= MAX_COUNT_CUSTOM_COLORS) {
            // Index 0 is the oldest because additions go to the end; with five colors the first is
            // dropped, so the list is back to five after the add. Evicting first also frees that
            // name for reuse.
            colors.remove(0);
        }
        String[] possibleNames = context.getResources().getStringArray(R.array.list_of_emoji);
        String name = getUniqColorName(Arrays.asList(possibleNames));
        colors.add(new CustomColorModel(name, color));
    }

    private String getUniqColorName(List<String> possibleNames) {
        List<String> currentColorsName = new ArrayList<>();
        for (CustomColorModel x : colors) {
            currentColorsName.add(x.getColorName());
        }
        List<String> freeNames = new ArrayList<>(possibleNames);
        // removeAll drops every occurrence of a used name. If every array entry is taken,
        // freeNames is empty and nextInt(0) throws IllegalArgumentException.
        freeNames.removeAll(currentColorsName);
        return freeNames.get(new Random().nextInt(freeNames.size()));
    }

    public int getActiveColor() {
        return activeColor;
    }

    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
    }

    public List<CustomColorModel> getColors() {
        return colors;
    }

    public void setColors(List<CustomColorModel> colors) {
        this.colors = colors;
    }

    public String toJson() {
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            // Output has the shape
            // {"KEY_ACTIVE_COLOR":int,"KEY_COLORS_LIST":[{"COLOR_NAME":name,"COLOR":int},...]}.
            jo.put(KEY_ACTIVE_COLOR, getActiveColor());
            JSONArray jsonArray = new JSONArray();
            for (CustomColorModel ccm : getColors()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(CustomColorModel.COLOR_NAME, ccm.getColorName());
                jsonObject.put(CustomColorModel.COLOR, ccm.getColor());
                jsonArray.put(jsonObject);
            }
            jo.put(KEY_COLORS_LIST, jsonArray);
            Log.d(TAG, "toJson: " + jo.toString());
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the caller gets an empty string, not an exception.
            return "";
        }
    }

    public static ColorWrapper getInstanceFromString(String data) {
        try {
            ColorWrapper cw = new ColorWrapper();
            List<CustomColorModel> listModel = new ArrayList<>();
            JSONObject jo = new JSONObject(data);
            // Both KEY_COLORS_LIST and KEY_ACTIVE_COLOR are required; a missing key or wrong type
            // throws JSONException and the method returns null, so callers must check for null.
            JSONArray colorList = jo.getJSONArray(KEY_COLORS_LIST);
            cw.setActiveColor(jo.getInt(KEY_ACTIVE_COLOR));
            for (int i = 0; i < colorList.length(); i++) {
                JSONObject jsonObject = colorList.getJSONObject(i);
                String colorName = jsonObject.getString(CustomColorModel.COLOR_NAME);
                int color = jsonObject.getInt(CustomColorModel.COLOR);
                listModel.add(new CustomColorModel(colorName, color));
            }
            cw.setColors(listModel);
            return cw;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class CustomColorModel {

        private static final String COLOR_NAME = "COLOR_NAME";
        private static final String COLOR = "COLOR";

        private String mColorName;
        private int mColor;

        public CustomColorModel() {
        }

        public CustomColorModel(String colorName, int color) {
            mColorName = colorName;
            mColor = color;
        }

        public String getColorName() {
            return mColorName;
        }

        public void setColorName(String colorName) {
            mColorName = colorName;
        }

        public int getColor() {
            return mColor;
        }

        public void setColor(int color) {
            mColor = color;
        }
    }
}

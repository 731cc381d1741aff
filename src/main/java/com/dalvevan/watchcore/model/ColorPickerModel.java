/*
 * Pairs a color name with a Palette swatch, and orders models by swatch pixel population, largest
 * first.
 */
package com.dalvevan.watchcore.model;

import android.support.annotation.NonNull;
import android.support.v7.graphics.Palette;

public class ColorPickerModel implements Comparable<ColorPickerModel> {

    private String mColorName;
    private Palette.Swatch mSwatch;

    public ColorPickerModel() {

    }

    public String getColorName() {
        return mColorName;
    }

    public void setColorName(String colorName) {
        mColorName = colorName;
    }

    public Palette.Swatch getSwatch() {
        return mSwatch;
    }

    public void setSwatch(Palette.Swatch swatch) {
        mSwatch = swatch;
    }

    /**
     * Sorts in descending order of population: 500 against 200 returns -1, so the 500 swatch comes
     * first. Equal populations return 0. Both models must have a swatch set.
     */
    @Override
    public int compareTo(@NonNull ColorPickerModel colorPickerModel) {
        return getSwatch().getPopulation() > colorPickerModel.getSwatch().getPopulation() ? -1
                : (getSwatch().getPopulation() < colorPickerModel.getSwatch().getPopulation() ? 1 : 0);
    }

}

/*
 * Holds one main-screen tab as a name and visibility flag, filled from outside by field name.
 * @Keep stops shrinking from renaming the fields.
 */
package com.dalvevan.watchcore.model;

import android.support.annotation.Keep;

/**
 * A tab of the main screen, read from "watchesCategories".
 */
@Keep
public class Category {

    private String name;
    private boolean visible;
    private int order;

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return "Category{" +
                "name='" + name + '\'' +
                ", visible=" + visible +
                ", order=" + order +
                '}';
    }
}

/*
 * Holds one banner slide as fields that nothing in this class assigns, so they are filled from
 * outside by field name; @Keep stops shrinking from renaming or removing them.
 */
package com.dalvevan.watchcore.model;

import android.support.annotation.Keep;

/**
 * A slide of the main screen's banner pager, read from "version_2_7/banners".
 */
@Keep
public class Banner {

    private String imageUrl;
    private String packageName;
    private boolean visible;
    /**
     * order has no getter here and appears only in toString.
     */
    private int order;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return "Banner{" +
                "imageUrl='" + imageUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", visible=" + visible +
                ", order=" + order +
                '}';
    }
}

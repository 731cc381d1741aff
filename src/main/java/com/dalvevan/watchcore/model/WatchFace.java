/*
 * Model for one watch face: names, package and class, two icon URLs, paid/installed/interactive
 * flags, timestamp, price, tag, preview class and URL, config path, category map and message.
 * equals and hashCode use only the identity and listing fields. compareTo orders faces by tag rank
 * and then by timestamp. @Keep stops code shrinking from removing or renaming the fields and
 * accessors.
 */
package com.dalvevan.watchcore.model;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.util.Map;
import java.util.Objects;

@Keep
public class WatchFace implements Comparable {

    private String name;
    private String packageName;
    private String className;
    private String icon_square;
    private String icon_circle;
    private boolean paid;
    private boolean isInstalled;
    private boolean interactive;
    /**
     * Boxed, so it may be null. compareTo treats null as 0.
     */
    private Long timeStamp;
    private Float price;
    private String tag;
    private String previewClassName;
    private String previewUrl;
    private String configPath;
    /**
     * Category name to flag. It takes part in equals and hashCode.
     */
    private Map<String, Boolean> categories;
    private String message;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getIcon_square() {
        return icon_square;
    }

    public void setIcon_square(String icon_square) {
        this.icon_square = icon_square;
    }

    public String getIcon_circle() {
        return icon_circle;
    }

    public void setIcon_circle(String icon_circle) {
        this.icon_circle = icon_circle;
    }

    public boolean getPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    public void setIsInstalled(boolean isInstalled) {
        this.isInstalled = isInstalled;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public Float getPrice() {
        return price;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getPreviewClassName() {
        return previewClassName;
    }

    public void setPreviewClassName(String previewClassName) {
        this.previewClassName = previewClassName;
    }

    public String getConfigPath() {
        return configPath;
    }

    public void setConfigPath(String path) {
        this.configPath = path;
    }

    public Map<String, Boolean> getCategories() {
        return categories;
    }

    public void setCategories(Map<String, Boolean> categories) {
        this.categories = categories;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Compares paid, isInstalled, name, packageName, both icons, timeStamp, price, tag and
     * categories. className, interactive, the preview fields, configPath and message are ignored.
     * packageName must be non-null. timeStamp and price must be non-null on both sides, so two
     * distinct faces missing either are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WatchFace watchFace = (WatchFace) o;

        return paid == watchFace.paid && isInstalled == watchFace.isInstalled &&
                (name != null ? name.equals(watchFace.name) : watchFace.name == null) &&
                packageName.equals(watchFace.packageName) &&
                (icon_square != null ? icon_square.equals(watchFace.icon_square) : watchFace.icon_square == null) &&
                (icon_circle != null ? icon_circle.equals(watchFace.icon_circle) : watchFace.icon_circle == null) &&
                timeStamp != null && watchFace.timeStamp != null
                && Objects.equals(timeStamp, watchFace.timeStamp) &&
                price != null && watchFace.price != null && Objects.equals(price, watchFace.price) &&
                (tag != null ? tag.equals(watchFace.tag) : watchFace.tag == null) &&
                (categories != null ? categories.equals(watchFace.categories) : watchFace.categories == null);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + packageName.hashCode();
        result = 31 * result + (icon_square != null ? icon_square.hashCode() : 0);
        result = 31 * result + (icon_circle != null ? icon_circle.hashCode() : 0);
        result = 31 * result + (paid ? 1 : 0);
        result = 31 * result + (isInstalled ? 1 : 0);
        result = 31 * result + (timeStamp != null ? timeStamp.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (categories != null ? categories.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "WatchFace{" +
                "name='" + name + '\'' +
                ", packageName='" + packageName + '\'' +
                ", className='" + className + '\'' +
                ", icon_square='" + icon_square + '\'' +
                ", icon_circle='" + icon_circle + '\'' +
                ", paid=" + paid +
                ", isWatchCoreInstalled=" + isInstalled +
                ", interactive=" + interactive +
                ", timeStamp='" + timeStamp + '\'' +
                ", price='" + price + '\'' +
                ", tag='" + tag + '\'' +
                ", previewClassName='" + previewClassName + '\'' +
                ", previewUrl='" + previewUrl + '\'' +
                ", configPath='" + configPath + '\'' +
                ", categories=" + categories +
                '}';
    }

    @Override
    public int compareTo(@NonNull Object o) {
        WatchFace entity = (WatchFace) o;
        int order = -1;
        // no tag weighs as an other tag, no time stamp as the oldest
        String tag = getTag() == null ? "" : getTag().toLowerCase();
        String entityTag = entity.getTag() == null ? "" : entity.getTag().toLowerCase();
        long timeStamp = getTimeStamp() == null ? 0 : getTimeStamp();
        long entityTimeStamp = entity.getTimeStamp() == null ? 0 : entity.getTimeStamp();

        // Equal faces return 0 at once. Unequal faces with the same tag and timestamp also get 0
        // from Long.compare.
        if (equals(entity)) order = 0;
        else {
            // same tag, sort by timestamp
            if (tag.equals(entityTag)) {
                order = Long.compare(timeStamp, entityTimeStamp);
            } else {
                // inexact tag, sort by watchface tag by weight
                // new ==> popular ==> updated ==> others, others by timestamp
                if ("New".toLowerCase().equals(tag)) order = -1;
                else if ("New".toLowerCase().equals(entityTag)) order = 1;
                else if ("Popular".toLowerCase().equals(tag)) order = -1;
                else if ("Popular".toLowerCase().equals(entityTag)) order = 1;
                else if ("Updated".toLowerCase().equals(tag)) order = -1;
                else if ("Updated".toLowerCase().equals(entityTag)) order = 1;
                else order = Long.compare(timeStamp, entityTimeStamp);
            }
        }

        return order;
    }
}

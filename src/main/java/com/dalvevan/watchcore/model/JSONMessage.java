/*
 * Holds one remote message as read-only fields, filled from outside by field name and protected
 * from renaming by @Keep. type tells which of tab, packageName/className or url the button uses,
 * and the other two fields may be absent.
 */
package com.dalvevan.watchcore.model;

import android.support.annotation.Keep;

/**
 * A remote message of the main screen, read from "version_2_7/jsonMessage". Its button goes to a
 * tab, a preview or a link, as type says.
 */
@Keep
public class JSONMessage {

    private String title;
    private String message;
    private String imageUrl;
    private String buttonText;
    private String type;
    private String tab;
    private String url;
    private String packageName;
    private String className;
    /**
     * updated is a long that nothing here interprets. It is only returned and printed.
     */
    private long updated;
    private boolean active;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getType() {
        return type;
    }

    public String getTab() {
        return tab;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public long getUpdated() {
        return updated;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        // Leaves out message, imageUrl and buttonText, so log lines stay short even when the text
        // is long.
        return "JSONMessage{" +
                "title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", tab='" + tab + '\'' +
                ", url='" + url + '\'' +
                ", packageName='" + packageName + '\'' +
                ", className='" + className + '\'' +
                ", updated=" + updated +
                ", active=" + active +
                '}';
    }
}

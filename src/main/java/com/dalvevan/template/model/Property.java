/*
 * Holds one settings row as plain mutable fields with getters and setters, and nothing is checked,
 * so null titles or keys are kept as given. Until they are set, show is false and the three int
 * fields hold -1.
 */
package com.dalvevan.template.model;

/**
 * A row of a watch settings list. -1 stands for "none" in the logo ids and in valueInt.
 */
public class Property {

    private String title;
    private String titleOff;
    private String propertyKey;
    private int logoOnId = -1;
    private int logoOffId = -1;
    /**
     * valueInt can be read through getValueInt, but no method in this class assigns it, so here it
     * keeps its -1 start value.
     */
    private int valueInt = -1;
    private boolean show;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleOff() {
        return titleOff;
    }

    public void setTitleOff(String titleOff) {
        this.titleOff = titleOff;
    }

    public String getPropertyKey() {
        return propertyKey;
    }

    public void setPropertyKey(String propertyKey) {
        this.propertyKey = propertyKey;
    }

    public int getLogoOnId() {
        return logoOnId;
    }

    public void setLogoOnId(int logoOnId) {
        this.logoOnId = logoOnId;
    }

    public int getLogoOffId() {
        return logoOffId;
    }

    public void setLogoOffId(int logoOffId) {
        this.logoOffId = logoOffId;
    }

    public int getValueInt() {
        return valueInt;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public String toString() {
        return "Property{" +
                "title='" + title + '\'' +
                ", propertyKey='" + propertyKey + '\'' +
                ", show=" + show +
                '}';
    }
}

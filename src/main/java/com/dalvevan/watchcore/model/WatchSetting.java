/*
 * A node in a tree of settings shown in an expandable list, holding a key, a title, and a boolean,
 * int or string value. setSub links each child back to its parent. When a child is set true, it
 * goes through the parent's setSelectedSub, so the siblings act as a single-choice group. Enabling
 * or disabling cascades down through all descendants. Two dependent lists follow this node's
 * boolean value: one is enabled when it is true and the other when it is false.
 */
package com.dalvevan.watchcore.model;

import android.support.annotation.Keep;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

@Keep
public class WatchSetting implements ParentListItem {
    private String key;
    private String title;
    private boolean value;
    /**
     * Starts as an empty string rather than null; the boolean constructor leaves it that way.
     */
    private String type = "";
    private int intValue;
    private String stringValue = "";
    /**
     * Separate from value; only its own getter and setter read or write it.
     */
    private boolean isChecked;

    /**
     * Set by the parent's setSub. While it is null, setValue stores the boolean directly.
     */
    private WatchSetting parent = null;

    private List<WatchSetting> sub = null;
    /**
     * Settings enabled while this value is true and disabled while it is false;
     * enableWhenUnchecked does the opposite.
     */
    private List<WatchSetting> enableWhenChecked = null;
    private List<WatchSetting> enableWhenUnchecked = null;

    private boolean enable;

    /**
     * Leaves enable false, every list null and type empty. Only the two other constructors start
     * enabled.
     */
    public WatchSetting() {
    }

    public WatchSetting(String key, String title, boolean value, List<WatchSetting> sub) {
        this.key = key;
        this.title = title;
        this.value = value;
        enable = true;
        setSub(sub);
    }

    public WatchSetting(String key, String title, int value, List<WatchSetting> sub, String type) {
        this.key = key;
        this.title = title;
        this.intValue = value;
        enable = true;
        this.type = type;
        setSub(sub);
    }


    public String getKey() {
        return key;
    }


    public void setKey(String key) {
        this.key = key;
    }


    public String getTitle() {
        return title;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getValue() {
        return value;
    }

    /**
     * A top-level node stores the value. A child given true selects itself among the parent's
     * children, and its siblings become false. A child given false stores nothing, so it cannot be
     * cleared on its own. In every case the dependents follow the passed value. Example: children
     * A and B with B true; A.setValue(true) leaves A true and B false.
     */
    public void setValue(boolean value) {
        if (parent == null) {
            this.value = value;
        } else {
            if (value)
                getParent().setSelectedSub(getKey());
        }
        setEnableDisableOnDependentOptions(value);
    }

    public void setValue(String value) {
        this.stringValue = value;
    }

    public void setIntValue(int value) {
        this.intValue = value;
    }

    public int getIntValue() {
        return this.intValue;
    }


    public WatchSetting getParent() {
        return parent;
    }


    public void setParent(WatchSetting parent) {
        this.parent = parent;
    }


    public boolean isChecked() {
        return isChecked;
    }


    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }


    public boolean isEnable() {
        return enable;
    }


    /**
     * Recursive, so every descendant gets the same state, replacing whatever its own dependents
     * had set.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        if (sub != null)
            for (WatchSetting sub : sub) {
                sub.setEnable(enable);
            }
    }

    /**
     * A null list is ignored and the previous list is kept. A new list takes the current value at
     * once.
     */
    public void setListEnableWhenChecked(List<WatchSetting> stateList) {
        if (stateList != null) {
            this.enableWhenChecked = stateList;
            setEnableDisableOnDependentOptions(value);
        }
    }

    public void setListEnableWhenUnchecked(List<WatchSetting> stateList) {
        if (stateList != null) {
            this.enableWhenUnchecked = stateList;
            setEnableDisableOnDependentOptions(value);
        }
    }

    public List<WatchSetting> getSub() {
        return sub;
    }


    /**
     * A null list leaves the existing children in place. Each child gets its parent before the
     * list is stored, and the list is kept by reference.
     */
    public void setSub(List<WatchSetting> sub) {
        if (sub != null) {
            for (WatchSetting subSettings : sub) {
                subSettings.setParent(this);
            }
            this.sub = sub;
        }
    }

    @Override
    public String toString() {
        return "WatchSetting{" +
                "key='" + key + '\'' +
                ", title='" + title + '\'' +
                ", value=" + value +
                ", sub=" + sub +
                ", enable=" + enable +
                ", enabledWhenChecked: " + enableWhenChecked +
                ", enabledWhenUnchecked: " + enableWhenUnchecked +
                '}';
    }

    @Override
    public List<?> getChildItemList() {
        // Null when no children were set.
        return this.sub;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    /**
     * Matches by key equality, so each child whose key equals the argument becomes true. The field
     * is written directly, so the children's own dependents are not updated.
     */
    public void setSelectedSub(String key) {
        if (sub != null) {
            for (WatchSetting subSettings : sub) {
                subSettings.value = subSettings.getKey().equals(key);
            }
        }
    }

    /**
     * Example: true enables every entry of enableWhenChecked and disables every entry of
     * enableWhenUnchecked.
     */
    private void setEnableDisableOnDependentOptions(boolean listsEnableValue) {
        if (enableWhenChecked != null) {
            for (WatchSetting watchSettings : enableWhenChecked) {
                watchSettings.setEnable(listsEnableValue);
            }
        }
        if (enableWhenUnchecked != null) {
            for (WatchSetting watchSettings : enableWhenUnchecked) {
                watchSettings.setEnable(!listsEnableValue);
            }
        }
    }
}

/*
 * Three overloads report a change for s with a boolean, String or int.
 */
package com.dalvevan.watchcore.utils;

/**
 * Settings change listener
 */
public interface SettingsChangeListener {
    void settingsChange(String s, boolean previewMode);

    void settingsChange(String s, String change);

    void settingsChange(String s, int preview);
}

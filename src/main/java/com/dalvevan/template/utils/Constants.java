/*
 * Holds the intent extra key that ConfigActivity uses to tell ChoicerActivity which setting it
 * edits.
 */
package com.dalvevan.template.utils;

public class Constants {

    public static final String KEY_CONFIG_TYPE = "KEY_CONFIG_TYPE";


}

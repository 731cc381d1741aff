/*
 * Holds the string keys for the simple watch face's settings, plus an ordered list of its property
 * keys.
 */
package com.dalvevan.watchcore.ui.faces.simple;

import java.util.ArrayList;
import java.util.List;

public class WatchConstants {

    /**
     * The forward references resolve because the keys are compile-time constants; non-constant
     * initializers would add nulls to the list.
     */
    public static final List<String> SIMPLE_PROPERTIES_KEYS = new ArrayList<String>() {
        {
            add(KEY_HOURS_FORMAT);
            add(KEY_MORE_WATCHFACES);
        }
    };

    public static final String CHOICER_ACTIVITY_KEY = "CHOICER_ACTIVITY_KEY";

    public static final String KEY_HOURS_FORMAT = "KEY_HOURS_FORMAT";
    public static final String KEY_MORE_WATCHFACES = "KEY_MORE_WATCHFACES";

}

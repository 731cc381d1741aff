/*
 * Defines the setting keys for the heartbeat face. The ordered key list maps each config row index
 * to its key, so its order must match the title and icon arrays ConfigActivity reads.
 */
package com.dalvevan.watchcore.ui.faces.heartbeat;

import java.util.ArrayList;
import java.util.List;

public class WatchConstants {

    public static final  String CHOICER_ACTIVITY_KEY = "CHOICER_ACTIVITY_KEY";

    public static final String KEY_HOURS_FORMAT = "KEY_HOURS_FORMAT";
    public static final String KEY_MORE_WATCHFACES = "KEY_MORE_WATCHFACES";

    public static final List<String> HEARTBEAT_PROPERTIES_KEYS =
            new ArrayList<String>(){
                {
                    add(KEY_HOURS_FORMAT);
                    add(KEY_MORE_WATCHFACES);
                }
            };
}

/*
 * Tests both data-layer services by starting them with intents from their IntentBuilders, running
 * the queued service starts, and then reading what came out. The checks cover the config stored at
 * a path in the data layer, the broadcasts sent to the app's screens and to the bridge action, and
 * the activities started on the phone. Each test first creates the service for the receiving side,
 * so that side is live before the other side sends.
 */
package com.dalvevan.watchcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.dalvevan.template.DataLayerListenerService;
import com.dalvevan.template.WatchFaceConfigListenerService;
import com.dalvevan.watchcore.ui.activity.faces.SimpleCompanionActivity;
import com.dalvevan.watchcore.ui.faces.simple.SimpleWatchFace;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;

import org.junit.Test;

import java.util.Collections;

/** The phone's and the watch's data-layer services, each driven by the other side. */
public class DataLayerTest extends AppTestBase {

    static final String PKG = "com.dalvevan.watchcore";
    /**
     * Action whose broadcasts the tests count; each one carries the config as a DataMap under
     * KEY_RESULT.
     */
    static final String CONFIG_BRIDGE = PKG + ".CONFIG_BRIDGE";
    /**
     * The face's class name, sent as the face in the watch's requests and expected back as the
     * class of the component extra.
     */
    static final String FACE = SimpleWatchFace.class.getCanonicalName();

    /**
     * The config arrives as a serialized DataMap byte array under KEY_RESULT; fromByteArray
     * rebuilds it.
     */
    private static DataMap result(Intent broadcast) {
        return DataMap.fromByteArray(broadcast.getByteArrayExtra("KEY_RESULT"));
    }

    private int broadcasts(String action) {
        return Collections.frequency(sentBroadcastActions(), action);
    }

    /** An int stays an int, -1 (opaque white) too, a string a string, an empty one too. */
    private static void assertTyped(DataMap config) {
        // get returns the stored object, so assertEquals compares boxed types: an Integer 2
        // passes, while a Long 2 or the String "2" would fail.
        assertEquals(2, config.get("KEY_INT"));
        assertEquals("Oslo", config.get("KEY_STRING"));
        assertEquals(true, config.get("KEY_BOOLEAN"));
        assertEquals(-1, config.get("KEY_MINUS_ONE"));
        assertEquals("", config.get("KEY_EMPTY"));
    }

    @Test
    public void phoneSetsSettingsByTypeFetchesThemAndTheWatchSavesThem() throws Exception {
        // Only the watch side is built here; the phone service is created by the first
        // runStartedServices.
        service(WatchFaceConfigListenerService.class);
        String path = "/simple_config";
        app.startService(DataLayerListenerService.IntentBuilder.getSetSettingsIntent(PKG, path, "KEY_INT", 2));
        // Running the first set on its own creates the phone service, so the client it holds after
        // that single start can be captured below.
        runStartedServices();
        DataLayerListenerService phone = service(DataLayerListenerService.class);
        GoogleApiClient first = (GoogleApiClient) field(phone, "mGoogleApiClient");
        app.startService(DataLayerListenerService.IntentBuilder.getSetSettingsIntent(PKG, path, "KEY_STRING", "Oslo"));
        app.startService(DataLayerListenerService.IntentBuilder.getSetSettingsIntent(PKG, path, "KEY_BOOLEAN", true));
        app.startService(DataLayerListenerService.IntentBuilder.getSetSettingsIntent(PKG, path, "KEY_MINUS_ONE", -1));
        app.startService(DataLayerListenerService.IntentBuilder.getSetSettingsIntent(PKG, path, "KEY_EMPTY", ""));
        runStartedServices();
        // the watch saved what the phone sent at the path it named, and told its screens
        assertEquals(path, storedConfig(path).getString("PARAM_CONFIG_PATH"));
        assertTyped(result(lastBroadcast("/ACTION_UPDATE_SETTINGS")));

        // Counted before the fetch, so the next check sees exactly one new answer, however many
        // the earlier sets already sent.
        int answers = broadcasts(CONFIG_BRIDGE);
        app.startService(DataLayerListenerService.IntentBuilder.getFetchSettingsIntent(PKG, path));
        runStartedServices();
        assertEquals(answers + 1, broadcasts(CONFIG_BRIDGE));
        assertTyped(result(lastBroadcast(CONFIG_BRIDGE)));
        // each start's client is released when the next replaces it, the last when the service ends
        assertFalse(first.isConnected());
        GoogleApiClient last = (GoogleApiClient) field(phone, "mGoogleApiClient");
        // onDestroy is called directly because the controller never destroys the service in this
        // test.
        phone.onDestroy();
        assertFalse(last.isConnected());
    }

    @Test
    public void watchOpensSettingsAndTheCustomColourOnThePhone() throws Exception {
        service(DataLayerListenerService.class);
        app.startService(WatchFaceConfigListenerService.IntentBuilder.getStartSettingsMessageIntent(PKG, "/simple_config", FACE));
        runStartedServices();
        // The phone answers the watch's request by starting an activity; getNextStartedActivity
        // returns them in start order.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(PKG + ".CONFIG", settings.getAction());
        // The action is resolved through the package manager to check which activity the manifest
        // maps it to.
        assertEquals(SimpleCompanionActivity.class.getName(), app.getPackageManager().resolveActivity(settings, 0).activityInfo.name);
        assertEquals(new ComponentName(PKG, FACE), settings.getParcelableExtra("android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT"));
        assertFalse(settings.getBooleanExtra("EXTRA_START_CAMERA", false));

        app.startService(WatchFaceConfigListenerService.IntentBuilder.getStartCustomColorPickerIntent(PKG, "/simple_config", FACE));
        runStartedServices();
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(PKG + ".CONFIG", camera.getAction());
        assertEquals(new ComponentName(PKG, FACE), camera.getParcelableExtra("android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT"));
        assertTrue(camera.getBooleanExtra("EXTRA_START_CAMERA", false));
    }

    @Test
    public void watchSetsSettingsByTypeAndThePhoneSavesThem() throws Exception {
        service(DataLayerListenerService.class);
        String path = "/heartbeat_config";
        app.startService(WatchFaceConfigListenerService.IntentBuilder.getSetSettingsIntent(PKG, path, "KEY_INT", 2));
        app.startService(WatchFaceConfigListenerService.IntentBuilder.getSetSettingsIntent(PKG, path, "KEY_STRING", "Oslo"));
        app.startService(WatchFaceConfigListenerService.IntentBuilder.getSetSettingsIntent(PKG, path, "KEY_BOOLEAN", true));
        app.startService(WatchFaceConfigListenerService.IntentBuilder.getSetSettingsIntent(PKG, path, "KEY_MINUS_ONE", -1));
        app.startService(WatchFaceConfigListenerService.IntentBuilder.getSetSettingsIntent(PKG, path, "KEY_EMPTY", ""));
        runStartedServices();
        assertTyped(result(lastBroadcast("/ACTION_UPDATE_SETTINGS")));
        // the phone saved what the watch sent at the path it named, and told its screens
        assertEquals(path, storedConfig(path).getString("PARAM_CONFIG_PATH"));
        // There is one bridge broadcast per set, five in all because nothing else was sent in this
        // test. The last one already holds every key, so the phone adds each key to the map rather
        // than replacing it.
        assertEquals(5, broadcasts(CONFIG_BRIDGE));
        assertTyped(result(lastBroadcast(CONFIG_BRIDGE)));
    }

    @Test
    public void watchAsksThePhoneForWeather() throws Exception {
        service(DataLayerListenerService.class);
        app.startService(WatchFaceConfigListenerService.IntentBuilder.getUpdateWeatherMessageIntent(PKG, "/heartbeat_config", "Oslo"));
        runStartedServices();
        // The phone passes the watch's weather request on as a broadcast carrying the city, the
        // config path and the package.
        Intent ask = lastBroadcast("RC_GET_WEATHER");
        assertEquals("Oslo", ask.getStringExtra("KEY_CITY"));
        assertEquals("/heartbeat_config", ask.getStringExtra("PARAM_CONFIG_PATH"));
        assertEquals(PKG, ask.getStringExtra("KEY_PACKAGE_NAME"));
    }
}

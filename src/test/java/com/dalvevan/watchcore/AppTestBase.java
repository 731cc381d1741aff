/*
 * Base class for Robolectric tests of the app. Before each test it points system properties at
 * files under the test resources, clears static singletons and caches by reflection, and registers
 * a receiver that captures two local broadcast actions. Subclasses drive the app through the
 * helpers: idle and await run the main looper, service and runStartedServices build services and
 * feed them queued start intents, and readDatabase, storedConfig, texts and the broadcast helpers
 * read back what the app wrote or showed. The broadcast helpers see both the system broadcasts
 * Robolectric records and the captured local ones.
 */
package com.dalvevan.watchcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevan.template.utils.SharedPreferenceWatch;
import com.dalvevan.watchcore.utils.FirebaseUtils;
import com.dalvevan.watchcore.utils.PreferencesManager;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The host of every test: the stand-ins point at the data in src/test/resources/data, and the
 * state that outlives a Robolectric test (singletons, cached preferences, the data layer) starts
 * afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String GOOGLE_EMAIL = "ann@example.com";
    protected Application app;

    @Before
    public void resetHost() throws Exception {
        System.setProperty("firebase.database.json", data("database.json").getPath());
        System.setProperty("firebase.storage.dir", data("storage").getPath());
        System.setProperty("places.file", data("places.txt").getPath());
        // Sets the static sInstance of each of these classes to null, so no instance from an
        // earlier test stays in that field.
        for (Class<?> type : new Class<?>[] {FirebaseDatabase.class, FirebaseAuth.class,
                FirebaseInstanceId.class, FirebaseMessaging.class}) {
            setStatic(type, "sInstance", null);
        }
        // Cached preference objects are dropped so values written in one test do not show through
        // in the next; the data-layer map and the live-service list below are emptied in place
        // rather than replaced.
        setStatic(PreferencesManager.class, "mSharedPreferences", null);
        setStatic(SharedPreferenceWatch.class, "settings", null);
        ((Map<?, ?>) getStatic(DataApi.class, "sItems")).clear();
        ((List<?>) getStatic(WearableListenerService.class, "sLiveServices")).clear();
        app = RuntimeEnvironment.getApplication();
        // The local broadcast manager is reset before registering, so the receiver below is
        // attached to the instance that getInstance creates for this test.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        // Only these two local actions are captured; other local broadcasts never reach the
        // broadcast helpers.
        IntentFilter local = new IntentFilter("/ACTION_UPDATE_SETTINGS");
        local.addAction("/ACTION_MORE_WF_IF_MARKET_INSTALLED_RESULT");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents are kept in arrival order, which lastBroadcast relies on.
                mLocalBroadcasts.add(intent);
            }
        }, local);
    }

    /** The watch's config service answers its screens within the app. */
    private final List<Intent> mLocalBroadcasts = new ArrayList<>();

    /**
     * System broadcasts come first and local ones after them, so for an action sent both ways
     * lastBroadcast returns the local intent. A new list is built on every call.
     */
    private List<Intent> broadcasts() {
        List<Intent> all = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        all.addAll(mLocalBroadcasts);
        return all;
    }

    /**
     * Resolves the name under /data on the test classpath; a missing resource makes getResource
     * return null, and this then throws NullPointerException.
     */
    protected static File data(String name) {
        return new File(AppTestBase.class.getResource("/data/" + name).getPath());
    }

    /**
     * getDeclaredField finds only fields declared by that exact class, not inherited ones;
     * setAccessible lets private fields be read.
     */
    static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Looks the field up on the target's runtime class, so a field declared only in a superclass
     * is not found.
     */
    static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the tasks already due on the main looper without advancing the clock; idleFor advances
     * it, so delayed posts such as timers also fire.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, while worker threads do their part. */
    protected static void await(String what, Condition condition) throws Exception {
        // Runs at most 200 rounds of idle, check, then a 25 ms sleep, so a condition that never
        // holds fails after about five seconds of sleeping. A condition that already holds returns
        // after the first idle.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("never happened: " + what);
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    protected static void signInAnonymously() {
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
    }

    /**
     * The credential's id token is a JSON text carrying the shared email and a display name; no
     * access token is given.
     */
    protected static void signInWithGoogle() {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                "{\"email\":\"" + GOOGLE_EMAIL + "\",\"name\":\"Ann\"}", null));
        idle();
    }

    /** The value at a database path, as the app's database holds it. */
    protected static Object readDatabase(String path) {
        return readDatabase(path, Object.class);
    }

    /** The node at a database path read as the app reads it, into a new object of the type. */
    protected static <T> T readDatabase(String path, final Class<T> type) {
        // The AtomicReference lets the anonymous listener set the value that the enclosing method
        // returns.
        final AtomicReference<T> value = new AtomicReference<>();
        FirebaseUtils.getDatabaseReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value.set(dataSnapshot.getValue(type));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The single-value listener is expected to fire during this idle; if it has not, or the
        // read was cancelled, null is returned.
        idle();
        return value.get();
    }

    /** The config that the data layer holds at a path, null when none. */
    protected static DataMap storedConfig(String path) throws Exception {
        // The data-layer map is keyed by path; the stored item is converted through DataMapItem to
        // reach its DataMap.
        Object item = ((Map<?, ?>) getStatic(DataApi.class, "sItems")).get(path);
        return item == null ? null : DataMapItem.fromDataItem((com.google.android.gms.wearable.DataItem) item).getDataMap();
    }

    /** The texts of the visible TextViews (buttons too) under a view. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Views that are INVISIBLE or GONE are skipped together with all their children, whatever
        // the children's own visibility.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels are collected too; texts come out depth-first,
        // a parent's text before its children's.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();

    /** A live service of the app, created as the system would on its first start. */
    @SuppressWarnings("unchecked")
    protected <T extends Service> T service(Class<T> type) {
        // Controllers are kept per class name for the life of this test object, so repeated calls
        // return the same service, which is created once but not started.
        ServiceController<? extends Service> controller = mServices.get(type.getName());
        if (controller == null) {
            controller = Robolectric.buildService(type).create();
            mServices.put(type.getName(), controller);
        }
        return (T) controller.get();
    }

    /** Runs the services that the app started, as the system would, until none is left. */
    protected void runStartedServices() throws Exception {
        Intent intent;
        // Each started intent is taken from the app's queue. Services started by the ones run here
        // are queued as well and handled in later rounds, until the queue is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            service(type);
            // Every start command uses flags 0 and start id 1. The idle afterwards runs the work
            // the service posted to the main looper before the next intent is taken.
            mServices.get(type.getName()).withIntent(intent).startCommand(0, 1);
            idle();
        }
    }

    /**
     * Keeps duplicates and order, so tests can count how often an action was sent.
     */
    protected List<String> sentBroadcastActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * Returns the last matching intent in the order of broadcasts(), or null when none matched.
     */
    protected Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : broadcasts()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    /**
     * Takes the next activity that the given activity started; null when none is queued.
     */
    protected static Intent nextStartedActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}

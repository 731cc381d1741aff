/*
 * Drives the preview screen end to end: opening it from a face component, showing the plug-in's
 * face, installed and not-installed states, settings rows and their effect on the preview, the
 * stored watch config and broadcasts, weather lookup, custom colours and the plug-in cache.
 * `startPreview` opens the activity and polls, drawing the plug-in each time, until the
 * placeholder preview is hidden. Tests then click rows found by `settingsRow` and check the
 * preview's `shown` map, preferences, the config stored for "/heartbeat_config" after started
 * services run, and the broadcasts sent. The tall-screen qualifier keeps more of the settings list
 * laid out as child views, which is where `settingsRow` looks.
 */
package com.dalvevan.watchcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import com.dalvevan.template.DataLayerListenerService;
import com.dalvevan.template.WatchFaceConfigListenerService;
import com.dalvevan.template.utils.Pref;
import com.dalvevan.watchcore.ui.activity.ColorPickerActivity;
import com.dalvevan.watchcore.model.WatchSetting;
import com.dalvevan.watchcore.ui.activity.PreviewActivity;
import com.dalvevan.watchcore.utils.ColorWrapper;
import com.dalvevan.watchcore.utils.FirebaseUtils;
import com.dalvevan.watchcore.utils.PreferencesManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The preview screen. */
@Config(qualifiers = "h1400dp")
public class PreviewTest extends AppTestBase {

    /**
     * Class of the heartbeat face, one of the faces previewed from this package.
     */
    static final String HEARTBEAT = "com.dalvevan.watchcore.ui.faces.heartbeat.HeartWatchFace";
    /**
     * Intent extra under which the preview receives the face's ComponentName.
     */
    static final String COMPONENT = "android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT";

    /**
     * Intent that names a face by package and class, as PreviewActivity expects.
     */
    static Intent previewIntent(String packageName, String faceClass) {
        return new Intent().putExtra(COMPONENT, new ComponentName(packageName, faceClass));
    }

    /**
     * The plug-in view is the container's only child once loaded; until then this returns null.
     */
    static TestPreview preview(Activity activity) {
        FrameLayout container = (FrameLayout) activity.findViewById(R.id.flContainer_activity_preview);
        return container.getChildCount() == 0 ? null : (TestPreview) container.getChildAt(0);
    }

    /** Opens the preview of a face and waits until its plug-in has drawn with its resources. */
    static PreviewActivity startPreview(String packageName, String faceClass) throws Exception {
        return startPreview(previewIntent(packageName, faceClass));
    }

    static PreviewActivity startPreview(Intent intent) throws Exception {
        // `setup` runs the activity through create, start and resume, which begins loading the
        // plug-in.
        final PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // One canvas is reused for every poll; drawing is what lets the preview report its
        // resources finished.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        await("the plug-in shows with its resources", new Condition() {
            @Override
            public boolean holds() {
                // Before the plug-in view exists there is nothing to draw, so the check simply
                // waits.
                if (preview(activity) != null) {
                    preview(activity).draw(canvas);
                }
                // The placeholder is hidden only after the finished report, so this is the signal
                // that the face is drawn with its resources.
                return activity.findViewById(R.id.ivFakePreview).getVisibility() == View.GONE;
            }
        });
        // Runs tasks posted during that last draw before the test goes on.
        idle();
        return activity;
    }

    /** The settings row that shows the title, or with no title, the weather row. */
    static View settingsRow(Activity activity, String title) {
        // Only rows laid out as child views are searched, so a row off screen, or inside a
        // collapsed group, is not found.
        RecyclerView settings = (RecyclerView) activity.findViewById(R.id.rvSettings_activity_preview);
        for (int i = 0; i < settings.getChildCount(); i++) {
            View row = settings.getChildAt(i);
            View update = row.findViewById(R.id.updateWeather_Button);
            // A null title picks the row whose update-weather button is visible; otherwise any row
            // with the title among its texts matches.
            if (title == null ? update != null && update.getVisibility() == View.VISIBLE : texts(row).contains(title)) {
                return row;
            }
        }
        // The failure lists every text in the list to show which rows were on screen.
        throw new AssertionError("no settings row " + title + " in " + texts(settings));
    }

    @Test
    public void previewShowsTheFaceFromItsPlugIn() throws Exception {
        // Heartbeat comes from this package, which counts as installed, so the action button
        // offers "RATE" and the tape is hidden.
        PreviewActivity activity = startPreview("com.dalvevan.watchcore", HEARTBEAT);
        assertEquals("HEARTBEAT", activity.getSupportActionBar().getTitle());
        assertTrue(texts(activity).contains("RATE"));
        assertEquals(View.GONE, activity.findViewById(R.id.tvTape_preview_activity).getVisibility());
        // The toast and the interactive hint dialog are both shown on opening.
        assertEquals("Tap the heart", ShadowToast.getTextOfLatestToast());
        AlertDialog interactive = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(interactive.getWindow().getDecorView()).contains("This watch face is interactive: tap it to see more."));

        TestPreview preview = preview(activity);
        // The ambient button puts the preview in ambient mode and marks itself selected.
        activity.findViewById(R.id.btnAmbientMode_preview_activity).performClick();
        assertTrue(preview.isInAmbientMode());
        assertTrue(activity.findViewById(R.id.btnAmbientMode_preview_activity).isSelected());

        // The change-watch menu item flips to a square watch and saves the choice as a preference.
        shadowOf(activity).clickMenuItem(R.id.action_change_watch);
        assertFalse(PreferencesManager.getShowCircleIcons(app));
        assertFalse(preview.isConfig_IsRound());

        // The simple face's plug-in has no background in storage.
        Robolectric.buildActivity(PreviewActivity.class,
                previewIntent("com.dalvevan.watchcore", DataLayerTest.FACE)).setup();
        // The simple face has no background in storage, so opening it ends in the download error
        // toast.
        await("the missing resource is reported", new Condition() {
            @Override
            public boolean holds() {
                return "Error while downloading".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void faceNotInstalledShowsItsPriceAndTheStore() throws Exception {
        // The material face is not installed, so the tape is visible and the action button leads
        // to the store.
        PreviewActivity activity = startPreview("com.dalvevan.material", "com.dalvevan.material.MaterialWatchFace");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvTape_preview_activity).getVisibility());
        activity.findViewById(R.id.btnAction_activity_preview).performClick();
        assertTrue(texts(activity).contains("$1.99"));
        Intent store = nextStartedActivity(activity);
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.dalvevan.material&"));
        // The last character of the store link names the screen: "2" for the design A/B group, "3"
        // otherwise.
        String screen = "AB_TEST_DESIGN".equals(PreferencesManager.getABTestUserValue(app)) ? "2" : "3";
        assertTrue(store.getDataString().endsWith(screen));
    }

    @Test
    public void rateButtonOpensTheRatingDialog() throws Exception {
        PreviewActivity activity = startPreview("com.dalvevan.watchcore", HEARTBEAT);
        activity.findViewById(R.id.btnAction_activity_preview).performClick();
        // The dialog is a fragment, added only after pending transactions run.
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ratingDialog"));
    }

    @Test
    public void settingChangesGoToTheWatchAndItsConfigComesBack() throws Exception {
        // The config listener service must be registered before the setting is changed, so the
        // change has somewhere to go.
        service(WatchFaceConfigListenerService.class);
        PreviewActivity activity = startPreview("com.dalvevan.watchcore", HEARTBEAT);
        TestPreview preview = preview(activity);
        // Clicking the Seconds check box turns the setting off in the preview at once.
        settingsRow(activity, "Seconds").findViewById(R.id.cbSettingsValue_watch_settings_item_parent).performClick();
        assertEquals(false, preview.shown.get("KEY_SHOW_SECONDS"));
        // Running the started services stores the new value in the watch config and broadcasts the
        // update.
        runStartedServices();
        assertFalse(storedConfig("/heartbeat_config").getBoolean("KEY_SHOW_SECONDS", true));
        assertTrue(sentBroadcastActions().contains("/ACTION_UPDATE_SETTINGS"));

        // the watch's config coming back
        DataMap config = new DataMap();
        config.putInt("KEY_HOURS_FORMAT", 3);
        // The weather entry is the JSON a WeatherModel parses; its city ends up in the
        // preferences.
        config.putString("KEY_WEATHER_TYPE", "{\"city\":\"Oslo\",\"temp\":-3,\"weather\":\"SNOW\"}");
        config.putBoolean("KEY_SHOW_DATE", true);
        config.putInt("KEY_HANDS_COLOR", Color.WHITE);
        // The watch's config arrives as a bridge broadcast carrying the DataMap's bytes.
        app.sendBroadcast(new Intent("com.dalvevan.watchcore.CONFIG_BRIDGE")
                .putExtra("KEY_RESULT", config.toByteArray()));
        idle();
        // Each key reaches the preview, and hours format 3 also selects the fourth option of
        // setting 2.
        assertEquals(3, preview.shown.get("KEY_HOURS_FORMAT"));
        assertEquals(true, preview.shown.get("KEY_SHOW_DATE"));
        assertEquals(Color.WHITE, preview.shown.get("KEY_HANDS_COLOR"));
        assertTrue(preview.getSettings().get(2).getSub().get(3).getValue());
        assertEquals("Oslo", Pref.getCity(app));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void weatherCityIsCompletedAndItsWeatherGoesToTheWatch() throws Exception {
        PreviewActivity activity = startPreview("com.dalvevan.watchcore", HEARTBEAT);
        final AutoCompleteTextView city = (AutoCompleteTextView) settingsRow(activity, null)
                .findViewById(R.id.etTitle_watch_settings_item_parent);
        final ListAdapter places = city.getAdapter();
        // while the places client is away the list is empty
        GoogleApiClient client = (GoogleApiClient) field(places, "mGoogleApiClient");
        client.disconnect();
        ((android.widget.Filterable) places).getFilter().filter("pAr");
        // Filtering runs in the background, so the test waits a fixed time before checking that
        // the list is empty.
        idleFor(500);
        assertEquals(0, places.getCount());
        client.connect();
        idle();
        ((android.widget.Filterable) places).getFilter().filter("pAr");
        await("places that start with the text", new Condition() {
            @Override
            public boolean holds() {
                return places.getCount() == 2;
            }
        });
        assertEquals("Parma, Italy", ((com.google.android.gms.location.places.AutocompletePrediction) places.getItem(1))
                .getFullText(null).toString());
        // Typing a city stores it in the preferences straight away.
        city.setText("Paris");
        assertEquals("Paris", Pref.getCity(app));

        settingsRow(activity, null).findViewById(R.id.updateWeather_Button).performClick();
        runStartedServices();
        // The update button asks for the weather by broadcast, carrying the city, the package and
        // the config path.
        Intent ask = lastBroadcast("RC_GET_WEATHER");
        assertEquals("Paris", ask.getStringExtra("KEY_CITY"));

        // the weather provider answers
        app.sendBroadcast(new Intent("RC_POST_WEATHER")
                .putExtra("KEY_PACKAGE_NAME", ask.getStringExtra("KEY_PACKAGE_NAME"))
                .putExtra("PARAM_CONFIG_PATH", ask.getStringExtra("PARAM_CONFIG_PATH"))
                .putExtra("KEY_WEATHER_MODEL", "{\"city\":\"Paris,FR\",\"temp\":21,\"weather\":\"SUN\"}"));
        // The answer must echo the package and config path so the right face's config is updated;
        // the city then takes the provider's form, "Paris,FR".
        idle();
        runStartedServices();
        assertEquals("{\"city\":\"Paris,FR\",\"temp\":21,\"weather\":\"SUN\"}",
                storedConfig("/heartbeat_config").getString("KEY_WEATHER_TYPE"));
        assertEquals("Paris,FR", Pref.getCity(app));
        // the row rebound as the list reuses it: the city keeps its suffix, the list its client
        RecyclerView settings = (RecyclerView) activity.findViewById(R.id.rvSettings_activity_preview);
        RecyclerView.ViewHolder row = settings.getChildViewHolder(settingsRow(activity, null));
        ((RecyclerView.Adapter) settings.getAdapter()).bindViewHolder(row, row.getAdapterPosition());
        assertEquals("Paris,FR", Pref.getCity(app));
        assertEquals(client, field(((AutoCompleteTextView) row.itemView
                .findViewById(R.id.etTitle_watch_settings_item_parent)).getAdapter(), "mGoogleApiClient"));
    }

    @Test
    public void colourFromAPhotoIsAddedToTheCustomColours() throws Exception {
        PreviewActivity activity = startPreview("com.dalvevan.watchcore", HEARTBEAT);
        // Expanding the custom colour group makes its child rows, including "New colour", appear
        // after layout.
        settingsRow(activity, "Custom colour").findViewById(R.id.ivDropDownIcon_watch_settings_item_parent).performClick();
        idle();
        settingsRow(activity, "New colour").findViewById(R.id.rbSettingsValue_watch_settings_item_child).performClick();
        // Choosing "New colour" starts the colour picker for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ColorPickerActivity.class.getName(), pick.getComponent().getClassName());

        // The picked colour is stored as the only custom colour, becomes active at index 0, and is
        // passed to the preview under KEY_NEW_CUSTOM_COLOR.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("EXTRA_COLOR", 0xFF43A047));
        ColorWrapper colors = ColorWrapper.getInstanceFromString(Pref.getCustomColors(app));
        assertEquals(1, colors.getColors().size());
        assertEquals(0xFF43A047, colors.getColors().get(0).getColor());
        assertEquals(0, colors.getActiveColor());
        assertEquals(0xFF43A047, preview(activity).shown.get("KEY_NEW_CUSTOM_COLOR"));
        runStartedServices();
        // The whole custom colour JSON from the preferences is copied into the watch config.
        assertEquals(Pref.getCustomColors(app), storedConfig("/heartbeat_config").getString("KEY_CUSTOM_COLOR"));
    }

    @Test
    public void watchAskingForACustomColourOpensThePickerOnceThePreviewShows() throws Exception {
        // The camera extra comes from the watch asking for a new colour; the picker opens only
        // after the preview has shown.
        PreviewActivity activity = startPreview(previewIntent("com.dalvevan.watchcore", HEARTBEAT)
                .putExtra("EXTRA_START_CAMERA", true));
        assertEquals(ColorPickerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void plugInAndItsResourcesComeFromTheCacheWhileTheTimeStampHolds() throws Exception {
        startPreview("com.dalvevan.watchcore", HEARTBEAT);
        // The first opening downloads and records the face's time stamp of 3.
        assertEquals(3L, (long) PreferencesManager.getLastSuccessDownload(app, "com.dalvevan.watchcore"));
        // Storage now points nowhere, so a second preview can only load from the cache.
        System.setProperty("firebase.storage.dir", "/nonexistent");
        assertNotNull(preview(startPreview("com.dalvevan.watchcore", HEARTBEAT)));

        // Raising the stored time stamp to 4 makes the cache stale and forces a download that
        // cannot succeed.
        FirebaseUtils.getDatabaseReference().child("watches/heartbeat/timeStamp").setValue(4);
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class,
                previewIntent("com.dalvevan.watchcore", HEARTBEAT)).setup().get();
        // With no plug-in to wait for, the test idles for a fixed time instead of polling.
        idleFor(2000);
        assertEquals(null, preview(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivFakePreview).getVisibility());
        // the missing plug-in is reported, and a colour picked meanwhile is kept
        assertEquals("Error while downloading", ShadowToast.getTextOfLatestToast());
        // The failure shows the error toast and closes the progress dialog, leaving the
        // placeholder visible.
        assertFalse(((Dialog) field(activity, "mProgressDialog")).isShowing());
        // A colour picked while the download failed is still saved to the custom colours.
        shadowOf(activity).callOnActivityResult(33333, Activity.RESULT_OK, new Intent().putExtra("EXTRA_COLOR", 0xFF43A047));
        assertEquals(0xFF43A047, ColorWrapper.getInstanceFromString(Pref.getCustomColors(app)).getColors().get(0).getColor());
    }

    @Test
    public void settingsListOptionsCheckBoxesAndColours() throws Exception {
        // Two stored custom colours, with the second active, so choosing the first shows a change.
        Pref.setCustomColor(app, new ColorWrapper(1, new ArrayList<>(Arrays.asList(
                new ColorWrapper.CustomColorModel("Sun", Color.YELLOW),
                new ColorWrapper.CustomColorModel("Leaf", Color.GREEN)))).toJson());
        PreviewActivity activity = startPreview("com.dalvevan.watchcore", HEARTBEAT);
        TestPreview preview = preview(activity);

        // an option saves its key as the parent's int value; the others are unselected
        settingsRow(activity, "Time format").findViewById(R.id.ivDropDownIcon_watch_settings_item_parent).performClick();
        idle();
        // Tapping an option's title selects it: its key, 2, becomes the parent's int value and the
        // other options are unselected.
        settingsRow(activity, "24(08:00)").findViewById(R.id.tvTitle_watch_settings_item_child).performClick();
        assertEquals(2, preview.shown.get("KEY_HOURS_FORMAT"));
        List<WatchSetting> formats = preview.getSettings().get(2).getSub();
        assertTrue(formats.get(2).getValue());
        assertFalse(formats.get(0).getValue());
        // the selected option can't be unselected
        RadioButton selected = (RadioButton) settingsRow(activity, "24(08:00)").findViewById(R.id.rbSettingsValue_watch_settings_item_child);
        // Clicking the checked radio button leaves it checked; an option is left only by picking
        // another.
        selected.performClick();
        assertTrue(selected.isChecked());

        // a check box flips its value and the options that depend on it
        settingsRow(activity, "Seconds").findViewById(R.id.tvTitle_watch_settings_item_parent).performClick();
        assertEquals(false, preview.shown.get("KEY_SHOW_SECONDS"));
        idle();
        // Turning seconds off disables the Date row, which depends on it.
        assertFalse(settingsRow(activity, "Date").findViewById(R.id.cbSettingsValue_watch_settings_item_parent).isEnabled());

        // a colour is picked in a dialog; white is kept just off white
        preview.getSettings().get(3).setIntValue(Color.WHITE);
        settingsRow(activity, "Hands colour").findViewById(R.id.ivColorPicker_watch_settings_item_parent).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.rgb(255, 255, 254), preview.shown.get("KEY_HANDS_COLOR"));

        // a stored custom colour becomes the active one
        settingsRow(activity, "Custom colour").findViewById(R.id.ivDropDownIcon_watch_settings_item_parent).performClick();
        idle();
        // Choosing the first stored colour sends all the custom colours to the preview, with index
        // 0 active.
        settingsRow(activity, "First colour").findViewById(R.id.rbSettingsValue_watch_settings_item_child).performClick();
        ColorWrapper sent = ColorWrapper.getInstanceFromString((String) preview.shown.get("KEY_CUSTOM_COLOR"));
        assertEquals(0, sent.getActiveColor());
        assertEquals(2, sent.getColors().size());
    }
}
